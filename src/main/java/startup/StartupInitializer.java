package startup;

import android.content.Context;

import com.calrolin.tv.remoteconfig.EventsPreload;
import com.calrolin.tv.remoteconfig.PushRegister;

/**
 * Starts the work that runs from app start: the event-list prefetch and the push registration.
 */
public final class StartupInitializer {
    private StartupInitializer() {
    }

    public static void init(Context context) {
        EventsPreload.start(context);
        PushRegister.start(context);
    }
}
