package com.calrolin.tv.remoteconfig;

import android.content.Context;
import android.support.v4.media.session.UrlFetcher;

import callbacks.ResultCallback;

/**
 * Live-events source selector.
 *   live_source = "cfytop" → CfytopLiveSource se events
 *   live_source = "rts"    → purana rts path (default)
 */
public final class LiveEventsSource {

    /** Remote config me live_source "cfytop" ho to true. */
    public static boolean isCfytopPrimary() {
        // Any other value, including a missing key, keeps the rts path.
        return "cfytop".equalsIgnoreCase(CricfyRemoteConfig.getString("live_source", "rts"));
    }

    /**
     * cfytop background thread pe; error ya khali result → rts fallback.
     * Success pe callback main thread pe (JSON array string, true).
     */
    public static void fetchCfytop(final Context context,
                                   final String rtsWorkingUrl,
                                   final ResultCallback callback) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                String merged = null;
                try {
                    org.json.JSONArray arr = CfytopLiveSource.fetch();
                    // An empty array is treated like a failure, so the caller still gets data
                    // through rts.
                    if (arr.length() == 0) throw new Exception("cfytop empty result");
                    merged = arr.toString();
                } catch (Exception e) {
                    // cfytop fail / empty → purana rts call
                    new android.os.Handler(android.os.Looper.getMainLooper()).post(new Runnable() {
                        // The rts fallback starts from the main thread, the same thread the
                        // success callback uses.
                        @Override public void run() { fallbackToRts(context, rtsWorkingUrl, callback); }
                    });
                    return;
                }
                final String mergedFinal = merged;
                // The callback always runs on the main thread, never on this worker.
                new android.os.Handler(android.os.Looper.getMainLooper()).post(new Runnable() {
                    @Override public void run() { callback.onResult(mergedFinal, true); }
                });
            }
        }).start();
    }

    /** rts ka purana fetch path */
    public static void fallbackToRts(Context context,
                                     String rtsWorkingUrl,
                                     ResultCallback callback) {
        UrlFetcher.fetchWithReferer(context, rtsWorkingUrl, null, callback, false);
    }

    /** rts fail ho to ek baar cfytop try karo. */
    public static final class RtsWrap implements ResultCallback {
        public final Context ctx;
        public final String url;
        public final ResultCallback inner;
        public RtsWrap(Context ctx, String url, ResultCallback inner) {
            this.ctx = ctx; this.url = url; this.inner = inner;
        }
        /**
         * On rts failure, cfytop is tried once with the inner callback. If cfytop then fails, it
         * falls back to rts with inner, not this wrapper, so there is no loop. If fetchCfytop
         * throws right away, the original failure is passed on.
         */
        @Override public void onResult(String r, boolean s) {
            if (s) {
                inner.onResult(r, s);
            } else {
                try {
                    android.util.Log.i("CricfyLive", "rts failed -> cfytop fallback");
                    fetchCfytop(ctx, url, inner);
                } catch (Throwable t) { inner.onResult(r, s); }
            }
        }
    }
}
