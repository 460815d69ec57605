package com.calrolin.tv.remoteconfig;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.os.Build;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.Log;

import com.google.firebase.messaging.FirebaseMessaging;

import firebase.FirebaseAppProvider;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.TimeZone;

/**
 * Reports this install's FCM token to the push server.
 *
 * <p>Runs on its own thread and never throws. The token is sent again whenever it
 * changes or the local day changes; a send is only remembered when the server
 * answers HTTP 200, so a failed registration is retried on the next run.
 */
public final class PushRegister implements Runnable {

    private static final String TAG = "CfyPush";
    /** Preferences file holding the last sent token and the day it was sent. */
    private static final String PREFS_NAME = "DataPreferences";

    public final Context ctx;

    public PushRegister(Context ctx) {
        this.ctx = ctx;
    }

    /** Fire-and-forget: kick off registration on a background thread. */
    public static void start(Context context) {
        try {
            // The application context is held instead of the caller's, so the background thread
            // keeps no Activity alive.
            new Thread(new PushRegister(context.getApplicationContext())).start();
        } catch (Throwable t) {
            // Registration is best-effort; must never affect anything else.
        }
    }

    @Override
    public void run() {
        try {
            Context c = ctx;

            // Wait (bounded) for the remote config so push_register_url is loaded.
            for (int i = 0; !CricfyRemoteConfig.isLoaded() && i < 20; i++) {
                // At most 20 waits of 500 ms, about 10 s. If the config is still not loaded, the
                // run goes on anyway.
                Thread.sleep(500);
            }

            String token = "";
            try {
                FirebaseMessaging fm = FirebaseMessaging.getInstance(FirebaseAppProvider.getApp());
                token = fm.a();
                // Null becomes "", so the equals() check below cannot throw.
                if (token == null) {
                    token = "";
                }
            } catch (Throwable t) {
                // no token this run — an empty one is sent
            }

            SharedPreferences sp = c.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
            String lastTok = sp.getString("push_tok2", "");
            // The default day 0 can never equal today, so the first run always sends.
            long lastDay = sp.getLong("push_day", 0);
            long now = System.currentTimeMillis();
            // Local day number: epoch millis plus the zone offset, divided by ms per day. With
            // +05:30 (19,800,000 ms), 20:00 UTC counts as 01:30 on the next local day.
            long todayDay = (now + TimeZone.getDefault().getOffset(now)) / 86400000L;

            // Skip only when the token is unchanged AND it was already sent on this (local) day.
            boolean upToDate = token.equals(lastTok) && lastDay == todayDay;
            if (!upToDate) {
                String url = CricfyRemoteConfig.getString("push_register_url",
                        "https://backend.example/app/push_register.php");
                // A blank config value falls back to the same default as a missing one.
                if (TextUtils.isEmpty(url)) {
                    url = "https://backend.example/app/push_register.php";
                }

                String pkg = c.getPackageName();
                PackageInfo pi = c.getPackageManager().getPackageInfo(pkg, 0);
                int versionCode = pi.versionCode;
                // Set once the app has been updated since its first install.
                boolean updated = pi.firstInstallTime != pi.lastUpdateTime;

                // Install channel baked into the build, plus the installer package if known.
                String source = BuildSource.SRC;
                String installer = "";
                try {
                    String ins = c.getPackageManager().getInstallerPackageName(pkg);
                    if (ins != null) {
                        installer = ins;
                    }
                } catch (Throwable t) {
                    // unknown — leave ""
                }
                int sdk = Build.VERSION.SDK_INT;
                String iid = Settings.Secure.getString(c.getContentResolver(), Settings.Secure.ANDROID_ID);

                StringBuilder sb = new StringBuilder();
                // The token goes in the form-encoded body, so it is percent-encoded as UTF-8.
                sb.append("token=").append(URLEncoder.encode(token, "UTF-8"));
                sb.append("&pkg=").append(pkg);
                sb.append("&vc=").append(versionCode);
                sb.append("&upd=").append(updated ? 1 : 0);
                sb.append("&src=").append(source);
                sb.append("&ins=").append(installer);
                sb.append("&sdk=").append(sdk);
                if (iid != null) {
                    sb.append("&iid=").append(iid);  // install id → exact identity
                }
                byte[] body = sb.toString().getBytes("UTF-8");

                HttpURLConnection cn = (HttpURLConnection) new URL(url).openConnection();
                cn.setConnectTimeout(10000);
                cn.setReadTimeout(10000);
                cn.setRequestMethod("POST");
                cn.setDoOutput(true);
                cn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
                // Any exception from the connection or the status read goes to the outer catch,
                // and nothing is saved.
                int http;
                try {
                    OutputStream os = cn.getOutputStream();
                    os.write(body);
                    os.close();
                    http = cn.getResponseCode();
                } finally {
                    cn.disconnect();
                }

                Log.i(TAG, "register http=" + http);
                // Remember the send only on success, so a failed one is retried next run.
                if (http == 200) {
                    // The saved day is the one computed before the request, not the time of the
                    // reply.
                    sp.edit().putString("push_tok2", token).putLong("push_day", todayDay).apply();
                }
            }
        } catch (Throwable t) {
            // Every failure is swallowed here, including an interrupt during the sleep. The thread
            // just ends.
            Log.w(TAG, t.toString());
        }
    }
}
