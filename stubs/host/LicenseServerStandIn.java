package host;

import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the licence server: it refuses every request (HTTP 403,
 * {"code":403,"msg":"not licensed"}) and keeps what it was asked, as "path body" lines. It never
 * grants.
 */
public class LicenseServerStandIn implements AutoCloseable {
    public final HttpServer server;
    public final List<String> refused = new ArrayList<>();

    public LicenseServerStandIn(String ip, int port) throws IOException {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getByName(ip), port), 0);
        server.createContext("/", exchange -> {
            String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
            synchronized (refused) {
                refused.add(exchange.getRequestURI().getPath() + " " + body);
            }
            System.out.println("licence stand-in refused " + exchange.getRequestURI() + " " + body);
            byte[] answer = "{\"code\":403,\"msg\":\"not licensed\"}".getBytes(StandardCharsets.UTF_8);
            exchange.sendResponseHeaders(403, answer.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(answer);
            }
        });
        server.start();
    }

    public List<String> refused() {
        synchronized (refused) {
            return new ArrayList<>(refused);
        }
    }

    @Override
    public void close() {
        server.stop(0);
    }
}
