package com.calrolin.tv.remoteconfig;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.View;

/**
 * The startup ad's flow values: how long the ad must stay open, how long a watched ad keeps
 * the startup ad away, and the moment an ad was watched.
 */
public final class AdFlow {

    private AdFlow() {
    }

    /** Records now as the start of the startup-ad cooldown that StartupAdGate reads. */
    public static void markWatched(Activity activity) {
        activity.getSharedPreferences("DataPreferences", Context.MODE_PRIVATE)
                .edit().putLong("support_time_ms", System.currentTimeMillis()).apply();
    }

    /** Seconds the ad page must stay open, remote support_wait_seconds. */
    public static int waitSeconds() {
        return CricfyRemoteConfig.getInt("support_wait_seconds", 15);
    }

    /** Hours without the startup ad after one was watched, remote startup_cooldown_hours. */
    public static int hours() {
        return CricfyRemoteConfig.getInt("startup_cooldown_hours", 6);
    }

    /** Click on a support-card button; kind 2 opens the URL outside the app. */
    public static final class Click implements View.OnClickListener {
        public final int kind;
        public final Activity activity;
        public final String url;

        public Click(int kind, Object owner, Activity activity, Object extra, String url) {
            this.kind = kind;
            this.activity = activity;
            this.url = url;
        }

        @Override
        public void onClick(View v) {
            if (kind != 2) return;
            try {
                activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
            } catch (Exception ignored) {
            }
        }
    }
}
