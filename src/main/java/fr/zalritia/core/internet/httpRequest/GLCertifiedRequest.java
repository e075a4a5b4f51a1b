/*
 * Builds requests that trust a certificate bundled as an app asset. The constructor joins baseUrl
 * and startUrl into the base address and picks short timeouts. addSSLCertificate sets up the
 * OkHttp client's trust store and hostname check. buildRequest adds source, client-id and Basic
 * auth headers and appends the suffix gathered by addFinishURL to finalUrl. The built client lives
 * in a static field, so every instance of this class shares it through getClient and setOkClient.
 */
package fr.zalritia.core.internet.httpRequest;

import fr.zalritia.core.CommonsCore;
import fr.zalritia.core.LMBLog;
import fr.zalritia.core.holder.DebugHolder;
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

public class GLCertifiedRequest extends HttpRequestNew {

	private static final String CERTIFICATE = "certificate/CA_44GL.pem";

	private static final String X_APP_CLIENT_ID = "X-APP-CLIENT-ID";
	private static final String X_APP_SRC = "X-APP-SRC";
	private String finishURL = "";
	private String startUrl;

	public GLCertifiedRequest(String baseUrl, String startUrl, String finalUrl, String urlPath, httpResponseListenerNew httpResponseListener) {
		super(baseUrl+startUrl, urlPath, finalUrl, httpResponseListener);
		this.startUrl = startUrl;
		// Debug and staging builds use 10 for every timeout, other builds 2.
		if(DebugHolder.isDebugOrStaging()) setTimeouts(10, 10, 10);
		else setTimeouts(2, 2, 2);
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
	protected void addSSLCertificate(OkHttpClient.Builder clientBuilder) {
		try {
			KeyStore localTrustStore = KeyStore.getInstance(KeyStore.getDefaultType());
			localTrustStore.load(null, null);
			InputStream caIn = CommonsCore.getContext().getAssets().open(CERTIFICATE);
			BufferedInputStream bis = new BufferedInputStream(caIn);
			CertificateFactory cf = CertificateFactory.getInstance("X.509");
			localTrustStore.setCertificateEntry("DefaultCertificate", null);
			// Certificates are read while the stream reports bytes left; each is stored under the
			// same alias, so with several in the file only the last stays trusted.
			while (bis.available() > 0) {
				Certificate cert = cf.generateCertificate(bis);
				localTrustStore.setCertificateEntry("GLAutoCertificate", cert);
			}
			TrustManagerFactory tmf = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
			tmf.init(localTrustStore);
			final TrustManager[] trustManagers = tmf.getTrustManagers();
			final SSLContext sslContext = SSLContext.getInstance("TLS");
			sslContext.init(null, trustManagers, null);
			clientBuilder.sslSocketFactory(sslContext.getSocketFactory(), (X509TrustManager)trustManagers[0]);
			clientBuilder.hostnameVerifier(new HostnameVerifier() {
				@Override
				public boolean verify(String hostname, SSLSession session) {
					// A connection is accepted only when the server hostname equals startUrl
					// exactly, so startUrl must be a bare host name with no scheme or path.
					return hostname.equals(startUrl);
				}
			});
		} catch (Exception e){
			LMBLog.exception("DEBUG_GL_API", e.getMessage(), e);
		}
	}

	/**
	 * Appends to the suffix and returns this for chaining, e.g.
	 * addFinishURL("/a").addFinishURL("?b=1") adds /a?b=1 to finalUrl when the request is built.
	 */
	public GLCertifiedRequest addFinishURL(String substring) {
		finishURL += substring;
		return this;
	}

	@Override
	protected void buildRequest() {
		addHeader(X_APP_SRC, "APP_SOURCE");
		addHeader(X_APP_CLIENT_ID, VendeurHolder.getInstance().getCurrent().getLogin());
		addHeader("Authorization", "Basic "+ Base64.encodeBytes(("APP_USER:APP_PASSWORD").getBytes()));
		finalUrl += finishURL;
	}

	public String getFinishURL() {
		return finishURL;
	}

}
