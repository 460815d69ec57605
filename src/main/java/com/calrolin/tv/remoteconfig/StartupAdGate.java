package com.calrolin.tv.remoteconfig;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.text.TextUtils;
import android.util.Log;

/**
 * Once-per-process startup-ad gate: opens SupportActivity when ads are enabled,
 * a startup ad URL is configured and the cooldown has passed.
 */
public class StartupAdGate {

    private static final String PREFS_NAME = "DataPreferences";
    private static volatile boolean armed = false;

    private StartupAdGate() {
    }

    /**
     * Runs the gate only on the first call. Returns true if SupportActivity was
     * started, false otherwise (including on any error).
     */
    public static boolean checkOnce(Activity act) {
        // armed is set before any check, so a false result or an error still uses up the single
        // attempt for this process.
        if (armed) {
            return false;
        }
        armed = true;
        try {
            return maybeShowAd(act);
        } catch (Exception ignored) {
            return false;
        }
    }

    private static boolean maybeShowAd(Activity act) throws Exception {
        if (AdKillSwitch.disableAds()) {
            Log.i("AdKill", "disable_ads=true, suppressing SupportActivity");
            return false;
        }

        String adUrl = StartupAdUrl.resolve();
        if (TextUtils.isEmpty(adUrl)) {
            return false; // nothing to show
        }

        SharedPreferences sp = act.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        boolean isTv = sp.getBoolean("is_tv", false);
        // The TV and non-TV installs use separate flags, both off by default.
        boolean adOk = isTv
                ? sp.getBoolean("tv_external_ad_enabled", false)
                : sp.getBoolean("external_ad_enabled", false);
        if (!adOk) {
            return false; // external ad disabled
        }

        // Show only before the first player call or once the repeat threshold is reached.
        int repeatAfter = sp.getInt("external_ad_repeat_after", 3);
        // The ad passes only when player_called is 0 or at least repeatAfter. With the default 3,
        // counts 0, 3, 4… pass and 1, 2 block.
        int playerCalled = sp.getInt("player_called", 0);
        if ((playerCalled >= repeatAfter ? 0 : playerCalled) != 0) {
            return false;
        }

        // The application instance and its config are read by reflection.
        Class<?> appClass = Class.forName("com.calrolin.tv.app.ProApplication");
        Object instance = appClass.getField("instance").get(null);
        // If the application instance or its config is not set yet, this returns false with no
        // later retry, since armed is already set.
        if (instance == null) {
            return false;
        }
        Object appConfig = appClass.getField("appConfig").get(instance);
        if (appConfig == null) {
            return false;
        }
        Class<?> configClass = Class.forName("config.AppConfig");
        Object supportUrlValue = configClass.getField("websiteUrl").get(appConfig);
        String supportUrl = supportUrlValue == null ? "" : supportUrlValue.toString();
        // The "http" prefix also admits "https" URLs.
        if (supportUrl.isEmpty() || !supportUrl.startsWith("http")) {
            return false; // ad URL not set — silent skip
        }
        configClass.getField("theme").getInt(appConfig);

        // Cooldown from startup_cooldown_hours (default 6 h), measured from support_time_ms.
        long cooldownMs = CricfyRemoteConfig.getInt("startup_cooldown_hours", 6) * 3600L * 1000L;
        // Default 6 h is 21,600,000 ms. The int-by-long multiply is done in long, so large hour
        // values do not overflow int. A missing support_time_ms (0) lets the first check pass. The
        // comparison is strict.
        long ours = sp.getLong("support_time_ms", 0);
        long now = System.currentTimeMillis();
        if (!(now - ours > cooldownMs)) {
            return false; // cooldown active
        }

        Class<?> supportCls = Class.forName("com.calrolin.tv.activities.SupportActivity");
        Intent i = new Intent(act, supportCls);
        // This class does not write support_time_ms; AdFlow.markWatched does, once the ad is watched.
        act.startActivity(i);
        return true;
    }
}
