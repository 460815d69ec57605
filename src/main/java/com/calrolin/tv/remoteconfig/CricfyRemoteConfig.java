/*
 * Holds a remote JSON config that is fetched once per process and serves typed lookups from it.
 * prefetch starts a single background fetch; until that succeeds every getter returns the caller's
 * fallback. A failed fetch leaves things that way for the rest of the process, because started is
 * never reset. On success the parsed object is published through the volatile config field, and
 * when it contains update_enabled the update fields are copied into RemoteConfigFetcher.
 */
package com.calrolin.tv.remoteconfig;

import android.util.Log;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Client for the remote_config.json file.
 *
 * There is no embedded default: if the fetch fails or a key is missing, the typed getter returns
 * the caller-supplied fallback.
 *
 * Fetched once, off the UI thread; values are only available after it lands.
 */
public final class CricfyRemoteConfig {

    private static final String TAG = "CricfyRC";
    private static final String URL = "https://config.example/app/remote_config.json";

    private static volatile JSONObject config = null;
    private static volatile boolean started = false;

    /** Start the fetch in the background. Safe to call multiple times; fetches only once. */
    public static void prefetch() {
        if (started) return;
        // Set before the thread starts, so later calls return early and no second fetch is made.
        started = true;
        new Thread(new Runnable() {
            @Override public void run() { fetch(); }
        }).start();
    }

    private static void fetch() {
        HttpURLConnection conn = null;
        try {
            conn = (HttpURLConnection) new URL(URL).openConnection();
            conn.setConnectTimeout(8000);
            conn.setReadTimeout(8000);
            conn.setRequestMethod("GET");

            // A non-200 status returns without setting config, so the fallbacks stay in effect.
            if (conn.getResponseCode() != 200) { Log.i(TAG, "remote_config.json not reachable, keeping defaults"); return; }

            BufferedReader reader = new BufferedReader(new InputStreamReader(conn.getInputStream()));
            StringBuilder sb = new StringBuilder();
            String line;
            while ((line = reader.readLine()) != null) sb.append(line);
            reader.close();

            JSONObject json = new JSONObject(sb.toString());
            // Assigned only after parsing succeeds, so readers see either null or a complete
            // object.
            config = json;
            Log.i(TAG, "remote_config.json loaded");
            // Runs after config is published, so the getters already return new values by the time
            // the update fields change.
            applyUpdateOverride(json);
        } catch (Exception e) {
            // Unreachable or malformed -> keep fallbacks.
            Log.i(TAG, "remote_config.json fetch failed, keeping defaults");
        } finally {
            if (conn != null) conn.disconnect();
        }
    }

    /**
     * Copy the update_* keys into RemoteConfigFetcher. Only applied if the remote config defines
     * update_enabled.
     */
    private static void applyUpdateOverride(JSONObject json) {
        if (!json.has("update_enabled")) return;
        // update_enabled goes into updateSkippable; missing update keys become -1 or empty
        // strings, and fetched is set last.
        RemoteConfigFetcher.updateSkippable       = json.optBoolean("update_enabled", false);
        RemoteConfigFetcher.latestVersionCode     = json.optInt("update_latest_version_code", -1);
        RemoteConfigFetcher.latestVersionName     = json.optString("update_latest_version_name", "");
        RemoteConfigFetcher.downloadUrl           = json.optString("update_download_url", "");
        RemoteConfigFetcher.changelog             = json.optString("update_changelog", "");
        RemoteConfigFetcher.fetched               = true;
    }

    /** True once the remote config has been successfully fetched and parsed. */
    public static boolean isLoaded() { return config != null; }

    /** String value for key, or fallback if missing/unfetched. */
    public static String getString(String key, String fallback) {
        // Reading the volatile field into a local once keeps the null check and the lookup on the
        // same object.
        JSONObject c = config;
        return c != null ? c.optString(key, fallback) : fallback;
    }

    /** Boolean value for key, or fallback if missing/unfetched. */
    public static boolean getBoolean(String key, boolean fallback) {
        JSONObject c = config;
        return c != null ? c.optBoolean(key, fallback) : fallback;
    }

    /** Integer value for key, or fallback if missing/unfetched. */
    public static int getInt(String key, int fallback) {
        JSONObject c = config;
        return c != null ? c.optInt(key, fallback) : fallback;
    }

    /** Raw JSONArray for key, or null if missing/unfetched. */
    public static JSONArray getArray(String key) {
        JSONObject c = config;
        // Unlike the other getters there is no fallback: a missing key or a non-array value yields
        // null.
        return c != null ? c.optJSONArray(key) : null;
    }
}
