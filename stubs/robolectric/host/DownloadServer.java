/*
 * Host stand-in for the collage backgrounds' download server: a small HTTP file server on this
 * machine's loopback that serves /toolcollagebg/<name> from the app's bundled backgrounds
 * (src/main/assets/puzzle/free/icon), with Content-Length. start() points DownloadManager's
 * "download.server" setting at it.
 */
package host;

import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.file.Files;

public class DownloadServer {
    private final HttpServer server;

    private DownloadServer(HttpServer server) {
        this.server = server;
    }

    public static DownloadServer start() throws IOException {
        HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/toolcollagebg/", exchange -> {
            String name = new File(exchange.getRequestURI().getPath()).getName();
            File file = new File("src/main/assets/puzzle/free/icon", name);
            if (!file.isFile()) {
                exchange.sendResponseHeaders(404, -1);
            } else {
                byte[] body = Files.readAllBytes(file.toPath());
                exchange.getResponseHeaders().set("Content-Type", "image/jpeg");
                exchange.sendResponseHeaders(200, body.length);
                try (OutputStream out = exchange.getResponseBody()) {
                    out.write(body);
                }
            }
            exchange.close();
        });
        server.start();
        System.setProperty("download.server", "http://127.0.0.1:" + server.getAddress().getPort());
        return new DownloadServer(server);
    }

    public void stop() {
        System.clearProperty("download.server");
        server.stop(0);
    }
}
