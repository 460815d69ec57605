/*
 * Turns a sentinel JSON string that carries an event id into an array of button entries, and opens
 * them. buildLinksArray tries CfytopDirect first; otherwise it fetches the event's streams from
 * the backend with an authenticated GET and maps each item's title, link and api into the
 * name/link/api/scheme shape that CfytopPlayerButtons reads. resolveAndOpen runs this on a worker
 * thread, then on the UI thread stores the JSON in lastLinks and passes the names and JSON to
 * StreamLauncher.openLinks. The base URL and the key are read from CricfyRemoteConfig at request
 * time.
 */
package com.calrolin.tv.remoteconfig;

import android.text.TextUtils;

import host.HostActivity;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

import launcher.StreamLauncher;

/**
 * CricfyTop backend resolver:
 *   GET {base}/api/live-events/streams?event_id={id}   Authorization: Bearer KEY
 *       -> {"data":[{title,link,api,...}]}
 *
 * resolveAndOpen(): sentinel in, builds the button array and hands it to the stream launcher.
 */
public final class CfytopStreamResolver {

    static String baseUrl() {
        // Read from remote config on each call, so a value fetched after start-up applies to later
        // requests, and the built-in base is used until then.
        return CricfyRemoteConfig.getString("cfytop_base_url",
                "https://backend.example/g");
    }

    private static String apiKey() {
        return CricfyRemoteConfig.getString("cfytop_api_key", "");
    }

    public static boolean isSentinel(String u) {
        // A plain substring check: any string containing the key name counts, without parsing it
        // as JSON.
        return u != null && u.contains("cfytop_event_id");
    }

    static JSONArray buildLinksArray(String sentinel) throws Exception {
        // Direct mode first; on failure or no links fall back to the backend below.
        if (CfytopDirect.isDirect()) {
            try {
                JSONArray direct = CfytopDirect.buildLinks(sentinel);
                if (direct != null && direct.length() > 0) return direct;
            } catch (Exception ignored) {}
        }
        JSONObject src = new JSONObject(sentinel);
        // getString throws if the key is missing, and the exception propagates to the caller.
        String eventId = src.getString("cfytop_event_id");
        String streamUrl = baseUrl() + "/api/live-events/streams?event_id=" + eventId;
        String body = httpGet(streamUrl);
        // A non-200 response from httpGet surfaces here as an exception, not as an empty array.
        if (body == null) throw new Exception("cfytop streams fetch failed");

        return toButtons(new JSONObject(body).getJSONArray("data"));
    }

    /** Maps stream items {title, link, api} to the button entries that CfytopPlayerButtons reads. */
    static JSONArray toButtons(JSONArray data) throws Exception {
        JSONArray linksArr = new JSONArray();
        for (int i = 0; i < data.length(); i++) {
            JSONObject s = data.optJSONObject(i);
            if (s == null) continue;
            JSONObject b = new JSONObject();
            b.put("name", s.optString("title", ""));
            b.put("link", s.optString("link", ""));
            String api = s.optString("api", "");
            // scheme 0 is added only alongside a non-empty api; entries without an api have
            // neither key, and the player button treats a missing scheme as 0 anyway.
            if (!TextUtils.isEmpty(api)) {
                b.put("api", api);
                b.put("scheme", 0);
            }
            b.put("visible", true);
            linksArr.put(b);
        }
        return linksArr;
    }

    /**
     * CfytopPlayerButtons.syncIndex also uses this as its flag; it is written on the UI thread
     * just before the launcher opens.
     */
    public static volatile String lastLinks;   // last resolved link array (JSON)

    public static void resolveAndOpen(final HostActivity context, final String links,
                                      final String title, final boolean isTv) {
        new Thread(new Runnable() {
            @Override public void run() {
                try {
                    JSONArray linksArr = buildLinksArray(links);
                    // An empty array ends silently, as does any exception, so the launcher is not
                    // opened and the caller gets no signal.
                    if (linksArr.length() == 0) return;
                    // Names are kept in array order, skipping entries that are not objects.
                    final ArrayList<String> linkNames = new ArrayList<String>();
                    for (int i = 0; i < linksArr.length(); i++) {
                        JSONObject b = linksArr.optJSONObject(i);
                        if (b != null) linkNames.add(b.optString("name", ""));
                    }
                    final String linksJson = linksArr.toString();
                    context.runOnUiThread(new Runnable() {
                        @Override public void run() {
                            CfytopStreamResolver.lastLinks = linksJson;
                            StreamLauncher.openLinks(context, linkNames, linksJson, title, false, isTv);
                        }
                    });
                } catch (Exception ignored) {}
            }
        }).start();
    }

    static String httpGet(String urlStr) throws Exception {
        HttpURLConnection c = (HttpURLConnection) new URL(urlStr).openConnection();
        c.setConnectTimeout(15000);
        c.setReadTimeout(15000);
        c.setRequestMethod("GET");
        c.setRequestProperty("Authorization", "Bearer " + apiKey());
        // Only 200 counts; any other status returns null, which buildLinksArray turns into an
        // exception.
        if (c.getResponseCode() != 200) {
            c.disconnect();
            return null;
        }
        BufferedReader r = new BufferedReader(new InputStreamReader(c.getInputStream()));
        // Lines are joined without separators, so newlines inside the body are dropped; this does
        // not affect JSON parsing.
        StringBuilder sb = new StringBuilder();
        String line;
        try {
            while ((line = r.readLine()) != null) sb.append(line);
        } finally {
            r.close();
            c.disconnect();
        }
        return sb.toString();
    }
}
