/*
 * Stand-in for the publisher cloud's backup service (ApiUtil.APIs.SAVES, /api.php/Sauvegardes on the
 * address of R.string.serveur_licence), served by the licence stand-in on the same address. It keeps
 * the backups it is sent and hands them back, as LMBDeportedSave and ArchiveUploader.SaveUploader call it
 * (the NF525 fiscal archives that Legislation.SendSavesTask posts to /api.php/nf/sauvegarde are kept
 * the same way, by a second instance):
 *  - POST /Sauvegardes/ and /Sauvegardes/force/: multipart filedata (the zip), id_terminal, type,
 *    app_version, signature; kept in memory, answered 200 {"id_sauvegarde": n};
 *  - GET /Sauvegardes/?id_terminal=..: the terminal's backups, newest first (id_sauvegarde, date,
 *    statut, type, app_version, filesize);
 *  - GET /Sauvegardes/?id_sauvegarde=..: that backup's zip;
 *  - DELETE /Sauvegardes/?id_sauvegarde=..: forgets it.
 * No licence or account is checked or granted here.
 */
package fr.zalritia.backoffice;

import com.sun.net.httpserver.HttpExchange;

import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

public final class CloudSaves {

    /** The backups of the app (APIs.SAVES) and the NF525 fiscal archives (APIs.NF_SAVES). */
    static final String SAVES = "/api.php/Sauvegardes";
    static final String NF_SAVES = "/api.php/nf/sauvegarde";

    private final String path;

    /** One backup received. */
    public static final class Save {
        public final long id;
        public final String idTerminal;
        public final String type;
        public final String appVersion;
        public final String signature;
        public final String date;
        public final byte[] zip;

        Save(long id, Map<String, String> fields, byte[] zip) {
            this.id = id;
            this.idTerminal = fields.getOrDefault("id_terminal", "");
            this.type = fields.getOrDefault("type", "automatic");
            this.appVersion = fields.getOrDefault("app_version", "");
            this.signature = fields.get("signature");
            this.date = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.FRANCE).format(new Date());
            this.zip = zip;
        }
    }

    private final List<Save> saves = new ArrayList<>();
    private long nextId = 1;

    CloudSaves(String path) {
        this.path = path;
    }

    /** Whether a call to this path is one of this service's routes. */
    boolean serves(String requestPath) {
        return requestPath.equals(path) || requestPath.startsWith(path + "/");
    }

    /** The backups kept, oldest first. */
    public synchronized List<Save> getSaves() {
        return new ArrayList<>(saves);
    }

    /** Answers a call under its path: status, content type and body. */
    synchronized Object[] handle(HttpExchange exchange, byte[] body) {
        Map<String, String> query = StandInServer.decodedParams(exchange);
        String method = exchange.getRequestMethod();
        String id = query.get("id_sauvegarde");
        if ("POST".equals(method)) {
            Map<String, String> fields = new HashMap<>();
            byte[] zip = multipart(exchange.getRequestHeaders().getFirst("Content-Type"), body, fields);
            if (zip == null) {
                return json(400, "{\"code\":400,\"message\":\"filedata manquant\"}");
            }
            Save save = new Save(nextId++, fields, zip);
            saves.add(save);
            return json(200, "{\"id_sauvegarde\":" + save.id + "}");
        }
        if ("GET".equals(method) && id == null) {
            StringBuilder out = new StringBuilder("[");
            for (int i = saves.size() - 1; i >= 0; i--) {
                Save s = saves.get(i);
                if (!s.idTerminal.equals(query.getOrDefault("id_terminal", s.idTerminal))) {
                    continue;
                }
                out.append(out.length() > 1 ? "," : "").append("{\"id_sauvegarde\":").append(s.id)
                        .append(",\"date\":\"").append(s.date).append("\",\"statut\":\"ok\",\"type\":\"").append(s.type)
                        .append("\",\"app_version\":\"").append(s.appVersion).append("\",\"filesize\":").append(s.zip.length).append('}');
            }
            return json(200, out.append(']').toString());
        }
        Save found = null;
        for (Save s : saves) {
            if (String.valueOf(s.id).equals(id)) {
                found = s;
            }
        }
        if (found == null) {
            return json(404, "{\"code\":404,\"message\":\"Sauvegarde inconnue\"}");
        }
        if ("GET".equals(method)) {
            return new Object[]{200, "application/zip", found.zip};
        }
        if ("DELETE".equals(method)) {
            saves.remove(found);
            return json(200, "{\"id_sauvegarde\":" + found.id + "}");
        }
        return json(405, "{\"code\":405,\"message\":\"Méthode non prise en charge\"}");
    }

    private static Object[] json(int status, String body) {
        return new Object[]{status, "application/json; charset=utf-8", body.getBytes(StandardCharsets.UTF_8)};
    }

    /** Reads a multipart/form-data body: the text parts into fields, and returns the bytes of the filedata part. */
    private static byte[] multipart(String contentType, byte[] body, Map<String, String> fields) {
        if (contentType == null || !contentType.contains("boundary=")) {
            return null;
        }
        String boundary = contentType.substring(contentType.indexOf("boundary=") + 9).replace("\"", "");
        byte[] delimiter = ("--" + boundary).getBytes(StandardCharsets.ISO_8859_1);
        byte[] file = null;
        int start = indexOf(body, delimiter, 0);
        while (start >= 0) {
            int partStart = start + delimiter.length + 2;
            int next = indexOf(body, delimiter, partStart);
            if (next < 0) {
                break;
            }
            int headersEnd = indexOf(body, "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1), partStart);
            String headers = new String(body, partStart, headersEnd - partStart, StandardCharsets.UTF_8);
            ByteArrayOutputStream content = new ByteArrayOutputStream();
            content.write(body, headersEnd + 4, next - 2 - (headersEnd + 4));
            int nameAt = headers.indexOf("name=\"");
            String name = headers.substring(nameAt + 6, headers.indexOf('"', nameAt + 6));
            if (headers.contains("filename=")) {
                if ("filedata".equals(name)) {
                    file = content.toByteArray();
                }
            } else {
                fields.put(name, new String(content.toByteArray(), StandardCharsets.UTF_8));
            }
            start = next;
        }
        return file;
    }

    private static int indexOf(byte[] data, byte[] pattern, int from) {
        outer:
        for (int i = from; i <= data.length - pattern.length; i++) {
            for (int j = 0; j < pattern.length; j++) {
                if (data[i + j] != pattern[j]) {
                    continue outer;
                }
            }
            return i;
        }
        return -1;
    }
}
