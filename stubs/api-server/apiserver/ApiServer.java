/*
 * Stand-in for the app's JSON API server, which can't be had. A small working replacement on
 * 127.0.0.1, built on the JDK's com.sun.net.httpserver and org.json. It keeps the app's
 * conventions (network/ApiClient, api/ApiRequest): paths under "/api" (or "/guest" for a guest),
 * the api_token from login on every call, the "current" time parameter, POST bodies as JSON objects
 * of strings, and the reply envelope {status, msg, time, data}. Its content (news, careers, exams,
 * contests ...) comes from a JSON data file loaded at start; what users do is kept in memory.
 */
package apiserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.Executors;

public class ApiServer {

    /** Handles one call; returns the reply to send. */
    public interface Handler {
        Reply handle(Call call) throws Exception;
    }

    private static final class Route {
        final Handler handler;
        final boolean guestAllowed;

        Route(Handler handler, boolean guestAllowed) {
            this.handler = handler;
            this.guestAllowed = guestAllowed;
        }
    }

    public static final String SAMPLE_DATA = "stubs/api-server/sample-data.json";
    private static ApiServer shared;

    private final HttpServer http;
    private final Map<String, Route> routes = new HashMap<>();
    private final Map<String, HttpHandler> rawRoutes = new HashMap<>();
    private final File dataFile;
    public Store store;

    public ApiServer(File dataFile) throws IOException, JSONException {
        this.dataFile = dataFile;
        this.store = new Store(new JSONObject(new String(Files.readAllBytes(dataFile.toPath()), StandardCharsets.UTF_8)));
        new AccountApi().register(this);
        new ProfileApi().register(this);
        new NewsApi().register(this);
        new ForumApi().register(this);
        new CareerApi().register(this);
        new LearnApi().register(this);
        new ExamApi().register(this);
        new ContestApi().register(this);
        new FightApi().register(this);
        new BkashCheck().register(this);
        http = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        http.createContext("/", this::serve);
        rawRoutes.forEach(http::createContext);
        http.setExecutor(Executors.newFixedThreadPool(4, r -> {
            Thread t = new Thread(r, "api-server");
            t.setDaemon(true);
            return t;
        }));
        http.start();
    }

    /**
     * The one server of this JVM, started on first use with the data file named by the
     * "durbin.data" system property (the sample data by default). It sets "durbin.baseUrl", the
     * setting that points the app at it.
     */
    public static synchronized ApiServer shared() {
        if (shared == null) {
            try {
                shared = new ApiServer(new File(System.getProperty("durbin.data", SAMPLE_DATA)));
            } catch (IOException | JSONException e) {
                throw new IllegalStateException("API server did not start", e);
            }
            System.setProperty("durbin.baseUrl", shared.baseUrl());
            System.setProperty("durbin.bkashUrl", shared.hostUrl());
            System.setProperty("durbin.youtubeImages", shared.hostUrl());
        }
        return shared;
    }

    public String baseUrl() {
        return hostUrl() + "/api";
    }

    /** This server's scheme, host and port, without a path. */
    public String hostUrl() {
        return "http://127.0.0.1:" + http.getAddress().getPort();
    }

    /** Forgets what users did: a fresh store from the same data file. */
    public synchronized void reset() throws IOException, JSONException {
        store = new Store(new JSONObject(new String(Files.readAllBytes(dataFile.toPath()), StandardCharsets.UTF_8)));
    }

    /** Serves path (e.g. "/auth/login") to logged-in users only. */
    public void route(String path, Handler handler) {
        routes.put(path, new Route(handler, false));
    }

    /** Serves the paths under prefix with a handler of their own, outside the JSON envelope (files, outside services). */
    public void rawRoute(String prefix, HttpHandler handler) {
        rawRoutes.put(prefix, handler);
    }

    /** Serves path to guests (no token, "/guest" prefix) as well. */
    public void guestRoute(String path, Handler handler) {
        routes.put(path, new Route(handler, true));
    }

    private void serve(HttpExchange exchange) throws IOException {
        Reply reply;
        try {
            reply = dispatch(exchange);
        } catch (Exception e) {
            e.printStackTrace();
            reply = new Reply(0, "Server error: " + e, null);
        }
        byte[] body;
        try {
            body = reply.toJson().toString().getBytes(StandardCharsets.UTF_8);
        } catch (JSONException e) {
            throw new IOException(e);
        }
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        exchange.sendResponseHeaders(200, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    private Reply dispatch(HttpExchange exchange) throws Exception {
        String path = exchange.getRequestURI().getPath().replaceAll("/+", "/");
        boolean guest = path.startsWith("/guest/");
        if (guest) path = path.substring("/guest".length());
        else if (path.startsWith("/api/")) path = path.substring("/api".length());
        if (path.length() > 1 && path.endsWith("/")) path = path.substring(0, path.length() - 1);

        Call call = new Call(this, exchange.getRequestMethod(), path, query(exchange.getRequestURI().getRawQuery()),
                body(exchange), guest);
        Route route = routes.get(path);
        if (route == null) return Reply.fail("Not found: " + path);
        synchronized (this) {
            call.user = store.userByToken(call.query.get("api_token"));
            if (call.user == null && !(route.guestAllowed && (guest || call.token().isEmpty())))
                return Reply.fail("Unauthenticated.");
            return route.handler.handle(call);
        }
    }

    private static Map<String, String> query(String raw) {
        Map<String, String> map = new HashMap<>();
        if (raw == null) return map;
        for (String pair : raw.split("&")) {
            if (pair.isEmpty()) continue;
            int eq = pair.indexOf('=');
            String key = decode(eq < 0 ? pair : pair.substring(0, eq));
            String value = eq < 0 ? "" : decode(pair.substring(eq + 1));
            // a repeated key (the app appends api_token again on a retry) keeps its last non-empty value
            if (!value.isEmpty() || !map.containsKey(key)) map.put(key, value);
        }
        return map;
    }

    private static String decode(String s) {
        return URLDecoder.decode(s, StandardCharsets.UTF_8);
    }

    private static JSONObject body(HttpExchange exchange) throws IOException, JSONException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        try (InputStream in = exchange.getRequestBody()) {
            in.transferTo(bytes);
        }
        String text = bytes.toString(StandardCharsets.UTF_8).trim();
        if (text.startsWith("{")) return new JSONObject(text);
        JSONObject form = new JSONObject();
        if (!text.isEmpty())
            for (Map.Entry<String, String> e : query(text).entrySet()) form.put(e.getKey(), e.getValue());
        return form;
    }
}
