package android.support.v4.media.session;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import callbacks.ResultCallback;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

/**
 * The app's URL fetch helper: a GET on a worker thread whose result reaches the callback on the
 * main looper, (body, true) for HTTP 200 with a non-empty body and (null, false) otherwise.
 */
public final class UrlFetcher {
    private UrlFetcher() {
    }

    /** Fetches url; referer and userAgent are sent as headers when not null. */
    public static void fetch(Context context, final String url, final boolean noCache, final String referer,
                         final String userAgent, final ResultCallback callback) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                String body = null;
                try {
                    HttpURLConnection c = (HttpURLConnection) new URL(url).openConnection();
                    c.setConnectTimeout(10000);
                    c.setReadTimeout(10000);
                    c.setUseCaches(!noCache);
                    if (referer != null) c.setRequestProperty("Referer", referer);
                    if (userAgent != null) c.setRequestProperty("User-Agent", userAgent);
                    try {
                        if (c.getResponseCode() == HttpURLConnection.HTTP_OK) {
                            InputStream in = c.getInputStream();
                            ByteArrayOutputStream out = new ByteArrayOutputStream();
                            byte[] buf = new byte[8192];
                            for (int n; (n = in.read(buf)) > 0; ) out.write(buf, 0, n);
                            in.close();
                            body = out.toString(StandardCharsets.UTF_8.name());
                        }
                    } finally {
                        c.disconnect();
                    }
                } catch (Exception ignored) {
                    body = null;
                }
                final String result = (body == null || body.isEmpty()) ? null : body;
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        callback.onResult(result, result != null);
                    }
                });
            }
        }).start();
    }

    /** The same fetch, with a referer and no user agent. */
    public static void fetchWithReferer(Context context, String url, String referer, ResultCallback callback, boolean noCache) {
        fetch(context, url, noCache, referer, null, callback);
    }
}
