/*
 * Drives playback from home. A tap on the first event opens PlayerActivity, which shows one button
 * per stream in cfytop_links_row. It marks the playing button with a leading check mark and plays
 * that URL in the VideoView. Tests cover plain links and sentinel events whose cfytop_event_id
 * resolves through the streams API, or in direct mode through their own list. They also cover the
 * logged play event, switching by button, and a match ad that opens before the player.
 */
package com.calrolin.tv;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.VideoView;

import com.calrolin.tv.activities.MainActivity;
import com.calrolin.tv.activities.PlayerActivity;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

public class StreamTest extends AppTest {
    static final String PLAIN = "[{\"title\": \"A vs B\", \"links\": ["
            + "{\"name\": \"one\", \"link\": \"https://backend.example/a1.m3u8\"},"
            + "{\"name\": \"two\", \"link\": \"https://backend.example/a2.m3u8\"}]}]";

    /**
     * performItemClick runs the list's click listener. The player is then launched from the intent
     * the app started.
     */
    private PlayerActivity tapFirstEvent(MainActivity home) throws Exception {
        shadowOf(list(home)).performItemClick(0);
        return (PlayerActivity) nextScreen();
    }

    private static LinearLayout row(PlayerActivity player) {
        return player.findViewById(R.id.cfytop_links_row);
    }

    private static String label(PlayerActivity player, int i) {
        return ((TextView) row(player).getChildAt(i)).getText().toString();
    }

    /**
     * Reads the URI the shadow VideoView was given, which is the stream being played.
     */
    private static String playing(PlayerActivity player) {
        return shadowOf((VideoView) player.findViewById(R.id.video_view)).getVideoURIString();
    }

    @Test
    public void tappedEventOpensThePlayerWithAButtonPerServer() throws Exception {
        put("site.example/events.txt", PLAIN);
        PlayerActivity player = tapFirstEvent(openHome());
        // The mark appears only once the player has picked a stream, so the test waits for it
        // before counting buttons.
        waitFor(() -> label(player, 0).startsWith("\u2713"));
        assertEquals(2, row(player).getChildCount());
        // Buttons are labelled by position as "Server n", not by the link names one and two.
        assertEquals("\u2713 Server 1", label(player, 0));
        assertEquals("Server 2", label(player, 1));
        assertEquals("https://backend.example/a1.m3u8", playing(player));
        assertEquals("A vs B", player.title);
        // player_called counts player opens, so a single tap gives 1.
        assertEquals(1, prefs().getInt("player_called", 0));
    }

    @Test
    public void openingAStreamLogsTheEventWithItsReferer() throws Exception {
        // The link ends in a |referer= suffix. The logged url keeps the whole string, while
        // referer holds only the part after the suffix.
        String link = "https://backend.example/a1.m3u8|referer=https://ref.example/";
        put("site.example/events.txt", "[{\"title\": \"A vs B\", \"links\": [{\"name\": \"one\", \"link\": \"" + link + "\"}]}]");
        tapFirstEvent(openHome());
        // A logged line reads host, path, then body. The text after this prefix up to the newline
        // is the posted JSON.
        String endpoint = "backend.example /app/log-event.php ";
        waitFor(() -> posts().contains(endpoint));
        String logged = posts().split(endpoint)[1];
        JSONObject body = new JSONObject(logged.substring(0, logged.indexOf('\n')));
        assertEquals("A vs B", body.getString("title"));
        assertEquals("PlayerActivity", body.getString("screen"));
        assertEquals(link, body.getString("url"));
        assertEquals("https://ref.example/", body.getString("referer"));
    }

    @Test
    public void sentinelEventResolvesThroughTheStreamsCall() throws Exception {
        // Here links is an object holding cfytop_event_id instead of a list. The player queries
        // streams?event_id=42, plays the first result and takes its api value.
        put("site.example/events.txt", "[{\"title\": \"Live\", \"links\": {\"cfytop_event_id\": 42}}]");
        put("backend.example/g/api/live-events/streams?event_id=42", "{\"data\": ["
                + "{\"title\": \"HD\", \"link\": \"https://backend.example/42-hd.m3u8\", \"api\": \"k\"},"
                + "{\"title\": \"SD\", \"link\": \"https://backend.example/42-sd.m3u8\"}]}");
        PlayerActivity player = tapFirstEvent(openHome());
        waitFor(() -> label(player, 0).startsWith("\u2713"));
        assertEquals("Server 2", label(player, 1));
        assertEquals("https://backend.example/42-hd.m3u8", playing(player));
        assertEquals("k", player.currentApi);
    }

    @Test
    public void directModeTakesTheSentinelsOwnStreams() throws Exception {
        // cfytop_direct makes the player use the streams embedded in the sentinel, so no streams
        // response needs to be served.
        put("config.example/app/remote_config.json", "{\"cfytop_direct\": true}");
        put("site.example/events.txt", "[{\"title\": \"Live\", \"links\": {\"cfytop_event_id\": 42,"
                + " \"streams\": [{\"title\": \"Own\", \"link\": \"https://backend.example/own.m3u8\"}]}}]");
        PlayerActivity player = tapFirstEvent(openHome());
        assertEquals("https://backend.example/own.m3u8", playing(player));
    }

    @Test
    public void aButtonTapSwitchesPlaybackAndTheMark() throws Exception {
        put("site.example/events.txt", PLAIN);
        PlayerActivity player = tapFirstEvent(openHome());
        // Tapping the second button moves the mark to it, switches the URL and sets
        // playbackState.index to 1.
        row(player).getChildAt(1).performClick();
        waitFor(() -> label(player, 1).startsWith("\u2713"));
        assertEquals("Server 1", label(player, 0));
        assertEquals("https://backend.example/a2.m3u8", playing(player));
        assertEquals(1, player.playbackState.index);
    }

    @Test
    public void aDueMatchAdOpensFirstAndNotAgainWithinTheCooldown() throws Exception {
        // With player_ad_url set, the first tap opens the ad before the player.
        put("config.example/app/remote_config.json", "{\"player_ad_url\": \"https://ads.example/match\"}");
        put("site.example/events.txt", PLAIN);
        MainActivity home = openHome();
        shadowOf(list(home)).performItemClick(0);
        // Started intents come back newest first: the ad opened before the player.
        assertEquals(PlayerActivity.class.getName(), nextIntent().getComponent().getClassName());
        assertEquals("https://ads.example/match", nextIntent().getDataString());

        // A second tap within the cooldown starts only the player. Idling flushes any pending
        // start, and none follows.
        shadowOf(list(home)).performItemClick(0);
        assertEquals(PlayerActivity.class.getName(), nextIntent().getComponent().getClassName());
        shadowOf(android.os.Looper.getMainLooper()).idle();
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
    }
}
