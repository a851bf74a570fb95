// A stand-in for the smartcard activation server, which can't be had. A small local HTTP server that
// answers what SmartcardActivationApi asks: POST smartcards/{serialNumber}/activation records that
// the card with that serial number was activated and answers 204; any other request gets 404.
// It listens on 127.0.0.1 at the port of the address set in res/values/smartcard_activation.xml.
package com.belvovio.hosts;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.InputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URI;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class SmartcardActivationServer {

    private static final Pattern ACTIVATION = Pattern.compile("/smartcards/([^/]+)/activation/?");

    private final List<String> activated = new ArrayList<>();
    private final String basePath;
    private final int port;
    private HttpServer server;

    /** baseUrl: the setting smartcard_activation_server_url (its port and path are used). */
    public SmartcardActivationServer(String baseUrl) {
        URI uri = URI.create(baseUrl);
        port = uri.getPort() < 0 ? 80 : uri.getPort();
        String path = uri.getPath() == null ? "" : uri.getPath();
        basePath = path.endsWith("/") ? path.substring(0, path.length() - 1) : path;
    }

    public SmartcardActivationServer start() throws IOException {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), port), 0);
        server.createContext("/", this::handle);
        server.start();
        return this;
    }

    public void stop() {
        if (server != null) {
            server.stop(0);
            server = null;
        }
    }

    /** Serial numbers whose activation was reported, in order. */
    public synchronized List<String> getActivated() {
        return new ArrayList<>(activated);
    }

    private void handle(HttpExchange exchange) throws IOException {
        try (InputStream in = exchange.getRequestBody()) {
            while (in.read() >= 0) {
                // drain
            }
        }
        String path = exchange.getRequestURI().getRawPath();
        Matcher m = path.startsWith(basePath) ? ACTIVATION.matcher(path.substring(basePath.length())) : null;
        if (m != null && m.matches() && "POST".equals(exchange.getRequestMethod())) {
            synchronized (this) {
                activated.add(URLDecoder.decode(m.group(1), StandardCharsets.UTF_8.name()));
            }
            exchange.sendResponseHeaders(204, -1);
        } else {
            exchange.sendResponseHeaders(404, -1);
        }
        exchange.close();
    }
}
