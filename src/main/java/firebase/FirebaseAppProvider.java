package firebase;

import com.calrolin.tv.app.ProApplication;
import com.google.firebase.FirebaseApp;

/**
 * The push service's app handle for this process, made once on first use.
 */
public final class FirebaseAppProvider {
    private static FirebaseApp app;

    private FirebaseAppProvider() {
    }

    public static synchronized FirebaseApp getApp() {
        if (app == null) {
            app = new FirebaseApp(ProApplication.instance);
        }
        return app;
    }
}
