// Stands in for the app's backend (Retrofit services, IM and speech endpoints): a small HTTP server on loopback.
package stubserver;

import com.google.gson.Gson;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Executors;

public class StubServer {
    public static final int PORT = 18080;
    public static final String BASE = "http://127.0.0.1:" + PORT + "/";
    public static final String COOKIE = "SESSIONID";
    public static final Gson GSON = new Gson();
    private static StubServer instance;

    private final Store store = new Store();
    private final Map<String, Handler> routes = new ConcurrentHashMap<>();
    private HttpServer http;

    public interface Handler {
        /** Returns a Reply, or any other object that is sent as JSON. */
        Object handle(Request r) throws Exception;
    }

    public interface UserHandler {
        Object handle(Request r, String userId) throws Exception;
    }

    public static synchronized StubServer ensureStarted() {
        if (instance == null) {
            StubServer s = new StubServer();
            try {
                s.http = HttpServer.create(new InetSocketAddress("127.0.0.1", PORT), 0);
            } catch (IOException e) {
                throw new IllegalStateException("port " + PORT + " is taken", e);
            }
            s.http.createContext("/", s::dispatch);
            s.http.setExecutor(Executors.newCachedThreadPool(r -> {
                Thread t = new Thread(r, "stub-server");
                t.setDaemon(true);
                return t;
            }));
            SignApi.register(s);
            HomeApi.register(s);
            HealthRecordApi.register(s);
            UserCenterApi.register(s);
            FitnessApi.register(s);
            ImApi.register(s);
            SpeechApi.register(s);
            s.http.start();
            instance = s;
        }
        return instance;
    }

    public static void main(String[] args) throws InterruptedException {
        ensureStarted();
        System.out.println("StubServer listening on " + BASE);
        Thread.currentThread().join();
    }

    /** Requests whose path (without the leading '/') equals pathPrefix or lies under it go to h; the longest prefix wins. */
    public void route(String pathPrefix, Handler h) {
        routes.put(strip(pathPrefix), h);
    }

    public Store store() {
        return store;
    }

    /** Wraps h so that it runs only with a live session; otherwise answers code 1001. */
    public static Handler authed(UserHandler h) {
        return r -> {
            String userId = r.userId();
            return userId == null ? loginExpired() : h.handle(r, userId);
        };
    }

    public static Map<String, Object> envelope(String result, String msgCode, String msg, Object data, Integer length) {
        Map<String, Object> m = new LinkedHashMap<>();
        m.put("result", result);
        m.put("msgCode", msgCode);
        m.put("msg", msg);
        if (data != null) m.put("data", data);
        if (length != null) m.put("length", length);
        return m;
    }

    public static Map<String, Object> ok(Object data) {
        return envelope("1", "2007", "成功", data, null);
    }

    public static Map<String, Object> ok(Object data, int length) {
        return envelope("1", "2007", "成功", data, length);
    }

    public static Map<String, Object> okMsg(String msg, Object data) {
        return envelope("1", "2007", msg, data, null);
    }

    public static Map<String, Object> fail(String msg) {
        return envelope("0", "2006", msg, null, null);
    }

    public static Map<String, Object> fail(String msgCode, String msg) {
        return envelope("0", msgCode, msg, null, null);
    }

    public static Map<String, Object> loginExpired() {
        return envelope("0", "1001", "登录状态已失效，请重新登录", null, null);
    }

    /** A non-JSON answer. */
    public static final class Reply {
        public final int status;
        public final String type;
        public final byte[] body;

        public Reply(int status, String type, byte[] body) {
            this.status = status;
            this.type = type;
            this.body = body;
        }

        public static Reply html(String html) {
            return new Reply(200, "text/html; charset=utf-8", html.getBytes(StandardCharsets.UTF_8));
        }
    }

    /** One part of a multipart body. */
    public static final class Part {
        public final String name, fileName, type;
        public final byte[] data;

        Part(String name, String fileName, String type, byte[] data) {
            this.name = name;
            this.fileName = fileName;
            this.type = type;
            this.data = data;
        }
    }

    public final class Request {
        public final HttpExchange exchange;
        public final String method;
        /** Without the leading '/'. */
        public final String path;
        /** Query and url-encoded form fields, and the text parts of a multipart body. */
        public final Map<String, String> params = new HashMap<>();
        /** File parts of a multipart body. */
        public final List<Part> parts = new ArrayList<>();
        public final byte[] body;

        Request(HttpExchange ex) throws IOException {
            exchange = ex;
            method = ex.getRequestMethod();
            path = strip(ex.getRequestURI().getPath());
            body = readAll(ex.getRequestBody());
            parseForm(ex.getRequestURI().getRawQuery());
            String type = ex.getRequestHeaders().getFirst("Content-Type");
            if (type != null && type.startsWith("application/x-www-form-urlencoded")) {
                parseForm(new String(body, StandardCharsets.ISO_8859_1));
            } else if (type != null && type.startsWith("multipart/")) {
                parseMultipart(type.substring(type.indexOf("boundary=") + 9).replace("\"", ""));
            }
        }

        public String param(String name) {
            return params.get(name);
        }

        public int intParam(String name, int def) {
            try {
                return Integer.parseInt(params.get(name).trim());
            } catch (RuntimeException e) {
                return def;
            }
        }

        public String sessionToken() {
            String cookies = exchange.getRequestHeaders().getFirst("Cookie");
            if (cookies == null) return null;
            for (String c : cookies.split(";")) {
                String[] kv = c.trim().split("=", 2);
                if (kv.length == 2 && kv[0].equals(COOKIE)) return kv[1];
            }
            return null;
        }

        /** The signed-in user of this request, or null when the session is missing or expired. */
        public String userId() {
            return store.sessionUser(sessionToken());
        }

        public void startSession(String userId) {
            exchange.getResponseHeaders().add("Set-Cookie",
                    COOKIE + "=" + store.newSession(userId) + "; Path=/; Max-Age=2592000; HttpOnly");
        }

        public void endSession() {
            store.endSession(sessionToken());
        }

        private void parseForm(String s) throws IOException {
            if (s == null || s.isEmpty()) return;
            for (String pair : s.split("&")) {
                String[] kv = pair.split("=", 2);
                params.put(URLDecoder.decode(kv[0], "UTF-8"), kv.length > 1 ? URLDecoder.decode(kv[1], "UTF-8") : "");
            }
        }

        private void parseMultipart(String boundary) {
            String all = new String(body, StandardCharsets.ISO_8859_1);
            for (String chunk : all.split("--" + java.util.regex.Pattern.quote(boundary))) {
                int split = chunk.indexOf("\r\n\r\n");
                if (split < 0) continue;
                String head = new String(chunk.substring(0, split).getBytes(StandardCharsets.ISO_8859_1), StandardCharsets.UTF_8);
                String content = chunk.substring(split + 4);
                if (content.endsWith("\r\n")) content = content.substring(0, content.length() - 2);
                String name = headerValue(head, "name"), fileName = headerValue(head, "filename"), type = null;
                for (String line : head.split("\r\n")) {
                    if (line.toLowerCase().startsWith("content-type:")) type = line.substring(13).trim();
                }
                byte[] data = content.getBytes(StandardCharsets.ISO_8859_1);
                if (fileName == null) params.put(name, new String(data, StandardCharsets.UTF_8));
                else parts.add(new Part(name, fileName, type, data));
            }
        }
    }

    private static String headerValue(String head, String key) {
        java.util.regex.Matcher m = java.util.regex.Pattern.compile("[; ]" + key + "=\"([^\"]*)\"").matcher(head);
        return m.find() ? m.group(1) : null;
    }

    private static String strip(String path) {
        return path.startsWith("/") ? path.substring(1) : path;
    }

    static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        for (int n; (n = in.read(buf)) > 0; ) out.write(buf, 0, n);
        return out.toByteArray();
    }

    private Handler find(String path) {
        String best = null;
        for (String p : routes.keySet()) {
            boolean match = path.equals(p) || path.startsWith(p.endsWith("/") ? p : p + "/");
            if (match && (best == null || p.length() > best.length())) best = p;
        }
        return best == null ? null : routes.get(best);
    }

    private void dispatch(HttpExchange ex) throws IOException {
        Object answer;
        try {
            Request r = new Request(ex);
            System.out.println("StubServer: " + r.method + " /" + r.path + " " + r.params.keySet());
            Handler h = find(r.path);
            answer = h == null ? new Reply(404, "application/json; charset=utf-8",
                    GSON.toJson(fail("2001", "接口不存在")).getBytes(StandardCharsets.UTF_8)) : h.handle(r);
        } catch (Exception e) {
            e.printStackTrace();
            answer = fail("1003", "服务器内部错误：" + e);
        }
        Reply reply = answer instanceof Reply ? (Reply) answer
                : new Reply(200, "application/json; charset=utf-8", GSON.toJson(answer).getBytes(StandardCharsets.UTF_8));
        ex.getResponseHeaders().set("Content-Type", reply.type);
        ex.sendResponseHeaders(reply.status, reply.body.length == 0 ? -1 : reply.body.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(reply.body);
        }
    }
}
