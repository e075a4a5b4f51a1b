/*
 * Stand-in for the back office (LMB) that the app connects to, syncs with and logs into, which
 * cannot be had. A small HTTPS server on 127.0.0.1 that does the work of the calls the start
 * chain makes, as the app's code builds and reads them (ApiVersionTask, ApiInitTask,
 * LMBGetMessagesProcess, LMBSendEventsProcess, LMBCatalogueEsclaveEvent/ProcessSynchroCatalogueNew,
 * DataDownloader):
 *
 *   GET  {url}/api/versions                -> 200 {"datas":{"version_lmb":"8.30.0"}}
 *   POST {url}/ws/rovercash/esb2/init      -> checks the access code, opens an ESB channel
 *        (id_connecteur, login, password) and answers the profile URL (https) with it; 401/403
 *        {"code","message"} on a wrong code or application
 *   GET  {profile}/ws/esb2/messages        -> the channel's messages after last_id_message_1
 *        (first: sync.init_data naming the zip below), with the three last_id_message_N
 *   POST {profile}/ws/esb2/messages        -> keeps the app's messages, 201
 *   GET  {profile}/ressources/temp/init_data_<id>.zip -> the CSV zip of BackOfficeData
 *   GET  {profile}/ws/Rovercash/Agenda/Events -> the agenda's events from date_debut to date_fin
 *   POST {profile}/ws/RoverCash/Agenda/Event  -> keeps the event created, with its ref, 201
 *   PUT  {profile}/ws/RoverCash/Agenda/Event  -> replaces the kept event of that ref (404 if none)
 *   DELETE {profile}/ws/RoverCash/Agenda/Event?id=<ref> -> drops it (404 if none)
 *   POST {profile}/ws/rovercash/updateAmCompteur, updateAmListe -> keeps the campaign condition update
 *   GET  {profile}/ws/rovercash/ventes -> {"data":[...]}: the sales the till sent, by the filters asked
 *   POST {profile}/ws/rovercash/paniers        -> keeps a transferred basket by reference1, 201
 *        (409 when that reference is already kept)
 *   POST {profile}/ws/rovercash/paniers/search -> {"data":{"datas":"<the basket's data, as a
 *        JSON string>"}}, 404 for an unknown reference
 *   {profile}/ws/contact/<customer uuid>/comptes_clients (ReglementCompteClient: the customer wallet)
 *        POST (opens the account, 409 if one exists), POST /search -> {"comptes_clients":[{"uuid_lm"}]},
 *        GET /<account uuid> -> {"solde"}, PUT /debiter|crediter {montant, uuid_transaction} -> the
 *        balance moved, POST /<account uuid>/transactions -> {"transactions":[...]}; 404 without account
 *
 * Every signed call is checked as LMSigninHttpRequest/LMBHttpRequestNew sign it:
 * ?body=<md5(body), "" for GET>&timestamp=..&user=<urlencoded>&signature=<base64(hex(HMAC-SHA256(
 * key = md5(password), "METHOD:<api>?body=..&timestamp=..&user=<user>")))> [?&param=..]; the
 * password is "" before init and the channel's one after. A bad signature is answered 401.
 * What the app sends is kept in memory, readable by tests (getCanaux(), getRequests()).
 *
 * Start: BackOfficeServer.start(port) (0 = a free port), or startInProcess(port) which also makes
 * this JVM trust the stand-in (StandInTls.installTrust()) and starts the licence stand-in (this
 * JVM's calls to 8443 reach it, LicenceRoute),
 * or main() (default port 8444). On the connection screen the user types the URL
 * 127.0.0.1:<port> (or https://127.0.0.1:<port>) and the access code (DEFAULT_CODE, or the system
 * property backoffice.code).
 */
package fr.zalritia.backoffice;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;
import com.sun.net.httpserver.HttpExchange;

import java.io.IOException;
import java.net.BindException;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Base64;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.CountDownLatch;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

public final class BackOfficeServer extends StandInServer {

    public static final int DEFAULT_PORT = 8444;
    /** The access code typed on the connection screen (system property backoffice.code overrides it). */
    public static final String DEFAULT_CODE = "STANDIN-01";
    /** The version this back office reports (the app needs >= 8.25.24). */
    public static final String VERSION_LMB = "8.30.0";
    /** The only application code accepted at init (NewAppData.CODE_APPLICATION.CODE_RC). */
    public static final String CODE_APPLICATION = "rovercash_android";

    private static final String API_VERSIONS = "/versions";
    private static final String API_INIT = "/rovercash/esb2/init";
    private static final String API_MESSAGES = "/esb2/messages";
    private static final String PATH_VERSIONS = "/api" + API_VERSIONS;
    private static final String PATH_INIT = "/ws" + API_INIT;
    private static final String PATH_MESSAGES = "/ws" + API_MESSAGES;
    private static final String PATH_ZIP = "/ressources/temp/";
    private static final int DEFAULT_LIMIT = 100;
    private static final String API_ARTICLE = "/rovercash/article";
    private static final String API_CLIENTS_SEARCH = "/rovercash/clients/search";
    private static final String API_AVOIRS = "/rovercash/avoirs";
    private static final String PATH_AVOIRS = "/ws" + API_AVOIRS;
    private static final String API_BURN_AVOIR = "/rovercash/burnAvoir";
    private static final String PATH_BURN_AVOIR = "/ws" + API_BURN_AVOIR;
    private static final String PATH_ARTICLE = "/ws" + API_ARTICLE;
    private static final String PATH_CLIENTS_SEARCH = "/ws" + API_CLIENTS_SEARCH;
    /** The agenda, as LMBGetEventListTask and LMBPostEventTask ("/" + the app's key name) name it. */
    private static final String API_EVENTS = "/Rovercash/Agenda/Events";
    private static final String API_EVENT = "/RoverCash/Agenda/Event";
    private static final String PATH_EVENTS = "/ws" + API_EVENTS;
    private static final String PATH_EVENT = "/ws" + API_EVENT;
    /** Marketing campaign condition updates (LMBAMEvent.notifyAmConditionUpdate, ApiUtil.APIs). */
    private static final String API_AM_COMPTEUR = "/rovercash/updateAmCompteur";
    private static final String API_AM_LISTE = "/rovercash/updateAmListe";
    private static final String API_PANIERS = "/rovercash/paniers";
    private static final String API_PANIERS_SEARCH = "/rovercash/paniers/search";
    private static final String PATH_PANIERS = "/ws" + API_PANIERS;
    private static final String PATH_PANIERS_SEARCH = "/ws" + API_PANIERS_SEARCH;
    private static final String API_VENTES = "/rovercash/ventes";
    /** The filters of GET /ventes: a parameter, then the sale's field it must equal (the customer's uuid is sent under two names). */
    private static final String[][] FILTRES_VENTES = {{"uuid_lm", "client_uuid_lm"}, {"uuid_lm_client", "client_uuid_lm"},
            {"id_client", "id_client"}, {"vente_statut", "vente_statut"}, {"code_barre", "code_barre"}};
    /** The sales in a page of GET /ventes's no_page (the app's paged history asks 25 at a time). */
    private static final int PAGE_VENTES = 25;

    /** The customer wallet (ReglementCompteClient, signed as its refSign). */
    private static final String PATH_CONTACT = "/ws/contact/";
    private static final String API_COMPTES_CLIENTS = "/contact/comptes_clients";

    private static BackOfficeServer running;

    /** One ESB channel, opened by an init: what the back office sends it and what it received. */
    public static final class Canal {
        private final int idConnecteur;
        private final String codeActivation;
        private final String login;
        private final String password;
        private final JsonObject initRequest;
        private final String zipName;
        private final byte[] zip;
        private final List<JsonObject> outbox = new ArrayList<>();
        private final Map<String, JsonObject> received = new LinkedHashMap<>();
        private long nextIdMessage = 1;
        private long lastIdMessage1;
        private long lastIdMessage2;
        private long lastIdMessage3;
        private int polls;

        Canal(int idConnecteur, String codeActivation, String login, String password, JsonObject initRequest, String zipName, byte[] zip) {
            this.idConnecteur = idConnecteur;
            this.codeActivation = codeActivation;
            this.login = login;
            this.password = password;
            this.initRequest = initRequest;
            this.zipName = zipName;
            this.zip = zip;
        }

        public int getIdConnecteur() {
            return idConnecteur;
        }

        public String getCodeActivation() {
            return codeActivation;
        }

        public String getLogin() {
            return login;
        }

        public String getPassword() {
            return password;
        }

        /** The init request body the app sent (JSON text). */
        public synchronized String getInitRequestJson() {
            return GSON.toJson(initRequest);
        }

        /** The messages the app pushed, in order, each as its JSON text. */
        public synchronized List<String> getReceivedMessagesJson() {
            List<String> list = new ArrayList<>();
            for (JsonObject m : received.values()) {
                list.add(GSON.toJson(m));
            }
            return list;
        }

        /** The type_message of every message the app pushed, in order. */
        public synchronized List<String> getReceivedTypes() {
            List<String> list = new ArrayList<>();
            for (JsonObject m : received.values()) {
                list.add(stringOf(m.get("type_message")));
            }
            return list;
        }

        /** The messages queued for the app (delivered or not), each as its JSON text. */
        public synchronized List<String> getOutboxJson() {
            List<String> list = new ArrayList<>();
            for (JsonObject m : outbox) {
                list.add(GSON.toJson(m));
            }
            return list;
        }

        /** The last_id_message_1 the app reported on its latest pull: what it has received. */
        public synchronized long getLastIdMessageAcknowledged() {
            return lastIdMessage1;
        }

        public synchronized int getPolls() {
            return polls;
        }

        synchronized long queue(String type, JsonObject contenu) {
            long id = nextIdMessage++;
            JsonObject message = new JsonObject();
            message.addProperty("id_message", id);
            message.addProperty("type_message", type);
            message.add("contenu", contenu);
            outbox.add(message);
            return id;
        }
    }

    private final Set<String> codes = new LinkedHashSet<>();
    private final Map<Integer, Canal> canaux = new LinkedHashMap<>();
    private final Map<String, JsonObject> paniers = new LinkedHashMap<>();
    private final SecureRandom random = new SecureRandom();
    private int nextIdConnecteur = 1;
    /** Articles created by the app (POST /ws/rovercash/article), with the id the back office gave them. */
    private final List<JsonObject> articlesCrees = new ArrayList<>();
    private long nextIdArticle = BackOfficeData.lastArticleId() + 1;
    /** The agenda's events: the data set's, then those the app posted, each with its ref_calendar_event. */
    private final List<JsonObject> evenements = new ArrayList<>();
    private long nextRefEvenement = 1;
    /** The customers' wallets (customer uuid_lm -> {uuid_lm, solde}) and every transaction made on them. */
    private final Map<String, Map<String, String>> comptesClients = BackOfficeData.comptesClients();
    private final List<JsonObject> transactionsComptes = new ArrayList<>();
    /** Marketing condition updates the app sent, each {uuid_am_condition, params} with its "api". */
    private final List<JsonObject> amUpdates = new ArrayList<>();

    /** Starts a back office on 127.0.0.1:port (0: a free port) accepting the default access code. */
    public static BackOfficeServer start(int port) throws IOException {
        return start(port, System.getProperty("backoffice.code", DEFAULT_CODE));
    }

    /** Starts a back office on 127.0.0.1:port (0: a free port) accepting the given access codes. */
    public static synchronized BackOfficeServer start(int port, String... accessCodes) throws IOException {
        BackOfficeServer server = new BackOfficeServer(port, accessCodes);
        running = server;
        return server;
    }

    /**
     * For the start command and tests running the app in this JVM: makes the JVM trust the
     * stand-ins' certificate, starts the licence stand-in on a free port that this JVM's calls to
     * 127.0.0.1:8443 reach (LicenceRoute) and the back office on 127.0.0.1:port.
     */
    public static synchronized BackOfficeServer startInProcess(int port) throws IOException {
        StandInTls.installTrust();
        LicenceServer.start();
        return start(port);
    }

    /** The back office started last in this JVM, or null. */
    public static synchronized BackOfficeServer getRunning() {
        return running;
    }

    private BackOfficeServer(int port, String... accessCodes) throws IOException {
        super(port, true, "backoffice-standin");
        for (String code : accessCodes) {
            if (code != null && !code.trim().isEmpty()) {
                codes.add(code.trim());
            }
        }
        for (Map<String, Object> e : BackOfficeData.evenements()) {
            JsonObject event = GSON.toJsonTree(e).getAsJsonObject();
            evenements.add(event);
            nextRefEvenement = Math.max(nextRefEvenement, longOf(stringOf(event.get("ref_calendar_event")), 0) + 1);
        }
        listen();
    }

    public synchronized Set<String> getAccessCodes() {
        return new LinkedHashSet<>(codes);
    }

    public synchronized void addAccessCode(String code) {
        codes.add(code.trim());
    }

    public synchronized List<Canal> getCanaux() {
        return new ArrayList<>(canaux.values());
    }

    public synchronized Canal getCanal(int idConnecteur) {
        return canaux.get(idConnecteur);
    }

    /**
     * Queues a message for the app on a channel (as the back office does when its data changes),
     * e.g. queueMessage(id, "user.update", "{...}"). Returns its id_message.
     */
    public long queueMessage(int idConnecteur, String typeMessage, String contenuJson) {
        Canal canal = getCanal(idConnecteur);
        if (canal == null) {
            throw new IllegalArgumentException("Canal inconnu : " + idConnecteur);
        }
        return canal.queue(typeMessage, JsonParser.parseString(contenuJson).getAsJsonObject());
    }

    @Override
    public void stop() {
        super.stop();
        synchronized (BackOfficeServer.class) {
            if (running == this) {
                running = null;
            }
        }
    }

    // ------------------------------------------------------------------ HTTP

    private static final class HttpError extends Exception {
        final int status;

        HttpError(int status, String message) {
            super(message);
            this.status = status;
        }
    }

    @Override
    protected void handle(HttpExchange exchange) throws IOException {
        String method = exchange.getRequestMethod().toUpperCase(Locale.ROOT);
        String path = exchange.getRequestURI().getRawPath();
        byte[] body = readBody(exchange);
        try {
            if (path.endsWith(PATH_VERSIONS) && "GET".equals(method)) {
                versions(exchange, body);
            } else if (path.endsWith(PATH_INIT) && "POST".equals(method)) {
                init(exchange, body);
            } else if (path.endsWith(PATH_MESSAGES) && "GET".equals(method)) {
                getMessages(exchange, body);
            } else if (path.endsWith(PATH_MESSAGES) && "POST".equals(method)) {
                postMessages(exchange, body);
            } else if (path.endsWith(PATH_ARTICLE) && "POST".equals(method)) {
                createArticle(exchange, body);
            } else if (path.endsWith(PATH_AVOIRS) && "GET".equals(method)) {
                getAvoirs(exchange, body);
            } else if (path.endsWith(PATH_AVOIRS) && "POST".equals(method)) {
                postAvoir(exchange, body);
            } else if (path.endsWith(PATH_BURN_AVOIR) && "POST".equals(method)) {
                burnAvoir(exchange, body);
            } else if (path.endsWith(PATH_CLIENTS_SEARCH) && "POST".equals(method)) {
                searchClients(exchange, body);
            } else if (path.endsWith(PATH_EVENTS) && "GET".equals(method)) {
                getEvenements(exchange, body);
            } else if (path.endsWith(PATH_EVENT) && "POST".equals(method)) {
                postEvenement(exchange, body);
            } else if (path.endsWith(PATH_EVENT) && ("PUT".equals(method) || "DELETE".equals(method))) {
                putOrDeleteEvenement(exchange, method, body);
            } else if ((path.endsWith("/ws" + API_AM_COMPTEUR) || path.endsWith("/ws" + API_AM_LISTE)) && "POST".equals(method)) {
                amConditionUpdate(exchange, body, path.substring(path.lastIndexOf("/ws") + 3));
            } else if (path.endsWith("/ws" + API_VENTES) && "GET".equals(method)) {
                getVentes(exchange, body);
            } else if (path.endsWith(PATH_PANIERS) && "POST".equals(method)) {
                postPanier(exchange, body);
            } else if (path.endsWith(PATH_PANIERS_SEARCH) && "POST".equals(method)) {
                searchPanier(exchange, body);
            } else if (path.contains(PATH_CONTACT) && path.contains("/comptes_clients")) {
                compteClient(exchange, method, body, path.substring(path.indexOf(PATH_CONTACT) + PATH_CONTACT.length()).split("/"));
            } else if (path.startsWith(PATH_ZIP) && "GET".equals(method)) {
                zip(exchange, path.substring(PATH_ZIP.length()));
            } else {
                throw new HttpError(404, "Ressource inconnue : " + method + " " + path);
            }
        } catch (HttpError e) {
            JsonObject error = new JsonObject();
            error.addProperty("code", e.status);
            error.addProperty("message", e.getMessage());
            sendJson(exchange, e.status, error);
        } catch (RuntimeException e) {
            JsonObject error = new JsonObject();
            error.addProperty("code", 500);
            error.addProperty("message", "Erreur interne : " + e);
            sendJson(exchange, 500, error);
        }
    }

    private void versions(HttpExchange exchange, byte[] body) throws IOException, HttpError {
        authenticate(exchange, "GET", API_VERSIONS, body, true);
        JsonObject datas = new JsonObject();
        datas.addProperty("version_lmb", VERSION_LMB);
        JsonObject response = new JsonObject();
        response.add("datas", datas);
        sendJson(exchange, 200, response);
    }

    private void init(HttpExchange exchange, byte[] body) throws IOException, HttpError {
        authenticate(exchange, "POST", API_INIT, body, true);
        JsonObject request = parseObject(body);
        String code = stringOf(request.get("code_activation")).trim();
        String application = stringOf(request.get("code_application"));
        Canal canal;
        synchronized (this) {
            if (code.isEmpty() || !codes.contains(code)) {
                throw new HttpError(401, "Code d'activation invalide");
            }
            if (!CODE_APPLICATION.equals(application)) {
                throw new HttpError(403, "Application non autorisée : " + application);
            }
            int id = nextIdConnecteur++;
            String zipName = "init_data_" + id + ".zip";
            List<BackOfficeData.Table> tables = BackOfficeData.tables();
            canal = new Canal(id, code, "rc_esb_" + id, randomHex(16), request, zipName, BackOfficeData.zip(tables));
            canaux.put(id, canal);
            canal.queue("sync.init_data", initDataContenu(zipName, tables));
            canal.queue("configuration.update", JsonParser.parseString(BackOfficeData.configurationUpdate()).getAsJsonObject());
            for (String[] message : BackOfficeData.campagnesMarketing()) {
                canal.queue(message[0], JsonParser.parseString(message[1]).getAsJsonObject());
            }
        }

        JsonObject infos = new JsonObject();
        infos.add("reglements", new JsonArray());
        infos.addProperty("ventes_last_index", 0);
        infos.addProperty("avoir_last_index", 0);
        infos.addProperty("articles_last_index", BackOfficeData.lastArticleId());
        JsonObject modeCatalogue = new JsonObject();
        modeCatalogue.addProperty("mode", "esclave");
        modeCatalogue.addProperty("version", "1.1");

        JsonObject datas = new JsonObject();
        datas.addProperty("url", getUrl());
        datas.addProperty("login", canal.login);
        datas.addProperty("password", canal.password);
        datas.addProperty("id_connecteur", canal.idConnecteur);
        datas.add("informations_initialisation", infos);
        datas.add("user_preferences", new JsonObject());
        datas.add("mode_catalogue", modeCatalogue);
        // No licence is handed out: the app keeps what its licence rules give without one.
        datas.addProperty("RC_uuid_client", "");
        datas.addProperty("RC_licence_key", "");
        JsonObject response = new JsonObject();
        response.add("datas", datas);
        sendJson(exchange, 200, response);
    }

    private JsonObject initDataContenu(String zipName, List<BackOfficeData.Table> tables) {
        JsonArray datas = new JsonArray();
        for (BackOfficeData.Table t : tables) {
            JsonObject d = new JsonObject();
            d.addProperty("csv_filename", t.csvFilename());
            d.addProperty("table", t.name);
            d.addProperty("method", "INSERT_OR_REPLACE");
            d.addProperty("nbr_elements", t.nbrElements());
            datas.add(d);
        }
        JsonObject file = new JsonObject();
        // DataDownloader appends "?time=..", so this URL holds no query.
        file.addProperty("filename", getUrl() + PATH_ZIP + zipName);
        file.add("datas", datas);
        JsonArray files = new JsonArray();
        files.add(file);
        JsonObject contenu = new JsonObject();
        contenu.add("files", files);
        return contenu;
    }

    private void getMessages(HttpExchange exchange, byte[] body) throws IOException, HttpError {
        Canal canal = authenticate(exchange, "GET", API_MESSAGES, body, false);
        Map<String, String> params = decodedParams(exchange);
        checkCanal(canal, params.get("id_connecteur"));
        long last1 = longOf(params.get("last_id_message_1"), 0);
        long last2 = longOf(params.get("last_id_message_2"), 0);
        long last3 = longOf(params.get("last_id_message_3"), 0);
        long limit = longOf(params.get("limit"), DEFAULT_LIMIT);
        if (limit <= 0) {
            limit = DEFAULT_LIMIT;
        }
        JsonArray messages = new JsonArray();
        long newLast1 = Math.max(last1, 0);
        synchronized (canal) {
            canal.polls++;
            canal.lastIdMessage1 = last1;
            canal.lastIdMessage2 = last2;
            canal.lastIdMessage3 = last3;
            for (JsonObject m : canal.outbox) {
                long id = m.get("id_message").getAsLong();
                if (id > last1 && messages.size() < limit) {
                    messages.add(m.deepCopy());
                    newLast1 = Math.max(newLast1, id);
                }
            }
        }
        JsonObject response = new JsonObject();
        response.addProperty("last_id_message_1", newLast1);
        response.addProperty("last_id_message_2", Math.max(last2, 0));
        response.addProperty("last_id_message_3", Math.max(last3, 0));
        response.add("messages", messages);
        sendJson(exchange, 200, response);
    }

    private void postMessages(HttpExchange exchange, byte[] body) throws IOException, HttpError {
        Canal canal = authenticate(exchange, "POST", API_MESSAGES, body, false);
        JsonObject request = parseObject(body);
        checkCanal(canal, stringOf(request.get("id_connecteur")));
        JsonElement messages = request.get("messages");
        if (messages == null || !messages.isJsonArray()) {
            throw new HttpError(400, "Liste \"messages\" absente");
        }
        int kept = 0;
        synchronized (canal) {
            for (JsonElement e : messages.getAsJsonArray()) {
                if (!e.isJsonObject()) {
                    throw new HttpError(400, "Message illisible : " + e);
                }
                JsonObject m = e.getAsJsonObject();
                String type = stringOf(m.get("type_message"));
                if (type.isEmpty()) {
                    throw new HttpError(400, "type_message absent : " + e);
                }
                // A message sent again (after a failed answer) is kept once.
                String key = type + "#" + stringOf(m.get("id_message"));
                if (!canal.received.containsKey(key)) {
                    canal.received.put(key, m.deepCopy());
                    kept++;
                }
            }
        }
        JsonObject response = new JsonObject();
        response.addProperty("code", 201);
        response.addProperty("nb_messages", messages.getAsJsonArray().size());
        response.addProperty("nb_messages_nouveaux", kept);
        sendJson(exchange, 201, response);
    }

    /**
     * Article creation on a back-office profile (LMBHttpRequestNew.createArticle): keeps the
     * article sent, gives it the next id, and answers it (201) as LMBArticleFactory.update reads it.
     */
    private void createArticle(HttpExchange exchange, byte[] body) throws IOException, HttpError {
        authenticate(exchange, "POST", API_ARTICLE, body, false);
        JsonObject article = parseObject(body);
        if (stringOf(article.get("lib")).isEmpty()) {
            throw new HttpError(400, "Libellé de l'article absent");
        }
        synchronized (this) {
            article.addProperty("id_article", nextIdArticle++);
            articlesCrees.add(article.deepCopy());
        }
        sendJson(exchange, 201, article);
    }

    /**
     * A customer's credit notes (LMBClientAvoir: by code_avoir, or Client's available ones by
     * id_client), as {"data": [...]}: the credit notes the app pushed in its messages
     * (each with its code_avoir, the latest state of each uuid_lm), not yet used.
     */
    private void getAvoirs(HttpExchange exchange, byte[] body) throws IOException, HttpError {
        Canal canal = authenticate(exchange, "GET", API_AVOIRS, body, false);
        Map<String, String> params = decodedParams(exchange);
        Map<String, JsonObject> avoirs = new LinkedHashMap<>();
        synchronized (canal) {
            for (JsonObject m : canal.received.values()) {
                if (m.has("code_avoir") && m.has("montant")) {
                    avoirs.put(stringOf(m.get("uuid_lm")) + "#" + stringOf(m.get("code_avoir")), m);
                }
            }
        }
        JsonArray data = new JsonArray();
        for (JsonObject a : avoirs.values()) {
            boolean matches = stringOf(a.get("date_burn")).isEmpty();
            for (String key : new String[]{"code_avoir", "id_client"}) {
                String wanted = params.get(key);
                if (wanted != null && !wanted.isEmpty() && a.has(key)) {
                    matches &= wanted.equals(stringOf(a.get(key)));
                }
            }
            if (matches) {
                data.add(a.deepCopy());
            }
        }
        JsonObject response = new JsonObject();
        response.add("data", data);
        sendJson(exchange, 200, response);
    }

    /**
     * A credit note issued by the till (LMBClientAvoir.createAvoirClient): kept with the channel's
     * received data, so that GET /avoirs lists it until it is used; 201.
     */
    private void postAvoir(HttpExchange exchange, byte[] body) throws IOException, HttpError {
        Canal canal = authenticate(exchange, "POST", API_AVOIRS, body, false);
        JsonObject avoir = parseObject(body);
        for (String key : new String[]{"uuid_lm", "code_avoir", "montant"}) {
            if (stringOf(avoir.get(key)).isEmpty()) {
                throw new HttpError(400, key + " absent");
            }
        }
        synchronized (canal) {
            canal.received.put("avoir#" + stringOf(avoir.get("uuid_lm")), avoir.deepCopy());
        }
        JsonObject response = new JsonObject();
        response.add("data", avoir);
        sendJson(exchange, 201, response);
    }

    /**
     * A credit note used in a payment (LMBClientAvoir.burnAvoirsClient), by its code_avoir: dated
     * date_burn and answered {"data": {"statut": "burnt"}}, or "already_burnt" when it was used
     * before; 404 for a code the back office does not hold.
     */
    private void burnAvoir(HttpExchange exchange, byte[] body) throws IOException, HttpError {
        Canal canal = authenticate(exchange, "POST", API_BURN_AVOIR, body, false);
        String code = stringOf(parseObject(body).get("code_avoir"));
        JsonObject data = new JsonObject();
        synchronized (canal) {
            JsonObject found = null;
            for (JsonObject m : canal.received.values()) {
                if (m.has("montant") && code.equals(stringOf(m.get("code_avoir")))) {
                    found = m;
                }
            }
            if (found == null) {
                throw new HttpError(404, "Avoir inconnu : " + code);
            }
            boolean burnt = stringOf(found.get("date_burn")).isEmpty();
            if (burnt) {
                found.addProperty("date_burn", new java.text.SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.FRANCE).format(new java.util.Date()));
            }
            data.addProperty("statut", burnt ? "burnt" : "already_burnt");
        }
        JsonObject response = new JsonObject();
        response.add("data", data);
        sendJson(exchange, 200, response);
    }

    /**
     * The agenda's events from date_debut to date_fin (LMBGetEventListTask), as the top-level array
     * it reads.
     */
    private void getEvenements(HttpExchange exchange, byte[] body) throws IOException, HttpError {
        authenticate(exchange, "GET", API_EVENTS, body, false);
        Map<String, String> params = decodedParams(exchange);
        String debut = params.getOrDefault("date_debut", "");
        String fin = params.getOrDefault("date_fin", "");
        JsonArray list = new JsonArray();
        synchronized (this) {
            for (JsonObject e : evenements) {
                String date = stringOf(e.get("date_debut"));
                if (date.compareTo(debut) >= 0 && (fin.isEmpty() || date.compareTo(fin) <= 0)) {
                    list.add(e.deepCopy());
                }
            }
        }
        send(exchange, 200, "application/json; charset=utf-8", GSON.toJson(list).getBytes(StandardCharsets.UTF_8));
    }

    /** An event created on the agenda (LMBPostEventTask, LMBEvenement.toJSON(POST)): kept with its ref, 201. */
    private void postEvenement(HttpExchange exchange, byte[] body) throws IOException, HttpError {
        authenticate(exchange, "POST", API_EVENT, body, false);
        JsonObject event = parseObject(body);
        for (String key : new String[]{"date_debut", "duree", "statut", "titre"}) {
            if (stringOf(event.get(key)).isEmpty()) {
                throw new HttpError(400, "Champ absent : " + key);
            }
        }
        if (!event.has("note") || event.get("note").isJsonNull()) {
            event.addProperty("note", "");
        }
        synchronized (this) {
            event.addProperty("ref_calendar_event", String.valueOf(nextRefEvenement++));
            evenements.add(event.deepCopy());
        }
        JsonObject response = new JsonObject();
        response.add("data", event);
        sendJson(exchange, 201, response);
    }

    /**
     * An event edited (PUT, LMBEvenement.toJSON(PUT): its ref as "id" and its fields) or deleted (DELETE,
     * ?id=its ref) on the agenda: the kept event of that ref is replaced or dropped, 404 if none.
     */
    private void putOrDeleteEvenement(HttpExchange exchange, String method, byte[] body) throws IOException, HttpError {
        authenticate(exchange, method, API_EVENT, body, false);
        JsonObject event = "PUT".equals(method) ? parseObject(body) : null;
        // the app names the event's ref "id" in what it sends (LMBEvenement.toJSON)
        String ref = event != null ? stringOf(event.remove("id")) : decodedParams(exchange).getOrDefault("id", "");
        synchronized (this) {
            int index = -1;
            for (int i = 0; i < evenements.size(); i++) {
                if (ref.equals(stringOf(evenements.get(i).get("ref_calendar_event")))) {
                    index = i;
                }
            }
            if (index < 0) {
                throw new HttpError(404, "Evènement inconnu : " + ref);
            }
            if (event != null) {
                event.addProperty("ref_calendar_event", ref);
                evenements.set(index, event.deepCopy());
            } else {
                event = evenements.remove(index);
            }
        }
        JsonObject response = new JsonObject();
        response.add("data", event);
        sendJson(exchange, 200, response);
    }

    /**
     * A marketing campaign's condition update (LMBAMEvent.notifyAmConditionUpdate: a counter or a
     * list, {uuid_am_condition, params}): kept, and answered.
     */
    private void amConditionUpdate(HttpExchange exchange, byte[] body, String api) throws IOException, HttpError {
        authenticate(exchange, "POST", api, body, false);
        JsonObject update = parseObject(body);
        if (stringOf(update.get("uuid_am_condition")).isEmpty()) {
            throw new HttpError(400, "uuid_am_condition absent");
        }
        update.addProperty("api", api);
        synchronized (this) {
            amUpdates.add(update.deepCopy());
        }
        JsonObject response = new JsonObject();
        response.add("data", update);
        sendJson(exchange, 200, response);
    }

    /** The agenda's events (the data set's and those posted), each as its JSON text. */
    public synchronized List<String> getEvenementsJson() {
        List<String> list = new ArrayList<>();
        for (JsonObject e : evenements) {
            list.add(GSON.toJson(e));
        }
        return list;
    }

    /** The marketing condition updates the app sent, each as its JSON text. */
    public synchronized List<String> getAmUpdatesJson() {
        List<String> list = new ArrayList<>();
        for (JsonObject u : amUpdates) {
            list.add(GSON.toJson(u));
        }
        return list;
    }

    /** The articles the app created, each as its JSON text. */
    public synchronized List<String> getArticlesCreesJson() {
        List<String> list = new ArrayList<>();
        for (JsonObject a : articlesCrees) {
            list.add(GSON.toJson(a));
        }
        return list;
    }

    /**
     * Customer search (ClientUtils.rechercheExterne, SearchEngineParam): the customers of the data
     * set that pass every filter of "filtres" (a column: the same value; date_creation_debut: created
     * since; any other key: its text within the customer's fields), as {"clients": [...]}.
     */
    private void searchClients(HttpExchange exchange, byte[] body) throws IOException, HttpError {
        authenticate(exchange, "POST", API_CLIENTS_SEARCH, body, false);
        JsonElement filtres = parseObject(body).get("filtres");
        JsonArray clients = new JsonArray();
        for (Map<String, String> client : BackOfficeData.rows("clients")) {
            boolean matches = true;
            if (filtres != null && filtres.isJsonObject()) {
                for (Map.Entry<String, JsonElement> f : filtres.getAsJsonObject().entrySet()) {
                    String value = stringOf(f.getValue()).trim();
                    if (client.containsKey(f.getKey())) {
                        matches &= client.get(f.getKey()).equalsIgnoreCase(value);
                    } else if ("date_creation_debut".equals(f.getKey())) {
                        matches &= client.get("date_creation").compareTo(value) >= 0;
                    } else {
                        matches &= String.join(" ", client.values()).toLowerCase(Locale.ROOT).contains(value.toLowerCase(Locale.ROOT));
                    }
                }
            }
            if (matches) {
                JsonObject c = new JsonObject();
                client.forEach(c::addProperty);
                clients.add(c);
            }
        }
        JsonObject response = new JsonObject();
        response.add("clients", clients);
        sendJson(exchange, 200, response);
    }

    /**
     * A customer's wallet (ReglementCompteClient), parts = {customer uuid, "comptes_clients", ...}: opened,
     * searched, read, debited or credited (the transaction kept), its transactions listed.
     */
    private void compteClient(HttpExchange exchange, String method, byte[] body, String[] parts) throws IOException, HttpError {
        authenticate(exchange, method, API_COMPTES_CLIENTS, body, false);
        String uuidClient = parts[0];
        String action = parts.length > 2 ? parts[2] : "";
        JsonObject request = "GET".equals(method) ? new JsonObject() : parseObject(body);
        JsonObject response = new JsonObject();
        int status = 200;
        synchronized (this) {
            Map<String, String> compte = comptesClients.get(uuidClient);
            if ("POST".equals(method) && action.isEmpty()) {
                if (compte != null) {
                    throw new HttpError(409, "Compte client existant : " + uuidClient);
                }
                compte = new LinkedHashMap<>();
                compte.put("uuid_lm", "cc-" + randomHex(8));
                compte.put("solde", new java.math.BigDecimal(stringOf(request.get("montant"))).toPlainString());
                comptesClients.put(uuidClient, compte);
                request.addProperty("contact_uuid_lm", uuidClient);
                request.addProperty("type", "creation");
                request.addProperty("date", java.time.LocalDateTime.now().withNano(0).toString().replace('T', ' '));
                transactionsComptes.add(request);
                status = 201;
            } else if ("POST".equals(method) && "search".equals(action)) {
                JsonArray comptes = new JsonArray();
                if (compte != null) {
                    JsonObject c = new JsonObject();
                    c.addProperty("uuid_lm", compte.get("uuid_lm"));
                    comptes.add(c);
                }
                response.add("comptes_clients", comptes);
            } else if (compte == null) {
                throw new HttpError(404, "Aucun compte client : " + uuidClient);
            } else if ("PUT".equals(method) && ("debiter".equals(action) || "crediter".equals(action))) {
                java.math.BigDecimal montant = new java.math.BigDecimal(stringOf(request.get("montant")));
                java.math.BigDecimal solde = new java.math.BigDecimal(compte.get("solde"));
                compte.put("solde", ("debiter".equals(action) ? solde.subtract(montant) : solde.add(montant)).toPlainString());
                request.addProperty("type", action);
                request.addProperty("date", java.time.LocalDateTime.now().withNano(0).toString().replace('T', ' '));
                transactionsComptes.add(request);
                response.addProperty("solde", compte.get("solde"));
            } else if ("GET".equals(method) && action.equals(compte.get("uuid_lm")) && parts.length == 3) {
                response.addProperty("uuid_lm", compte.get("uuid_lm"));
                response.addProperty("solde", compte.get("solde"));
            } else if ("POST".equals(method) && action.equals(compte.get("uuid_lm")) && parts.length == 4 && "transactions".equals(parts[3])) {
                JsonArray transactions = new JsonArray();
                for (int i = transactionsComptes.size() - 1; i >= 0; i--) {
                    JsonObject t = transactionsComptes.get(i);
                    if (uuidClient.equals(stringOf(t.get("contact_uuid_lm")))) {
                        JsonObject m = new JsonObject();
                        java.math.BigDecimal montant = new java.math.BigDecimal(stringOf(t.get("montant")));
                        m.addProperty("montant", ("debiter".equals(stringOf(t.get("type"))) ? montant.negate() : montant).toPlainString());
                        m.addProperty("date", stringOf(t.get("date")));
                        m.addProperty("code_barre_document", stringOf(t.get("uuid_document")));
                        transactions.add(m);
                    }
                }
                response.add("transactions", transactions);
            } else {
                throw new HttpError(404, "Ressource inconnue : " + method + " comptes_clients/" + action);
            }
        }
        sendJson(exchange, status, response);
    }

    /** The balance of a customer's wallet (by the customer's uuid_lm), or null when it has none. */
    public synchronized String getSoldeCompteClient(String uuidClient) {
        Map<String, String> compte = comptesClients.get(uuidClient);
        return compte == null ? null : compte.get("solde");
    }

    /** The wallet transactions the app made (opening, debit, credit), each as its JSON text. */
    public synchronized List<String> getTransactionsComptesJson() {
        List<String> list = new ArrayList<>();
        for (JsonObject t : transactionsComptes) {
            list.add(GSON.toJson(t));
        }
        return list;
    }

    /**
     * The sales the till sent (its caisse_vente messages, the latest of each uuid_lm), in the order they came, as
     * {"data": [...]} for the customer's history (LMBClient.getHistoriqueVentes, PFragmentClientHisto) and a returned
     * sale's search (GetVenteSource): those of each filter sent (FILTRES_VENTES), entered (date_saisie) from
     * date_creation_debut to date_creation_fin, the page no_page.
     */
    private void getVentes(HttpExchange exchange, byte[] body) throws IOException, HttpError {
        Canal canal = authenticate(exchange, "GET", API_VENTES, body, false);
        Map<String, String> params = decodedParams(exchange);
        Map<String, JsonObject> ventes = new LinkedHashMap<>();
        synchronized (canal) {
            for (JsonObject m : canal.received.values()) {
                JsonElement vente = m.get("contenu");
                if (stringOf(m.get("type_message")).startsWith("caisse_vente.") && vente instanceof JsonObject && ((JsonObject) vente).has("vente_statut")) {
                    ventes.put(stringOf(((JsonObject) vente).get("uuid_lm")), ((JsonObject) vente).deepCopy());
                }
            }
        }
        JsonArray found = new JsonArray();
        for (JsonObject v : ventes.values()) {
            String date = stringOf(v.get("date_saisie"));
            boolean matches = date.compareTo(params.getOrDefault("date_creation_debut", "")) >= 0
                    && date.compareTo(params.getOrDefault("date_creation_fin", "9")) <= 0;
            for (String[] filtre : FILTRES_VENTES) {
                if (params.containsKey(filtre[0])) {
                    matches &= params.get(filtre[0]).equals(stringOf(v.get(filtre[1])));
                }
            }
            if (matches) {
                found.add(v);
            }
        }
        int page = (int) longOf(params.get("no_page"), 0);
        JsonArray data = new JsonArray();
        for (int i = 0; i < found.size(); i++) {
            if (page <= 0 || i / PAGE_VENTES == page - 1) {
                data.add(found.get(i));
            }
        }
        JsonObject response = new JsonObject();
        response.add("data", data);
        sendJson(exchange, 200, response);
    }

    /** A basket transferred by a till (TransfertPanierProcess): kept under its reference until a till recovers it. */
    private void postPanier(HttpExchange exchange, byte[] body) throws IOException, HttpError {
        authenticate(exchange, "POST", API_PANIERS, body, false);
        JsonObject panier = parseObject(body);
        String ref = stringOf(panier.get("reference1"));
        int status;
        synchronized (this) {
            status = paniers.containsKey(ref) ? 409 : 201;
            paniers.putIfAbsent(ref, panier);
        }
        JsonObject response = new JsonObject();
        response.addProperty("reference1", ref);
        sendJson(exchange, status, response);
    }

    /** The basket kept under the reference asked (RecoverPanierProcess), its data as the JSON string the till reads. */
    private void searchPanier(HttpExchange exchange, byte[] body) throws IOException, HttpError {
        authenticate(exchange, "POST", API_PANIERS_SEARCH, body, false);
        String ref = stringOf(parseObject(body).get("reference1")).trim();
        JsonObject panier;
        synchronized (this) {
            panier = paniers.get(ref);
        }
        if (panier == null) {
            throw new HttpError(404, "Panier inconnu : " + ref);
        }
        JsonObject data = new JsonObject();
        data.addProperty("reference1", ref);
        data.addProperty("datas", panier.get("data").toString());
        JsonObject response = new JsonObject();
        response.add("data", data);
        sendJson(exchange, 200, response);
    }

    /** The baskets transferred, by reference. */
    public synchronized Map<String, JsonObject> getPaniers() {
        return new LinkedHashMap<>(paniers);
    }

    private void zip(HttpExchange exchange, String name) throws IOException, HttpError {
        Canal found = null;
        synchronized (this) {
            for (Canal c : canaux.values()) {
                if (c.zipName.equals(name)) {
                    found = c;
                }
            }
        }
        if (found == null) {
            throw new HttpError(404, "Fichier inconnu : " + name);
        }
        send(exchange, 200, "application/zip", found.zip);
    }

    private void checkCanal(Canal canal, String idConnecteur) throws HttpError {
        if (longOf(idConnecteur, -1) != canal.idConnecteur) {
            throw new HttpError(401, "Canal " + idConnecteur + " inconnu pour " + canal.login);
        }
    }

    // ------------------------------------------------------------------ signature

    /**
     * Checks the signed query: the body hash, then HMAC-SHA256 keyed by md5(password) over
     * "METHOD:<api>?body=..&timestamp=..&user=<user>". Returns the channel of the user, or null
     * for the anonymous user (empty, key md5("")) where allowed.
     */
    private Canal authenticate(HttpExchange exchange, String method, String api, byte[] body, boolean anonymousAllowed) throws HttpError {
        Map<String, String> raw = rawParams(exchange);
        String bodyHash = raw.get("body");
        String timestamp = raw.get("timestamp");
        String rawUser = raw.get("user");
        String signature = raw.get("signature");
        if (bodyHash == null || timestamp == null || rawUser == null || signature == null) {
            throw new HttpError(401, "Requête non signée");
        }
        String expectedBody = "GET".equals(method) || "DELETE".equals(method) ? "" : md5Hex(body);
        if (!expectedBody.equals(bodyHash)) {
            throw new HttpError(401, "Empreinte du corps invalide");
        }
        String user = URLDecoder.decode(rawUser, StandardCharsets.UTF_8);
        Canal canal = null;
        String key;
        if (user.isEmpty()) {
            if (!anonymousAllowed) {
                throw new HttpError(401, "Utilisateur absent");
            }
            key = md5Hex(new byte[0]);
        } else {
            synchronized (this) {
                for (Canal c : canaux.values()) {
                    if (c.login.equals(user)) {
                        canal = c;
                    }
                }
            }
            if (canal == null) {
                throw new HttpError(401, "Utilisateur inconnu : " + user);
            }
            key = md5Hex(canal.password.getBytes(StandardCharsets.UTF_8));
        }
        String signed = method + ":" + api + "?body=" + bodyHash + "&timestamp=" + timestamp + "&user=" + user;
        String expected = signature(signed, key);
        if (!MessageDigest.isEqual(expected.getBytes(StandardCharsets.US_ASCII), signature.getBytes(StandardCharsets.US_ASCII))) {
            throw new HttpError(401, "Signature invalide");
        }
        return canal;
    }

    /** base64(hex(HMAC-SHA256(key, message))), as LMSigninHttpRequest.getSignatureForAPI. */
    static String signature(String message, String key) {
        try {
            Mac mac = Mac.getInstance("HmacSHA256");
            mac.init(new SecretKeySpec(key.getBytes(StandardCharsets.UTF_8), "HmacSHA256"));
            String hex = hex(mac.doFinal(message.getBytes(StandardCharsets.UTF_8)));
            return Base64.getEncoder().encodeToString(hex.getBytes(StandardCharsets.UTF_8));
        } catch (java.security.GeneralSecurityException e) {
            throw new IllegalStateException(e);
        }
    }

    // ------------------------------------------------------------------ helpers

    private static JsonObject parseObject(byte[] body) throws HttpError {
        try {
            JsonElement e = JsonParser.parseString(new String(body, StandardCharsets.UTF_8));
            if (!e.isJsonObject()) {
                throw new HttpError(400, "Corps JSON attendu");
            }
            return e.getAsJsonObject();
        } catch (com.google.gson.JsonParseException e) {
            throw new HttpError(400, "Corps JSON illisible : " + e.getMessage());
        }
    }

    private static String stringOf(JsonElement e) {
        if (e == null || e.isJsonNull()) {
            return "";
        }
        if (e instanceof JsonPrimitive) {
            return e.getAsString();
        }
        return GSON.toJson(e);
    }

    private static long longOf(String text, long defaultValue) {
        if (text == null) {
            return defaultValue;
        }
        try {
            return Long.parseLong(text.trim());
        } catch (NumberFormatException e) {
            try {
                return (long) Double.parseDouble(text.trim());
            } catch (NumberFormatException e2) {
                return defaultValue;
            }
        }
    }

    private static String md5Hex(byte[] bytes) {
        try {
            return hex(MessageDigest.getInstance("MD5").digest(bytes));
        } catch (java.security.NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }

    private static String hex(byte[] bytes) {
        StringBuilder sb = new StringBuilder(bytes.length * 2);
        for (byte b : bytes) {
            sb.append(Character.forDigit((b >> 4) & 0xF, 16)).append(Character.forDigit(b & 0xF, 16));
        }
        return sb.toString();
    }

    private String randomHex(int bytes) {
        byte[] b = new byte[bytes];
        random.nextBytes(b);
        return hex(b);
    }

    // ------------------------------------------------------------------ main

    /**
     * Runs the stand-ins in their own JVM: the back office on 127.0.0.1:port (args[0], default
     * 8444) and the licence server on 127.0.0.1:8443, until killed. The app's JVM must then be
     * given the printed -Djavax.net.ssl.trustStore* options.
     */
    public static void main(String[] args) throws Exception {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : DEFAULT_PORT;
        StandInTls tls = StandInTls.get();
        try {
            LicenceServer.start(LicenceServer.DEFAULT_PORT);
        } catch (BindException e) {
            System.err.println("[back-office] port " + LicenceServer.DEFAULT_PORT + " déjà pris : serveur de licence de remplacement non démarré");
        }
        BackOfficeServer server = start(port);
        System.out.println("Back-office de remplacement : " + server.getUrl());
        System.out.println("  URL à saisir : 127.0.0.1:" + server.getPort() + "  code d'accès : " + String.join(", ", server.getAccessCodes()));
        for (BackOfficeData.Seller s : BackOfficeData.sellers()) {
            System.out.println("  vendeur " + s.pseudo + " (" + s.login + ") mot de passe " + s.password + (s.actif ? "" : " [inactif]"));
        }
        if (LicenceServer.getRunning() != null) {
            System.out.println("Serveur de licence de remplacement (refuse tout) : " + LicenceServer.getRunning().getUrl());
        }
        System.out.println("Magasin de confiance : " + tls.trustStoreFile().getAbsolutePath());
        System.out.println("  options JVM : " + tls.trustStoreOptions());
        CountDownLatch forever = new CountDownLatch(1);
        Runtime.getRuntime().addShutdownHook(new Thread(() -> {
            server.stop();
            LicenceServer.stopRunning();
            forever.countDown();
        }));
        forever.await();
    }
}
