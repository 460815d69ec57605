/*
 * Starts both event-list fetches at launch and hands the first usable result to a single consumer,
 * while also holding the splash screen until data is ready or 8 s pass. start launches the
 * events.txt fetch through UrlFetcher.fetch, the CricfyTop fetch on a thread, and a 12 s watchdog; every
 * result lands in onResult, which records it and posts deliver to the main looper. attach
 * registers the only consumer and may retry an empty events.txt fetch once. deliver sends the
 * primary source once, and sends the secondary or an empty failure only if nothing has gone out
 * yet.
 */
package com.calrolin.tv.remoteconfig;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.media.session.UrlFetcher;
import android.text.TextUtils;
import android.util.Log;

import com.calrolin.tv.activities.SplashActivity;

import callbacks.ResultCallback;

import content.urls.ContentUrls;

/**
 * Launch-time prefetch of both event sources (RTS events.txt and CricfyTop), running
 * concurrently from app start so the match list is usually ready when home opens.
 *
 * The primary source is delivered first; the other one is only delivered if nothing
 * has been delivered yet.
 */
public final class EventsPreload {

    public static volatile boolean started;
    public static volatile Context ctx;
    /**
     * consumed makes attach single-use; the done flags are set even on failure, so deliver and
     * readyForHome can tell a source that finished empty from one still pending.
     */
    public static volatile boolean rtsDone, cfyDone, consumed;
    public static volatile boolean rtsRetried;
    public static volatile String rtsData, cfyData;
    public static volatile long startMs;
    public static ResultCallback consumer;   // set by the first caller of attach()
    /**
     * deliveredSelected stops the primary from being sent twice; deliveredAny blocks the secondary
     * and the empty result once anything has gone out.
     */
    public static boolean deliveredSelected, deliveredAny;

    public static void start(Context c) {
        try {
            if (started) return;
            started = true;
            // The application context is kept, so the static field does not hold on to an
            // activity.
            ctx = c.getApplicationContext();
            startMs = System.currentTimeMillis();
            startRts();
            // After 12 s any source still pending is marked done with no data, so deliver can
            // eventually send the empty result.
            new Handler(Looper.getMainLooper()).postDelayed(new Cb(3), 12000);  // watchdog
            new Thread(new Cb(1)).start();
        } catch (Throwable ignored) {}
    }

    /** First caller takes the stream; a loser returns false and fetches normally. */
    public static boolean attach(ResultCallback cb) {
        // Before start there is nothing to hand over, and after the first attach the stream is
        // taken.
        if (!started || consumed) return false;
        consumed = true;
        consumer = cb;
        // if the RTS fetch finished empty, retry it once
        if (rtsDone && rtsData == null && !rtsRetried) { rtsRetried = true; rtsDone = false; startRts(); }
        // Delivers at once whatever has already arrived; later results reach the consumer through
        // postDeliver.
        deliver();
        return true;
    }

    public static void startRts() {
        try {
            Context c = ctx;
            UrlFetcher.fetch(c, ContentUrls.contentUrl(c, "events.txt"),
                    false, null, null, new Cb(0));
        } catch (Throwable t) {
            // A throwing start counts as a finished empty fetch, so deliver and readyForHome are
            // not left waiting on it.
            rtsDone = true;
            postDeliver();
        }
    }

    public static void onResult(int src, String data, boolean ok) {
        // Empty or failed data becomes null, so "" never counts as a result; src 0 is events.txt
        // and any other value is CricfyTop.
        String d = (ok && !TextUtils.isEmpty(data)) ? data : null;
        if (src == 0) { rtsData = d; rtsDone = true; } else { cfyData = d; cfyDone = true; }
        Log.i("EventsPreload", "src=" + src + " ok=" + (d != null));
        postDeliver();
    }

    public static void postDeliver() {
        // Delivery is always posted to the main looper, so results from worker threads reach the
        // consumer on the UI thread.
        try { new Handler(Looper.getMainLooper()).post(new Cb(2)); } catch (Throwable ignored) {}
    }

    /** Safety net: deliver empties for any source that has not finished. */
    public static void watchdog() {
        // Sources that already finished keep their data; a real result arriving after the watchdog
        // still goes through onResult and is delivered if the primary has not been sent yet.
        if (!rtsDone) onResult(0, null, false);
        if (!cfyDone) onResult(1, null, false);
    }

    /** Deliver the primary data; else the secondary, or an empty result once both are done. */
    public static void deliver() {
        try {
            ResultCallback cb = consumer;
            if (cb == null) return;
            // The primary is chosen on every call, so a config change between calls can switch
            // which source counts as primary.
            boolean cfyPri = LiveEventsSource.isCfytopPrimary();
            String pri = cfyPri ? cfyData : rtsData;
            String sec = cfyPri ? rtsData : cfyData;
            if (!deliveredSelected && pri != null) {
                deliveredSelected = true; deliveredAny = true;
                cb.onResult(pri, true);
                return;
            }
            // Example: if the secondary arrives first it is delivered; when the primary arrives
            // later it still passes the check above and is delivered too, but a secondary never
            // follows a primary.
            if (deliveredAny) return;
            if (sec != null) { deliveredAny = true; cb.onResult(sec, true); }
            else if (rtsDone && cfyDone) { deliveredAny = true; cb.onResult("", false); }
        } catch (Throwable ignored) {}
    }

    /** Splash gate: hold until events are ready for home. */
    public static boolean holdSplash(SplashActivity a) {
        try {
            // When not ready, a Hold is posted to call goHome after 300 ms, and returning true
            // tells the splash to wait.
            if (readyForHome()) return false;
            new Handler(Looper.getMainLooper()).postDelayed(new Hold(a), 300);
            return true;
        } catch (Throwable t) { return false; }
    }

    public static boolean readyForHome() {
        if (!started) return true;
        // The 8 s limit is measured from start, not from when the splash first asked.
        if (System.currentTimeMillis() - startMs >= 8000) return true;   // give up waiting after 8s
        boolean pri = LiveEventsSource.isCfytopPrimary();
        String d = pri ? cfyData : rtsData;
        boolean dDone = pri ? cfyDone : rtsDone;
        String o = pri ? rtsData : cfyData;
        boolean oDone = pri ? rtsDone : cfyDone;
        if (d != null) return true;           // preferred source has data
        // config failed to load and the other source has data -> unblock on it
        if (!CricfyRemoteConfig.isLoaded() && o != null) return true;
        // After the preferred source finishes empty, home waits only until the other source has
        // data or has also finished.
        if (dDone) { if (o != null) return true; if (oDone) return true; }   // both done, empties ok
        return false;
    }

    /** Callbacks and runnables (kind 0 = RTS result, 1 = CricfyTop fetch, 2 = deliver, 3 = watchdog). */
    public static final class Cb implements Runnable, ResultCallback {
        public final int kind;
        public Cb(int kind) { this.kind = kind; }
        @Override public void onResult(String d, boolean ok) { EventsPreload.onResult(kind, d, ok); }
        @Override public void run() {
            if (kind == 2) { EventsPreload.deliver(); return; }
            if (kind == 3) { EventsPreload.watchdog(); return; }
            try {
                org.json.JSONArray a = CfytopLiveSource.fetch();
                // A throw or an empty array is reported as a failed CricfyTop result, so every run
                // of this path sets cfyDone.
                if (a.length() > 0) { EventsPreload.onResult(1, a.toString(), true); return; }
            } catch (Throwable ignored) {}
            EventsPreload.onResult(1, null, false);
        }
    }

    /** Continues the splash after the hold delay unless it is finishing. */
    public static final class Hold implements Runnable {
        public final SplashActivity act;
        public Hold(SplashActivity act) { this.act = act; }
        /**
         * isFinishing stops a splash that is already closing from being resumed; exceptions are
         * swallowed.
         */
        @Override public void run() { try { if (!act.isFinishing()) act.goHome(); } catch (Throwable ignored) {} }
    }
}
