package com.calrolin.tv;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;

import backend.BackendServer;

import com.calrolin.tv.activities.MainActivity;
import com.calrolin.tv.app.ProApplication;
import com.calrolin.tv.remoteconfig.CricfyRemoteConfig;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.time.Duration;
import java.util.HashMap;
import java.util.Map;
import java.util.function.BooleanSupplier;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.experimental.LazyApplication;
import org.robolectric.annotation.experimental.LazyApplication.LazyLoad;

/**
 * Each test is a fresh process: the app's static state as first loaded, a backend data folder of
 * its own, and the app created by startApp() once the data is there.
 */
@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyLoad.ON)
public abstract class AppTest {
    private static final String[] STATEFUL = {
            "com.calrolin.tv.app.ProApplication", "com.calrolin.tv.adlink.AdLinkResolver",
            "com.calrolin.tv.remoteconfig.CricfyRemoteConfig", "com.calrolin.tv.remoteconfig.RemoteConfigFetcher",
            "com.calrolin.tv.remoteconfig.EventsPreload", "com.calrolin.tv.remoteconfig.PromoTrigger",
            "com.calrolin.tv.remoteconfig.PromoDialogActivity", "com.calrolin.tv.remoteconfig.StartupAdGate",
            "com.calrolin.tv.remoteconfig.SplashTimeoutGuard", "com.calrolin.tv.remoteconfig.CfytopPlayerButtons",
            "com.calrolin.tv.remoteconfig.CfytopStreamResolver", "com.calrolin.tv.room.db.AppDatabase",
            "firebase.FirebaseAppProvider"};
    private static final Map<Field, Object> INITIAL = new HashMap<>();

    protected Path data;

    @Before
    public final void freshProcess() throws Exception {
        // The app's threads left from the test before end, as they would with their process.
        for (Map.Entry<Thread, StackTraceElement[]> t : Thread.getAllStackTraces().entrySet()) {
            if (t.getKey() == Thread.currentThread()) continue;
            for (StackTraceElement frame : t.getValue()) {
                if (frame.getClassName().startsWith("com.calrolin.tv.")) {
                    t.getKey().interrupt();
                    break;
                }
            }
        }
        for (String name : STATEFUL) {
            for (Field f : Class.forName(name).getDeclaredFields()) {
                if (!Modifier.isStatic(f.getModifiers()) || Modifier.isFinal(f.getModifiers())) continue;
                f.setAccessible(true);
                if (INITIAL.containsKey(f)) f.set(null, INITIAL.get(f)); else INITIAL.put(f, f.get(null));
            }
        }
        data = Files.createTempDirectory("backend");
        BackendServer.start(data);
        put("config.example/app/remote_config.json", "{}");
    }

    /** Serves content at https://<path>. */
    protected void put(String path, String content) throws Exception {
        Path file = data.resolve(path);
        Files.createDirectories(file.getParent());
        Files.write(file, content.getBytes(StandardCharsets.UTF_8));
    }

    protected String posts() {
        Path log = data.resolve(BackendServer.POSTS);
        try {
            return Files.exists(log) ? new String(Files.readAllBytes(log), StandardCharsets.UTF_8) : "";
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    /** Creates the application, which starts the app's own work. */
    protected ProApplication startApp() {
        return (ProApplication) RuntimeEnvironment.getApplication();
    }

    /** Serves json as the remote config, starts the app and waits until the config is in. */
    protected void loadConfig(String json) throws Exception {
        put("config.example/app/remote_config.json", json);
        startApp();
        waitFor(CricfyRemoteConfig::isLoaded);
    }

    protected SharedPreferences prefs() {
        return RuntimeEnvironment.getApplication().getSharedPreferences("DataPreferences", Context.MODE_PRIVATE);
    }

    /** Runs the main looper alongside the app's threads until cond holds, for at most 15 s. */
    protected void waitFor(BooleanSupplier cond) throws Exception {
        for (int i = 0; i < 750; i++) {
            if (cond.getAsBoolean()) return;
            java.util.concurrent.locks.LockSupport.parkNanos(20_000_000L);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
        }
        throw new AssertionError("timed out");
    }

    /** Waits for the next intent that the app starts an activity with. */
    protected Intent nextIntent() throws Exception {
        Intent[] next = new Intent[1];
        waitFor(() -> (next[0] = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null);
        return next[0];
    }

    /** Waits for the next activity that the app starts and launches it. */
    protected Activity nextScreen() throws Exception {
        return launch(nextIntent());
    }

    /**
     * Starts the app, opens home once the remote config is in (as after the splash) and waits for
     * its list to fill or show "no events".
     */
    protected MainActivity openHome() throws Exception {
        startApp();
        waitFor(CricfyRemoteConfig::isLoaded);
        MainActivity home = (MainActivity) launch(new Intent(RuntimeEnvironment.getApplication(), MainActivity.class));
        ListView list = home.findViewById(R.id.events_list);
        waitFor(() -> list.getCount() > 0 || home.findViewById(R.id.events_empty).getVisibility() == View.VISIBLE);
        return home;
    }

    protected static ListView list(Activity home) {
        return home.findViewById(R.id.events_list);
    }

    @SuppressWarnings("unchecked")
    protected Activity launch(Intent intent) throws Exception {
        Class<? extends Activity> cls = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
        return Robolectric.buildActivity(cls, intent).setup().get();
    }
}
