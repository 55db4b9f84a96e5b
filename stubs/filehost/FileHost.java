// Stand-in for the file host that the app downloads its lessons JSON (and Glide the drawings) from,
// which can't be reached here. It serves the files of a folder on loopback at the host's download
// address, /uc?export=download&...&id=<file name>, and answers 404 for an id it has no file for.
package filehost;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLDecoder;
import java.net.URLStreamHandler;
import java.nio.file.Files;

public class FileHost {
    /** The host whose downloads the run sends here. */
    public static final String HOST = "drive.google.com";
    /** The port of the stand-in that downloads go to, set by start. */
    public static final String PORT_PROPERTY = "filehost.port";

    private final HttpServer server;

    private FileHost(HttpServer server) {
        this.server = server;
    }

    /**
     * Serves folder on a free loopback port and points the run's downloads from HOST at it.
     */
    public static FileHost start(final File folder) throws IOException {
        HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/uc", exchange -> serve(folder, exchange));
        server.start();
        System.setProperty(PORT_PROPERTY, String.valueOf(server.getAddress().getPort()));
        routeDownloadsHere();
        return new FileHost(server);
    }

    public void stop() {
        server.stop(0);
    }

    private static void serve(File folder, HttpExchange exchange) throws IOException {
        String id = null;
        String query = exchange.getRequestURI().getRawQuery();
        for (String pair : query == null ? new String[0] : query.split("&")) {
            if (pair.startsWith("id=")) {
                id = URLDecoder.decode(pair.substring(3), "UTF-8");
            }
        }
        File file = id == null || id.contains("/") ? null : new File(folder, id);
        if (file == null || !file.isFile()) {
            exchange.sendResponseHeaders(404, -1);
            exchange.close();
            return;
        }
        String type = id.endsWith(".json") ? "application/json; charset=utf-8" : URLConnection.guessContentTypeFromName(id);
        exchange.getResponseHeaders().set("Content-Type", type == null ? "application/octet-stream" : type);
        byte[] body = Files.readAllBytes(file.toPath());
        exchange.sendResponseHeaders(200, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    /**
     * Opens https://HOST/... as http://&lt;loopback&gt;:PORT/... for the whole JVM. The factory can be
     * set once per JVM, and each Robolectric sandbox loads this class anew, so a system property
     * guards it; the port is read at each request.
     */
    private static synchronized void routeDownloadsHere() throws IOException {
        if (System.getProperty("filehost.routed") != null) {
            return;
        }
        // Made before the factory is set, so it keeps the JVM's own https handler for other hosts.
        final URL https = new URL("https://localhost/");
        URL.setURLStreamHandlerFactory(protocol -> !"https".equals(protocol) ? null : new URLStreamHandler() {
            @Override
            protected URLConnection openConnection(URL url) throws IOException {
                if (!HOST.equals(url.getHost())) {
                    return new URL(https, url.toExternalForm()).openConnection();
                }
                int port = Integer.parseInt(System.getProperty(PORT_PROPERTY));
                return new URL("http", InetAddress.getLoopbackAddress().getHostAddress(), port, url.getFile()).openConnection();
            }
        });
        System.setProperty("filehost.routed", "true");
    }
}
