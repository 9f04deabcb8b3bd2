// Stand-in for the cross-promotion ad server (http://adserver.example/newad/ad.php), which can't be reached here:
// a small HTTP server on this machine that answers /newad/ad.php with a JSON array of {"appid", "imgurl"},
// one app a line of its data file (apps.txt beside this file), and serves each app's picture, <appid>.png beside it.
package adserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;

public class AdServer {
    public static final Path APPS = Path.of("stubs/adserver/apps.txt");

    final HttpServer server;
    final String base;

    public AdServer(Path appsFile) throws IOException {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        base = "http://127.0.0.1:" + server.getAddress().getPort();
        server.createContext("/newad/ad.php", exchange -> {
            StringBuilder json = new StringBuilder("[");
            for (String appid : Files.readAllLines(appsFile)) {
                if (!appid.isBlank()) {
                    json.append(json.length() > 1 ? "," : "").append("{\"appid\":\"").append(appid.trim())
                            .append("\",\"imgurl\":\"").append(base).append("/img/").append(appid.trim()).append(".png\"}");
                }
            }
            send(exchange, "application/json", json.append("]").toString().getBytes(StandardCharsets.UTF_8));
        });
        server.createContext("/img/", exchange -> send(exchange, "image/png",
                Files.readAllBytes(appsFile.resolveSibling(Path.of(exchange.getRequestURI().getPath()).getFileName()))));
        server.start();
    }

    static void send(HttpExchange exchange, String type, byte[] body) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(200, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    public String url() {
        return base + "/newad/ad.php";
    }

    public void stop() {
        server.stop(0);
    }
}
