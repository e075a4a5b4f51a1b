/*
 * Stand-in for the publisher cloud on R.string.serveur_licence (https://127.0.0.1:8443), which
 * cannot be had. The licence server always refuses: every /api.php/... call (terminal creation,
 * licence, account, ping, marketplace lists...) is answered HTTP 403 with {"code":403,"message":..},
 * anything else 404. The cloud's backup service (/api.php/Sauvegardes and the NF525 archives'
 * /api.php/nf/sauvegarde, CloudSaves) is served on the same address and keeps, lists and returns what
 * it is sent; so is its mail service (POST /services/mail, RCClientMailing: the tickets sent by e-mail, kept and
 * readable by tests). No licence, key or account is ever granted, so the app runs on what its licence rules give
 * without a licence. The calls are kept (readable by tests).
 */
package fr.zalritia.backoffice;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public final class LicenceServer {

    /** The port of R.string.serveur_licence. */
    public static final int DEFAULT_PORT = 8443;

    private static LicenceServer running;

    private final HttpsServer server;
    private final ExecutorService executor;
    private final List<String> calls = Collections.synchronizedList(new ArrayList<>());
    private final CloudSaves saves = new CloudSaves(CloudSaves.SAVES);
    private final CloudSaves nfSaves = new CloudSaves(CloudSaves.NF_SAVES);
    private final List<String> mails = Collections.synchronizedList(new ArrayList<>());

    /** Starts the licence stand-in on 127.0.0.1:8443 (once per JVM). */
    public static synchronized LicenceServer start() throws IOException {
        return start(DEFAULT_PORT);
    }

    /** Starts the licence stand-in on 127.0.0.1:port (0: a free port), once per JVM. */
    public static synchronized LicenceServer start(int port) throws IOException {
        if (running == null) {
            running = new LicenceServer(port);
        }
        return running;
    }

    public static synchronized LicenceServer getRunning() {
        return running;
    }

    private LicenceServer(int port) throws IOException {
        server = HttpsServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.setHttpsConfigurator(new HttpsConfigurator(StandInTls.get().serverContext()));
        server.createContext("/", this::handle);
        executor = Executors.newCachedThreadPool(r -> {
            Thread t = new Thread(r, "licence-standin");
            t.setDaemon(true);
            return t;
        });
        server.setExecutor(executor);
        server.start();
    }

    private void handle(HttpExchange exchange) throws IOException {
        byte[] request;
        try (InputStream in = exchange.getRequestBody()) {
            request = in.readAllBytes();
        }
        String path = exchange.getRequestURI().getRawPath();
        calls.add(exchange.getRequestMethod() + " " + exchange.getRequestURI().getRawPath());
        int status;
        String body;
        CloudSaves service = saves.serves(path) ? saves : nfSaves.serves(path) ? nfSaves : null;
        if (service != null) {
            Object[] answer = service.handle(exchange, request);
            send(exchange, (Integer) answer[0], (String) answer[1], (byte[]) answer[2]);
            return;
        } else if (path.startsWith("/services/mail") && "POST".equals(exchange.getRequestMethod())) {
            String mail = new String(request, StandardCharsets.UTF_8);
            JsonObject json = JsonParser.parseString(mail).getAsJsonObject();
            boolean sent = json.has("ticket") && json.has("destinataires") && json.getAsJsonArray("destinataires").size() > 0;
            if (sent) {
                mails.add(mail);
            }
            status = sent ? 200 : 400;
            body = sent ? "{\"code\":200,\"message\":\"Mail envoyé\"}" : "{\"code\":400,\"message\":\"Destinataires ou ticket absents\"}";
        } else if (path.startsWith("/api.php/") || path.equals("/api.php")) {
            status = 403;
            body = "{\"code\":403,\"message\":\"Licence refusée : aucun compte ni licence sur ce serveur\"}";
        } else {
            status = 404;
            body = "{\"code\":404,\"message\":\"Inconnu\"}";
        }
        send(exchange, status, "application/json; charset=utf-8", body.getBytes(StandardCharsets.UTF_8));
    }

    private static void send(HttpExchange exchange, int status, String contentType, byte[] bytes) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", contentType);
        exchange.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    public int getPort() {
        return server.getAddress().getPort();
    }

    public String getUrl() {
        return "https://127.0.0.1:" + getPort();
    }

    /** The cloud's backup service served on this address. */
    public CloudSaves getSaves() {
        return saves;
    }

    /** The cloud's store of NF525 fiscal archives served on this address. */
    public CloudSaves getNfSaves() {
        return nfSaves;
    }

    /** The JSON bodies of the mails sent through /services/mail, in order. */
    public List<String> getMails() {
        synchronized (mails) {
            return new ArrayList<>(mails);
        }
    }

    /** "METHOD /path" of every call received, in order. */
    public List<String> getCalls() {
        synchronized (calls) {
            return new ArrayList<>(calls);
        }
    }

    public static synchronized void stopRunning() {
        if (running != null) {
            running.server.stop(0);
            running.executor.shutdownNow();
            running = null;
        }
    }
}
