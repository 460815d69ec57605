/*
 * Builds the ad overlay entirely in code: a fullscreen Dialog holding a WebView with a pill label
 * layered on top. Every way out goes through finish, so teardown and the continuation happen at
 * most once. One object serves as the pill's click listener, the dialog's cancel listener and the
 * Runnable that a main-thread Handler reposts each second. That makes left, timed and done state
 * shared between those callbacks. show creates views and shows a dialog, so it must run on the UI
 * thread.
 */
package com.calrolin.tv.remoteconfig;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.GradientDrawable;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;
import android.widget.TextView;

/**
 * Full-screen WebView ad overlay with an optional reward countdown.
 * <p>
 * When timed, a pill counts down once per second; at 0 the reward is granted
 * (if credit is set) and the pill turns into a close button. Any failure to show
 * the overlay runs the continuation directly.
 */
public final class AdWeb implements Runnable, View.OnClickListener, DialogInterface.OnCancelListener {
    public Activity act;
    public Runnable cont;
    public boolean credit;
    public Dialog dlg;
    public boolean done;
    public Handler h;
    public int left;
    public TextView pill;
    public boolean timed;
    public WebView web;

    /**
     * Shows the overlay if there is a usable URL; otherwise (or on any failure) runs
     * continuation immediately. timedSeconds > 0 starts the countdown.
     */
    public static void show(final Activity activity, final String url, final int timedSeconds,
                            final boolean credit, final Runnable continuation) {
        try {
            // A null or empty url skips the overlay and falls through to running the continuation
            // directly.
            if (!TextUtils.isEmpty(url)) {
                final AdWeb s = new AdWeb();
                s.act = activity;
                s.cont = continuation;
                s.left = timedSeconds;
                s.credit = credit;
                // A timedSeconds of 0 or less gives an untimed overlay whose pill closes at once;
                // 15 gives fifteen one-second ticks before close unlocks.
                s.timed = timedSeconds > 0;
                s.dlg = new Dialog(activity, android.R.style.Theme_NoTitleBar_Fullscreen);
                final FrameLayout root = new FrameLayout(activity);
                root.setBackgroundColor(0xFF000000);
                s.web = new WebView(activity);
                final WebSettings settings = s.web.getSettings();
                settings.setJavaScriptEnabled(true);
                settings.setDomStorageEnabled(true);
                settings.setLoadWithOverviewMode(true);
                settings.setUseWideViewPort(true);
                settings.setMediaPlaybackRequiresUserGesture(false);
                s.web.setWebViewClient(new Client());
                s.web.setWebChromeClient(new WebChromeClient());
                root.addView(s.web, new FrameLayout.LayoutParams(
                        FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
                s.pill = new TextView(activity);
                s.pill.setTextColor(0xFFFFFFFF);
                s.pill.setTextSize(14f);
                final GradientDrawable pillBg = new GradientDrawable();
                pillBg.setColor(0xCC000000);
                pillBg.setCornerRadius(100f);
                s.pill.setBackground(pillBg);
                s.pill.setPadding(42, 24, 42, 24);
                final FrameLayout.LayoutParams pillLp = new FrameLayout.LayoutParams(
                        FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT,
                        Gravity.TOP | Gravity.RIGHT);
                // Margins and padding are raw pixels, not dp, so the pill's on-screen offset
                // varies with screen density.
                pillLp.topMargin = 130;
                pillLp.rightMargin = 40;
                root.addView(s.pill, pillLp);
                s.pill.setOnClickListener(s);
                // Sets the first label before the dialog shows, for example "Reward in 15s" for a
                // 15-second timer.
                s.updatePill();
                s.dlg.setContentView(root);
                s.dlg.setCancelable(true);
                s.dlg.setOnCancelListener(s);
                s.dlg.show();
                s.web.loadUrl(url);
                if (s.timed) {
                    s.h = new Handler(Looper.getMainLooper());
                    // The first tick fires one second after showing, and run reposts itself until
                    // left reaches 0.
                    s.h.postDelayed(s, 1000);
                }
                // Returning here hands the continuation to finish, so it runs only when the
                // overlay closes with needsConfirmOnClose true.
                return;
            }
        } catch (final Throwable ignored) {
        }
        if (continuation != null) {
            try {
                continuation.run();
            } catch (final Throwable ignored) {
            }
        }
    }

    /**
     * Tears the overlay down once. When needsConfirmOnClose is true, grants the reward
     * (if credit is set) and runs the continuation.
     */
    public void finish(final boolean needsConfirmOnClose) {
        // done turns every call after the first into a no-op, so teardown and the continuation
        // happen at most once.
        if (done) return;
        done = true;
        try {
            if (h != null) h.removeCallbacks(this);
            if (dlg != null) dlg.dismiss();
            if (web != null) web.destroy();
        } catch (final Throwable ignored) {
        }
        if (needsConfirmOnClose && credit) AdFlow.markWatched(act);
        if (needsConfirmOnClose && cont != null) {
            try {
                cont.run();
            } catch (final Throwable ignored) {
            }
        }
    }

    // Back or outside tap while the countdown is still running closes without continuing.
    @Override
    public void onCancel(final DialogInterface dialog) {
        // Closing early passes false, giving no continuation and no reward from finish; an untimed
        // overlay or a finished countdown passes true. Timed with left at 3 gives finish(false).
        finish(!timed || left <= 0);
    }

    // The pill does nothing until the countdown has finished.
    @Override
    public void onClick(final View v) {
        if (timed && left > 0) return;
        // Reached for untimed overlays or once left is 0, and always counts as a confirmed close.
        finish(true);
    }

    // One countdown second elapsed.
    @Override
    public void run() {
        if (done) return;
        // Clamped at 0 so the left <= 0 checks in onCancel, onClick and updatePill agree.
        left--;
        if (left < 0) left = 0;
        updatePill();
        // At 0 the reward is marked and no further tick is posted; the overlay stays open until
        // closed. Starting at 2, tick one leaves 1 and reposts, and tick two leaves 0 and marks
        // the reward.
        if (left <= 0) {
            if (credit) AdFlow.markWatched(act);
        } else if (h != null) {
            h.postDelayed(this, 1000);
        }
    }

    public void updatePill() {
        if (pill == null) return;
        // Untimed overlays keep a plain close label; timed ones switch to the green
        // granted-and-close style once left reaches 0.
        if (timed) {
            if (left > 0) {
                pill.setText("Reward in " + left + "s");
            } else {
                pill.setText("\u2714 Reward granted  \u2022  \u2715 Close");
                final GradientDrawable pillBg = new GradientDrawable();
                pillBg.setColor(0xFF16A34A);
                pillBg.setCornerRadius(100f);
                pill.setBackground(pillBg);
            }
        } else {
            pill.setText("\u2715  Close");
        }
    }

    /**
     * Keeps http(s) links in the WebView and hands every other scheme to the system.
     */
    public static final class Client extends WebViewClient {
        @Override
        public boolean shouldOverrideUrlLoading(final WebView view, final String url) {
            // Returning true for a null url stops the WebView from navigating at all.
            if (url == null) return true;
            // Any url starting with http, including https, stays in the WebView by returning
            // false.
            if (url.startsWith("http")) return false;
            try {
                final Intent i;
                if (url.startsWith("intent:")) {
                    i = Intent.parseUri(url, Intent.URI_INTENT_SCHEME);
                    i.addCategory(Intent.CATEGORY_BROWSABLE);
                    // Clearing component and selector and adding BROWSABLE limits the parsed
                    // intent to activities that accept browsable links, not a component the page
                    // names.
                    i.setComponent(null);
                    i.setSelector(null);
                } else {
                    i = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                }
                // NEW_TASK starts the handler in its own task; if no app handles the intent, the
                // throw is swallowed and the page stays as it is.
                i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                view.getContext().startActivity(i);
            } catch (final Throwable ignored) {
            }
            // Returns true even when launching fails, so the WebView never tries to load a
            // non-http scheme itself.
            return true;
        }
    }
}
