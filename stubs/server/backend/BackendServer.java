// Backend stand-in: serves the app's https hosts (config.example, backend.example, boostapp.me,
// site.example, image hosts) from a data folder laid out as <host>/<path>, on port 443 of this
// machine. The app's JVM reaches it through -Djdk.net.hosts.file and the trust store (see README).
package backend;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardOpenOption;
import java.security.KeyStore;
import java.util.concurrent.Executors;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

/**
 * A request for https://host/a/b?q=1 is answered with the file {@code <data>/host/a/b?q=1}; a path
 * that names a folder is answered with the folder's file {@code index}; 404 when there is no such
 * file. A POST is appended as "host path body" to {@code <data>/posts.log}, then answered the
 * same way, so an endpoint answers 200 when its file is there.
 */
public final class BackendServer {
    public static final String POSTS = "posts.log";

    private static HttpsServer server;
    private static volatile Path data;

    private BackendServer() {
    }

    /** Starts the server once per JVM, with the keystore named by -Dstub.keystore; sets the data folder. */
    public static synchronized void start(Path dataFolder) throws Exception {
        data = dataFolder;
        if (server != null) return;
        KeyStore ks = KeyStore.getInstance("PKCS12");
        char[] pass = "changeit".toCharArray();
        try (FileInputStream in = new FileInputStream(System.getProperty("stub.keystore"))) {
            ks.load(in, pass);
        }
        KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        kmf.init(ks, pass);
        SSLContext ssl = SSLContext.getInstance("TLS");
        ssl.init(kmf.getKeyManagers(), null, null);
        // Sets up the JDK's TLS classes now, before Robolectric adds its own security provider.
        ssl.createSSLEngine();
        server = HttpsServer.create(new InetSocketAddress(Integer.getInteger("stub.port", 443)), 50);
        server.setHttpsConfigurator(new HttpsConfigurator(ssl));
        server.setExecutor(Executors.newCachedThreadPool());
        server.createContext("/", BackendServer::handle);
        server.start();
    }

    private static void handle(HttpExchange ex) throws IOException {
        try {
            Path root = data;
            String host = String.valueOf(ex.getRequestHeaders().getFirst("Host")).replaceFirst(":\\d+$", "");
            String path = ex.getRequestURI().getRawPath();
            String query = ex.getRequestURI().getRawQuery();
            byte[] body = ex.getRequestBody().readAllBytes();
            if ("POST".equals(ex.getRequestMethod())) {
                String line = host + " " + path + " " + new String(body, StandardCharsets.UTF_8).replace('\n', ' ') + "\n";
                synchronized (BackendServer.class) {
                    Files.write(root.resolve(POSTS), line.getBytes(StandardCharsets.UTF_8),
                            StandardOpenOption.CREATE, StandardOpenOption.APPEND);
                }
            }
            Path file = root.resolve(host + path + (query == null ? "" : "?" + query)).normalize();
            if (Files.isDirectory(file)) file = file.resolve("index");
            if (!file.startsWith(root) || !Files.isRegularFile(file)) {
                ex.sendResponseHeaders(404, -1);
                return;
            }
            byte[] out = Files.readAllBytes(file);
            ex.sendResponseHeaders(200, out.length == 0 ? -1 : out.length);
            try (OutputStream os = ex.getResponseBody()) {
                os.write(out);
            }
        } finally {
            ex.close();
        }
    }
}
