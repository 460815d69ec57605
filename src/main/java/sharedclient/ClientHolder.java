package sharedclient;

import http.HttpClient;

/**
 * The one HTTP client shared by the app's image loads, made on first use.
 */
public final class ClientHolder {
    private static HttpClient client;

    private ClientHolder() {
    }

    public static synchronized HttpClient getClient() {
        if (client == null) {
            client = new HttpClient();
        }
        return client;
    }
}
