// Stand-in for the app's ad server (plain JDK, com.sun.net.httpserver). For each folder under
// stubs/server/data (read relative to the working directory, the project root) it answers
//   POST /<folder>/diy_lock_api.php  (form fields Ads, Limit, Country, Package, Type)
//        with {"success": n, "1": {"AdIcon","AdLink","AdDesc","AdTitle"}, ..., "n": {...}},
//        the first Limit entries of <folder>/list.json;
//   GET  /<folder>/<icon>  the icon files named in that list.
// The folders are ValbeDorAds (promoted apps) and ValbeDorCallTheme (the theme list).
// Run alone: java stubs/server/adserver/AdServer.java [port]   (default port 8089)
package adserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class AdServer {
    static final Path DATA = Paths.get("stubs", "server", "data");
    private static final Pattern ENTRY = Pattern.compile("\\{([^}]*)\\}");
    private static final Pattern FIELD = Pattern.compile("\"(\\w+)\"\\s*:\\s*\"((?:[^\"\\\\]|\\\\.)*)\"");

    public static HttpServer start(int port) throws IOException {
        HttpServer server = HttpServer.create(new InetSocketAddress("localhost", port), 0);
        server.createContext("/", AdServer::handle);
        server.start();
        return server;
    }

    public static void main(String[] args) throws IOException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 8089;
        start(port);
        System.out.println("Ad stand-in server on http://localhost:" + port + "/ with data " + DATA.toAbsolutePath());
    }

    private static void handle(HttpExchange exchange) throws IOException {
        try {
            String[] path = exchange.getRequestURI().getPath().substring(1).split("/");
            Path list = DATA.resolve(path[0]).resolve("list.json");
            if (path.length != 2 || path[0].isEmpty() || !Files.isRegularFile(list)) {
                send(exchange, 404, "text/plain", "not found".getBytes(StandardCharsets.UTF_8));
                return;
            }
            List<Map<String, String>> entries = read(list);
            if (path[1].equals("diy_lock_api.php") && exchange.getRequestMethod().equals("POST")) {
                Map<String, String> form = form(new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
                int limit = form.containsKey("Limit") ? Integer.parseInt(form.get("Limit")) : entries.size();
                send(exchange, 200, "application/json", reply(entries, limit).getBytes(StandardCharsets.UTF_8));
                return;
            }
            for (Map<String, String> entry : entries) {
                if (path[1].equals(entry.get("AdIcon"))) {
                    send(exchange, 200, "image/png", Files.readAllBytes(DATA.resolve(path[0]).resolve(path[1])));
                    return;
                }
            }
            send(exchange, 404, "text/plain", "not found".getBytes(StandardCharsets.UTF_8));
        } finally {
            exchange.close();
        }
    }

    /** The entries of a list file: a JSON array of flat objects with string values, kept JSON-escaped. */
    static List<Map<String, String>> read(Path file) throws IOException {
        List<Map<String, String>> entries = new ArrayList<>();
        Matcher entry = ENTRY.matcher(new String(Files.readAllBytes(file), StandardCharsets.UTF_8));
        while (entry.find()) {
            Map<String, String> fields = new HashMap<>();
            Matcher field = FIELD.matcher(entry.group(1));
            while (field.find()) {
                fields.put(field.group(1), field.group(2));
            }
            entries.add(fields);
        }
        return entries;
    }

    /** {"success": n, "1": {...}, ..., "n": {...}} with n = min(limit, entries). */
    static String reply(List<Map<String, String>> entries, int limit) {
        int n = Math.max(0, Math.min(limit, entries.size()));
        StringBuilder json = new StringBuilder("{\"success\": ").append(n);
        for (int i = 0; i < n; i++) {
            Map<String, String> entry = entries.get(i);
            json.append(", \"").append(i + 1).append("\": {");
            String separator = "";
            for (String key : new String[]{"AdIcon", "AdLink", "AdDesc", "AdTitle"}) {
                json.append(separator).append('"').append(key).append("\": \"").append(entry.get(key)).append('"');
                separator = ", ";
            }
            json.append('}');
        }
        return json.append('}').toString();
    }

    private static Map<String, String> form(String body) {
        Map<String, String> form = new HashMap<>();
        for (String pair : body.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                form.put(URLDecoder.decode(pair.substring(0, eq), StandardCharsets.UTF_8),
                        URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
            }
        }
        return form;
    }

    private static void send(HttpExchange exchange, int status, String type, byte[] body) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(status, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }
}
