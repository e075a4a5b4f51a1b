/*
 * Stand-in plumbing shared by the local servers that stand in for the back office (BackOfficeServer),
 * the publisher cloud (LicenceServer) and the store chain's servers (glstandin.GLServer): an HTTP or
 * HTTPS server on 127.0.0.1 run by daemon threads, the request's body and query parameters, and the
 * answer, recorded as "METHOD path -> status" for tests (getRequests()).
 */
package fr.zalritia.backoffice;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonElement;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public abstract class StandInServer {

    protected static final Gson GSON = new GsonBuilder().disableHtmlEscaping().serializeNulls().create();

    private final HttpServer server;
    private final ExecutorService executor;
    private final boolean https;
    private final List<String> requests = Collections.synchronizedList(new ArrayList<>());

    /** A server on 127.0.0.1:port (0: a free port), HTTPS with the stand-ins' certificate or plain HTTP; serving once listen() is called. */
    protected StandInServer(int port, boolean https, String threadName) throws IOException {
        InetSocketAddress address = new InetSocketAddress(InetAddress.getLoopbackAddress(), port);
        if (https) {
            HttpsServer secure = HttpsServer.create(address, 0);
            secure.setHttpsConfigurator(new HttpsConfigurator(StandInTls.get().serverContext()));
            server = secure;
        } else {
            server = HttpServer.create(address, 0);
        }
        this.https = https;
        server.createContext("/", this::handle);
        executor = Executors.newCachedThreadPool(r -> {
            Thread t = new Thread(r, threadName);
            t.setDaemon(true);
            return t;
        });
        server.setExecutor(executor);
    }

    /** Starts answering, once the subclass holds its data. */
    protected final void listen() {
        server.start();
    }

    protected abstract void handle(HttpExchange exchange) throws IOException;

    public int getPort() {
        return server.getAddress().getPort();
    }

    public String getUrl() {
        return (https ? "https" : "http") + "://127.0.0.1:" + getPort();
    }

    /** "METHOD path -> status" of every call answered, in order. */
    public List<String> getRequests() {
        synchronized (requests) {
            return new ArrayList<>(requests);
        }
    }

    public void stop() {
        server.stop(0);
        executor.shutdownNow();
    }

    protected static byte[] readBody(HttpExchange exchange) throws IOException {
        try (InputStream in = exchange.getRequestBody()) {
            return in.readAllBytes();
        }
    }

    /**
     * The query as the app builds it: the signed part, then "?&k=v&..." (a second '?'); values
     * kept raw (the Base64 signature is not URL-encoded).
     */
    protected static Map<String, String> rawParams(HttpExchange exchange) {
        Map<String, String> params = new LinkedHashMap<>();
        String query = exchange.getRequestURI().getRawQuery();
        if (query == null) {
            return params;
        }
        for (String part : query.replace('?', '&').split("&")) {
            if (part.isEmpty()) {
                continue;
            }
            int eq = part.indexOf('=');
            String name = eq < 0 ? part : part.substring(0, eq);
            String value = eq < 0 ? "" : part.substring(eq + 1);
            params.putIfAbsent(name, value);
        }
        return params;
    }

    protected static Map<String, String> decodedParams(HttpExchange exchange) {
        Map<String, String> params = new LinkedHashMap<>();
        for (Map.Entry<String, String> e : rawParams(exchange).entrySet()) {
            params.put(e.getKey(), URLDecoder.decode(e.getValue(), StandardCharsets.UTF_8));
        }
        return params;
    }

    protected void sendJson(HttpExchange exchange, int status, JsonElement json) throws IOException {
        send(exchange, status, "application/json; charset=utf-8", GSON.toJson(json).getBytes(StandardCharsets.UTF_8));
    }

    /** Records the call (before answering, so a caller sees it once answered), then answers. */
    protected void send(HttpExchange exchange, int status, String contentType, byte[] bytes) throws IOException {
        requests.add(exchange.getRequestMethod().toUpperCase(Locale.ROOT) + " " + exchange.getRequestURI().getRawPath() + " -> " + status);
        exchange.getResponseHeaders().set("Content-Type", contentType);
        exchange.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }
}
