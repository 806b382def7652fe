// Stand-in for the app's backend (http://203.0.113.10:8080/club/ht/...), which cannot be had, and for
// WeChat's sign-in service (https://api.weixin.qq.com/sns/...): a small HTTP server on this machine.
// AbstractWebLoadManager.resolve() points the app at it through -Dleague.backend=<getUrl()>.
package backend;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UncheckedIOException;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;

public class BackendServer {

    private static final String PREFIX = "/club/ht/";

    private static final String COACH_PROTOCOL = "<!DOCTYPE html><html><head><meta charset=\"utf-8\">"
            + "<meta name=\"viewport\" content=\"width=device-width, initial-scale=1\"><title>教练课程协议</title></head>"
            + "<body><h3>教练课程协议</h3>"
            + "<p>1. 教练发布的课程信息（名称、周期、费用、课时、训练地点）须真实有效。</p>"
            + "<p>2. 学员通过平台支付课程费用后，教练应按约定的时间和地点完成授课。</p>"
            + "<p>3. 课程因教练原因未能完成的，教练应与学员协商补课或退还相应费用。</p>"
            + "<p>4. 教练应保障训练安全，不得发布与足球训练无关的内容。</p>"
            + "<p>5. 勾选同意即表示您已阅读并接受本协议。</p></body></html>";

    private final HttpServer server;
    private final League league;
    private final Gson gson = new GsonBuilder().disableHtmlEscaping().create();

    private BackendServer(HttpServer server) {
        this.server = server;
        this.league = new League(getUrl());
        // No executor is set, so requests are handled one at a time on the server's own thread.
        server.createContext("/", this::handle);
    }

    /**
     * Starts a server on 127.0.0.1; port 0 takes a free port.
     */
    public static BackendServer start(int port) {
        try {
            BackendServer backend = new BackendServer(
                    HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0));
            backend.server.start();
            return backend;
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    public int getPort() {
        return server.getAddress().getPort();
    }

    public String getUrl() {
        return "http://127.0.0.1:" + getPort();
    }

    private void handle(HttpExchange exchange) throws IOException {
        try {
            String path = exchange.getRequestURI().getPath();
            if (path.startsWith(PREFIX + "image/")) {
                String file = path.substring((PREFIX + "image/").length());
                byte[] image = league.image(file);
                if (image == null) {
                    send(exchange, 404, "text/plain; charset=utf-8", "Not Found".getBytes(StandardCharsets.UTF_8));
                } else {
                    send(exchange, 200, League.contentType(file), image);
                }
            } else if (path.equals(PREFIX + "user/getCoachProtocol")) {
                send(exchange, 200, "text/html; charset=utf-8", COACH_PROTOCOL.getBytes(StandardCharsets.UTF_8));
            } else {
                String route = null;
                if (path.startsWith(PREFIX)) {
                    route = path.substring(PREFIX.length());
                } else if (path.startsWith("/sns/")) {
                    route = path.substring(1);
                }
                JsonObject reply = route == null ? null : league.call(route, params(exchange));
                if (reply == null) {
                    send(exchange, 404, "text/plain; charset=utf-8", "Not Found".getBytes(StandardCharsets.UTF_8));
                } else {
                    send(exchange, 200, "application/json; charset=utf-8",
                            gson.toJson(reply).getBytes(StandardCharsets.UTF_8));
                }
            }
        } catch (RuntimeException e) {
            e.printStackTrace();
            send(exchange, 500, "text/plain; charset=utf-8", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
        } finally {
            exchange.close();
        }
    }

    /**
     * The query string's parameters, then those of an application/x-www-form-urlencoded body.
     */
    private static Map<String, String> params(HttpExchange exchange) throws IOException {
        Map<String, String> params = new HashMap<>();
        parse(exchange.getRequestURI().getRawQuery(), params);
        if ("POST".equalsIgnoreCase(exchange.getRequestMethod())) {
            InputStream in = exchange.getRequestBody();
            ByteArrayOutputStream body = new ByteArrayOutputStream();
            byte[] buffer = new byte[8192];
            int n;
            while ((n = in.read(buffer)) != -1) {
                body.write(buffer, 0, n);
            }
            parse(new String(body.toByteArray(), StandardCharsets.UTF_8), params);
        }
        return params;
    }

    private static void parse(String text, Map<String, String> params) throws IOException {
        if (text == null || text.isEmpty()) {
            return;
        }
        for (String pair : text.split("&")) {
            if (pair.isEmpty()) {
                continue;
            }
            int eq = pair.indexOf('=');
            String key = eq < 0 ? pair : pair.substring(0, eq);
            String value = eq < 0 ? "" : pair.substring(eq + 1);
            params.put(URLDecoder.decode(key, "UTF-8"), URLDecoder.decode(value, "UTF-8"));
        }
    }

    private static void send(HttpExchange exchange, int status, String type, byte[] body) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(status, body.length);
        OutputStream out = exchange.getResponseBody();
        out.write(body);
        out.close();
    }

    public static void main(String[] args) {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 8099;
        BackendServer backend = start(port);
        System.out.println("Backend stand-in listening on " + backend.getUrl());
        System.out.println("-Dleague.backend=" + backend.getUrl());
    }
}
