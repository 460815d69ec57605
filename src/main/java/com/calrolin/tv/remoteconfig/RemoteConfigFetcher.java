/*
 * Downloads two JSON configs on separate threads and publishes their values in volatile static
 * fields that other classes read. Each fetch resolves every value into locals first, writes the
 * fields, and writes its flag (fetched or promoFetched) last, so a reader that sees the flag true
 * also sees the fields written before it. On failure the defaults declared here stay in place.
 * logEventOpen sends one JSON event per call on its own thread and ignores the outcome.
 */
package com.calrolin.tv.remoteconfig;

import android.util.Log;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

import org.json.JSONObject;

/**
 * Fetches the app-update config and the optional promo config in background threads.
 *
 * On any error the fetch returns silently and the corresponding feature stays off.
 */
public class RemoteConfigFetcher {

    /**
     * Holds only static state and methods.
     */
    private RemoteConfigFetcher() {
    }

    // ──────────────────────────────────────────────────────────────────
    // Endpoints.
    // ──────────────────────────────────────────────────────────────────
    private static final String UPDATE_URL = "https://backend.example/app/update.json";
    private static final String PROMO_URL = "https://backend.example/app/promo.json";
    /**
     * Receives the JSON bodies posted by logEventOpen.
     */
    private static final String EVENT_LOG_URL = "https://backend.example/app/log-event.php";

    // ──────────────────────────────────────────────────────────────────
    // Resolved update config (volatile so other threads see the values).
    // ──────────────────────────────────────────────────────────────────
    public static volatile int latestVersionCode = -1;
    /**
     * These defaults stand until fetchUpdateConfig succeeds; -1 also matches what optInt returns
     * for a missing version code.
     */
    public static volatile String latestVersionName = "";
    public static volatile String downloadUrl = "";
    public static volatile String changelog = "";
    /**
     * Filled from the config's enabled key.
     */
    public static volatile boolean updateSkippable = false;
    public static volatile String website = "https://backend.example";

    /**
     * Set only after all update fields are written; stays false when the download, the status
     * check or JSON parsing fails.
     */
    public static volatile boolean fetched = false;

    // ──────────────────────────────────────────────────────────────────
    // Resolved promo config (promo.json).
    // ──────────────────────────────────────────────────────────────────
    public static volatile boolean promoFetched = false;
    /**
     * hasPromo becomes true only for an enabled promo block with a non-empty id. promoFetched also
     * turns true on each early return with no promo, but stays false when an exception is thrown.
     */
    public static volatile boolean hasPromo = false;
    public static volatile String promoId = "";
    public static volatile String promoTitle = "";
    public static volatile String promoDescription = "";
    public static volatile String promoImageUrl = "";
    public static volatile String promoButtonText = "";
    public static volatile String promoStreamUrl = "";
    public static volatile String promoApi = "";
    public static volatile String promoTokenApi = "";
    public static volatile String promoAudio = "";
    public static volatile int promoScheme = 0;
    public static volatile boolean promoSecureDecoder = false;
    public static volatile String promoReferer = "";   // optional promo.json `referer` key; taken from the stream URL by extractReferer() when absent

    /**
     * Set by the first prefetch call so that later calls return at once.
     */
    private static volatile boolean started = false;

    /**
     * Fire-and-forget background fetch. Idempotent.
     * Two threads in parallel: update-config and promo-config.
     */
    public static void prefetch() {
        if (started) {
            return;
        }
        started = true;

        new Thread(new Runnable() {
            @Override
            public void run() {
                fetchUpdateConfig();
            }
        }).start();

        new Thread(new Runnable() {
            @Override
            public void run() {
                fetchPromoConfig();
            }
        }).start();
    }

    private static void fetchUpdateConfig() {
        try {
            // httpGet returns null for any non-200 status, which leaves fetched false.
            String raw = httpGet(UPDATE_URL);
            if (raw == null || raw.trim().isEmpty()) {
                return;
            }
            JSONObject root = new JSONObject(raw);

            // Read this package's block; fall back to the root object when it is absent.
            JSONObject pkgObj = root.optJSONObject("com.calrolin.tv");
            // A document like {"com.calrolin.tv": {...}} uses the inner object; a flat document is
            // read as a whole.
            JSONObject cfg = (pkgObj != null) ? pkgObj : root;

            // Resolve into locals, then assign to the static fields and set
            // `fetched` only after all fields are set.
            int vcode = cfg.optInt("latest_version_code", -1);
            String vname = cfg.optString("latest_version_name", "");
            String durl = cfg.optString("download_url", "");
            String clog = cfg.optString("changelog", "");
            boolean skip = cfg.optBoolean("enabled", false);

            latestVersionCode = vcode;
            latestVersionName = vname;
            downloadUrl = durl;
            changelog = clog;
            updateSkippable = skip;
            // Written last so readers checking fetched see the values above.
            fetched = true;

            Log.i("UpdateDebug", "resolved latest_version_code=" + vcode
                    + " name=" + vname + " (src=" + (pkgObj != null ? "com.calrolin.tv" : "root") + ")");
        } catch (Exception any) {
            // network down, host gone, parse error, anything — silent fallback
        }
    }

    /**
     * Parse the optional `promo` block from promo.json. Silent fallback:
     * any failure → hasPromo stays false.
     *
     * Fields read:
     *   promo.enabled    boolean gate
     *   promo.id         must be non-empty
     *   promo.title
     *   promo.description
     *   promo.image_url
     *   promo.button_text
     *   promo.stream_url        optional "url|referer=...&user-agent=..." suffix
     *   promo.api / promo.tokenApi
     *   promo.audio / promo.scheme / promo.secure_decoder / promo.referer
     */
    private static void fetchPromoConfig() {
        try {
            String raw = httpGet(PROMO_URL);
            if (raw == null || raw.trim().isEmpty()) {
                // Each disqualifying case still marks the fetch as done so readers stop waiting,
                // while hasPromo stays false.
                promoFetched = true;
                return;
            }
            JSONObject root = new JSONObject(raw);
            JSONObject p = root.optJSONObject("promo");
            if (p == null) {
                promoFetched = true;
                return;
            }
            if (!p.optBoolean("enabled", false)) {
                promoFetched = true;
                return;
            }

            String pid = p.optString("id", "");
            if (pid.isEmpty()) {
                promoFetched = true;
                return;
            }

            // All-resolved before assigning to statics + flipping the gate.
            String t = p.optString("title", "");
            String d = p.optString("description", "");
            String img = p.optString("image_url", "");
            // Button text defaults to "Open" when the key is missing.
            String btn = p.optString("button_text", "Open");
            String url = p.optString("stream_url", "");
            String api = p.optString("api", "");
            String tokenApi = p.optString("tokenApi", "");
            String audio = p.optString("audio", "");
            int scheme = p.optInt("scheme", 0);
            boolean secureDecoder = p.optBoolean("secure_decoder", false);
            String ref = p.optString("referer", extractReferer(url));

            promoId = pid;
            promoTitle = t;
            promoDescription = d;
            promoImageUrl = img;
            promoButtonText = btn;
            promoStreamUrl = url;
            promoApi = api;
            promoTokenApi = tokenApi;
            promoAudio = audio;
            promoScheme = scheme;
            promoSecureDecoder = secureDecoder;
            promoReferer = ref;

            // Both flags are written after every promo field, hasPromo before promoFetched.
            hasPromo = true;
            promoFetched = true;
        } catch (Exception any) {
            // promo is optional — on any failure hasPromo stays false.
        }
    }

    /**
     * Pull the referer value out of a "url|referer=...&user-agent=..." string.
     * Returns "" when there's no `|` or no `referer=` segment.
     */
    private static String extractReferer(String streamUrl) {
        // Only text after the first '|' is searched; it is split on '&' and the first part whose
        // key equals referer, ignoring case, is returned.
        if (streamUrl == null) {
            return "";
        }
        int idx = streamUrl.indexOf('|');
        if (idx < 0) {
            return "";
        }
        String headers = streamUrl.substring(idx + 1);
        for (String part : headers.split("&")) {
            int eq = part.indexOf('=');
            // Parts without '=' cannot hold a key and are skipped.
            if (eq < 0) {
                continue;
            }
            String key = part.substring(0, eq);
            if (key.equalsIgnoreCase("referer")) {
                String val = part.substring(eq + 1);
                int stop = val.length();
                for (char c : new char[]{'"', ',', '}', ']'}) {
                    int i = val.indexOf(c);
                    if (i >= 0 && i < stop) {
                        stop = i;
                    }
                }
                return val.substring(0, stop);
            }
        }
        return "";
    }

    /**
     * Returns null for a non-200 status and throws on network or URL errors, which both callers
     * catch; the connection is disconnected either way.
     */
    private static String httpGet(String urlStr) throws Exception {
        HttpURLConnection c = null;
        try {
            c = (HttpURLConnection) new URL(urlStr).openConnection();
            c.setConnectTimeout(8000);
            c.setReadTimeout(8000);
            c.setRequestMethod("GET");
            // getResponseCode sends the request and waits for the status line.
            if (c.getResponseCode() != HttpURLConnection.HTTP_OK) {
                return null;
            }
            return readStream(c.getInputStream());
        } finally {
            if (c != null) {
                c.disconnect();
            }
        }
    }

    /**
     * Fire-and-forget POST of an open event (title, screen, stream URL and player
     * settings) as JSON. All string args are nullable — null values are sent as
     * empty strings. The referer is taken from the stream URL.
     */
    public static void logEventOpen(String title, String screenName, String streamUrl, String api,
                                    String tokenApi, String audio, int scheme, boolean secureDecoder) {
        // Variant without a referer argument; the referer is derived from the stream URL's '|'
        // suffix.
        logEventOpen(title, screenName, streamUrl, api, tokenApi, audio, scheme, secureDecoder,
                extractReferer(streamUrl));
    }

    /**
     * Each call starts its own thread and never reports back; null strings go out as "".
     */
    public static void logEventOpen(final String title, final String screenName, final String streamUrl,
                                    final String api, final String tokenApi, final String audio,
                                    final int scheme, final boolean secureDecoder, final String referer) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                HttpURLConnection c = null;
                try {
                    JSONObject body = new JSONObject();
                    body.put("title", title == null ? "" : title);
                    body.put("screen", screenName == null ? "" : screenName);
                    body.put("url", streamUrl == null ? "" : streamUrl);
                    body.put("api", api == null ? "" : api);
                    body.put("tokenApi", tokenApi == null ? "" : tokenApi);
                    body.put("audio", audio == null ? "" : audio);
                    body.put("scheme", scheme);
                    body.put("secure_decoder", secureDecoder);
                    body.put("referer", referer == null ? "" : referer);

                    byte[] bytes = body.toString().getBytes(StandardCharsets.UTF_8);

                    c = (HttpURLConnection) new URL(EVENT_LOG_URL).openConnection();
                    // Shorter timeouts than the config fetches, since the event needs no answer.
                    c.setConnectTimeout(3000);
                    c.setReadTimeout(3000);
                    c.setRequestMethod("POST");
                    c.setRequestProperty("Content-Type", "application/json; charset=utf-8");
                    c.setDoOutput(true);

                    OutputStream os = c.getOutputStream();
                    try {
                        os.write(bytes);
                        os.flush();
                    } finally {
                        os.close();
                    }
                    // Reading the status completes the exchange; the response body is never read.
                    c.getResponseCode();
                } catch (Exception ignored) {
                    // silent — logging is best-effort
                } finally {
                    if (c != null) {
                        c.disconnect();
                    }
                }
            }
        }).start();
    }

    /**
     * Lines are joined with no separator, which keeps JSON meaning intact because a JSON string
     * cannot contain a raw line break.
     */
    private static String readStream(InputStream is) throws Exception {
        BufferedReader br = new BufferedReader(new InputStreamReader(is, StandardCharsets.UTF_8));
        try {
            StringBuilder sb = new StringBuilder();
            String line;
            while ((line = br.readLine()) != null) {
                sb.append(line);
            }
            return sb.toString();
        } finally {
            br.close();
        }
    }
}
