/*
 * Shows a one-time promo card, built entirely in code from the promo fields held by
 * RemoteConfigFetcher, over a dimmed full-screen window. shouldShow checks that a promo exists and
 * its id has not been marked seen in the SeenPromos preferences. The close tick or the action
 * button decides when the id is marked seen, and back is ignored. The action button packs the
 * promo stream into a one-element JSON array and passes it by reflection to
 * MainActivity.openViaAdGate with hostActivity, while the image downloads on its own thread.
 */
package com.calrolin.tv.remoteconfig;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import org.json.JSONObject;

public class PromoDialogActivity extends Activity {

    /**
     * Each promo id is stored as its own boolean key, so a new id from remote config is shown
     * again even after an older one was seen.
     */
    private static final String PREFS_NAME = "SeenPromos";
    /**
     * PromoTrigger sets this before launching. openStream hands the stream to this activity,
     * because the dialog finishes right after; onDestroy clears it.
     */
    public static volatile Activity hostActivity;

    /**
     * True only when the promo flag is set, the id is non-empty, and that id has no true flag
     * stored; it does not check whether the remote fetch has finished.
     */
    public static boolean shouldShow(Context ctx) {
        if (!RemoteConfigFetcher.hasPromo) return false;
        String id = RemoteConfigFetcher.promoId;
        if (id == null || id.isEmpty()) return false;
        SharedPreferences prefs = ctx.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        return !prefs.getBoolean(id, false);
    }

    /**
     * apply() writes to disk in the background, but the in-memory value is updated at once, so a
     * shouldShow call straight after already sees the id as seen.
     */
    private static void markSeen(Context ctx, String id) {
        ctx.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE)
                .edit().putBoolean(id, true).apply();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // If building the UI throws, the dialog closes without marking the id seen, so shouldShow
        // still returns true on a later check.
        try {
            buildUi();
        } catch (Exception e) {
            finish(); // koi bhi issue ho to quietly band
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The home screen is let go once the dialog closes; a dialog recreated by rotation keeps it.
        if (!isChangingConfigurations()) hostActivity = null;
    }

    /**
     * Leaving out super.onBackPressed() is what swallows the back key, so only closeWithFade from
     * the tick or the action button can end the dialog.
     */
    @Override
    public void onBackPressed() {
        // back se band nahi hoga — sirf tick ya action button se
    }

    private void buildUi() {
        // safe() turns every null field into an empty string, so all the isEmpty checks below can
        // run without null checks.
        final String id       = safe(RemoteConfigFetcher.promoId);
        final String title    = safe(RemoteConfigFetcher.promoTitle);
        final String desc     = safe(RemoteConfigFetcher.promoDescription);
        final String imageUrl = safe(RemoteConfigFetcher.promoImageUrl);
        final String btnText  = safe(RemoteConfigFetcher.promoButtonText);
        final String streamUrl = safe(RemoteConfigFetcher.promoStreamUrl);

        if (id.isEmpty()) {
            finish();
            return; // bina id ke na dikhao
        }

        // An empty button text means no action button. In that case the tick is what marks the
        // promo seen; with a button, closing via the tick leaves the id unseen, so the promo can
        // show again later.
        final boolean bannerOnly = btnText.isEmpty();

        // Transparent / dim full-screen background
        getWindow().setBackgroundDrawable(new ColorDrawable(Color.parseColor("#B3000000")));

        // The root fills the screen and carries the fade-in, while the card inside it is centred
        // by gravity.
        FrameLayout root = new FrameLayout(this);
        root.setLayoutParams(new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.MATCH_PARENT,
                FrameLayout.LayoutParams.MATCH_PARENT));

        LinearLayout card = new LinearLayout(this);
        card.setOrientation(LinearLayout.VERTICAL);
        int pad = dp(20);
        card.setPadding(pad, pad, pad, pad);
        GradientDrawable bg = new GradientDrawable();
        bg.setColor(Color.parseColor("#1C1C1E"));
        bg.setCornerRadius(dp(16));
        card.setBackground(bg);

        // The card is full width minus 24dp on each side, and its height wraps its content.
        FrameLayout.LayoutParams cardLp = new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.MATCH_PARENT,
                FrameLayout.LayoutParams.WRAP_CONTENT);
        cardLp.gravity = Gravity.CENTER;
        cardLp.leftMargin = dp(24);
        cardLp.rightMargin = dp(24);
        root.addView(card, cardLp);

        // ---- Header row: title + ✕ (right) ----
        FrameLayout header = new FrameLayout(this);
        // A FrameLayout header lets the title and the close button share one row, with the button
        // pinned to the top-right corner.
        header.setLayoutParams(new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT));

        if (!title.isEmpty()) {
            TextView tvTitle = new TextView(this);
            tvTitle.setText(title);
            tvTitle.setTextColor(Color.WHITE);
            tvTitle.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
            tvTitle.setTypeface(null, Typeface.BOLD);
            FrameLayout.LayoutParams tvLp = new FrameLayout.LayoutParams(
                    FrameLayout.LayoutParams.WRAP_CONTENT,
                    FrameLayout.LayoutParams.WRAP_CONTENT);
            // The 32dp right margin keeps a long title from running under the 28dp close button.
            tvLp.rightMargin = dp(32);
            header.addView(tvTitle, tvLp);
        }

        // ✕ button — top-right, circular, subtle
        TextView closeBtn = new TextView(this);
        closeBtn.setText("✕");
        closeBtn.setTextColor(Color.WHITE);
        closeBtn.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
        closeBtn.setGravity(Gravity.CENTER);
        GradientDrawable round = new GradientDrawable();
        round.setColor(Color.parseColor("#33FFFFFF"));
        round.setShape(GradientDrawable.OVAL);
        closeBtn.setBackground(round);

        // A 28dp square with an oval background makes the close button a circle.
        FrameLayout.LayoutParams closeLp = new FrameLayout.LayoutParams(dp(28), dp(28));
        closeLp.gravity = Gravity.END | Gravity.TOP;
        closeBtn.setLayoutParams(closeLp);
        header.addView(closeBtn, closeLp);

        closeBtn.setOnClickListener(v -> {
            // Banner-only mode me yahi ek baar ka banner hai — tick pe seen mark karo
            // taaki dobara na dikhe. Button wale me button hi seen karta hai, yahan skip.
            if (bannerOnly) markSeen(PromoDialogActivity.this, id);
            closeWithFade();
        });
        // The header goes into the vertical card first, so it sits above the image, description
        // and button.
        card.addView(header);

        // ---- Image ----
        if (!imageUrl.isEmpty()) {
            // The image gets a fixed 160dp height before any bitmap arrives, so the card does not
            // jump when the download finishes; CENTER_CROP fills the width.
            ImageView iv = new ImageView(this);
            LinearLayout.LayoutParams ivLp = new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.MATCH_PARENT, dp(160));
            ivLp.topMargin = dp(12);
            iv.setLayoutParams(ivLp);
            iv.setScaleType(ImageView.ScaleType.CENTER_CROP);
            card.addView(iv);
            loadImageAsync(iv, imageUrl);
        }

        // ---- Description ----
        if (!desc.isEmpty()) {
            TextView tvDesc = new TextView(this);
            tvDesc.setText(desc);
            tvDesc.setTextColor(Color.parseColor("#CCCCCC"));
            tvDesc.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
            LinearLayout.LayoutParams dLp = new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.MATCH_PARENT,
                    LinearLayout.LayoutParams.WRAP_CONTENT);
            dLp.topMargin = dp(12);
            card.addView(tvDesc, dLp);
        }

        // ---- Action button (sirf tab jab button_text ho) ----
        if (!bannerOnly) {
            Button actionBtn = new Button(this);
            actionBtn.setText(btnText);
            actionBtn.setTextColor(Color.WHITE);
            GradientDrawable btnBg = new GradientDrawable();
            btnBg.setColor(Color.parseColor("#E50914"));
            btnBg.setCornerRadius(dp(8));
            actionBtn.setBackground(btnBg);
            LinearLayout.LayoutParams bLp = new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.MATCH_PARENT, dp(44));
            bLp.topMargin = dp(16);
            // The promo is marked seen before openStream runs, so it counts as seen even when
            // openStream returns early or fails silently.
            actionBtn.setOnClickListener(v -> {
                markSeen(PromoDialogActivity.this, id);
                openStream(title, streamUrl);
                closeWithFade();
            });
            card.addView(actionBtn, bLp);
        }

        setContentView(root);

        // Smooth open animation (alpha 0 -> 1)
        root.setAlpha(0f);
        root.animate().alpha(1f).setDuration(300).start();
    }

    /** Har close pe same halka fade-out */
    private void closeWithFade() {
        // overridePendingTransition applies to the transition started by the finish() just before
        // it, giving the close a fade.
        finish();
        overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
    }

    /**
     * Builds one stream object with name (title, or "Live" when empty), link, scheme and
     * secure_decoder, plus api, tokenApi and audio only when set. An empty stream URL, or a host
     * that is null or finishing, ends the call with nothing opened.
     */
    private void openStream(String title, String streamUrl) {
        if (streamUrl.isEmpty()) return;
        try {
            JSONObject stream = new JSONObject();
            stream.put("name", title.isEmpty() ? "Live" : title);
            stream.put("link", streamUrl);
            if (!RemoteConfigFetcher.promoApi.isEmpty()) {
                stream.put("api", RemoteConfigFetcher.promoApi);
            }
            if (!RemoteConfigFetcher.promoTokenApi.isEmpty()) {
                stream.put("tokenApi", RemoteConfigFetcher.promoTokenApi);
            }
            if (!RemoteConfigFetcher.promoAudio.isEmpty()) {
                stream.put("audio", RemoteConfigFetcher.promoAudio);
            }
            stream.put("scheme", RemoteConfigFetcher.promoScheme);
            stream.put("secure_decoder", RemoteConfigFetcher.promoSecureDecoder);

            org.json.JSONArray streams = new org.json.JSONArray();
            streams.put(stream);

            Activity host = hostActivity;
            if (host == null || host.isFinishing()) return;

            // The method is looked up as openViaAdGate(MainActivity, String, String) and invoked
            // with a null receiver, so it must be static. If the class or method is absent, or
            // host is not a MainActivity, the exception is swallowed and nothing opens.
            Class<?> mainClass = Class.forName("com.calrolin.tv.activities.MainActivity");
            java.lang.reflect.Method m = mainClass.getMethod("openViaAdGate",
                    mainClass, String.class, String.class);
            m.invoke(null, host, streams.toString(), title);
        } catch (Exception ignored) {}
    }

    private void loadImageAsync(final ImageView iv, final String url) {
        // The download runs off the main thread with 8 second connect and read timeouts. The
        // stream is closed by try-with-resources and the connection is closed in finally.
        new Thread(() -> {
            try {
                HttpURLConnection c = (HttpURLConnection) new URL(url).openConnection();
                c.setConnectTimeout(8000);
                c.setReadTimeout(8000);
                final Bitmap bmp;
                try (InputStream in = c.getInputStream()) {
                    bmp = BitmapFactory.decodeStream(in);
                } finally {
                    c.disconnect();
                }
                // A bitmap that fails to decode leaves the view blank. The post puts the update on
                // the UI thread, and the isFinishing check skips it if the dialog has already
                // closed.
                if (bmp != null) {
                    iv.post(() -> { if (!isFinishing()) iv.setImageBitmap(bmp); });
                }
            } catch (Exception ignored) {}
        }).start();
    }

    private static String safe(String s) { return s == null ? "" : s; }

    /**
     * Converts dp to pixels with the display density and truncates; for example, 20dp at density
     * 2.625 gives 52.5, which becomes 52.
     */
    private int dp(int v) {
        return (int) TypedValue.applyDimension(
                TypedValue.COMPLEX_UNIT_DIP, v, getResources().getDisplayMetrics());
    }
}
