/*
 * Turns a data Bundle of match fields (t1/t2 team names, s1/s2 short names, f1/f2 flag image URLs,
 * start in epoch seconds, title, body) into custom collapsed and expanded notification views on a
 * Notification.Builder. apply loads and circle-crops both flags, then fill sets each view's teams,
 * countdown or LIVE badge and, in the expanded view only, the text rows. Layouts and view ids are
 * looked up by name at runtime. Flag loading happens inside apply, so it runs on the caller's
 * thread.
 */
package com.calrolin.tv.remoteconfig;

import android.app.Notification;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Shader;
import android.os.Build;
import android.os.Bundle;
import android.os.SystemClock;
import android.text.TextUtils;
import android.view.View;
import android.widget.RemoteViews;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public final class PushMatch {

    /**
     * With the 2px inset used in circleFlag, the drawn flag circle has radius 72 - 2 = 70 px.
     */
    private static final int FLAG_PX = 144; // flag bitmap ka size (px)

    public static void apply(Context ctx, Bundle data, Notification.Builder builder) {
        // Each flag is loaded and cropped once, and the same bitmap is set on both views; a null
        // flag leaves the layout's own image in place.
        Bitmap f1 = circleFlag(bundleString(data, "f1"));
        Bitmap f2 = circleFlag(bundleString(data, "f2"));

        // Collapsed ko BILKUL minimal rakha: sirf teams + LIVE/countdown.
        // Match label/time/notification-body sab expanded me (< api 24 pe collapsed hi dikhega).
        RemoteViews collapsed = remoteLayout(ctx, "cfy_notif_match_small");
        fill(collapsed, ctx, data, false);
        setImage(collapsed, ctx, "m_f1", f1);
        setImage(collapsed, ctx, "m_f2", f2);

        RemoteViews expanded = remoteLayout(ctx, "cfy_notif_match_big");
        fill(expanded, ctx, data, true);
        setImage(expanded, ctx, "m_f1", f1);
        setImage(expanded, ctx, "m_f2", f2);

        // System-level title (non-expanded fallback + a11y) — teams dono
        builder.setContentTitle(bundleString(data, "t1") + " vs " + bundleString(data, "t2"));

        // On API 24+, the expanded view also serves as the heads-up view, inside the
        // system-decorated style. Below 24 only the collapsed view is set.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            builder.setCustomContentView(collapsed);
            builder.setCustomBigContentView(expanded);
            builder.setCustomHeadsUpContentView(expanded);
            builder.setStyle(new Notification.DecoratedCustomViewStyle());
        } else {
            builder.setContent(collapsed);
        }

        // Match start hui to notification khud dismiss (startTime future me hai to)
        long startMs = startMs(data);
        if (startMs > 0) {
            // The delay is the time left until the start; for a match 30 minutes away it is
            // 1,800,000 ms. There is no timeout when the start has passed or the API is below 26.
            long delay = startMs - System.currentTimeMillis();
            if (delay > 0 && Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                builder.setTimeoutAfter(delay);
            }
        }
    }

    // ============ internals ============

    private static void fill(RemoteViews v, Context ctx, Bundle data, boolean expanded) {
        // Teams: collapsed me short naam, expanded me full
        v.setTextViewText(resId(ctx, "m_t1"), team(data, "t1", "s1", expanded));
        v.setTextViewText(resId(ctx, "m_t2"), team(data, "t2", "s2", expanded));

        // Timer: start future me hai to countdown, start ho gaya to "LIVE"
        long startMs = startMs(data);
        long now = System.currentTimeMillis();
        boolean upcoming = startMs > 0 && startMs - now > 0;
        boolean countdown = false;

        int timerId = resId(ctx, "m_timer");
        int liveId = resId(ctx, "m_live");
        if (upcoming) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                // The Chronometer base uses the elapsedRealtime clock, so adding the remaining ms
                // puts the base at the match start and the countdown reaches zero then; for
                // example, 600,000 ms left gives base = elapsedRealtime() + 600,000.
                long base = SystemClock.elapsedRealtime() + (startMs - now);
                v.setChronometer(timerId, base, null, true);
                // API 24+ pe Chronometer countdown mode me
                v.setChronometerCountDown(timerId, true);
                // countdown is set only on API 24+, which is what later decides whether the
                // "Starts in" label is shown.
                countdown = true;
                v.setViewVisibility(liveId, View.GONE);
            } else {
                // API < 24: countdown support nahi — timer aur LIVE dono chhupao
                v.setViewVisibility(timerId, View.GONE);
                v.setViewVisibility(liveId, View.GONE);
            }
        } else {
            // Once the start has passed or is unknown, the timer is hidden and the LIVE badge is
            // shown.
            v.setViewVisibility(timerId, View.GONE);
            v.setViewVisibility(liveId, View.VISIBLE);
        }

        if (expanded) {
            // "Starts in" label sirf tab jab countdown active (LIVE me faltu hai)
            v.setViewVisibility(resId(ctx, "m_label"), countdown ? View.VISIBLE : View.GONE);
            textOrGone(v, resId(ctx, "m_title"), bundleString(data, "title"));
            textOrGone(v, resId(ctx, "m_body"), bundleString(data, "body"));
            // The time is formatted in the device's default time zone with English day and month
            // names; with no start time, the empty string hides the row.
            String when = startMs > 0
                    ? new SimpleDateFormat("EEE, d MMM • h:mm a", Locale.ENGLISH).format(new Date(startMs))
                    : "";
            textOrGone(v, resId(ctx, "m_when"), when);
        }
    }

    /**
     * Crops the centre square, scales it to 144px and paints it through a shader inside a circle,
     * then adds a 4px translucent ring; for 200x120 the crop is 120x120 starting at x=40, y=0. If
     * a step throws, raw is returned as far as it got, possibly square and scaled but not
     * circular.
     */
    private static Bitmap circleFlag(String url) {
        Bitmap raw = PushRender.load(url);
        if (raw == null) return null;
        try {
            // Center-crop square, phir 144px pe resize
            int w = raw.getWidth(), h = raw.getHeight();
            int side = Math.min(w, h);
            raw = Bitmap.createBitmap(raw, (w - side) / 2, (h - side) / 2, side, side);
            raw = Bitmap.createScaledBitmap(raw, FLAG_PX, FLAG_PX, true);

            Bitmap out = Bitmap.createBitmap(FLAG_PX, FLAG_PX, Bitmap.Config.ARGB_8888);
            Canvas c = new Canvas(out);
            Paint p = new Paint(Paint.ANTI_ALIAS_FLAG);
            p.setShader(new BitmapShader(raw, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP));
            float r = FLAG_PX / 2f;
            float inset = 2f; // radius thoda chota rakho — edges clean
            c.drawCircle(r, r, r - inset, p);

            // thin light ring
            Paint ring = new Paint(Paint.ANTI_ALIAS_FLAG);
            ring.setStyle(Paint.Style.STROKE);
            ring.setStrokeWidth(4f);
            ring.setColor(0x66FFFFFF);
            c.drawCircle(r, r, r - inset, ring);
            return out;
        } catch (Throwable t) {
            return raw;
        }
    }

    /**
     * getIdentifier returns 0 when no resource of that name exists; the result is used without a
     * check.
     */
    private static int resId(Context ctx, String name) {
        return ctx.getResources().getIdentifier(name, "id", ctx.getPackageName());
    }

    private static RemoteViews remoteLayout(Context ctx, String name) {
        return new RemoteViews(ctx.getPackageName(),
                ctx.getResources().getIdentifier(name, "layout", ctx.getPackageName()));
    }

    private static void setImage(RemoteViews v, Context ctx, String viewId, Bitmap bmp) {
        if (bmp != null) v.setImageViewBitmap(resId(ctx, viewId), bmp);
    }

    /**
     * The key holds seconds, and the value is multiplied by 1000 for ms. An empty, missing or
     * non-numeric value throws in parseLong and is returned as 0, meaning no start time.
     */
    private static long startMs(Bundle data) {
        try { return Long.parseLong(bundleString(data, "start")) * 1000L; } catch (Throwable t) { return 0L; }
    }

    private static String bundleString(Bundle b, String k) {
        // Missing keys become an empty string and values are trimmed, so callers test emptiness
        // rather than null.
        String s = b.getString(k); return s == null ? "" : s.trim();
    }

    // collapsed me short, expanded me full — short tag na ho to full pe fallback
    private static String team(Bundle data, String fullKey, String shortKey, boolean expanded) {
        // The collapsed view prefers the short name and falls back to the full one when the short
        // name is empty; the expanded view always uses the full name.
        if (!expanded) {
            String sh = bundleString(data, shortKey);
            if (!TextUtils.isEmpty(sh)) return sh;
        }
        return bundleString(data, fullKey);
    }

    private static void textOrGone(RemoteViews v, int viewId, String text) {
        // An empty text hides the view so its space collapses, and a non-empty text makes it
        // visible.
        if (TextUtils.isEmpty(text)) {
            v.setViewVisibility(viewId, View.GONE);
        } else {
            v.setTextViewText(viewId, text);
            v.setViewVisibility(viewId, View.VISIBLE);
        }
    }
}
