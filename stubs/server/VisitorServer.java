/*
 * Runs a loopback HTTP server for the log-in request. Its /oauth/token handler decodes the form
 * body and answers 200 with a random access token of type bearer when the method is POST,
 * grant_type is password and the password matches the username's entry in
 * stubs/server/accounts.properties. Otherwise it answers 400 with the error_description Bad
 * credentials.
 */
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.FileReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.Reader;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;
import java.util.Properties;
import java.util.UUID;

/**
 * Stand-in for the visitor server's log-in endpoint, which can't be had here. POST /oauth/token
 * with grant_type=password checks username and password against accounts.properties beside this
 * file. Run from the project root: java stubs/server/VisitorServer.java [port] (default 8080).
 */
public class VisitorServer {

    public static void main(String[] args) throws IOException {
        HttpServer server = start(args.length > 0 ? Integer.parseInt(args[0]) : 8080);
        System.out.println("Stand-in visitor server on http://localhost:" + server.getAddress().getPort());
    }

    /** Starts the server on loopback; port 0 takes a free one. */
    public static HttpServer start(int port) throws IOException {
        Properties accounts = new Properties();
        try (Reader reader = new FileReader("stubs/server/accounts.properties")) {
            accounts.load(reader);
        }
        HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/oauth/token", exchange -> {
            Map<String, String> form = parseForm(exchange.getRequestBody());
            String password = form.get("password");
            if ("POST".equals(exchange.getRequestMethod()) && "password".equals(form.get("grant_type"))
                    && password != null && password.equals(accounts.getProperty(form.get("username")))) {
                reply(exchange, 200, "{\"access_token\": \"" + UUID.randomUUID() + "\", \"token_type\": \"bearer\"}");
            } else {
                reply(exchange, 400, "{\"error\": \"invalid_grant\", \"error_description\": \"Bad credentials\"}");
            }
        });
        server.start();
        return server;
    }

    private static Map<String, String> parseForm(InputStream body) throws IOException {
        Map<String, String> form = new HashMap<>();
        for (String pair : new String(body.readAllBytes(), StandardCharsets.UTF_8).split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                form.put(URLDecoder.decode(pair.substring(0, eq), "UTF-8"), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
            }
        }
        return form;
    }

    private static void reply(HttpExchange exchange, int status, String json) throws IOException {
        byte[] bytes = json.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json");
        exchange.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }
}
