package com.sylavex;

import android.content.Context;

import com.sylavex.common.nepsa.utils.SylavexLogger;
import com.sylavex.common.nepsa.xml.simplexml.xpde.XPDERequest;
import com.sylavex.common.nepsa.xml.simplexml.xpde.XPDEResponse;

import org.simpleframework.xml.Serializer;
import org.simpleframework.xml.core.Persister;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.StringWriter;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.logging.Level;
import java.util.zip.GZIPInputStream;
import java.util.zip.GZIPOutputStream;

/**
 * Client of the payment gateway's web service: XPDE requests are sent as XML in an HTTP POST to
 * one of the gateway's URLs, chosen by the load balancing algorithm (LoadBalancingAlgorithm codes:
 * 1 first alive, 2 last alive, 3 round robin), and the XML answer is read back.
 */
public final class NepWebClient {

    private static final int FIRST_ALIVE = 1;
    private static final int LAST_ALIVE = 2;
    private static final int ROUND_ROBIN = 3;

    /** Session of the logged-in merchant, used to build the requests. */
    public ApplicationContext2 callback;
    /** Android context of the client, null for the proxy's raw calls. */
    public Context context;
    /** URL of the gateway server that answered last, null until one has answered. */
    public volatile String connection;

    private final String[] urls;
    private final int loadBalancingAlgorithm;
    private final boolean sslEnabled;
    private int nextIndex = 0;

    public NepWebClient(String[] urls, int loadBalancingAlgorithm, Context context, boolean sslEnabled) {
        this.urls = urls != null ? urls.clone() : new String[0];
        this.loadBalancingAlgorithm = loadBalancingAlgorithm;
        this.context = context;
        this.sslEnabled = sslEnabled;
    }

    // ---------------------------------------------------------------- XML

    public static String serialize2(XPDEResponse response) throws Exception {
        return serialize(response);
    }

    public static String serialize(Object value) throws Exception {
        Serializer serializer = new Persister();
        StringWriter writer = new StringWriter();
        serializer.write(value, writer);
        return writer.toString();
    }

    /**
     * @return the response read from the XML, null when the text is not one
     */
    public static XPDEResponse deserialize(String xml) {
        if (xml == null || xml.isEmpty()) {
            return null;
        }
        try {
            return new Persister().read(XPDEResponse.class, xml, false);
        } catch (Exception e) {
            SylavexLogger.sylavexLogger.severe("deserialize() " + e);
            return null;
        }
    }

    // ---------------------------------------------------------------- calls

    public XPDEResponse sendRequest(XPDERequest request) throws Exception {
        return sendRequest(request, AppConstants.defaultTimeout);
    }

    /**
     * Sends the request and reads the answer.
     *
     * @return the answer, null when the gateway sent an empty body
     * @throws IOException when no server of the gateway could be reached
     */
    public XPDEResponse sendRequest(XPDERequest request, int timeoutMillis) throws Exception {
        String xml = serialize(request);
        if (SylavexLogger.sylavexLogger.isLoggable(Level.FINE)) {
            SylavexLogger.sylavexLogger.fine("sendRequest() " + xml);
        }
        byte[] answer = callEndpoint(xml.getBytes(StandardCharsets.UTF_8), false, timeoutMillis);
        if (answer == null || answer.length == 0) {
            return null;
        }
        String responseXml = new String(answer, StandardCharsets.UTF_8);
        if (SylavexLogger.sylavexLogger.isLoggable(Level.FINE)) {
            SylavexLogger.sylavexLogger.fine("sendRequest() response " + responseXml);
        }
        return new Persister().read(XPDEResponse.class, responseXml, false);
    }

    /**
     * Posts the bytes (gzipped when zipped, and the answer is then read gzipped too) to the first
     * server that answers, in the order of the load balancing algorithm.
     *
     * @return the body of the answer
     * @throws IOException when no server answered
     */
    public byte[] callEndpoint(byte[] data, boolean zipped, int timeoutMillis) throws IOException {
        if (urls.length == 0) {
            throw new IOException("No gateway URL");
        }
        int start = firstIndex();
        IOException lastError = null;
        for (int i = 0; i < urls.length; i++) {
            int index = (start + i) % urls.length;
            String url = normalize(urls[index]);
            try {
                byte[] answer = post(url, data, zipped, timeoutMillis);
                this.connection = url;
                synchronized (this) {
                    nextIndex = loadBalancingAlgorithm == ROUND_ROBIN ? (index + 1) % urls.length : index;
                }
                return answer;
            } catch (IOException e) {
                SylavexLogger.sylavexLogger.warning("callEndpoint() " + url + " : " + e);
                lastError = e;
            }
        }
        throw lastError;
    }

    private synchronized int firstIndex() {
        switch (loadBalancingAlgorithm) {
            case LAST_ALIVE:
            case ROUND_ROBIN:
                return nextIndex;
            case FIRST_ALIVE:
            default:
                return 0;
        }
    }

    /**
     * Adds the scheme to a bare host address: https when SSL is enabled.
     */
    private String normalize(String url) {
        if (url.startsWith("http://") || url.startsWith("https://")) {
            return url;
        }
        return (sslEnabled ? "https://" : "http://") + url;
    }

    private static byte[] post(String url, byte[] data, boolean zipped, int timeoutMillis) throws IOException {
        HttpURLConnection http = (HttpURLConnection) new URL(url).openConnection();
        try {
            http.setConnectTimeout(timeoutMillis);
            http.setReadTimeout(timeoutMillis);
            http.setDoOutput(true);
            http.setRequestMethod("POST");
            http.setRequestProperty("Content-Type", "text/xml; charset=UTF-8");
            if (zipped) {
                http.setRequestProperty("Content-Encoding", "gzip");
                http.setRequestProperty("Accept-Encoding", "gzip");
            }
            try (OutputStream out = zipped ? new GZIPOutputStream(http.getOutputStream()) : http.getOutputStream()) {
                out.write(data);
            }
            int status = http.getResponseCode();
            if (status < 200 || status >= 300) {
                throw new IOException("HTTP " + status);
            }
            InputStream in = http.getInputStream();
            if ("gzip".equalsIgnoreCase(http.getContentEncoding())) {
                in = new GZIPInputStream(in);
            }
            try (InputStream body = in) {
                ByteArrayOutputStream out = new ByteArrayOutputStream();
                byte[] buffer = new byte[4096];
                int read;
                while ((read = body.read(buffer)) > 0) {
                    out.write(buffer, 0, read);
                }
                return out.toByteArray();
            }
        } finally {
            http.disconnect();
        }
    }
}
