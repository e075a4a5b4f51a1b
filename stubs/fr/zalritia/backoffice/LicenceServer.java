/*
 * Stand-in for the publisher cloud on R.string.serveur_licence (https://127.0.0.1:8443), which
 * cannot be had. The licence server always refuses: every other /api.php/... call (terminal creation,
 * licence, account, ping...) is answered HTTP 403 with {"code":403,"message":..},
 * anything else 404. The cloud's backup service (/api.php/Sauvegardes and the NF525 archives'
 * /api.php/nf/sauvegarde, CloudSaves) is served on the same address and keeps, lists and returns what
 * it is sent; so is its mail service (POST /services/mail, RCClientMailing: the tickets sent by e-mail, kept and
 * readable by tests). Its marketplace (/api.php/Marketplaces/..., RCGetMessage and ModuleAdminView.postSave) lists
 * the store's categories and the modules the app knows (LMBModule.RefModules) as GetAllModules reads them; a module's
 * config is its licence, bought at the store: none is served, and a config posted (a purchase step) is refused as
 * unpaid (402). No licence, key or account is ever granted, so the app runs on what its licence rules give
 * without a licence. The calls are kept (readable by tests). In the app's own JVM it listens on a
 * free port that LicenceRoute puts on the way to 8443 (start()); run alone (BackOfficeServer.main)
 * on 8443 itself.
 */
package fr.zalritia.backoffice;

import com.google.gson.JsonArray;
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

    /** The marketplace's routes (ApiUtil.APIs.MKP_CATEGS, MKP_MODULES, MKP_CONFIG). */
    private static final String MARKETPLACE = "/api.php/Marketplaces";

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
        } else if (path.startsWith(MARKETPLACE)) {
            String route = path.substring(MARKETPLACE.length()).replaceAll("/+$", "");
            boolean get = "GET".equals(exchange.getRequestMethod());
            status = 200;
            if (get && route.equals("/Categories")) {
                body = GSON.toJson(catalogue(CATEGORIES, "id_mkp_categ", "ref_mkp_categ", "lib", "description", "ordre", "actif"));
            } else if (get && route.equals("/Modules")) {
                body = GSON.toJson(catalogue(MODULES, "id_mkp_module", "ref_mkp_module", "lib", "description", "url", "id_mkp_categ", "ordre", "disponible"));
            } else if (get && route.equals("/Modules/Config")) {
                // the configs of the modules bought: none
                body = "[]";
            } else if (route.equals("/Modules/Config")) {
                status = 402;
                body = "{\"code\":402,\"message\":\"Module non acheté : aucune licence de ce module n'est payée\"}";
            } else {
                status = 404;
                body = "{\"code\":404,\"message\":\"Inconnu\"}";
            }
        } else if (path.startsWith("/api.php/") || path.equals("/api.php")) {
            status = 403;
            body = "{\"code\":403,\"message\":\"Licence refusée : aucun compte ni licence sur ce serveur\"}";
        } else {
            status = 404;
            body = "{\"code\":404,\"message\":\"Inconnu\"}";
        }
        send(exchange, status, "application/json; charset=utf-8", body.getBytes(StandardCharsets.UTF_8));
    }

    /** The marketplace's categories: id, ref, label, description, order, active. */
    private static final Object[][] CATEGORIES = {
            {1, "paiement", "Paiement", "Terminaux et moyens de paiement", 1, 1},
            {2, "materiel", "Matériel", "Gestion des appareils", 2, 1},
            {3, "restauration", "Restauration", "Prise de commande et cuisine", 3, 1},
    };

    /** Its modules, one per ref the app knows: id, ref, label, description, url, category, order, available. */
    private static final Object[][] MODULES = {
            {1, "smile_and_pay", "NorvaTec", "Paiement par carte sur le terminal NorvaTec", "https://modules.example.org/norvatec", 1, 1, 1},
            {2, "easy_transac", "Easytransac", "Paiement en ligne et par lien", "https://modules.example.org/easytransac", 1, 2, 1},
            {3, "garviMex", "GarviMex", "Paiement cashless par carte NFC", "https://modules.example.org/garvimex", 1, 3, 1},
            {4, "octo", "Octo", "Passerelle de paiement", "https://modules.example.org/octo", 1, 4, 1},
            {5, "knox", "Knox", "Mode kiosque de la tablette", "https://modules.example.org/knox", 2, 1, 1},
            {6, "ak_pad", "AirKitchen PAD", "Prise de commande en salle", "https://modules.example.org/airkitchen-pad", 3, 1, 1},
            {7, "ak_cuisine", "AirKitchen Cuisine", "Écran de cuisine", "https://modules.example.org/airkitchen-cuisine", 3, 2, 1},
    };

    /** The rows as a JSON array of objects, one field per column. */
    private static JsonArray catalogue(Object[][] rows, String... columns) {
        JsonArray array = new JsonArray();
        for (Object[] row : rows) {
            JsonObject o = new JsonObject();
            for (int i = 0; i < columns.length; i++) {
                o.add(columns[i], GSON.toJsonTree(row[i]));
            }
            array.add(o);
        }
        return array;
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
