/*
 * Builds the TLS settings for an HTTP client: a trust manager over the platform's trusted
 * certificates and a socket factory on top of it. Companion.getTrustFactoryManager creates an
 * SSLContext with that trust manager and wraps its socket factory in Tls12SocketFactory. Every
 * socket that wrapper returns is handed to patch, which adds TLSv1.2 and TLSv1.1 to the socket's
 * enabled protocols when the socket supports them. The caller gets both objects as a pair, so the
 * client checks servers with the same trust manager the context was built with.
 */
package fr.zalritia.core.internet.httpRequest;

import android.content.Context;

import java.io.IOException;
import java.net.InetAddress;
import java.net.Socket;
import java.security.GeneralSecurityException;
import java.security.KeyStore;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocket;
import javax.net.ssl.SSLSocketFactory;
import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;
import javax.net.ssl.X509TrustManager;

import kotlin.Pair;

/**
 * TLS set-up for devices below Android 7 (API 24): the platform's trusted certificates, with
 * TLS 1.2 (and 1.1) switched on for every socket, as these versions leave them off by default.
 * Called as TrustFactory.Companion.getTrustFactoryManager(context).
 */
public final class TrustFactory {

    /**
     * The only Companion instance, since its constructor is private; callers reach
     * getTrustFactoryManager through this field.
     */
    public static final Companion Companion = new Companion();

    private TrustFactory() {
    }

    public static final class Companion {

        private Companion() {
        }

        /**
         * The socket factory and the trust manager it checks servers with, for
         * OkHttpClient.Builder.sslSocketFactory.
         */
        public Pair<SSLSocketFactory, X509TrustManager> getTrustFactoryManager(Context context) {
            try {
                TrustManagerFactory tmf = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
                // A null KeyStore makes the factory load the platform's default trusted
                // certificates instead of an app-supplied store.
                tmf.init((KeyStore) null);
                X509TrustManager trustManager = null;
                // The factory can return several managers; the first X509TrustManager in its array
                // is kept and the rest are ignored.
                for (TrustManager tm : tmf.getTrustManagers()) {
                    if (tm instanceof X509TrustManager) {
                        trustManager = (X509TrustManager) tm;
                        break;
                    }
                }
                // With no X509 manager nothing could check server certificates, so the call fails
                // and the message lists what the factory did return.
                if (trustManager == null) {
                    throw new IllegalStateException("No X509TrustManager: " + Arrays.toString(tmf.getTrustManagers()));
                }
                SSLContext sslContext = SSLContext.getInstance("TLS");
                // Null key managers mean no client certificate is offered; a null SecureRandom
                // lets the provider use its default source.
                sslContext.init(null, new TrustManager[]{trustManager}, null);
                // The same trustManager instance goes into the pair, so the client checks
                // certificates exactly as the context does.
                return new Pair<>(new Tls12SocketFactory(sslContext.getSocketFactory()), trustManager);
            } catch (GeneralSecurityException e) {
                // Checked security exceptions (unknown algorithm, keystore or context errors) are
                // rethrown unchecked, so the call either returns a full pair or throws; it never
                // returns null.
                throw new IllegalStateException(e);
            }
        }
    }

    /**
     * Wraps a socket factory so that each socket it makes also offers TLS 1.1 and 1.2.
     */
    private static final class Tls12SocketFactory extends SSLSocketFactory {
        /**
         * Order of addition in patch: TLSv1.2 is appended before TLSv1.1.
         */
        private static final String[] TLS_V12_V11 = {"TLSv1.2", "TLSv1.1"};

        private final SSLSocketFactory delegate;

        Tls12SocketFactory(SSLSocketFactory delegate) {
            this.delegate = delegate;
        }

        /**
         * Cipher suites pass straight through to the delegate; only the protocol list of each
         * socket is changed.
         */
        @Override
        public String[] getDefaultCipherSuites() {
            return delegate.getDefaultCipherSuites();
        }

        @Override
        public String[] getSupportedCipherSuites() {
            return delegate.getSupportedCipherSuites();
        }

        @Override
        public Socket createSocket(Socket s, String host, int port, boolean autoClose) throws IOException {
            return patch(delegate.createSocket(s, host, port, autoClose));
        }

        @Override
        public Socket createSocket(String host, int port) throws IOException {
            return patch(delegate.createSocket(host, port));
        }

        @Override
        public Socket createSocket(String host, int port, InetAddress localHost, int localPort) throws IOException {
            return patch(delegate.createSocket(host, port, localHost, localPort));
        }

        @Override
        public Socket createSocket(InetAddress host, int port) throws IOException {
            return patch(delegate.createSocket(host, port));
        }

        @Override
        public Socket createSocket(InetAddress address, int port, InetAddress localAddress, int localPort) throws IOException {
            return patch(delegate.createSocket(address, port, localAddress, localPort));
        }

        /**
         * Adds protocols and never removes one. For example, enabled {TLSv1} and supported {TLSv1,
         * TLSv1.1, TLSv1.2} give {TLSv1, TLSv1.2, TLSv1.1}. A protocol the socket does not support
         * is skipped, because setEnabledProtocols rejects unsupported names. A socket that is not
         * an SSLSocket is returned unchanged.
         */
        private Socket patch(Socket socket) {
            if (socket instanceof SSLSocket) {
                SSLSocket ssl = (SSLSocket) socket;
                // Copied into an ArrayList because Arrays.asList is fixed-size and add would
                // throw.
                List<String> protocols = new ArrayList<>(Arrays.asList(ssl.getEnabledProtocols()));
                List<String> supported = Arrays.asList(ssl.getSupportedProtocols());
                for (String protocol : TLS_V12_V11) {
                    if (supported.contains(protocol) && !protocols.contains(protocol)) {
                        protocols.add(protocol);
                    }
                }
                ssl.setEnabledProtocols(protocols.toArray(new String[0]));
            }
            return socket;
        }
    }
}
