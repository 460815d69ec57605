package com.calrolin.tv.activities;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Bundle;

import com.calrolin.tv.R;
import com.calrolin.tv.remoteconfig.EventsPreload;
import com.calrolin.tv.remoteconfig.RemoteConfigFetcher;
import com.calrolin.tv.remoteconfig.SplashTimeoutGuard;

/**
 * Launcher screen: checks for an app update, then opens home (MainActivity, or TvActivity on a TV).
 */
public class SplashActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_splash);
        boolean tv = (getResources().getConfiguration().uiMode & Configuration.UI_MODE_TYPE_MASK)
                == Configuration.UI_MODE_TYPE_TELEVISION;
        getSharedPreferences("DataPreferences", Context.MODE_PRIVATE).edit().putBoolean("is_tv", tv).apply();
        SplashTimeoutGuard.arm(this);
        // Otherwise the guard runs the check once the update config is in.
        if (RemoteConfigFetcher.fetched) A();
    }

    /** The update check: a dialog when a newer version is served, else home. */
    void A() {
        int versionCode;
        try {
            versionCode = getPackageManager().getPackageInfo(getPackageName(), 0).versionCode;
        } catch (Exception e) {
            versionCode = Integer.MAX_VALUE;
        }
        if (RemoteConfigFetcher.latestVersionCode <= versionCode) {
            goHome();
            return;
        }
        // The dialog leads on from here, so the guard's timers stay out.
        SplashTimeoutGuard.markNavigated();
        AlertDialog.Builder b = new AlertDialog.Builder(this)
                .setTitle("Update " + RemoteConfigFetcher.latestVersionName)
                .setMessage(RemoteConfigFetcher.changelog)
                .setCancelable(false)
                .setPositiveButton("Update", (d, w) ->
                        startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(RemoteConfigFetcher.downloadUrl))));
        if (RemoteConfigFetcher.updateSkippable) b.setNegativeButton("Later", (d, w) -> goHome());
        b.show();
    }

    /** Opens home unless the events are still loading, in which case EventsPreload calls again. */
    public void goHome() {
        if (EventsPreload.holdSplash(this)) return;
        SplashTimeoutGuard.markNavigated();
        boolean tv = getSharedPreferences("DataPreferences", Context.MODE_PRIVATE).getBoolean("is_tv", false);
        startActivity(new Intent(this, tv ? TvActivity.class : MainActivity.class));
        finish();
    }
}
