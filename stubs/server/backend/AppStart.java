// The app's start on its host here: Robolectric runs the manifest's launcher activity through
// ProApplication against the backend stand-in on the sample data in stubs/data, and prints the
// screens that open and what the home list shows. Run by `mvn -q test-compile exec:exec`.
package backend;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;

import com.calrolin.tv.R;
import com.calrolin.tv.activities.MainActivity;

import java.nio.file.Paths;
import java.time.Duration;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.junit.runner.notification.Failure;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class AppStart {

    public static void main(String[] args) throws Exception {
        BackendServer.start(Paths.get(System.getProperty("stub.data")));
        Result result = JUnitCore.runClasses(AppStart.class);
        for (Failure f : result.getFailures()) System.out.println(f.getTrace());
        System.exit(result.wasSuccessful() ? 0 : 1);
    }

    @Test
    @SuppressWarnings("unchecked")
    public void start() throws Exception {
        android.app.Application app = RuntimeEnvironment.getApplication();
        Intent next = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        Activity screen = null;
        for (int i = 0; i < 1500 && !homeShown(screen); i++) {
            if (next != null && next.getComponent() != null) {
                Class<? extends Activity> cls = (Class<? extends Activity>) Class.forName(next.getComponent().getClassName());
                screen = Robolectric.buildActivity(cls, next).setup().get();
                System.out.println("opened " + cls.getSimpleName());
            }
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            next = shadowOf(app).getNextStartedActivity();
        }
        if (!homeShown(screen)) throw new AssertionError("home did not show");
        ListView list = screen.findViewById(R.id.events_list);
        System.out.println("home list (" + list.getCount() + " events):");
        for (int i = 0; i < list.getCount(); i++) System.out.println("  " + list.getItemAtPosition(i));
    }

    private static boolean homeShown(Activity screen) {
        return screen instanceof MainActivity && (((ListView) screen.findViewById(R.id.events_list)).getCount() > 0
                || screen.findViewById(R.id.events_empty).getVisibility() == View.VISIBLE);
    }
}
