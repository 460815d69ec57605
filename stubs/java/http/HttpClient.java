// Stand-in for the renamed HTTP client library's client class; image loads share one instance.
package http;

public class HttpClient {
}
