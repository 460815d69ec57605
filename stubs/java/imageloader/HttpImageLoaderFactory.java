// Stand-in for the image-loading library's network loader factory, bound to one HTTP client.
package imageloader;

import http.HttpClient;

public class HttpImageLoaderFactory {
    public final HttpClient client;

    public HttpImageLoaderFactory(HttpClient client) {
        this.client = client;
    }
}
