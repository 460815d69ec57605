package com.calrolin.tv.adlink;

import android.util.Log;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;

import org.json.JSONObject;

/**
 * Resolves the ad click link from the "ptr" field of a backend JSON response.
 */
public class AdLinkResolver {

    private static final String TAG = "AdLinkResolver";

    static final String PRIMARY_URL = "https://boostapp.me/inapp?tid=PRIMARY_TID";
    static final String SECONDARY_URL = "https://boostapp.me/inapp?tid=SECONDARY_TID";

    /**
     * Volatile because it is written on a background fetch and read elsewhere. It stays "" until a
     * fetch finds a non-empty ptr, so callers must treat "" as "no link".
     */
    public static volatile String resolvedUrl = "";
    private static volatile boolean started = false;

    public static void prefetch() {
        // Once per process: a failed fetch is not retried.
        if (started) return;
        started = true;
        new Thread(new PrefetchTask()).start();
    }

    /**
     * Fetches one backend link and stores its "ptr" value in resolvedUrl.
     * Returns false on any failure so the caller can try the other link.
     */
    static boolean tryFetch(String url) {
        HttpURLConnection connection = null;
        try {
            connection = (HttpURLConnection) new URL(url).openConnection();
            connection.setRequestMethod("GET");
            connection.setConnectTimeout(5000);
            connection.setReadTimeout(5000);
            connection.setRequestProperty("User-Agent", "Mozilla/5.0 (Linux; Android)");
            int responseCode = connection.getResponseCode();
            // Only an exact 200 counts as success. Any other status, including other 2xx codes,
            // returns false and leaves resolvedUrl as it was.
            if (responseCode != 200) {
                Log.i(TAG, "Backend link: " + url + " (status " + responseCode + ", using fallback)");
                return false;
            }
            BufferedReader reader = new BufferedReader(new InputStreamReader(connection.getInputStream()));
            StringBuilder body = new StringBuilder();
            String line;
            // readLine strips line breaks, so the body is joined without them. JSON parsing does
            // not depend on them.
            while ((line = reader.readLine()) != null) {
                body.append(line);
            }
            reader.close();
            // A missing "ptr" gives null. An empty value also falls through to the failure path
            // below.
            String ptr = new JSONObject(body.toString()).optString("ptr", null);
            if (ptr != null && ptr.length() > 0) {
                // Protocol-relative links get an explicit scheme.
                if (ptr.startsWith("//")) {
                    ptr = "https:" + ptr;
                }
                resolvedUrl = ptr;
                Log.i(TAG, "Backend link: " + url + " -> " + ptr);
                return true;
            }
            Log.i(TAG, "Backend link: " + url + " (empty ptr, using fallback)");
            return false;
        } catch (Exception e) {
            Log.i(TAG, "Backend link: " + url + " (fetch failed, using fallback)");
            return false;
        } finally {
            if (connection != null) connection.disconnect();
        }
    }
}
