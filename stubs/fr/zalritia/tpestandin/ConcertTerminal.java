/*
 * Stand-in for a network payment terminal speaking Concert V3 over TCP/IP (fr.zalritia.tpe.concert.ConcertDevice,
 * ConcertProtocolV3), which cannot be had here. It listens on 127.0.0.1, reads the till's message (TLV fields: CZ
 * protocol, CA till, CB amount in cents, CD debit/credit, CE currency) and answers with the same fields plus AE "10"
 * (transaction accepted) for the amount asked, or AE "00" when no amount was sent; an older version's line
 * handshake (a control byte first, Concert V1/V2) is answered by hanging up. The requests are kept (readable by tests).
 */
package fr.zalritia.tpestandin;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public final class ConcertTerminal {

    private final ServerSocket server;
    private final List<Map<String, String>> requests = Collections.synchronizedList(new ArrayList<>());

    /** Starts a terminal on a free port of 127.0.0.1. */
    public static ConcertTerminal start() throws IOException {
        return new ConcertTerminal();
    }

    private ConcertTerminal() throws IOException {
        server = new ServerSocket(0, 5, InetAddress.getLoopbackAddress());
        Thread accept = new Thread(() -> {
            while (!server.isClosed()) {
                try (Socket socket = server.accept()) {
                    serve(socket);
                } catch (IOException e) {
                    // closed, or the till hung up: wait for the next one
                }
            }
        }, "concert-standin");
        accept.setDaemon(true);
        accept.start();
    }

    private void serve(Socket socket) throws IOException {
        InputStream in = socket.getInputStream();
        StringBuilder data = new StringBuilder();
        byte[] buffer = new byte[1024];
        Map<String, String> fields = null;
        while (fields == null) {
            int n = in.read(buffer);
            if (n < 0) {
                return;
            }
            data.append(new String(buffer, 0, n, StandardCharsets.ISO_8859_1));
            if (data.charAt(0) < 0x20) {
                // An older Concert's line handshake (ENQ...): this terminal speaks V3 only, it hangs up.
                return;
            }
            fields = parse(data.toString());
        }
        requests.add(fields);
        String amount = fields.getOrDefault("CB", "");
        StringBuilder answer = new StringBuilder();
        answer.append(field("CZ", fields.getOrDefault("CZ", "0300")));
        answer.append(field("AE", amount.matches("\\d+") && Long.parseLong(amount) > 0 ? "10" : "00"));
        for (String tag : new String[]{"CA", "CB", "CD", "CE"}) {
            if (fields.containsKey(tag)) {
                answer.append(field(tag, fields.get(tag)));
            }
        }
        OutputStream out = socket.getOutputStream();
        out.write(answer.toString().getBytes(StandardCharsets.ISO_8859_1));
        out.flush();
        // The till closes the link once it has read the answer.
        while (in.read(buffer) >= 0) {
            // drain
        }
    }

    /** The message's fields once it is whole (its last field, CE, complete), else null. */
    private static Map<String, String> parse(String data) {
        Map<String, String> fields = new LinkedHashMap<>();
        int i = 0;
        while (i + 5 <= data.length()) {
            int length;
            try {
                length = Integer.parseInt(data.substring(i + 2, i + 5));
            } catch (NumberFormatException e) {
                return null;
            }
            if (i + 5 + length > data.length()) {
                return null;
            }
            fields.put(data.substring(i, i + 2), data.substring(i + 5, i + 5 + length));
            i += 5 + length;
        }
        return fields.containsKey("CE") ? fields : null;
    }

    private static String field(String tag, String value) {
        return tag + String.format("%03d", value.length()) + value;
    }

    public int getPort() {
        return server.getLocalPort();
    }

    /** The fields of each request received, in order. */
    public List<Map<String, String>> getRequests() {
        synchronized (requests) {
            return new ArrayList<>(requests);
        }
    }

    public void stop() throws IOException {
        server.close();
    }
}
