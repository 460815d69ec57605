/*
 * Player screen that turns the links extra, a JSON array of entries, into StreamItem objects and
 * plays the first one in a VideoView. Each create adds one to the player_called count in the
 * DataPreferences store. CfytopPlayerButtons.bind gets the raw links JSON before the first
 * playback, and startPlayback reports every stream it starts to CfytopPlayerButtons.onPlay and
 * RemoteConfigFetcher.logEventOpen. The public current fields hold the link, api and headers as
 * passed to startPlayback, so callers switching streams see what is playing.
 */
package com.calrolin.tv.activities;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.widget.VideoView;

import com.calrolin.tv.R;
import com.calrolin.tv.remoteconfig.CfytopPlayerButtons;
import com.calrolin.tv.remoteconfig.RemoteConfigFetcher;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

import playback.PlaybackState;

import streams.StreamItem;

/**
 * Plays one of an event's streams, with a button per stream to switch.
 */
public class PlayerActivity extends Activity {
    /**
     * Intent extra keys that StreamLauncher fills in.
     */
    public static final String EXTRA_LINKS = "links";
    public static final String EXTRA_TITLE = "title";

    public String currentLink;
    public String currentApi;
    public String currentReferer;
    public String currentUserAgent;
    public int currentScheme;
    public boolean useProxy;
    public PlaybackState playbackState;
    public ArrayList<StreamItem> streamItems;
    public String title;
    private VideoView videoView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_player);
        videoView = findViewById(R.id.video_view);
        SharedPreferences sp = getSharedPreferences("DataPreferences", Context.MODE_PRIVATE);
        // Read-then-write increment that starts from 0 when the key is absent.
        sp.edit().putInt("player_called", sp.getInt("player_called", 0) + 1).apply();

        String json = getIntent().getStringExtra(EXTRA_LINKS);
        title = getIntent().getStringExtra(EXTRA_TITLE);
        streamItems = new ArrayList<>();
        try {
            // Links that do not parse as a JSON array end the activity before any state is set up.
            JSONArray arr = new JSONArray(json);
            for (int i = 0; i < arr.length(); i++) {
                JSONObject o = arr.optJSONObject(i);
                if (o == null) continue;
                StreamItem item = new StreamItem();
                item.link = o.optString("link", "");
                // Absent api and tokenApi stay null, while an absent link becomes "".
                item.api = o.optString("api", null);
                item.tokenApi = o.optString("tokenApi", null);
                item.scheme = o.optInt("scheme", 0);
                streamItems.add(item);
            }
        } catch (Exception e) {
            finish();
            return;
        }
        playbackState = new PlaybackState();
        CfytopPlayerButtons.bind(this, json);
        // With no usable entries nothing plays, but the screen stays open.
        if (!streamItems.isEmpty()) {
            StreamItem first = streamItems.get(0);
            currentScheme = first.scheme;
            // The first stream starts with no headers passed in, so any headers come only from its
            // link suffix.
            startPlayback(first.link, first.api, null, null, first.tokenApi);
        }
    }

    /**
     * Plays link; a "url|referer=...&user-agent=..." link gives the headers not passed in.
     */
    public void startPlayback(String link, String api, String referer, String userAgent, String tokenApi) {
        // The header fields keep the arguments as passed, not the values parsed from the link
        // below.
        currentLink = link;
        currentApi = api;
        currentReferer = referer;
        currentUserAgent = userAgent;
        String url = link;
        int pipe = link.indexOf('|');
        if (pipe >= 0) {
            url = link.substring(0, pipe);
            for (String part : link.substring(pipe + 1).split("&")) {
                int eq = part.indexOf('=');
                if (eq < 0) continue;
                String key = part.substring(0, eq);
                // A header passed in wins over the same header in the link.
                if (referer == null && key.equalsIgnoreCase("referer")) referer = part.substring(eq + 1);
                if (userAgent == null && key.equalsIgnoreCase("user-agent")) userAgent = part.substring(eq + 1);
            }
        }
        HashMap<String, String> headers = new HashMap<>();
        if (referer != null) headers.put("Referer", referer);
        if (userAgent != null) headers.put("User-Agent", userAgent);
        // The header-less overload is used when neither header is known.
        if (headers.isEmpty()) videoView.setVideoURI(Uri.parse(url.trim()));
        else videoView.setVideoURI(Uri.parse(url.trim()), headers);
        videoView.start();
        // Logs the full link, suffix included, with the scheme of the first entry set in onCreate.
        RemoteConfigFetcher.logEventOpen(title, getClass().getSimpleName(), link, api, tokenApi, "",
                currentScheme, false);
        CfytopPlayerButtons.onPlay(this, link);
    }
}
