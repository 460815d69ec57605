/*
 * Turns an incoming push data bundle that carries the cfy_push key into a posted local
 * notification and leaves every other message to the caller. handle reads the payload strings,
 * builds a channel-bound Notification.Builder, attaches a tap action, picks one of four looks from
 * the style field and posts the result under a time-based id. Images come from load, which
 * downloads over HTTP on the calling thread, so handle waits on each image fetch. Any exception
 * inside handle is logged and reported as false.
 */
package com.calrolin.tv.remoteconfig;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.RemoteViews;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import push.PushMessage;

/**
 * Renders the "cfy_push" data payload as a local notification.
 *
 * <p>A tap opens {@code url} when one is given, otherwise the app itself.
 * Styles: match | multi (up to 3 images) | bigpicture | plain big text.
 */
public final class PushRender {

    /**
     * If the message carries the cfy_push flag, render it as a notification.
     * Returns true if it handled the message; returns false for other messages
     * and on any error.
     */
    public static boolean handle(Context ctx, PushMessage msg) {
        // The whole body is guarded, so a malformed payload or a system failure returns false to
        // the caller instead of propagating.
        try {
            if (msg == null || msg.data == null) {
                return false;
            }
            Bundle d = msg.data;
            // Only the key's presence matters: any string value, even an empty one, marks the
            // message as ours.
            if (d.getString("cfy_push") == null) {
                return false;       // not OUR message — let others handle it
            }

            // str turns absent keys into "" and trims them, so the checks below use isEmpty and
            // equalsIgnoreCase without null tests.
            String title = str(d, "title");
            String body = str(d, "body");
            String style = str(d, "style");
            String url = str(d, "url");
            String img = str(d, "image");
            String imgs = str(d, "images");

            NotificationManager nm =
                    (NotificationManager) ctx.getSystemService(Context.NOTIFICATION_SERVICE);

            Notification.Builder b;
            // From API 26 a notification must name a channel; re-creating an existing channel id
            // on each message keeps the importance it was first created with.
            if (Build.VERSION.SDK_INT >= 26) {
                nm.createNotificationChannel(
                        new NotificationChannel("cfy_push", "Updates", NotificationManager.IMPORTANCE_HIGH));
                b = new Notification.Builder(ctx, "cfy_push");
            } else {
                b = new Notification.Builder(ctx);
                b.setPriority(Notification.PRIORITY_HIGH);   // pre-26: show as heads-up
            }
            // res resolves resources by name at runtime and yields 0 when the name does not exist.
            b.setSmallIcon(res(ctx, "ic_stat_notification", "drawable"));
            b.setContentTitle(title);
            b.setContentText(body);
            b.setAutoCancel(true);

            // Single tap → url. Fall back to launching the app if no url given.
            int reqCode = (int) System.currentTimeMillis() & 0x7fffffff;
            Intent tapIntent;
            if (!TextUtils.isEmpty(url)) {
                tapIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
            } else {
                tapIntent = ctx.getPackageManager().getLaunchIntentForPackage(ctx.getPackageName());
            }
            // getLaunchIntentForPackage can return null when the app has no launcher activity; the
            // notification is then posted without a tap action.
            if (tapIntent != null) {
                tapIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                // reqCode is the current time truncated to an int with the sign bit cleared (low
                // bits 0x80000005 give 5), so each post gets its own request code and
                // FLAG_UPDATE_CURRENT does not overwrite an earlier notification's intent.
                PendingIntent pi = PendingIntent.getActivity(
                        ctx, reqCode, tapIntent,
                        PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
                b.setContentIntent(pi);
            }

            // ── Style ──────────────────────────────────────────────
            if ("match".equalsIgnoreCase(style)) {
                PushMatch.apply(ctx, d, b);
            } else if ("multi".equalsIgnoreCase(style)) {
                RemoteViews rv = new RemoteViews(ctx.getPackageName(), res(ctx, "cfy_notif_multi", "layout"));
                rv.setTextViewText(res(ctx, "cfy_n_title", "id"), title);
                // The images list wins; only when it is empty is the single image field used. For
                // "a.png, b.png" two urls load and the third slot is hidden; an empty string
                // splits into one empty entry, which load turns into null.
                String[] urls = (TextUtils.isEmpty(imgs) ? img : imgs).split(",");
                // The layout has exactly three image slots, so urls past the third are ignored and
                // failed loads hide their slot.
                for (int i = 0; i < 3; i++) {
                    int viewId = res(ctx, "cfy_n_img" + (i + 1), "id");
                    Bitmap bm = (i < urls.length) ? load(urls[i].trim()) : null;
                    if (bm != null) {
                        rv.setImageViewBitmap(viewId, bm);
                    } else {
                        rv.setViewVisibility(viewId, View.GONE);
                    }
                }
                // From API 24 the decorated style keeps the system header around the custom view;
                // earlier releases take the view as the whole content.
                if (Build.VERSION.SDK_INT >= 24) {
                    b.setCustomContentView(rv);
                    b.setCustomBigContentView(rv);
                    b.setStyle(new Notification.DecoratedCustomViewStyle());
                } else {
                    b.setContent(rv);
                }
            } else {
                // Any other style value, including empty, lands here. bigpicture needs a loaded
                // image; without one it falls back to big text, which still shows a loaded image
                // as the large icon.
                Bitmap big = load(img);
                if ("bigpicture".equalsIgnoreCase(style) && big != null) {
                    b.setLargeIcon(big);
                    Notification.BigPictureStyle bp = new Notification.BigPictureStyle();
                    bp.bigPicture(big);
                    bp.setSummaryText(body);
                    b.setStyle(bp);
                } else {
                    if (big != null) {
                        b.setLargeIcon(big);
                    }
                    Notification.BigTextStyle bt = new Notification.BigTextStyle();
                    bt.bigText(body);
                    b.setStyle(bt);
                }
            }

            // The same time-based reqCode is the notification id, so successive pushes appear side
            // by side rather than replacing each other.
            nm.notify(reqCode, b.build());
            return true;
        } catch (Throwable t) {
            Log.w("CfyPush", t.toString());
            return false;
        }
    }

    /**
     * Returns null for an empty url or any failure (bad URL, network error, data BitmapFactory
     * cannot decode); the caller treats null as no image.
     */
    public static Bitmap load(String u) {
        if (TextUtils.isEmpty(u)) {
            return null;
        }
        try {
            HttpURLConnection c = (HttpURLConnection) new URL(u).openConnection();
            c.setConnectTimeout(8000);
            c.setReadTimeout(8000);
            try (InputStream in = c.getInputStream()) {
                return BitmapFactory.decodeStream(in);
            } finally {
                c.disconnect();
            }
        } catch (Throwable t) {
            return null;
        }
    }

    /**
     * Looks up a resource id in the app's own package by name and type.
     */
    private static int res(Context ctx, String name, String type) {
        return ctx.getResources().getIdentifier(name, type, ctx.getPackageName());
    }

    /**
     * Null-safe trimmed read of a bundle string.
     */
    private static String str(Bundle b, String key) {
        String s = b.getString(key);
        return s == null ? "" : s.trim();
    }
}
