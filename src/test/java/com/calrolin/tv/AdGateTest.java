/*
 * Robolectric tests of the ad gates: whether home opens the support page, based on a device flag,
 * the last watch time and the served remote config, what the support page shows and records, and
 * how a served promo opens once and then starts the player. Tests register served responses with
 * put, set DataPreferences through prefs and read started activities with nextIntent or the
 * application shadow. The main looper is idled or advanced so that work posted to it runs before
 * the assertions.
 */
package com.calrolin.tv;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.calrolin.tv.activities.PlayerActivity;
import com.calrolin.tv.activities.SupportActivity;
import com.calrolin.tv.remoteconfig.PromoDialogActivity;

import java.time.Duration;

import org.json.JSONArray;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

public class AdGateTest extends AppTest {
    /**
     * Unclosed JSON object; each test appends its own keys and the closing brace.
     */
    static final String ADS_ON = "{\"startup_ad_url\": \"https://ads.example/startup\"";

    /** Starts the app with ads on the device, then opens home. */
    private void openHomeWithAds(String config, long watchedAt) throws Exception {
        put("config.example/app/remote_config.json", config);
        // commit writes the flags at once, before home opens. A watchedAt of 0 places the last
        // watch long before any cooldown.
        prefs().edit().putBoolean("external_ad_enabled", true).putLong("support_time_ms", watchedAt).commit();
        openHome();
        // Runs the work posted to the main looper, such as fetch results, before the test checks
        // started activities.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void homeOpensTheSupportPageWhenAdsAreOn() throws Exception {
        openHomeWithAds(ADS_ON + "}", 0);
        assertEquals(SupportActivity.class.getName(), nextIntent().getComponent().getClassName());
    }

    @Test
    public void noSupportPageWithinTheCooldownOfAWatchedAd() throws Exception {
        // Watched one hour ago (3,600,000 ms) with a two-hour cooldown, so home starts no
        // activity.
        openHomeWithAds(ADS_ON + ", \"startup_cooldown_hours\": 2}", System.currentTimeMillis() - 3_600_000L);
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
    }

    @Test
    public void disableAdsKeepsTheSupportPageShut() throws Exception {
        // disable_ads keeps the page shut even with the device flag and an ad URL set.
        openHomeWithAds(ADS_ON + ", \"disable_ads\": true}", 0);
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
    }

    private Activity supportPage(String config) throws Exception {
        loadConfig(config);
        return launch(new Intent(RuntimeEnvironment.getApplication(), SupportActivity.class));
    }

    @Test
    public void supportPageShowsTheRemoteWaitAndHours() throws Exception {
        // The meta line and the frequency label are both built from the 20-second wait and the
        // 4-hour cooldown.
        Activity page = supportPage("{\"support_wait_seconds\": 20, \"startup_cooldown_hours\": 4,"
                + " \"telegram_url\": \"https://t.me/example\"}");
        assertEquals("Wait time: 20s \u2022 Trigger: every 4 Hours \u2022 Auto close: ON",
                ((TextView) page.findViewById(R.id.tvSupportMeta)).getText().toString());
        assertEquals("Open 1 AD per 4h", ((TextView) page.findViewById(R.id.tvAdFrequency)).getText().toString());
        page.findViewById(R.id.btnJoinTelegram).performClick();
        assertEquals("https://t.me/example", nextIntent().getDataString());
    }

    @Test
    public void aFinishedTimedAdRecordsTheWatchTime() throws Exception {
        Activity page = supportPage(ADS_ON + ", \"support_wait_seconds\": 3}");
        page.findViewById(R.id.btnOpenAd).performClick();
        Dialog ad = ShadowDialog.getLatestDialog();
        // The countdown pill is the second child of the ad's root view, so these checks depend on
        // that layout order.
        ViewGroup root = (ViewGroup) ((ViewGroup) ad.findViewById(android.R.id.content)).getChildAt(0);
        TextView pill = (TextView) root.getChildAt(1);
        assertEquals("Reward in 3s", pill.getText().toString());
        // A click before the wait ends records nothing: the watch time stays 0.
        pill.performClick();
        assertEquals(0, prefs().getLong("support_time_ms", 0));

        long before = System.currentTimeMillis();
        // Advancing 4 seconds passes the 3-second wait, after which the watch time is at or after
        // before.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(4));
        assertTrue(prefs().getLong("support_time_ms", 0) >= before);
        // Once the reward is due, a click finishes the support page and dismisses the ad.
        pill.performClick();
        assertTrue(page.isFinishing());
        assertFalse(ad.isShowing());
    }

    /**
     * Depth-first search that returns the first view of the given type, or null.
     */
    private static View find(View v, Class<?> type) {
        if (type.isInstance(v)) return v;
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                View found = find(((ViewGroup) v).getChildAt(i), type);
                if (found != null) return found;
            }
        }
        return null;
    }

    @Test
    public void aServedPromoOpensOnceAndItsButtonOpensTheStream() throws Exception {
        // An enabled promo with an id and a stream URL, plus an event list so home has events to
        // load.
        put("backend.example/app/promo.json", "{\"promo\": {\"enabled\": true, \"id\": \"p7\", \"title\": \"Final\","
                + " \"button_text\": \"Watch\", \"stream_url\": \"https://backend.example/final.m3u8\"}}");
        put("site.example/events.txt", StreamTest.PLAIN);
        openHome();
        Intent shown = nextIntent();
        assertEquals(PromoDialogActivity.class.getName(), shown.getComponent().getClassName());
        ActivityController<PromoDialogActivity> dialog = Robolectric.buildActivity(PromoDialogActivity.class, shown);
        Activity promo = dialog.setup().get();
        Button watch = (Button) find(promo.getWindow().getDecorView(), Button.class);
        assertEquals("Watch", watch.getText().toString());
        watch.performClick();
        assertTrue(promo.isFinishing());
        // After its button is used the promo no longer qualifies, so it shows only once.
        assertFalse(PromoDialogActivity.shouldShow(promo));
        dialog.pause().stop().destroy();
        // Destroying the promo clears its static hostActivity.
        assertNull(PromoDialogActivity.hostActivity);

        Intent player = nextIntent();
        assertEquals(PlayerActivity.class.getName(), player.getComponent().getClassName());
        // The player receives a one-entry links array whose link is the promo's stream_url.
        assertEquals("https://backend.example/final.m3u8",
                new JSONArray(player.getStringExtra(PlayerActivity.EXTRA_LINKS)).getJSONObject(0).getString("link"));
        assertEquals("Final", player.getStringExtra(PlayerActivity.EXTRA_TITLE));
    }
}
