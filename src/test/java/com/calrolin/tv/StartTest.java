/*
 * Covers app start: the fetches the application begins by itself, the splash screen's update
 * dialog or its hand-off to home, and how home fills its list. The application fetches remote
 * config, update, promo and ad link. Home fills its list from events.txt or from the live-events
 * API. Each test serves files under data before starting the app. It then polls the static flags
 * and fields the app sets, because that work runs on the app's own threads.
 */
package com.calrolin.tv;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.view.View;

import com.calrolin.tv.activities.MainActivity;
import com.calrolin.tv.activities.SplashActivity;
import com.calrolin.tv.adlink.AdLinkResolver;
import com.calrolin.tv.remoteconfig.CricfyRemoteConfig;
import com.calrolin.tv.remoteconfig.EventsPreload;
import com.calrolin.tv.remoteconfig.RemoteConfigFetcher;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

public class StartTest extends AppTest {
    /**
     * EVENTS and LIVE carry titles that tell their sources apart: two items mean events.txt filled
     * the list, and one item, "Live E vs F", means the live API did.
     */
    static final String EVENTS = "[{\"title\": \"A vs B\", \"links\": [{\"name\": \"one\", \"link\": \"https://backend.example/a.m3u8\"}]},"
            + " {\"title\": \"C vs D\", \"links\": [{\"name\": \"two\", \"link\": \"https://backend.example/c.m3u8\"}]}]";
    static final String LIVE = "{\"data\": [{\"id\": 5, \"title\": \"Live E vs F\"}]}";

    @Test
    public void startFetchesRemoteConfigUpdatePromoAndAdLink() throws Exception {
        put("config.example/app/remote_config.json", "{\"live_source\": \"rts\"}");
        put("backend.example/app/update.json", "{\"com.calrolin.tv\": {\"latest_version_code\": 7, \"latest_version_name\": \"1.7\"}}");
        put("backend.example/app/promo.json", "{\"promo\": {\"enabled\": true, \"id\": \"p1\", \"title\": \"Final\"}}");
        put("boostapp.me/inapp?tid=PRIMARY_TID", "{\"ptr\": \"//ads.example/a\"}");
        put("boostapp.me/inapp?tid=SECONDARY_TID", "{\"ptr\": \"//ads.example/a\"}");
        startApp();
        // The four results come from background work in no fixed order, so a single wait covers
        // them all.
        waitFor(() -> CricfyRemoteConfig.isLoaded() && RemoteConfigFetcher.fetched
                && RemoteConfigFetcher.promoFetched && !AdLinkResolver.resolvedUrl.isEmpty());
        assertEquals("rts", CricfyRemoteConfig.getString("live_source", ""));
        assertEquals(7, RemoteConfigFetcher.latestVersionCode);
        assertTrue(RemoteConfigFetcher.hasPromo);
        assertEquals("https://ads.example/a", AdLinkResolver.resolvedUrl);
    }

    /**
     * Waiting for RemoteConfigFetcher.fetched first means the update result is already in when the
     * splash decides. The activity launched is whatever the package's launcher intent names.
     */
    private Activity launchSplash() throws Exception {
        startApp();
        waitFor(() -> RemoteConfigFetcher.fetched);
        Intent launcher = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage("com.calrolin.tv");
        return launch(launcher);
    }

    @Test
    public void splashShowsUpdateDialogWhenNewerVersionIsServed() throws Exception {
        put("backend.example/app/update.json", "{\"latest_version_code\": 9, \"latest_version_name\": \"2.0\","
                + " \"changelog\": \"New player\", \"download_url\": \"https://backend.example/app.apk\", \"enabled\": true}");
        Activity splash = launchSplash();
        assertTrue(splash instanceof SplashActivity);
        // While the dialog is up the splash must not have moved on, so no activity has been
        // started yet.
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("New player", shadowOf(dialog).getMessage().toString());
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());

        // Positive opens download_url as the started intent's data. Negative dismisses the dialog
        // and lets the splash go on to home.
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(android.os.Looper.getMainLooper()).idle();
        assertEquals("https://backend.example/app.apk",
                shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getDataString());
        dialog.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        shadowOf(android.os.Looper.getMainLooper()).idle();
        assertTrue(nextScreen() instanceof MainActivity);
    }

    @Test
    public void splashShowsTheRemoteConfigsUpdateWhenNoUpdateJsonIsServed() throws Exception {
        // With no update.json served, the update_* keys of the remote config supply the dialog.
        // The title is "Update " followed by the version name.
        put("config.example/app/remote_config.json", "{\"update_enabled\": true, \"update_latest_version_code\": 5,"
                + " \"update_latest_version_name\": \"3.1\", \"update_download_url\": \"https://backend.example/3.1.apk\","
                + " \"update_changelog\": \"Faster start\"}");
        launchSplash();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Update 3.1", shadowOf(dialog).getTitle().toString());
        assertEquals("Faster start", shadowOf(dialog).getMessage().toString());
    }

    @Test
    public void splashGoesHomeWhenNoNewerVersionIsServed() throws Exception {
        // Version code 1 is no newer than the running build, whose vc is 1, so the splash finishes
        // and opens home. is_tv ends up false on the test device.
        put("backend.example/app/update.json", "{\"latest_version_code\": 1}");
        put("site.example/events.txt", EVENTS);
        Activity splash = launchSplash();
        assertTrue(nextScreen() instanceof MainActivity);
        assertTrue(splash.isFinishing());
        assertFalse(prefs().getBoolean("is_tv", true));
    }

    @Test
    public void homeListsTheEventsOfEventsTxt() throws Exception {
        put("site.example/events.txt", EVENTS);
        put("backend.example/g/api/live-events/index", LIVE);
        MainActivity home = openHome();
        // Home took the list that the prefetch started at app start fetched.
        assertTrue(EventsPreload.consumed);
        // Items come out in the order of the file.
        assertEquals(2, list(home).getCount());
        assertEquals("A vs B", list(home).getItemAtPosition(0));
        assertEquals("C vs D", list(home).getItemAtPosition(1));
    }

    @Test
    public void homeListsLiveEventsWhenCfytopIsTheSource() throws Exception {
        put("config.example/app/remote_config.json", "{\"live_source\": \"cfytop\"}");
        put("site.example/events.txt", EVENTS);
        put("backend.example/g/api/live-events/index", LIVE);
        MainActivity home = openHome();
        // With live_source set to cfytop, the live API's single event replaces the list, so the
        // test waits for that title rather than for the first fill.
        waitFor(() -> "Live E vs F".equals(list(home).getItemAtPosition(0)));
        assertEquals(1, list(home).getCount());
    }

    @Test
    public void aFailingSourceFallsBackToTheOther() throws Exception {
        // No events.txt is served, so that source fails and home falls back to the live API.
        put("backend.example/g/api/live-events/index", LIVE);
        MainActivity home = openHome();
        assertEquals("Live E vs F", list(home).getItemAtPosition(0));
        // A second home fetches for itself, events.txt first, then CfytopLiveSource.
        MainActivity second = (MainActivity) launch(new Intent(home, MainActivity.class));
        waitFor(() -> list(second).getCount() == 1);
        assertEquals("Live E vs F", list(second).getItemAtPosition(0));
    }

    @Test
    public void homeSaysNoEventsWhenBothSourcesFail() throws Exception {
        // Neither source is served, so the list stays empty and the empty view shows.
        MainActivity home = openHome();
        assertEquals(0, list(home).getCount());
        assertEquals(View.VISIBLE, home.findViewById(R.id.events_empty).getVisibility());
    }
}
