// Stand-in for the consent server: a small HTTP server on 127.0.0.1 that keeps the consent given
// for each advertising id. Starting it points the app at it (the consent.server setting).
package standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public final class ConsentServer {
    /** The consent status stored for each advertising id. */
    public final Map<String, String> consents = new ConcurrentHashMap<>();
    private final HttpServer server;

    public ConsentServer() throws IOException {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        // Each reply is the advertising id's status once the request is done, or "unassigned".
        server.createContext("/check_consent.php", exchange -> reply(exchange, "check"));
        server.createContext("/add_consent.php", exchange -> reply(exchange, "add"));
        server.createContext("/remove_consent.php", exchange -> reply(exchange, "remove"));
        server.start();
        System.setProperty("consent.server", "http://127.0.0.1:" + server.getAddress().getPort());
    }

    public void stop() {
        server.stop(0);
        System.clearProperty("consent.server");
    }

    private void reply(HttpExchange exchange, String command) throws IOException {
        Map<String, String> form = new HashMap<>();
        String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
        for (String pair : body.split("&")) {
            String[] nameValue = pair.split("=", 2);
            if (nameValue.length == 2) {
                form.put(URLDecoder.decode(nameValue[0], "UTF-8"), URLDecoder.decode(nameValue[1], "UTF-8"));
            }
        }
        String id = form.getOrDefault("advertising_id", "");
        if (command.equals("add")) {
            consents.put(id, form.getOrDefault("consent_status", "1"));
        } else if (command.equals("remove")) {
            consents.remove(id);
        }
        byte[] answer = consents.getOrDefault(id, "unassigned").getBytes(StandardCharsets.UTF_8);
        exchange.sendResponseHeaders(200, answer.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(answer);
        }
    }
}
