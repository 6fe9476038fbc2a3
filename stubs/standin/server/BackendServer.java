/*
 * Stand-in for the app's HTTP backend (https://mall.shop.example, https://api.example and the other hosts the
 * HttpAction enums name), which can't be had here. It listens on this machine only, keeps its data in memory
 * (seeded from seed.json beside this file) and answers each endpoint from that data and from what it was sent.
 * Answers use the envelope the app's handlers read: {"status":"0","result":...} on success,
 * {"status":"<code>","errmsg":"..."} otherwise.
 */
package standin.server;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.Executors;

public class BackendServer {

    /** One endpoint: reads the request, returns the "result" of a successful answer or throws {@link Fail}. */
    public interface Endpoint {
        Object handle(Request request) throws Fail;
    }

    /** An error answer: its status and message go into the envelope. */
    public static class Fail extends Exception {
        public final int status;

        public Fail(int status, String message) {
            super(message);
            this.status = status;
        }
    }

    /** A request as the app sends it: form or query parameters, the path, and the session token if any. */
    public static class Request {
        public final String path;
        public final Map<String, String> params;

        Request(String path, Map<String, String> params) {
            this.path = path;
            this.params = params;
        }

        public String get(String name) {
            return params.get(name);
        }

        /** A parameter the endpoint can't do without: a missing or empty one is an error answer. */
        public String require(String name) throws Fail {
            String value = params.get(name);
            if (value == null || value.trim().isEmpty()) {
                throw new Fail(1, "缺少参数: " + name);
            }
            return value;
        }

        public long requireLong(String name) throws Fail {
            try {
                return Long.parseLong(require(name).trim());
            } catch (NumberFormatException e) {
                throw new Fail(1, "参数错误: " + name);
            }
        }

        /** The parameter, trimmed; the default when it is missing or empty. */
        public String get(String name, String defaultValue) {
            String value = params.get(name);
            return value == null || value.trim().isEmpty() ? defaultValue : value.trim();
        }

        public int getInt(String name, int defaultValue) {
            try {
                return Integer.parseInt(params.get(name).trim());
            } catch (Exception e) {
                return defaultValue;
            }
        }
    }

    private final Map<String, Endpoint> endpoints = new HashMap<>();
    private final Map<String, String> pages = new HashMap<>();
    private final java.util.Set<String> rawPaths = new java.util.HashSet<>();
    private final java.util.Set<String> htmlPaths = new java.util.HashSet<>();
    private final Store store;
    private HttpServer server;

    public BackendServer(Store store) {
        this.store = store;
    }

    public Store store() {
        return store;
    }

    public BackendServer on(String path, Endpoint endpoint) {
        endpoints.put(path, endpoint);
        return this;
    }

    /** The endpoint registered for the path, or null (an area may add its part to another area's endpoint). */
    public Endpoint endpoint(String path) {
        return endpoints.get(path);
    }

    /** An endpoint the app reads without the envelope (a direct Volley call parsing the body itself). */
    public BackendServer raw(String path, Endpoint endpoint) {
        rawPaths.add(path);
        return on(path, endpoint);
    }

    /** An in-app web page rendered from the store and the query: the endpoint returns the HTML text. */
    public BackendServer html(String path, Endpoint endpoint) {
        htmlPaths.add(path);
        return on(path, endpoint);
    }

    /** A plain page served as HTML (the in-app web pages). */
    public BackendServer page(String path, String html) {
        pages.put(path, html);
        return this;
    }

    public synchronized BackendServer start(int port) throws IOException {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/", this::serve);
        server.setExecutor(Executors.newFixedThreadPool(4));
        server.start();
        return this;
    }

    public int port() {
        return server.getAddress().getPort();
    }

    public void stop() {
        if (server != null) {
            server.stop(0);
        }
    }

    private void serve(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        Map<String, String> params = new LinkedHashMap<>();
        parseForm(exchange.getRequestURI().getRawQuery(), params);
        parseForm(new String(readAll(exchange.getRequestBody()), "UTF-8"), params);
        String html = pages.get(path);
        if (html != null) {
            send(exchange, 200, "text/html; charset=utf-8", html);
            return;
        }
        Endpoint endpoint = endpoints.get(path);
        if (endpoint == null) {
            if (Boolean.getBoolean("standin.log")) {
                System.out.println("stand-in: " + path + " -> 404");
            }
            send(exchange, 404, "text/plain; charset=utf-8", "not found: " + path);
            return;
        }
        JSONObject envelope = new JSONObject(true);
        try {
            Object result;
            synchronized (store) {
                result = endpoint.handle(new Request(path, params));
            }
            if (result instanceof byte[]) {   // a picture the stand-in draws
                send(exchange, 200, "image/png", (byte[]) result);
                return;
            }
            if (htmlPaths.contains(path)) {
                send(exchange, 200, "text/html; charset=utf-8", String.valueOf(result));
                return;
            }
            if (rawPaths.contains(path)) {
                send(exchange, 200, "application/json; charset=utf-8", JSON.toJSONString(result));
                return;
            }
            envelope.put("status", "0");
            envelope.put("result", result == null ? new JSONObject() : result);
        } catch (Fail fail) {
            envelope.put("status", String.valueOf(fail.status));
            envelope.put("errmsg", fail.getMessage());
        } catch (RuntimeException e) {
            envelope.put("status", "500");
            envelope.put("errmsg", String.valueOf(e));
        }
        if (Boolean.getBoolean("standin.log")) {
            System.out.println("stand-in: " + path + " " + params.keySet() + " -> " + envelope.get("status")
                    + (envelope.containsKey("errmsg") ? " " + envelope.get("errmsg") : ""));
        }
        send(exchange, 200, "application/json; charset=utf-8", JSON.toJSONString(envelope));
    }

    static void parseForm(String form, Map<String, String> into) throws IOException {
        if (form == null || form.isEmpty()) {
            return;
        }
        for (String pair : form.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                into.put(URLDecoder.decode(pair.substring(0, eq), "UTF-8"),
                        URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
            }
        }
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        int n;
        while ((n = in.read(buffer)) > 0) {
            out.write(buffer, 0, n);
        }
        return out.toByteArray();
    }

    private static void send(HttpExchange exchange, int code, String type, String body) throws IOException {
        send(exchange, code, type, body.getBytes("UTF-8"));
    }

    private static void send(HttpExchange exchange, int code, String type, byte[] bytes) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(code, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }
}
