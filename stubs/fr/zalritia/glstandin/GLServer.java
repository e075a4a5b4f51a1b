/*
 * Stand-in for the store chain's servers that the GL template calls (GLHttpRequest, GLSigninRequest),
 * which cannot be had: the customer base ("socle", /ws/socli/v2/customer), the loyalty accounts
 * (/ws/clmloyalty/accounts), the loyalty ticket enrichment (/ws/enrichmentLoyalty/ticket) and the
 * order management system (/ws/omsapi/rest/v1/orders/query). A small HTTP server on 127.0.0.1 that
 * keeps its own customers, accounts, orders and the tickets it is sent, and answers in the shapes
 * the app's code writes and reads (GLClientsMapper.format, GLClientFactory.getLight/get,
 * GLClient.GLFideliteCompteClient, DetailFidelite.GLDetailFidelite.fromMoovitApi,
 * GLClientCommande):
 *
 *   POST /ws/socli/v2/customer[/search]        -> {"hits":[{"source":customer}]} matching Nom/Prenom/
 *                                                 Mail/NumTel (advanced) or the text (simple)
 *   GET  /ws/socli/v2/customer/{Id}            -> {"output":customer}, 404 {"description"} if unknown
 *   PUT  /ws/socli/v2/customer                 -> creates the customer (new Id), 201 {"output":customer}
 *   PUT  /ws/socli/v2/customer/{Id}/update     -> updates it, 200 {"output":customer}
 *   POST /ws/clmloyalty/accounts?user&channel&site -> opens an account {clientId, identifier}, 201
 *   GET  /ws/clmloyalty/accounts/{id}          -> the account by its id or its customer's Id, 404
 *   GET  /ws/clmloyalty/accounts/byidentifier/{no} -> the account by its card number, 404
 *   POST /ws/enrichmentLoyalty/ticket?user..   -> keeps the ticket, earns 1 point per whole euro
 *                                                 (burns them back on a refund), answers the balance
 *   GET  /ws/omsapi/rest/v1/orders/query?type=COMMERCIAL&q=customer.customerIdRef==X;..|code==REF
 *                                              -> {"content":[orders]}, each with its return requests
 *                                                 (return_requests: a received one, RETURN_RECEIVED_OK, is
 *                                                 what a refund code CCMRC refunds)
 *
 * The brand (account type code, customers' Brand) is BRAND; the app's InformationEnseigne must carry
 * it as ref_interne for the accounts to be taken as the shop's own. The app reaches this server
 * through its CONFIG_APK variable: {"serveur_gl":{"url":"http://127.0.0.1:<port>","login":..,
 * "password":..}} (configApk(login, password) gives it). Calls must carry Basic authorization with
 * that login and password (401 otherwise). Start: GLServer.start(0) (a free port).
 */
package fr.zalritia.glstandin;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;

import fr.zalritia.backoffice.StandInServer;

import java.io.IOException;
import java.math.BigDecimal;
import java.math.RoundingMode;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Base64;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

public final class GLServer extends StandInServer {

    public static final String BRAND = "GLSTANDIN";
    public static final String LOGIN = "gl_standin";
    public static final String PASSWORD = "gl_standin_pw";

    private static final String CUSTOMER = "/ws/socli/v2/customer";
    private static final String ACCOUNTS = "/ws/clmloyalty/accounts";
    private static final String TICKET = "/ws/enrichmentLoyalty/ticket";
    private static final String ORDERS = "/ws/omsapi/rest/v1/orders/query";

    private final Map<String, JsonObject> customers = new LinkedHashMap<>();
    private final Map<String, JsonObject> accounts = new LinkedHashMap<>();
    private final List<JsonObject> orders = new ArrayList<>();
    private final List<JsonObject> tickets = new ArrayList<>();
    private long nextCustomerId = 400000001L;
    private long nextAccountId = 9001L;
    private long nextCardNo = 2990000000001L;

    public static GLServer start(int port) throws IOException {
        return new GLServer(port);
    }

    private GLServer(int port) throws IOException {
        super(port, false, "gl-standin");
        seed();
        listen();
    }

    /**
     * Its own data: two customers, the first with a loyalty card, and two orders of the first: one waiting with a
     * deposit paid, one closed whose returned article was received (a return request RETURN_RECEIVED_OK, to refund).
     */
    private synchronized void seed() {
        JsonObject durand = newCustomer("Durand", "Jeanne", "jeanne.durand@exemple.test", "0611223344");
        JsonObject martin = newCustomer("Martin", "Paul", "paul.martin@exemple.test", "0655667788");
        customers.put(durand.get("Id").getAsString(), durand);
        customers.put(martin.get("Id").getAsString(), martin);
        openAccount(durand.get("Id").getAsString(), "2990000000999", new BigDecimal(120));

        orders.add(newOrder(durand, "7751100000333", "WAITING_FOR_SUPPLIER_ORDER", 215.0, 50.0, "99614224", "Jean coupe droite"));
        JsonObject closed = newOrder(durand, "7751100000444", "CLOSED", 39.9, 39.9, "99614301", "Ceinture cuir");
        JsonObject request = new JsonObject();
        request.addProperty("code", RETOUR);
        request.addProperty("return_status", "RETURN_RECEIVED_OK");
        request.addProperty("creation_date", "2026-12-05T10:00:00.000Z");
        JsonObject entry = new JsonObject();
        entry.add("articles", closed.getAsJsonArray("articles").get(0).deepCopy());
        entry.addProperty("expected_quantity", 1);
        entry.addProperty("received_quantity", 1);
        entry.addProperty("status", "RETURN_RECEIVED_OK");
        entry.addProperty("reason", "Trop petit");
        entry.addProperty("amount", 39.9);
        JsonArray entries = new JsonArray();
        entries.add(entry);
        request.add("entries", entries);
        request.addProperty("amount", 39.9);
        JsonArray requests = new JsonArray();
        requests.add(request);
        closed.add("return_requests", requests);
        orders.add(closed);
    }

    /** The code of the return request received on the closed order. */
    public static final String RETOUR = "00750001";

    /** An order of the customer for one article, as the OMS lists it (GLClientCommande). */
    private static JsonObject newOrder(JsonObject client, String code, String status, double price, double paid, String articleCode, String articleName) {
        JsonObject order = new JsonObject();
        order.addProperty("code", code);
        order.addProperty("commercial_code", String.valueOf(Long.parseLong(code) - 1));
        order.addProperty("creation_date", "2026-12-01T09:30:00.000Z");
        order.addProperty("status", status);
        order.addProperty("type", "GL");
        order.addProperty("price", price);
        order.addProperty("total_paid", paid);
        order.addProperty("balance", BigDecimal.valueOf(price).subtract(BigDecimal.valueOf(paid)).doubleValue());
        order.addProperty("currency", "EUR");
        order.addProperty("user", client.get("Id").getAsString());
        JsonObject customer = new JsonObject();
        customer.addProperty("last_name", client.get("Name").getAsString());
        customer.addProperty("first_name", client.get("Firstname").getAsString());
        order.add("customer", customer);
        JsonArray articles = new JsonArray();
        JsonObject article = new JsonObject();
        article.addProperty("entry_number", 1);
        article.addProperty("code", articleCode);
        article.addProperty("name", articleName);
        article.addProperty("quantity", 1);
        article.addProperty("total_price", price);
        articles.add(article);
        order.add("articles", articles);
        return order;
    }

    private JsonObject newCustomer(String name, String firstname, String mail, String phone) {
        JsonObject c = new JsonObject();
        c.addProperty("Id", String.valueOf(nextCustomerId++));
        c.addProperty("Name", name);
        c.addProperty("Firstname", firstname);
        c.addProperty("Brand", BRAND);
        c.addProperty("CivilityCode", "");
        c.addProperty("LoyaltyFlag", false);
        c.addProperty("EmployeeType", "NON");
        JsonObject info = new JsonObject();
        JsonArray mails = new JsonArray();
        JsonObject m = new JsonObject();
        m.addProperty("Address", mail);
        mails.add(m);
        info.add("Mail", mails);
        JsonArray phones = new JsonArray();
        JsonObject p = new JsonObject();
        p.addProperty("Number", phone);
        p.addProperty("Type", "MOBILE");
        phones.add(p);
        info.add("Phone", phones);
        info.add("Postal", new JsonArray());
        c.add("PersonalInfo", info);
        return c;
    }

    private JsonObject openAccount(String clientId, String cardNo, BigDecimal points) {
        JsonObject a = new JsonObject();
        String id = String.valueOf(nextAccountId++);
        a.addProperty("id", id);
        JsonObject customer = new JsonObject();
        customer.addProperty("clientId", clientId);
        a.add("customer", customer);
        a.add("type", code(BRAND));
        a.add("status", code("A"));
        JsonArray identifiers = new JsonArray();
        JsonObject identifier = new JsonObject();
        identifier.addProperty("no", cardNo);
        identifier.add("status", code("A"));
        identifier.add("type", code("GL_PHYS"));
        identifiers.add(identifier);
        a.add("identifiers", identifiers);
        JsonArray balances = new JsonArray();
        JsonObject balance = new JsonObject();
        balance.add("type", code("GL_POINTS"));
        balance.addProperty("amount", points);
        balances.add(balance);
        a.add("balances", balances);
        a.addProperty("nbCoupons", 0);
        a.addProperty("valueCoupons", 0);
        a.add("coupons", new JsonArray());
        accounts.put(id, a);
        JsonObject c = customers.get(clientId);
        if (c != null) {
            c.addProperty("LoyaltyFlag", true);
        }
        return a;
    }

    private static JsonObject code(String code) {
        JsonObject o = new JsonObject();
        o.addProperty("code", code);
        return o;
    }

    /** The CONFIG_APK value pointing the app at this server with the given credentials. */
    public String configApk() {
        JsonObject gl = new JsonObject();
        gl.addProperty("url", getUrl());
        gl.addProperty("login", LOGIN);
        gl.addProperty("password", PASSWORD);
        JsonObject config = new JsonObject();
        config.add("serveur_gl", gl);
        return GSON.toJson(config);
    }

    public synchronized List<String> getCustomersJson() {
        List<String> out = new ArrayList<>();
        for (JsonObject c : customers.values()) {
            out.add(GSON.toJson(c));
        }
        return out;
    }

    public synchronized List<String> getAccountsJson() {
        List<String> out = new ArrayList<>();
        for (JsonObject a : accounts.values()) {
            out.add(GSON.toJson(a));
        }
        return out;
    }

    public synchronized List<String> getTicketsJson() {
        List<String> out = new ArrayList<>();
        for (JsonObject t : tickets) {
            out.add(GSON.toJson(t));
        }
        return out;
    }

    // ------------------------------------------------------------------ HTTP

    @Override
    protected void handle(HttpExchange exchange) throws IOException {
        try {
            String method = exchange.getRequestMethod().toUpperCase(Locale.ROOT);
            String path = exchange.getRequestURI().getRawPath();
            Map<String, String> query = decodedParams(exchange);
            byte[] body = readBody(exchange);
            String expected = "Basic " + Base64.getEncoder().encodeToString((LOGIN + ":" + PASSWORD).getBytes(StandardCharsets.UTF_8));
            if (!expected.equals(exchange.getRequestHeaders().getFirst("Authorization"))) {
                error(exchange, 401, "Authentification refusée");
                return;
            }
            synchronized (this) {
                if (path.startsWith(CUSTOMER)) {
                    customer(exchange, method, path.substring(CUSTOMER.length()), body);
                } else if (path.startsWith(ACCOUNTS)) {
                    account(exchange, method, path.substring(ACCOUNTS.length()), body);
                } else if (path.startsWith(TICKET) && method.equals("POST")) {
                    ticket(exchange, parse(body));
                } else if (path.equals(ORDERS) && method.equals("GET")) {
                    orders(exchange, query.getOrDefault("q", ""));
                } else {
                    error(exchange, 404, "Route inconnue : " + method + " " + path);
                }
            }
        } catch (RuntimeException e) {
            error(exchange, 400, String.valueOf(e.getMessage()));
        }
    }

    private void customer(HttpExchange exchange, String method, String rest, byte[] body) throws IOException {
        if (method.equals("POST") && (rest.isEmpty() || rest.equals("/search"))) {
            JsonObject search = parse(body).getAsJsonObject("search");
            JsonArray hits = new JsonArray();
            for (JsonObject c : customers.values()) {
                if (matches(c, search)) {
                    JsonObject hit = new JsonObject();
                    hit.add("source", c.deepCopy());
                    hits.add(hit);
                }
            }
            JsonObject out = new JsonObject();
            out.addProperty("total", hits.size());
            out.add("hits", hits);
            sendJson(exchange, 200, out);
        } else if (method.equals("GET") && rest.matches("/[^/]+")) {
            JsonObject c = customers.get(rest.substring(1));
            if (c == null) {
                error(exchange, 404, "Client inconnu : " + rest.substring(1));
            } else {
                sendJson(exchange, 200, output(c));
            }
        } else if (method.equals("PUT") && rest.isEmpty()) {
            JsonObject c = parse(body);
            c.addProperty("Id", String.valueOf(nextCustomerId++));
            c.addProperty("LoyaltyFlag", false);
            customers.put(c.get("Id").getAsString(), c);
            sendJson(exchange, 201, output(c));
        } else if (method.equals("PUT") && rest.matches("/[^/]+/update")) {
            String id = rest.substring(1, rest.length() - "/update".length());
            JsonObject c = customers.get(id);
            if (c == null) {
                error(exchange, 404, "Client inconnu : " + id);
                return;
            }
            JsonObject changes = parse(body);
            for (Map.Entry<String, JsonElement> e : changes.entrySet()) {
                if (e.getKey().equals("PersonalInfo") && c.has("PersonalInfo")) {
                    for (Map.Entry<String, JsonElement> p : e.getValue().getAsJsonObject().entrySet()) {
                        c.getAsJsonObject("PersonalInfo").add(p.getKey(), p.getValue());
                    }
                } else if (!e.getKey().equals("Id")) {
                    c.add(e.getKey(), e.getValue());
                }
            }
            sendJson(exchange, 200, output(c));
        } else {
            error(exchange, 404, "Route client inconnue : " + method + " " + rest);
        }
    }

    private static JsonObject output(JsonObject customer) {
        JsonObject out = new JsonObject();
        out.add("output", customer.deepCopy());
        return out;
    }

    /** Advanced: every given field must be found in the customer; simple: the text in one of the fields. */
    private static boolean matches(JsonObject c, JsonObject search) {
        if (search == null) {
            return true;
        }
        if (search.has("simple")) {
            JsonObject simple = search.getAsJsonObject("simple");
            String text = lower(simple.has("text") ? simple.get("text").getAsString() : "");
            return contains(c, "Name", text) || contains(c, "Firstname", text);
        }
        JsonObject advanced = search.has("advanced") ? search.getAsJsonObject("advanced") : new JsonObject();
        for (Map.Entry<String, JsonElement> e : advanced.entrySet()) {
            String value = e.getValue().isJsonNull() ? "" : lower(e.getValue().getAsString());
            if (value.isEmpty()) {
                continue;
            }
            JsonObject info = c.getAsJsonObject("PersonalInfo");
            boolean found;
            switch (e.getKey()) {
                case "Nom":
                    found = contains(c, "Name", value);
                    break;
                case "Prenom":
                    found = contains(c, "Firstname", value);
                    break;
                case "Mail":
                    found = lower(String.valueOf(info.get("Mail"))).contains(value);
                    break;
                case "NumTel":
                    found = String.valueOf(info.get("Phone")).contains(value);
                    break;
                default:
                    found = lower(String.valueOf(info.get("Postal"))).contains(value);
            }
            if (!found) {
                return false;
            }
        }
        return true;
    }

    private static boolean contains(JsonObject c, String field, String text) {
        return c.has(field) && !c.get(field).isJsonNull() && lower(c.get(field).getAsString()).contains(text);
    }

    private static String lower(String s) {
        return s.trim().toLowerCase(Locale.FRENCH);
    }

    private void account(HttpExchange exchange, String method, String rest, byte[] body) throws IOException {
        if (method.equals("POST") && (rest.isEmpty() || rest.equals("/"))) {
            JsonObject request = parse(body);
            String clientId = request.get("clientId").getAsString();
            String identifier = request.has("identifier") && !request.get("identifier").isJsonNull() ? request.get("identifier").getAsString() : "";
            if (!customers.containsKey(clientId)) {
                error(exchange, 400, "Client inconnu : " + clientId);
                return;
            }
            if (findAccount(clientId) != null) {
                error(exchange, 400, "Le client a déjà un compte fidélité");
                return;
            }
            if (!identifier.isEmpty() && findByCard(identifier) != null) {
                error(exchange, 400, "Carte déjà attribuée : " + identifier);
                return;
            }
            JsonObject a = openAccount(clientId, identifier.isEmpty() ? String.valueOf(nextCardNo++) : identifier, BigDecimal.ZERO);
            sendJson(exchange, 201, a);
        } else if (method.equals("GET") && rest.startsWith("/byidentifier/")) {
            JsonObject a = findByCard(URLDecoder.decode(rest.substring("/byidentifier/".length()), StandardCharsets.UTF_8));
            if (a == null) {
                error(exchange, 404, "Aucun compte pour cette carte");
            } else {
                sendJson(exchange, 200, a);
            }
        } else if (method.equals("GET") && rest.matches("/[^/]+")) {
            String id = rest.substring(1);
            JsonObject a = accounts.containsKey(id) ? accounts.get(id) : findAccount(id);
            if (a == null) {
                error(exchange, 404, "Aucun compte fidélité");
            } else {
                sendJson(exchange, 200, a);
            }
        } else {
            error(exchange, 404, "Route fidélité inconnue : " + method + " " + rest);
        }
    }

    private JsonObject findAccount(String clientId) {
        for (JsonObject a : accounts.values()) {
            if (a.getAsJsonObject("customer").get("clientId").getAsString().equals(clientId)) {
                return a;
            }
        }
        return null;
    }

    private JsonObject findByCard(String cardNo) {
        for (JsonObject a : accounts.values()) {
            for (JsonElement i : a.getAsJsonArray("identifiers")) {
                if (i.getAsJsonObject().get("no").getAsString().equals(cardNo)) {
                    return a;
                }
            }
        }
        return null;
    }

    private void ticket(HttpExchange exchange, JsonObject ticket) throws IOException {
        String clientId = ticket.has("clientId") && !ticket.get("clientId").isJsonNull() ? ticket.get("clientId").getAsString() : "";
        JsonObject a = findAccount(clientId);
        if (a == null) {
            error(exchange, 404, "Aucun compte fidélité pour le client " + clientId);
            return;
        }
        tickets.add(ticket);
        BigDecimal value = ticket.has("value") ? ticket.get("value").getAsBigDecimal() : BigDecimal.ZERO;
        BigDecimal earned = value.setScale(0, RoundingMode.DOWN);
        if (ticket.has("refund")) {
            earned = earned.abs().negate();
        }
        JsonObject balance = a.getAsJsonArray("balances").get(0).getAsJsonObject();
        BigDecimal after = balance.get("amount").getAsBigDecimal().add(earned).max(BigDecimal.ZERO);
        balance.addProperty("amount", after);

        JsonObject out = new JsonObject();
        out.addProperty("clientId", Long.parseLong(clientId));
        out.addProperty("accountId", Long.parseLong(a.get("id").getAsString()));
        out.addProperty("identifierNo", a.getAsJsonArray("identifiers").get(0).getAsJsonObject().get("no").getAsString());
        out.addProperty("message", "BA_REMAINING_PTS=" + after + "\r\nBA_AVAILABLE_TOMORROW=0\r\n");
        out.add("balancesAfter", a.getAsJsonArray("balances").deepCopy());
        JsonArray rules = new JsonArray();
        JsonObject rule = new JsonObject();
        rule.addProperty("code", earned.signum() < 0 ? "GL_BURN" : "GL_EARN");
        JsonArray points = new JsonArray();
        JsonObject p = new JsonObject();
        p.add("type", code("GL_POINTS"));
        p.addProperty("amount", earned.abs());
        points.add(p);
        rule.add("points", points);
        rules.add(rule);
        out.add("appliedRules", rules);
        sendJson(exchange, 201, out);
    }

    /** q is "customer.customerIdRef==X;creationDate=gt=..;creationDate=lt=.." or "code==REF". */
    private void orders(HttpExchange exchange, String q) throws IOException {
        JsonArray content = new JsonArray();
        for (String part : q.split(";")) {
            if (part.startsWith("customer.customerIdRef==")) {
                String ref = part.substring("customer.customerIdRef==".length());
                for (JsonObject o : orders) {
                    if (ref.equals(o.get("user").getAsString())) {
                        content.add(o.deepCopy());
                    }
                }
            } else if (part.startsWith("code==")) {
                String ref = part.substring("code==".length());
                for (JsonObject o : orders) {
                    if (ref.equals(o.get("code").getAsString()) || ref.equals(o.get("commercial_code").getAsString())) {
                        content.add(o.deepCopy());
                    }
                }
            }
        }
        JsonObject out = new JsonObject();
        out.add("content", content);
        out.addProperty("totalElements", content.size());
        out.addProperty("numberOfElements", content.size());
        out.addProperty("first", true);
        out.addProperty("last", true);
        sendJson(exchange, 200, out);
    }

    // ------------------------------------------------------------------ helpers

    private static JsonObject parse(byte[] body) {
        JsonElement e = JsonParser.parseString(new String(body, StandardCharsets.UTF_8));
        if (!e.isJsonObject()) {
            throw new IllegalArgumentException("Corps JSON attendu");
        }
        return e.getAsJsonObject();
    }

    private void error(HttpExchange exchange, int status, String description) throws IOException {
        JsonObject out = new JsonObject();
        out.addProperty("description", description);
        out.addProperty("message", description);
        sendJson(exchange, status, out);
    }
}
