/*
 * Exercises push handling from two sides: PushRender.handle draws custom notifications from
 * message data, and PushRegister registers the messaging token with the backend. Rendered
 * notifications are inflated from their RemoteViews and inspected by view ids that are resolved by
 * name at run time. Registration is checked by counting the backend's logged POSTs that carry this
 * install's token. It is also checked through the token the app stores under push_tok2 once the
 * backend answers OK.
 */
package com.calrolin.tv;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.RemoteViews;
import android.widget.TextView;

import com.calrolin.tv.remoteconfig.PushRegister;
import com.calrolin.tv.remoteconfig.PushRender;
import com.google.firebase.messaging.FirebaseMessaging;

import firebase.FirebaseAppProvider;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.nio.file.Files;

import javax.imageio.ImageIO;

import org.junit.Test;

import push.PushMessage;

public class PushTest extends AppTest {

    /**
     * Cancelling earlier notifications first makes index 0 the one this call posts. handle must
     * return true for a message the app takes.
     */
    private Notification render(Bundle data) {
        Application app = startApp();
        NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        nm.cancelAll();
        assertTrue(PushRender.handle(app, new PushMessage(data)));
        return shadowOf(nm).getAllNotifications().get(0);
    }

    /**
     * Inflates the RemoteViews into a throwaway parent, so the layout can be queried like an
     * ordinary view tree.
     */
    private static View show(RemoteViews views) {
        Application app = org.robolectric.RuntimeEnvironment.getApplication();
        return views.apply(app, new FrameLayout(app));
    }

    private static String text(View root, String id) {
        return ((TextView) root.findViewById(id(id))).getText().toString();
    }

    /**
     * The layout ids are looked up by name. getIdentifier gives 0 when no id of that name exists.
     */
    private static int id(String name) {
        Application app = org.robolectric.RuntimeEnvironment.getApplication();
        return app.getResources().getIdentifier(name, "id", app.getPackageName());
    }

    /**
     * cfy_push marks the message as one the app renders. The collapsed view shows the short names
     * s1/s2 and the expanded view shows the full names t1/t2, and start is in epoch seconds.
     */
    private static Bundle match(long startSeconds) {
        Bundle b = new Bundle();
        b.putString("cfy_push", "1");
        b.putString("style", "match");
        b.putString("t1", "India");
        b.putString("s1", "IND");
        b.putString("t2", "Australia");
        b.putString("s2", "AUS");
        b.putString("title", "3rd ODI");
        b.putString("start", String.valueOf(startSeconds));
        return b;
    }

    @Test
    public void aMatchPushShowsBothTeamsWithACountdownOrLive() throws Exception {
        // A start one hour ahead (now / 1000 + 3600) must show the countdown timer. A start 60 s
        // in the past must swap it for the live badge.
        Notification n = render(match(System.currentTimeMillis() / 1000 + 3600));
        View small = show(n.contentView);
        assertEquals("IND", text(small, "m_t1"));
        assertEquals("AUS", text(small, "m_t2"));
        assertEquals(View.VISIBLE, small.findViewById(id("m_timer")).getVisibility());
        assertEquals(View.GONE, small.findViewById(id("m_live")).getVisibility());
        View big = show(n.bigContentView);
        assertEquals("India", text(big, "m_t1"));
        assertEquals("3rd ODI", text(big, "m_title"));
        assertEquals(View.VISIBLE, big.findViewById(id("m_label")).getVisibility());

        Notification past = render(match(System.currentTimeMillis() / 1000 - 60));
        View live = show(past.contentView);
        assertEquals(View.VISIBLE, live.findViewById(id("m_live")).getVisibility());
        assertEquals(View.GONE, live.findViewById(id("m_timer")).getVisibility());
    }

    @Test
    public void aMultiPushHidesEmptyImageSlots() throws Exception {
        // Writes an 8x8 PNG where the backend serves backend.example/img/a.png. The second URL has
        // no file behind it, so only the first slot becomes visible and the unused third slot
        // stays hidden.
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        ImageIO.write(new BufferedImage(8, 8, BufferedImage.TYPE_INT_RGB), "png", png);
        Files.createDirectories(data.resolve("backend.example/img"));
        Files.write(data.resolve("backend.example/img/a.png"), png.toByteArray());
        Bundle b = new Bundle();
        b.putString("cfy_push", "1");
        b.putString("style", "multi");
        b.putString("title", "Tonight");
        b.putString("images", "https://backend.example/img/a.png, https://backend.example/img/missing.png");
        View root = show(render(b).contentView);
        assertEquals("Tonight", text(root, "cfy_n_title"));
        assertEquals(View.VISIBLE, root.findViewById(id("cfy_n_img1")).getVisibility());
        assertEquals(View.GONE, root.findViewById(id("cfy_n_img2")).getVisibility());
        assertEquals(View.GONE, root.findViewById(id("cfy_n_img3")).getVisibility());
    }

    @Test
    public void aMessageWithoutTheFlagIsLeftAlone() {
        Bundle b = new Bundle();
        b.putString("title", "Other");
        Application app = startApp();
        assertFalse(PushRender.handle(app, new PushMessage(b)));
        NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        assertTrue(shadowOf(nm).getAllNotifications().isEmpty());
    }

    /** This install's registrations; another test's app may still be sending its own. */
    private int registrations() throws Exception {
        // The count is the number of pieces after splitting on the endpoint plus token, minus one.
        // A limit of -1 keeps trailing empty pieces, so one match at the end of the log still
        // gives 2 pieces and a count of 1.
        String token = FirebaseMessaging.getInstance(FirebaseAppProvider.getApp()).a();
        return posts().split("/app/push_register.php token=" + token, -1).length - 1;
    }

    @Test
    public void registrationSendsTheTokenOnceADayUnlessItChanges() throws Exception {
        // With an OK response served, the registration begun at app start succeeds and stores the
        // token in push_tok2, which the wait relies on.
        put("backend.example/app/push_register.php", "{\"ok\": true}");
        Application app = startApp();
        waitFor(() -> !prefs().getString("push_tok2", "").isEmpty());
        String token = prefs().getString("push_tok2", "");
        // Besides the token, the posted body carries the package, version code and install fields.
        assertTrue(posts().contains("token=" + token + "&pkg=com.calrolin.tv&vc=1&upd=0&src=direct&ins=&sdk=35"));
        assertEquals(1, registrations());

        // A second run on the same day with the stored token unchanged must post nothing.
        new PushRegister(app).run();
        assertEquals(1, registrations());

        // A stored token that differs from the current one forces a resend, after which the
        // current token is stored again.
        prefs().edit().putString("push_tok2", "an-older-token").commit();
        new PushRegister(app).run();
        assertEquals(2, registrations());
        assertEquals(token, prefs().getString("push_tok2", ""));
    }

    @Test
    public void aFailedRegistrationIsRetriedOnTheNextRun() throws Exception {
        // No push_register.php response is served here, so the startup registration fails. The
        // count is taken inside a lambda that turns exceptions into false, because registrations()
        // throws checked exceptions.
        Application app = startApp();
        waitFor(() -> {
            try {
                return registrations() == 1;
            } catch (Exception e) {
                return false;
            }
        });
        // A failed attempt stores no token, so the next run posts again instead of waiting a day.
        new PushRegister(app).run();
        assertEquals("", prefs().getString("push_tok2", ""));
        assertEquals(2, registrations());

        // Once the endpoint answers OK, the retry stores the token.
        put("backend.example/app/push_register.php", "{\"ok\": true}");
        new PushRegister(app).run();
        assertFalse(prefs().getString("push_tok2", "").isEmpty());
    }
}
