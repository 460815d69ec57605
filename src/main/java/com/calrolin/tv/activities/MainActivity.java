/*
 * Home screen that fills a list with the events of a JSON array and opens a tapped event's
 * streams. onCreate wires the adapter and click listener, registers this activity on the
 * application as hostActivity, then either takes over the startup prefetch through
 * EventsPreload.attach or starts its own fetch of events.txt, handing this activity in as the
 * ResultCallback. onResult rebuilds the event objects and the list rows together, so a row's
 * position is also its index in events. openViaAdGate runs the match-ad check, then sends sentinel
 * links to CfytopStreamResolver and plain JSON arrays to StreamLauncher.
 */
package com.calrolin.tv.activities;

import android.os.Bundle;
import android.support.v4.media.session.UrlFetcher;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.calrolin.tv.R;
import com.calrolin.tv.app.ProApplication;
import com.calrolin.tv.remoteconfig.CfytopStreamResolver;
import com.calrolin.tv.remoteconfig.EventsPreload;
import com.calrolin.tv.remoteconfig.LiveEventsSource;
import com.calrolin.tv.remoteconfig.MatchAdGate;
import com.calrolin.tv.remoteconfig.PromoTrigger;
import com.calrolin.tv.remoteconfig.StartupAdGate;

import callbacks.ResultCallback;

import content.urls.ContentUrls;

import host.HostActivity;

import java.util.ArrayList;

import launcher.StreamLauncher;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Home: the list of live events. A tap opens the event's streams.
 */
public class MainActivity extends HostActivity implements ResultCallback {

    /**
     * Parsed event objects in the same order as the adapter's rows; the click listener relies on
     * that order to map a position to its event.
     */
    private final ArrayList<JSONObject> events = new ArrayList<>();
    private ArrayAdapter<String> adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        ((ProApplication) getApplication()).hostActivity = this;
        adapter = new ArrayAdapter<>(this, android.R.layout.simple_list_item_1);
        ListView list = findViewById(R.id.events_list);
        list.setAdapter(adapter);
        list.setOnItemClickListener((parent, view, position, id) -> {
            JSONObject e = events.get(position);
            // opt returns the raw value, so a links object or array is passed on as its JSON text.
            openViaAdGate(this, String.valueOf(e.opt("links")), e.optString("title", ""));
        });
        // The prefetch started at app start hands its result over; without it, fetch here.
        if (!EventsPreload.attach(this)) {
            String url = ContentUrls.contentUrl(this, "events.txt");
            // Either branch passes this activity along as the callback for the fetched text.
            if (LiveEventsSource.isCfytopPrimary()) {
                LiveEventsSource.fetchCfytop(this, url, this);
            } else {
                UrlFetcher.fetchWithReferer(this, url, null, new LiveEventsSource.RtsWrap(this, url, this), false);
            }
        }
        PromoTrigger.armOnce(this);
        StartupAdGate.checkOnce(this);
    }

    /** Shows the events of a JSON array; a failed or empty result shows "no events". */
    @Override
    public void onResult(String data, boolean ok) {
        events.clear();
        try {
            // A failed fetch parses "[]", so the list empties and the empty view shows. Non-object
            // entries are skipped: [{"title":"A"}, 5] gives the single row "A".
            JSONArray arr = new JSONArray(ok ? data : "[]");
            for (int i = 0; i < arr.length(); i++) {
                JSONObject e = arr.optJSONObject(i);
                if (e != null) events.add(e);
            }
        } catch (Exception ignored) {
            // Entries added before the parse error would otherwise stay in the list.
            events.clear();
        }
        adapter.clear();
        for (JSONObject e : events) adapter.add(e.optString("title", ""));
        findViewById(R.id.events_empty).setVisibility(events.isEmpty() ? View.VISIBLE : View.GONE);
    }

    /**
     * Shows the match ad when due, then opens the links in the player: a sentinel event
     * through its resolver, a JSON array of entries directly.
     */
    public static void openViaAdGate(MainActivity activity, String links, String title) {
        // Runs before the links are checked, so the ad check happens even when the links then fail
        // to parse and nothing opens.
        MatchAdGate.maybeShowAd(activity);
        // TvActivity extends MainActivity, so this separates TV home from phone home.
        boolean isTv = activity instanceof TvActivity;
        if (CfytopStreamResolver.isSentinel(links)) {
            CfytopStreamResolver.resolveAndOpen(activity, links, title, isTv);
            return;
        }
        // Names follow array order; non-object entries are skipped and a missing name becomes "".
        ArrayList<String> names = new ArrayList<>();
        try {
            JSONArray arr = new JSONArray(links);
            for (int i = 0; i < arr.length(); i++) {
                JSONObject o = arr.optJSONObject(i);
                if (o != null) names.add(o.optString("name", ""));
            }
        } catch (Exception e) {
            // Links that are neither a sentinel nor a JSON array open nothing.
            return;
        }
        StreamLauncher.openLinks(activity, names, links, title, false, isTv);
    }
}
