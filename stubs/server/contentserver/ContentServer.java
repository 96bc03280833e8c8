/*
 * ContentServer: a small working stand-in for the beacon SDK's content server,
 * for tests only. It speaks the protocol of DESIGN.md "Server protocol" on
 * 127.0.0.1 and computes every answer from its input: the API key and contents
 * the test gives, the tokens it issued, and the requests it receives.
 */
package contentserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ContentServer {
    private final String apiKey;
    private final JSONObject contents;
    private final Set<String> tokens = new HashSet<String>();
    private final List<JSONObject> events = new ArrayList<JSONObject>();
    private final Map<String, Integer> requestCounts = new HashMap<String, Integer>();
    private HttpServer server;

    public ContentServer(String apiKey, JSONObject contents) {
        this.apiKey = apiKey;
        this.contents = contents;
    }

    public ContentServer start() throws IOException {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                try {
                    answer(exchange, readBody(exchange.getRequestBody()));
                } catch (JSONException e) {
                    throw new IOException(e);
                } finally {
                    exchange.close();
                }
            }
        });
        server.start(); // default executor: one dispatcher thread
        return this;
    }

    public String getBaseUrl() {
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }

    public void stop() {
        if (server != null) {
            server.stop(0);
        }
    }

    public synchronized List<JSONObject> getEvents() {
        return new ArrayList<JSONObject>(events);
    }

    public synchronized int getRequestCount(String path) {
        Integer count = requestCounts.get(path);
        return count == null ? 0 : count;
    }

    private synchronized void answer(HttpExchange exchange, String body) throws IOException, JSONException {
        String path = exchange.getRequestURI().getPath();
        String method = exchange.getRequestMethod();
        requestCounts.put(path, getRequestCount(path) + 1);
        if (path.equals("/api/auth/login")) {
            if (!method.equals("POST")) {
                send(exchange, 405, error("-4"));
            } else if (apiKey == null || !apiKey.equals(exchange.getRequestHeaders().getFirst("x-client"))) {
                send(exchange, 200, error("-1"));
            } else {
                String token = UUID.randomUUID().toString();
                tokens.add(token);
                send(exchange, 200, result(new JSONObject().put("accesstoken", token)));
            }
        } else if (path.equals("/api/bcontents/all") || path.equals("/api/analytics")) {
            boolean analytics = path.equals("/api/analytics");
            String token = exchange.getRequestHeaders().getFirst("x-access-token");
            if (!method.equals(analytics ? "POST" : "GET")) {
                send(exchange, 405, error("-4"));
            } else if (token == null || token.isEmpty()) {
                send(exchange, 200, error("-2"));
            } else if (!tokens.contains(token)) {
                send(exchange, 200, error("-5"));
            } else if (!analytics) {
                send(exchange, 200, result(contents));
            } else {
                JSONArray list = parseEvents(body);
                if (list == null) {
                    send(exchange, 200, error("-4"));
                } else {
                    for (int i = 0; i < list.length(); i++) {
                        events.add(list.getJSONObject(i));
                    }
                    send(exchange, 200, result(new JSONObject().put("success", true)));
                }
            }
        } else {
            send(exchange, 404, error("-4"));
        }
    }

    /** The "events" array of the body if it is one of objects, else null. */
    private static JSONArray parseEvents(String body) {
        try {
            JSONArray list = new JSONObject(body).optJSONArray("events");
            for (int i = 0; list != null && i < list.length(); i++) {
                if (list.optJSONObject(i) == null) {
                    return null;
                }
            }
            return list;
        } catch (JSONException e) {
            return null;
        }
    }

    private static JSONObject result(Object value) throws JSONException {
        return new JSONObject().put("result", value);
    }

    private static JSONObject error(String code) throws JSONException {
        return new JSONObject().put("error", true).put("messages", new JSONArray().put(code));
    }

    private static String readBody(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        for (int n = in.read(buffer); n != -1; n = in.read(buffer)) {
            out.write(buffer, 0, n);
        }
        return new String(out.toByteArray(), StandardCharsets.UTF_8);
    }

    private static void send(HttpExchange exchange, int status, JSONObject answer) throws IOException {
        byte[] bytes = answer.toString().getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json");
        exchange.sendResponseHeaders(status, bytes.length);
        OutputStream out = exchange.getResponseBody();
        out.write(bytes);
        out.close();
    }
}
