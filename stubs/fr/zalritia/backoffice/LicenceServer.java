/*
 * Stand-in for the publisher cloud on R.string.serveur_licence (https://127.0.0.1:8443), which
 * cannot be had. The licence server always refuses: every /api.php/... call (terminal creation,
 * licence, account, ping, marketplace lists...) is answered HTTP 403 with {"code":403,"message":..},
 * anything else 404. The cloud's backup service (/api.php/Sauvegardes and the NF525 archives'
 * /api.php/nf/sauvegarde, CloudSaves) is served on the same address and keeps, lists and returns what
 * it is sent; so is its mail service (POST /services/mail, RCClientMailing: the tickets sent by e-mail, kept and
 * readable by tests). No licence, key or account is ever granted, so the app runs on what its licence rules give
 * without a licence. The calls are kept (readable by tests). In the app's own JVM it listens on a
 * free port that LicenceRoute puts on the way to 8443 (start()); run alone (BackOfficeServer.main)
 * on 8443 itself.
 */
package fr.zalritia.backoffice;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public final class LicenceServer extends StandInServer {

    /** The port of R.string.serveur_licence. */
    public static final int DEFAULT_PORT = 8443;

    private static LicenceServer running;

    private final List<String> calls = Collections.synchronizedList(new ArrayList<>());
    private final CloudSaves saves = new CloudSaves(CloudSaves.SAVES);
    private final CloudSaves nfSaves = new CloudSaves(CloudSaves.NF_SAVES);
    private final List<String> mails = Collections.synchronizedList(new ArrayList<>());

    /**
     * Starts the licence stand-in for the app running in this JVM (once per JVM): on a free port,
     * where LicenceRoute sends this JVM's calls to 127.0.0.1:8443, so that other JVMs keep theirs.
     */
    public static synchronized LicenceServer start() throws IOException {
        LicenceServer server = start(0);
        LicenceRoute.install(server.getPort());
        return server;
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
        super(port, true, "licence-standin");
        listen();
    }

    @Override
    protected void handle(HttpExchange exchange) throws IOException {
        byte[] request = readBody(exchange);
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
            running.stop();
            running = null;
        }
    }
}
