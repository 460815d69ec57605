/*
 * Opens a remotely configured ad URL in an external viewer no more than once per cooldown window,
 * keeping the last launch time in shared preferences so the limit holds across app restarts;
 * returns true only when an ad was actually launched.
 */
package com.calrolin.tv.remoteconfig;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;

public final class MatchAdGate {

    private static final String PREFS_NAME = "DataPreferences";
    private static final String TIME_KEY = "match_ad_time_ms";
    private static final String HAI8G_URL = "https://hai8g.com/4/ZONE_ID";

    private static final long COOLDOWN_MS = 1L * 60L * 60L * 1000L;

    public static boolean maybeShowAd(Activity activity) {
        try {
            if (AdKillSwitch.disableAds()) return false;
            SharedPreferences prefs = activity.getSharedPreferences(PREFS_NAME, Activity.MODE_PRIVATE);
            long lastShown = prefs.getLong(TIME_KEY, 0L);
            long now = System.currentTimeMillis();

            // Cooldown comes from remote config in hours, default 1; for example 3 hours gives
            // 10,800,000 ms, and with no stored time (0) the first call passes.
            long cooldownHours = CricfyRemoteConfig.getInt("match_cooldown_hours", 1);
            long cooldownMs = cooldownHours * 60L * 60L * 1000L;

            // Equal to the cooldown still counts as inside it, so the ad appears only strictly
            // after the window.
            if (now - lastShown <= cooldownMs) return false;

            String url = CricfyRemoteConfig.getString("player_ad_url", "");
            if (url == null || url.trim().isEmpty()) return false;

            activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url.trim())));
            // The time is stored only after startActivity returns, so a launch that throws leaves
            // the old time and the next call tries again.
            prefs.edit().putLong(TIME_KEY, System.currentTimeMillis()).apply();
            return true; 
        } catch (Throwable t) {
            return false;
        }
    }
}
