package com.calrolin.tv.remoteconfig;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import java.lang.reflect.Method;

/**
 * Safety valve for the SplashActivity.
 *
 * <p>After 4 s, if the update config has been fetched, the splash's own
 * update check {@code A()} is re-run via reflection. After 8 s, if the splash
 * still hasn't navigated away, it is forced forward to the main or TV screen.
 */
public class SplashTimeoutGuard {

    private static final long TIMEOUT_MS = 4000L;
    private static final long HARD_TIMEOUT_MS = 8000L;

    /**
     * Static, and this class never clears it, so once set, later timers and later arm() calls do
     * nothing.
     */
    private static volatile boolean navigated = false;

    /** Schedules both timeouts on the main looper. */
    public static void arm(final Activity splashActivity) {
        // The main looper makes both timers run on the UI thread, where starting and finishing
        // activities is done.
        Handler mainHandler = new Handler(Looper.getMainLooper());

        mainHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (navigated || splashActivity.isFinishing()) {
                    return;
                }
                // If the update config is not in by 4 s, only the 8 s timer can move the splash
                // on.
                if (!RemoteConfigFetcher.fetched) {
                    return; // not fetched yet — wait for HARD_TIMEOUT
                }
                runOwnUpdateCheck(splashActivity);
            }
        }, TIMEOUT_MS);

        mainHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (navigated || splashActivity.isFinishing()) {
                    return;
                }
                // Marked before navigating, so the other timer cannot also act.
                markNavigated();
                navigateForward(splashActivity);
            }
        }, HARD_TIMEOUT_MS);
    }

    public static synchronized void markNavigated() {
        navigated = true;
    }

    public static boolean hasNavigated() {
        return navigated;
    }

    /**
     * Re-run SplashActivity.A() via reflection; navigate forward directly if that fails.
     */
    private static void runOwnUpdateCheck(Activity act) {
        try {
            Class<?> splashCls = Class.forName("com.calrolin.tv.activities.SplashActivity");
            Method a = splashCls.getDeclaredMethod("A");
            a.setAccessible(true);
            // Marked before invoking, so the 8 s timer stays out even if A() does not navigate. An
            // exception thrown by A() arrives wrapped as an Exception and takes the fallback.
            markNavigated();
            a.invoke(act);
        } catch (Exception e) {
            markNavigated();
            navigateForward(act);
        }
    }

    /**
     * Navigate to MainActivity or TvActivity based on the is_tv SharedPref.
     */
    private static void navigateForward(Activity act) {
        try {
            android.content.SharedPreferences sp = act.getSharedPreferences("DataPreferences", Context.MODE_PRIVATE);
            // A missing is_tv flag goes to MainActivity.
            boolean isTv = sp.getBoolean("is_tv", false);
            Class<?> next = Class.forName(isTv
                    ? "com.calrolin.tv.activities.TvActivity"
                    : "com.calrolin.tv.activities.MainActivity");
            act.startActivity(new Intent(act, next));
            // Finishing the splash keeps Back from returning to it.
            act.finish();
        } catch (Exception ignored) {
            // nothing more we can do
        }
    }
}
