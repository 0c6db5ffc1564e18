// Stand-in for the push and statistics servers (push.api.example, push.example:28472), which can't be had here.
// It serves HTTPS. Run it as the README's start shows; its argument is the data folder, stubs/data by default.
// The data folder holds <packageName>/pushes.json, <packageName>/config.json (its SDK config) and files.
package stubs;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.net.ssl.SSLContext;

public class PushServer {
    /** each request taken: method, path, query and body */
    public static final List<String> requests = new CopyOnWriteArrayList<>();

    public static void main(String[] args) throws Exception {
        start(Paths.get(args.length > 0 ? args[0] : "stubs/data"));
        System.out.println("PushServer listening on 127.0.0.1:28472");
    }

    public static HttpsServer start(Path data) throws Exception {
        HttpsServer server = HttpsServer.create(new InetSocketAddress("127.0.0.1", 28472), 0);
        server.setHttpsConfigurator(new HttpsConfigurator(SSLContext.getDefault()));
        server.createContext("/", exchange -> handle(exchange, data));
        server.start();
        return server;
    }

    private static void handle(HttpExchange exchange, Path data) throws IOException {
        String path = exchange.getRequestURI().getPath();
        String query = exchange.getRequestURI().getRawQuery();
        String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
        String request = exchange.getRequestMethod() + " " + path + " " + query + " " + body;
        System.out.println(request);
        requests.add(request);
        Path file;
        switch (path) {
            case "/server/PushInfoServlet":
                file = data.resolve(find("(?:^|&)packageName=([^&]*)", query) + "/pushes.json");
                if (!Files.exists(file)) {
                    send(exchange, 200, "[]".getBytes());
                    return;
                }
                break;
            case "/server/SubmitLoginInfoServlet":
                file = data.resolve(find("\"packageName\":\"([^\"]*)\"", body) + "/config.json");
                break;
            case "/server/SubmitUserInfoServlet":
            case "/mine-server/report":
                send(exchange, 200, "{}".getBytes());
                return;
            default:
                file = data.resolve(path.substring(1));
        }
        if (Files.isRegularFile(file)) {
            send(exchange, 200, Files.readAllBytes(file));
        } else {
            send(exchange, 404, "not found".getBytes());
        }
    }

    private static String find(String regex, String text) {
        Matcher m = Pattern.compile(regex).matcher(text == null ? "" : text);
        return m.find() ? URLDecoder.decode(m.group(1), StandardCharsets.UTF_8) : "";
    }

    private static void send(HttpExchange exchange, int status, byte[] body) throws IOException {
        exchange.sendResponseHeaders(status, body.length);
        exchange.getResponseBody().write(body);
        exchange.close();
    }
}
