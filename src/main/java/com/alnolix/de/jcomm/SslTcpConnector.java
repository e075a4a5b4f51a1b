package com.alnolix.de.jcomm;

import java.io.FileInputStream;
import java.io.IOException;
import java.security.KeyManagementException;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.UnrecoverableKeyException;
import java.security.cert.CertificateException;

import javax.net.ssl.KeyManager;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocketFactory;

/**
 * This class represents a SSL Tcp Connector</p>
 *
 */
public class SslTcpConnector extends ConnectorDecorator
{

    /**
     * True if connector is running in client mode. False for server mode.
     */
    protected boolean sslActive_;

    /**
     * The {@link SSLContext} used by this Connector when connecting
     * with remote side.
     */
    protected static SSLContext sslContextActive_;

    /**
     * The {@link SSLContext} used by this Connector when connections are
     * accepted.
     */
    protected static SSLContext sslContextPassive_;

    /**
     * Creates a new Ssl TCP Connector.
     *
     * @param tcp the decorated connector.
     * @param ssl If true client mode is running, false for server mode.
     * @throws CommException on any error in the underlying connector
     */
    public SslTcpConnector (TcpConnector tcp,
                            boolean ssl) throws CommException
    {
        super (tcp);
        sslActive_ = ssl;

        name_ = "SslTcpConnector(";
        name_ += tcp.getName();
        name_ += ")";

        synchronized (SslTcpConnector.class)
        {
            sslContextInit();
        }

        ctrlLogger_.finest(name_ + " constructed");
    }

    /**
     * Destroy this <code>Connector</code>.
     *
     * @throws CommException on any error
     * @see Connector#destroy
     */
    public synchronized void destroy() throws CommException
    {
        disconnectAll();
        super.destroy();
    }

    /**
     * Creates a new decorated connection, in this case a
     * {@link SslTcpConnection}.
     *
     * @param conn the TcpConnection to be decorated.
     * @return a <code>SslTcpConnection</code>.
     */
    protected Connection createDecoratedConnection (Connection conn) throws CommException
    {
        if (! (conn instanceof TcpConnection))
        {
            CommException ce = new CommInternalException(getName());
            ce.appendInfo("Cannot decorate connections other than TCP");
            throw ce;
        }
        SSLSocketFactory socketFactory;
        synchronized (SslTcpConnector.class)
        {
            socketFactory = getSslContext().getSocketFactory();
        }
        return new SslTcpConnection (
                   (TcpConnection) conn,
                   socketFactory,
                   sslActive_);
    }

    /**
     * Loads SSL context parameters (key and trust stores for instance)
     * into SslContext. If needed parameters are already loaded, this
     * does not have any effect.<p>
     * Once context is loaded, it initializes it
     * using the <code>SSLContext.init()</code> call.</p>
     *
     * @throws CommException On any load/init error
     */
    protected void sslContextInit() throws CommException
    {
        String sslType;

        if (getSslContext() != null)
        {
            sslType = sslActive_ ? "active" : "passive";
            connectorLogger_.finest("SSL Context (" +
                                    sslType +
                                    ") already loaded, will reuse!");
            return;
        }
        connectorLogger_.finest("Loading SSL Context...");
        FileInputStream keyStoreIn = null;
        try
        {
            SslParameters.getInstance().setTrustStore();
            KeyManager keymgrs[] = null;
            if (sslActive_ && (! sslActive_ ||
                               ! SslParameters.getInstance().getClientAuth()))
            {
                connectorLogger_.finest("No need to load SSL KeyStore: active SSL connection and client authentification not required");
            }
            else
            {
                connectorLogger_.finest(
                    "Loading SSL KeyStore `" +
                    SslParameters.getInstance().getKeyStore() +
                    "'...");
                keyStoreIn = new FileInputStream (SslParameters.getInstance().getKeyStore());
                KeyStore keyStore = KeyStore.getInstance (KeyStore.getDefaultType());
                keyStore.load (keyStoreIn, SslParameters.getInstance().getKeyStorePassword());
                KeyManagerFactory keyMgrFactory = KeyManagerFactory.getInstance (KeyManagerFactory.getDefaultAlgorithm());
                keyMgrFactory.init (keyStore, SslParameters.getInstance().getKeyStorePassword());
                keymgrs = keyMgrFactory.getKeyManagers();
            }
            setSslContext (SSLContext.getInstance ("TLS"));
            getSslContext().init (keymgrs, null, null);
            sslType = getSslContext().getProtocol();
            connectorLogger_.finest("SSL Context successfully initialized for protocol " +
                                    sslType);
            return;
        }
        catch (UnrecoverableKeyException uke)
        {
            throw new CommException (uke, getName());
        }
        catch (NoSuchAlgorithmException nsae)
        {
            throw new CommException (nsae, getName());
        }
        catch (CertificateException ce)
        {
            throw new CommException (ce, getName());
        }
        catch (KeyStoreException kse)
        {
            throw new CommException (kse, getName());
        }
        catch (KeyManagementException kme)
        {
            throw new CommException (kme, getName());
        }
        catch (IOException ioe)
        {
            throw new CommException (ioe, getName());
        }
        finally
        {
            if (keyStoreIn != null)
            {
                try
                {
                    keyStoreIn.close();
                }
                catch (IOException ioe) {}
            }
        }
    }

    /**
     * Returns the application/server current <code>SSLContext</code>.
     * It is used by this <code>SslTcpConnection</code> to initialize
     * the SSL engine.
     *
     * @return Current SSL context.
     */
    protected SSLContext getSslContext()
    {
        if (sslActive_)
        {
            return sslContextActive_;
        }
        else
        {
            return sslContextPassive_;
        }
    }

    /**
     * Sets the current <code>SSLContext</code>.
     *
     * @param ctx The new <code>SSLContext</code>.
     */
    protected void setSslContext (SSLContext ctx)
    {
        if (sslActive_)
        {
            sslContextActive_ = ctx;
        }
        else
        {
            sslContextPassive_ = ctx;
        }
    }
}
