/*
 * Abstract base for signed-in requests to the GL server. Subclasses name a timeout key, and the
 * constructor turns it into one value for all three timeouts through ConfigAPK. The OkHttp client
 * sits in a static field shared by every instance of this class. It is built with a trust store
 * loaded from a bundled PEM asset and a hostname check against the inherited url. buildRequest
 * adds source, client-id and Basic auth headers, with login and password from the serveur_gl
 * server config, then appends the addFinishURL suffix to finalUrl.
 */
package fr.zalritia.core.internet.httpRequest;

import fr.zalritia.core.CommonsCore;
import fr.zalritia.core.config.variable.datas.ConfigAPK;
import fr.zalritia.core.holder.VendeurHolder;

import java.io.BufferedInputStream;
import java.io.InputStream;
import java.security.KeyStore;
import java.security.cert.Certificate;
import java.security.cert.CertificateFactory;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSession;
import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;
import javax.net.ssl.X509TrustManager;

import okhttp3.OkHttpClient;

import qz.Base64;

public abstract class GLSigninRequest extends HttpRequestNew {

    private static final String CERTIFICATE = "certificate/fichier-certif.pem";

    private static final String X_APP_CLIENT_ID = "X-APP-CLIENT-ID";
    private static final String X_APP_SRC = "X-APP-SRC";
    private String finishURL = "";

    public GLSigninRequest(String baseUrl, String finalUrl, String urlPath, httpResponseListenerNew httpResponseListener) {
        super(baseUrl, urlPath, finalUrl, httpResponseListener);
        int timeout;
        // getKey runs during superclass construction, before the subclass's own field
        // initializers, so an implementation must not depend on subclass instance fields; a null
        // key selects the default timeout.
        if(getKey() != null) {
            timeout = ConfigAPK.getTimeout(getKey());
        }else{
            timeout = ConfigAPK.getDefaultTimeout();
        }
        setTimeouts(timeout, timeout, timeout);
    }

    private static OkHttpClient okGLClient;
    @Override
    protected OkHttpClient getClient() {
        return okGLClient;
    }

    @Override
    protected void setOkClient(OkHttpClient okHttpClient) {
        okGLClient = okHttpClient;
    }

    @Override
    protected void addSSLCertificate(OkHttpClient.Builder builder) {
        try {
            KeyStore trustStore = KeyStore.getInstance(KeyStore.getDefaultType());
            trustStore.load(null, null);
            InputStream caIn = CommonsCore.getContext().getAssets().open(CERTIFICATE);
            BufferedInputStream bis = new BufferedInputStream(caIn);
            CertificateFactory cf = CertificateFactory.getInstance("X.509");
            // Every certificate read goes to the same alias, so only the last one in the file is
            // kept as trusted.
            while (bis.available() > 0) {
                Certificate cert = cf.generateCertificate(bis);
                trustStore.setCertificateEntry("GLAutoCertificate", cert);
            }
            TrustManagerFactory tmf = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
            tmf.init(trustStore);
            final TrustManager[] trustManagers = tmf.getTrustManagers();
            final SSLContext sslContext = SSLContext.getInstance("TLS");
            sslContext.init(null, trustManagers, null);
            builder.sslSocketFactory(sslContext.getSocketFactory(), (X509TrustManager)trustManagers[0]);
            builder.hostnameVerifier(new HostnameVerifier() {
                @Override
                public boolean verify(String hostname, SSLSession session) {
                    // Hostnames are matched exactly against the inherited url field, so the check
                    // passes only when url holds a bare host name.
                    return hostname.equals(url);
                }
            });
        } catch (Exception e){
        }
    }

    public GLSigninRequest addFinishURL(String substring) {
        finishURL += substring;
        return this;
    }

    @Override
    protected void buildRequest() {
        addHeader(X_APP_SRC, "APP_SOURCE");
        addHeader(X_APP_CLIENT_ID, VendeurHolder.getInstance().getCurrent().getLogin());
        // Login and password are re-read from config on every build, so changes to the serveur_gl
        // entry apply to the next request.
        addHeader("Authorization", "Basic "+ Base64.encodeBytes((getLOGIN()+":"+getPASSWORD()).getBytes()));
        finalUrl += finishURL;
    }

    public String getLOGIN(){
        return ConfigAPK.getServeurConfig(ConfigAPK.Key.serveur_gl).getLOGIN();
    }
    public String getPASSWORD(){
        return ConfigAPK.getServeurConfig(ConfigAPK.Key.serveur_gl).getPASSWORD();
    }
    public String getFinishURL() {
        return finishURL;
    }
    /**
     * Subclasses return the timeout key for their endpoint, or null to use the default timeout.
     */
    public abstract ConfigAPK.TimeoutConfig.TimeoutKey getKey();

}
