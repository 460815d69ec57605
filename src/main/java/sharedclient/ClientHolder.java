package sharedclient;

import okhttp3.OkHttpClient;

/**
 * The one HTTP client shared by the app's image loads, made on first use.
 */
public final class ClientHolder {
    private static OkHttpClient client;

    private ClientHolder() {
    }

    public static synchronized OkHttpClient getClient() {
        if (client == null) {
            client = new OkHttpClient();
        }
        return client;
    }
}
