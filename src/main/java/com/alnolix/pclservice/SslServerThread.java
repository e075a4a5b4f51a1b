/*
 * Runs a TLS server on one port and hands each accepted client to a bridge thread for a local TCP
 * port. `run` loads the PKCS12 keystore, and the truststore when one was given, through
 * `initSslContext`. It then binds the server socket through `createSslServerSocket` and loops on
 * `accept`, copying bytes read from the client into the bridge thread's output stream. `notifySSL`
 * tracks load and handshake state and broadcasts an `SSL_NOTIFY` intent whenever the combined
 * "connected" flag changes. `setSocketRunning(false)` stops every loop and interrupts the thread;
 * the 1 s accept timeout and 5 s read timeout bound how long each loop waits before it rechecks
 * the flag.
 */
package com.alnolix.pclservice;

import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.alnolix.pclservice.PclService.PclLog;
import com.alnolix.pclutilities.SslObject;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.net.BindException;
import java.net.InetSocketAddress;
import java.net.SocketTimeoutException;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.security.cert.CertificateExpiredException;
import java.security.cert.CertificateNotYetValidException;
import java.security.cert.X509Certificate;
import java.util.Enumeration;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLHandshakeException;
import javax.net.ssl.SSLServerSocket;
import javax.net.ssl.SSLServerSocketFactory;
import javax.net.ssl.SSLSocket;
import javax.net.ssl.X509TrustManager;

/**
 * @class SslServerThread
 * @brief SslServer Thread wit TLS connection
 */
class SslServerThread extends Thread {
    private static final String TAG = "PCLSERVICELIB_2.14.02";

    /**
     * Streams over the currently accepted TLS socket, replaced on each accept and closed by
     * `closeStreams`; `run` reads client data from `m_is`.
     */
    public DataOutputStream m_os;
    public DataInputStream m_is;
    Context m_context;
    int m_sslPort;
    private int m_tcpPort;
    //Enable or not the mutual authentication of the server with the Client.
    private boolean m_mutualAuthentication;
    /**
     * A non-null trust store switches on mutual authentication; the key store supplies this
     * server's own certificate and key.
     */
    private SslObject m_sslKeyStore, m_sslTrustStore;
    /**
     * Built by `initSslContext` on each outer cycle of `run`; it stays null until the first
     * successful call.
     */
    private SSLServerSocketFactory m_factory;

    /**
     * Flags from the last `notifySSL` call, kept so a broadcast is only sent when their
     * conjunction flips.
     */
    private boolean mSslHandShakeValid = false;
    private boolean mSslLoadValid = false;
    /**
     * States reported through `notifySSL`; only `TO_CONNECT` and `CONNECTED` set any flag, and
     * only `CONNECTED` makes the broadcast value true.
     */
    public enum SslState {
        CERT_TO_LOAD,
        INVALID_LOAD,
        TO_CONNECT,
        HANDSHAKE_INVALID,
        CONNECTED;
    }

    SSLServerSocket m_sslServerSocket = null;//NOSONAR
    SSLSocket m_sslSocket = null;

    /**
     * Checked by every loop in `run` and `createSslServerSocket`; while it stays true the thread
     * keeps rebuilding and reaccepting.
     */
    private Boolean m_socketRunning = true;
    public Boolean getSocketRunning() {
        return m_socketRunning;
    }

    /**
     * Clearing the flag also interrupts the thread so pending sleeps end early; blocked `accept`
     * and `read` calls still return only at their timeouts.
     */
    public void setSocketRunning(Boolean socketRunning) {
        m_socketRunning = socketRunning;
        if (!m_socketRunning) {
            interrupt();
        }
    }

    /**
     * Constructor
     *
     * @param ctx       the Android application context
     * @param sslKeyStore a SslObject of keystore and its parameters
     * @param tcpPort   the local Tcp Port to redirect the TLS connection
     */
    public SslServerThread(Context ctx, SslObject sslKeyStore, int sslPort, int tcpPort, SslObject sslTrustStore) {
        m_context = ctx;
        m_sslKeyStore = sslKeyStore;
        m_sslTrustStore = sslTrustStore;
        // With a trust store present, `createSslServerSocket` calls `setNeedClientAuth(true)`, so
        // clients without an accepted certificate fail the handshake.
        if (m_sslTrustStore != null) {
            PclLog.d(TAG, "Mutual Authentification required");
            m_mutualAuthentication = true;
        } else {
            m_mutualAuthentication = false;
        }
        m_factory = null;
        m_sslPort = sslPort;
        m_tcpPort = tcpPort;
    }

    /**
     * @brief Initialise a KeyManagerFactory object to retrieve and manage the keystore
     */
    private boolean initSslContext() {
        // Checking keystore
        try {
            // Left null without mutual authentication, so `sslContext.init` falls back to the
            // platform's default trust managers.
            X509TrustManager[] trustStore = null;

            SSLContext sslContext = SSLContext.getInstance("TLS");
            KeyManagerFactory kMF = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
            KeyStore keyStore = KeyStore.getInstance("PKCS12");
            FileInputStream keyStoreInputStream = null;
            try {
                // An explicit file path wins; otherwise the file is opened from the private files
                // of the package named by the `SslObject`.
                String KeyStorePath = m_sslKeyStore.getPath();
                if (KeyStorePath != null) {
                    keyStoreInputStream = new FileInputStream(KeyStorePath);
                } else {
                    //Can throw NameNotFoundException extends AndroidException extends Exception
                    Context ctx_pkg = m_context.createPackageContext(m_sslKeyStore.getPackage(), 0);
                    keyStoreInputStream = ctx_pkg.openFileInput(m_sslKeyStore.getName());
                }
                // The same password both opens the PKCS12 store and unlocks its private keys in
                // the KeyManagerFactory.
                keyStore.load(keyStoreInputStream, m_sslKeyStore.getPassword().toCharArray());
                kMF.init(keyStore, m_sslKeyStore.getPassword().toCharArray());
                Enumeration<String> aliases = keyStore.aliases();
                // Every certificate in the store must be inside its validity window;
                // `checkValidity` throws Expired or NotYetValid, which the first catch reports as
                // `INVALID_LOAD`.
                do {
                    X509Certificate cert = (X509Certificate) keyStore.getCertificate(aliases.nextElement());
                    cert.checkValidity();//Throw exception if the certificate is not valid
                } while (aliases.hasMoreElements());
            } catch (FileNotFoundException | KeyStoreException | CertificateNotYetValidException | CertificateExpiredException | NullPointerException e) {
                notifySSL(SslState.INVALID_LOAD);
                throw new Exception(e);
            } catch (Exception e) {
                throw new Exception(e);
            } finally {
                // The stream is closed once loading ends, whether it succeeded or not; the loaded
                // `KeyStore` no longer needs it.
                if (keyStoreInputStream != null) {
                    try {
                        keyStoreInputStream.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }

            if (m_mutualAuthentication) {
                FileInputStream trustStorefis = null;
                try {
                    String trustStorePath = m_sslTrustStore.getPath();
                    if (trustStorePath != null) {
                        trustStorefis = new FileInputStream(trustStorePath);
                    } else {
                        //Can throw NameNotFoundException extends AndroidException extends Exception
                        Context ctx_pkg = m_context.createPackageContext(m_sslTrustStore.getPackage(), 0);
                        trustStorefis = ctx_pkg.openFileInput(m_sslTrustStore.getName());
                    }
                    //PCLTrustManager is used as the X509TrustManager of the context
                    trustStore = new X509TrustManager[]{new PCLTrustManager(trustStorefis)};
                } catch (FileNotFoundException | KeyStoreException | CertificateNotYetValidException | CertificateExpiredException | NullPointerException | NoSuchAlgorithmException e) {
                    notifySSL(SslState.INVALID_LOAD);
                    throw new Exception(e);
                } catch (Exception e) {
                    throw new Exception(e);
                } finally {
                    if (trustStorefis != null) {
                        try {
                            trustStorefis.close();
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    }
                }
            }
            // A fresh `SecureRandom` seeds the context; the key managers present the server
            // certificate, and `trustStore` decides which client certificates are accepted.
            sslContext.init(kMF.getKeyManagers(), trustStore, new SecureRandom());

            m_factory = sslContext.getServerSocketFactory();
        } catch (Exception e) {
            PclLog.w(TAG, getClass().getName() + String.format("(%d) initSslContext Exception: ", m_sslPort) + Log.getStackTraceString(e));
            return false;
        }
        // Reached only on success; it sets the load flag, and if the previous state was
        // `CONNECTED` the combined flag drops to false, so a false broadcast goes out.
        notifySSL(SslState.TO_CONNECT);
        return true;
    }

    /**
     * Maps the state to two flags and broadcasts `SSL_STATE` only when (load && handshake) differs
     * from the stored pair. For example, `CONNECTED` after `TO_CONNECT` goes from false to true
     * and broadcasts true. `HANDSHAKE_INVALID` after `CONNECTED` broadcasts false. `INVALID_LOAD`
     * followed by `TO_CONNECT` stays false and sends nothing.
     */
    public void notifySSL(SslState state) {
        PclLog.w(TAG, getClass().getName() + String.format("(%d) notifySSL %s", m_sslPort, state.toString()));
        boolean sslHandsShakeValid = false, sslLoadValid = false;
        switch (state) {
            case CERT_TO_LOAD:
                break;
            case INVALID_LOAD:
                break;
            case TO_CONNECT:
                sslLoadValid = true;
                break;
            case HANDSHAKE_INVALID:
                break;
            case CONNECTED:
                sslLoadValid = true;
                sslHandsShakeValid = true;
                break;
            default:
                break;
        }
        Intent intent = new Intent();
        intent.setAction("com.alnolix.pclservice.intent.action.SSL_NOTIFY");
        if ((sslHandsShakeValid && sslLoadValid) != (mSslLoadValid && mSslHandShakeValid)) {
            intent.putExtra("SSL_STATE", sslHandsShakeValid && sslLoadValid);
            m_context.sendBroadcast(intent);
        }
        mSslLoadValid = sslLoadValid;
        mSslHandShakeValid = sslHandsShakeValid;
    }

    /**
     * @brief create a sslServerSocket
     * @return boolean
     */
    private boolean createSslServerSocket() {//NOSONAR
        // Retries once per second while the port is still in use (`BindException`). Any other
        // failure returns false, which makes `run` end the thread. An interrupted sleep only logs,
        // and the loop condition then decides whether to stop.
        while (m_socketRunning) {
            PclLog.d(TAG, getClass().getName() + String.format("(%d) CREATE sslServerSocket", m_sslPort));
            try {
                m_sslServerSocket = (SSLServerSocket) m_factory.createServerSocket();
                // Only TLS 1.0 to 1.2 are offered, whatever else the provider supports.
                m_sslServerSocket.setEnabledProtocols(new String[] {
                        "TLSv1",
                        "TLSv1.1",
                        "TLSv1.2"
                });
                m_sslServerSocket.setNeedClientAuth(m_mutualAuthentication);
                // Reuse and timeout are set before `bind` because address reuse must be configured
                // before binding; the 1 s timeout makes `accept` return regularly so `run` can
                // recheck `m_socketRunning`.
                m_sslServerSocket.setReuseAddress(true);
                m_sslServerSocket.setSoTimeout(1000);
                m_sslServerSocket.bind(new InetSocketAddress(m_sslPort));
                return true;
            } catch (BindException e) {
                PclLog.e(TAG, getClass().getName() + String.format("(%d) createSslServerSocket BindException: ", m_sslPort) + Log.getStackTraceString(e));
                try {
                    if (m_sslServerSocket != null) {
                        m_sslServerSocket.close();
                    }
                } catch (IOException ex) {
                    PclLog.e(TAG, getClass().getName() + String.format("(%d) IOException: ", m_sslPort) + Log.getStackTraceString(ex));
                }
                try {
                    sleep(1000);
                } catch (InterruptedException e1) {
                    PclLog.i(TAG, e1.getMessage());
                }
            } catch (Exception e) {
                PclLog.e(TAG, getClass().getName() + String.format("(%d) createSslServerSocket Exception: ", m_sslPort) + Log.getStackTraceString(e));
                return false;
            }
        }
        PclLog.w(TAG, getClass().getName() + String.format("(%d) createSslServerSocket aborted", m_sslPort));
        return false;
    }

    /**
     * @brief close socket
     */
    private void closeSocket() {
        // The field keeps its reference after closing; the next `accept` or the final `clean`
        // replaces or closes it again.
        try {
            if (m_sslSocket != null) {
                PclLog.d(TAG, getClass().getName() + String.format("(%d) CLOSE sslSocket", m_sslPort));
                m_sslSocket.close();
            }
        } catch (IOException e) {
            PclLog.e(TAG, getClass().getName() + String.format("(%d) IOException: ", m_sslPort) + Log.getStackTraceString(e));
        }
    }

    /**
     * @brief close streams
     */
    private void closeStreams() {
        try {
            if (m_os != null) {
                PclLog.d(TAG, getClass().getName() + String.format("(%d) CLOSE os", m_sslPort));
                m_os.close();
            }
        } catch (IOException e) {
            PclLog.e(TAG, getClass().getName() + String.format("(%d) IOException: ", m_sslPort) + Log.getStackTraceString(e));
        }
        try {
            if (m_is != null) {
                PclLog.d(TAG, getClass().getName() + String.format("(%d) CLOSE is", m_sslPort));
                m_is.close();
            }
        } catch (IOException e) {
            PclLog.e(TAG, getClass().getName() + String.format("(%d) IOException", m_sslPort) + Log.getStackTraceString(e));
        }
    }


    /**
     * @brief close every opened stream and socket
     */
    private void clean() {
        // Closes in order streams, client socket, then listening socket, so the next cycle of
        // `run` can bind the port again.
        closeStreams();
        closeSocket();
        try {
            if (m_sslServerSocket != null) {
                PclLog.d(TAG, getClass().getName() + String.format("(%d) CLOSE sslServerSocket", m_sslPort));
                m_sslServerSocket.close();
            }
        } catch (IOException e) {
            PclLog.e(TAG, getClass().getName() + String.format("(%d) IOException", m_sslPort) + Log.getStackTraceString(e));
        }
    }

    /**
     * @brief Main Thread
     */
    @Override
    public void run() {//NOSONAR
        PclLog.d(TAG, getClass().getName() + String.format("(%d) START THREAD", m_sslPort));
        // Each outer cycle reloads the key material and rebinds, so a cycle that ends through a
        // failed `accept` or a handshake error starts again with the files as they are then.
        while (m_socketRunning) {

            // These early returns skip `clean`; nothing has been bound yet when `initSslContext`
            // fails, and `createSslServerSocket` closes its socket only on `BindException`.
            if (!initSslContext()) return;//keystore could not be loaded
            if (!createSslServerSocket()) return;

            while (m_socketRunning) {
                try {
                    // Times out after 1 s through `SocketTimeoutException`, and the `continue`
                    // rechecks the running flag.
                    m_sslSocket = (SSLSocket) m_sslServerSocket.accept();
                } catch (SocketTimeoutException e1) {
                    continue;
                } catch (Exception e) {// to catch NPE and other accept failures
                    PclLog.w(TAG, getClass().getName() + String.format("(%d) Exception: ", m_sslPort) + Log.getStackTraceString(e));
                    // Leaving the inner loop leads to `clean` and a full rebuild of the context
                    // and server socket.
                    break;//goto clean;
                }
                PclLog.d(TAG, getClass().getName() + String.format("(%d) ACCEPTED", m_sslPort));
                try {
                    // Later client reads block at most 5 s, which lets the pump loop below notice
                    // a stop request or a dead bridge.
                    m_sslSocket.setSoTimeout(5000);
                    m_os = new DataOutputStream(m_sslSocket.getOutputStream());
                    m_is = new DataInputStream(m_sslSocket.getInputStream());
                } catch (SSLHandshakeException sslhse) {//specialized IOException thrown if the SSL handshake fails.
                    PclLog.w(TAG, getClass().getName() + String.format("(%d) Exception: ", m_sslPort) + Log.getStackTraceString(sslhse));
                    // After `CONNECTED`, this broadcasts false. The `break` then forces the
                    // listening socket and the SSL context to be rebuilt after a 1 s pause.
                    notifySSL(SslState.HANDSHAKE_INVALID);
                    closeStreams();
                    closeSocket();
                    try {
                        sleep(1000);
                    } catch (InterruptedException e) {
                        Log.i(TAG, getClass().getName() + String.format("(%d) Exception", m_sslPort), e);
                    }
                    break;
                } catch (Exception e) {
                    PclLog.i(TAG, getClass().getName() + String.format("(%d) Exception: ", m_sslPort) + Log.getStackTraceString(e));
                    closeStreams();
                    closeSocket();
                    try {
                        sleep(1000);
                    } catch (InterruptedException e1) {
                        Log.w(TAG, getClass().getName() + String.format("(%d) Exception", m_sslPort), e1);
                    }
                    // Other stream setup errors keep the same listening socket and simply wait 1 s
                    // before accepting again.
                    continue;
                }
                // Broadcasts true only if the previous state was not already `CONNECTED`.
                if(m_sslSocket != null) notifySSL(SslState.CONNECTED);
                PclLog.d(TAG, getClass().getName() + String.format("(%d) START BRIDGE on port %d", m_sslPort, m_tcpPort));
                // The bridge gets the local TCP port and this thread; its `m_os` receives the
                // client bytes copied below.
                SslToIpBridgeThread bridgeThread = new SslToIpBridgeThread(m_tcpPort, this);
                bridgeThread.start();
                // Pumps client data until stopped, until the bridge thread ends, or until an
                // error; a new 1024-byte buffer is allocated for each read.
                while (m_socketRunning  && m_sslSocket!=null && bridgeThread.isAlive()) {
                    byte[] buffer = new byte[1024];
                    try {
                        int len = m_is.read(buffer);
                        // A negative length means the client closed its side, so an exception is
                        // thrown on purpose to reach the shared cleanup below.
                        if (len < 0) {
                            PclLog.d(TAG, getClass().getName() + String.format("(%d) READ len=%d", m_sslPort, len));
                            throw new Exception();
                        }
                        if ((bridgeThread.m_os != null) && (len > 0)) {
                            bridgeThread.m_os.write(buffer, 0, len);
                        }
                    }catch(SocketTimeoutException e){
                        continue;
                    }
                    catch (Exception e) {
                        // Closes the bridge's input stream and interrupts it, then closes this
                        // client's streams and socket before going back to `accept` on the same
                        // listening socket.
                        PclLog.i(TAG, getClass().getName() + String.format("(%d) Exception: ", m_sslPort) + Log.getStackTraceString(e));
                        try {
                            if (bridgeThread.m_is != null) {
                                bridgeThread.m_is.close();
                            }
                        } catch (Exception e1) {
                            PclLog.e(TAG, getClass().getName() + String.format("(%d) Exception: ", m_sslPort) + Log.getStackTraceString(e1));
                        }
                        PclLog.d(TAG, getClass().getName() + String.format("(%d) INTERRUPT bridgeThread", m_sslPort));
                        bridgeThread.interrupt();
                        closeStreams();
                        closeSocket();
                        break;
                    }
                }
                PclLog.d(TAG, getClass().getName() + String.format("(%d) STOP BRIDGE", m_sslPort));
            }
            // Reached after the inner loop is left through `break` or when stopping, and closes
            // everything before the 500 ms pause and the next rebuild.
            clean();
            try {
                Thread.sleep(500);
            } catch (InterruptedException e) {
                PclLog.d(TAG, getClass().getName() + String.format("(%d) %s", m_sslPort, e.getMessage()));
                // Restores the interrupt status that catching `InterruptedException` cleared; the
                // outer `while` then rechecks `m_socketRunning`.
                interrupt();
            }
        }
        PclLog.d(TAG, getClass().getName() + String.format("(%d) STOP THREAD", m_sslPort));
    }
}
