package com.alnolix.de.jcomm;

import com.alnolix.de.jlog.LogUtil;
import com.alnolix.de.jutils.ByteBuffer;

import java.io.IOException;
import java.security.cert.Certificate;
import java.security.cert.X509Certificate;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Vector;
import java.util.logging.Logger;

import javax.net.ssl.SSLPeerUnverifiedException;
import javax.net.ssl.SSLSession;
import javax.net.ssl.SSLSessionContext;
import javax.net.ssl.SSLSocket;
import javax.net.ssl.SSLSocketFactory;

/**
 * This class represents a SSL Tcp Connection. It wraps a
 * <code>SSLSocket</code> around the
 * {@link TcpConnection}. SSL-specific code is exceuted on top of the raw
 * TCP connection.</p>
 *
 */
public class SslTcpConnection extends ConnectionDecorator
{

    /**
     * True for Tcp client mode, false for server mode
     */
    protected boolean sslActive_;

    /**
     * Our logging facility
     */
    protected Logger sslLogger_;

    /**
     * The current <code>SSLSocket</code>
     */
    protected SSLSocket sslSocket_;

    /**
     * The {@link SocketDescriptorClient} that wraps our
     * <code>SSLSocket</code>.
     */
    protected SocketDescriptorClient sslSocketFd_;

    /**
     * Creates a new instance of a SslTcpConnection
     *
     * @param conn the {@link TcpConnection} to decorate. If its socket is
     * not a client socket, a {@link CommException} is thrown.
     * @param factory the <code>SSLSocketFactory</code> to create the
     * <code>SSLSocket</code> with.
     * @param ssl true for client mode, false for server mode
     * @throws CommException on any error
     */
    public SslTcpConnection (TcpConnection conn,
                             SSLSocketFactory factory,
                             boolean ssl) throws CommException
    {
        super (conn);
        sslActive_ = ssl;
        sslLogger_ = Logger.getLogger ("com.alnolix.de.jcomm.ssl");

        decoratorName_ = "SslTcpConnection(";
        decoratorName_ += getConnectionName();
        decoratorName_ += ")";

        if (! (conn.getMySockFd() instanceof SocketDescriptorClient))
        {
            CommException ce = new CommInternalException(getName());
            ce.appendInfo("Cannot create SSL Socket from non-client socket");
            throw ce;
        }

        SocketDescriptorClient clientFd =
            (SocketDescriptorClient) conn.getMySockFd();

        try
        {
            sslSocket_ = (SSLSocket) factory.createSocket (
                                                 clientFd.getSocket(),
                                                 clientFd.getInetAddress().getHostAddress(),
                                                 clientFd.getPort(),
                                                 false);
            sslSocketFd_ = new SocketDescriptorClient (sslSocket_);
        }
        catch (IOException ie)
        {
            throw new CommException (ie, getName());
        }

        sslLogger_.finest(decoratorName_ + " constructed");
    }

    /**
     * Destroy this <code>Connection</code>. Any open sockets will be
     * closed.
     *
     * @throws CommException on any error while shutting down.
     * @see Connection#destroy
     */
    public void destroy() throws CommException
    {
        if (isEstablished())
        {
            sslLogger_.finest(decoratorName_ + " sending SSL close_notify");
            sslSocketFd_.close();
        }
        sslLogger_.finest ("SslTcpConnection destroyed");
        super.destroy();
    }

    /**
     * Establishes the remote <code>Connection</code> via the
     * <code>Connector</code>
     *
     * @throws CommException on any error during connection establishment.
     * @see Connection#establish
     */
    public void establish() throws CommException
    {
        super.establish();
        configureSSLConnection();
        sslLogger_.finest ("Forcing SSL handshake with dummy write(0)...");
        write (new byte[0]);
        setSSLCache();
        logSSLConnection();
    }

    /**
     * Configure the <code>SSLSocket</code> according to the
     * <code>SslParameters</code> settings (mainly client/ server mode,
     * client authentication, diffie hellman, etc). It also checks which
     * SSL protocols are supported by Java, and matches them with
     * what the user has requested, throwing a <code>CommException</code>
     * in case one of them is not supported. It does not perform the SSL
     * handshake.
     *
     * @throws CommException If one of the requested SSL
     * protocols is not supported.
     */
    protected void configureSSLConnection() throws CommException
    {
        // Configure SSL connection parameters
        sslSocket_.setUseClientMode (sslActive_);

        if (! sslSocket_.getUseClientMode())
        {
            if (SslParameters.getInstance().getClientAuth())
            {
                sslLogger_.finest("SSL socket, Client authentification is required");
                sslSocket_.setNeedClientAuth(true);
            }
        }

        if (SslParameters.getInstance().getNoDH())
        {
            sslLogger_.finest ("SSL socket, disabling Diffie-Hellman algorithm");
            Vector active = new Vector();
            String cipheruites[], cipheruite;

            cipheruites = sslSocket_.getEnabledCipherSuites();

            for (int i = 0; i < cipheruites.length; i++)
            {
                cipheruite = cipheruites[i];
                // Search for X_Y_Z-type of cipher suites
                if (cipheruite.indexOf("_") != -1)
                {
                    int i2 = cipheruite.indexOf("_");
                    if (cipheruite.substring(i2 + 1, i2 + 3).compareTo("DH") != 0)
                    {
                        active.add (cipheruite);
                    }
                }
            }

            // convert to String array
            sslSocket_.setEnabledCipherSuites ((String[]) active.toArray (new String[active.size()]));
        }

        String protos[], logProts = "", supports[];
        protos = SslParameters.getInstance().getEnabledProtocols();
        supports = sslSocket_.getSupportedProtocols();

        for (int i = 0; i < protos.length; i++)
        {
            boolean found = false;
            for (int j = 0; j < supports.length; j++)
            {
                if (protos[i].equals (supports[j]))
                {
                    found = true;
                    break;
                }
            }
            if (found)
            {
                if (logProts.length() > 0)
                {
                    logProts += ", ";
                }
                logProts += protos[i];
                continue;
            }
            CommException ce = new CommInternalException(getName());
            ce.appendInfo("Enabled protocol `" +
                          protos[i] +
                          "' is not supported, check your configuration");
            throw ce;
        }

        sslLogger_.finest("SSL socket, enabling protocols : `" +
                          logProts +
                          "'");
        sslSocket_.setEnabledProtocols(protos);
    }

    /**
     * Set SSL cache and session related attributes. Mostly increase cache
     * size and session timeout.
     */
    protected void setSSLCache()
    {
        SSLSessionContext ctx = sslSocket_.getSession().getSessionContext();

        if (ctx != null)
        {
            // Set default session timeout to 30 minutes
            ctx.setSessionTimeout (30 * 60);
            ctx.setSessionCacheSize (256);
        }
    }

    /**
     * Return a human readable time for a given time stamp (ms
     * since the epoch).
     *
     * @param milliseconds time in milliseconds since the epoch
     * (as returned by `System.currentTimeMillis()')
     * @return a human readable time
     */
    protected String formatTime (long milliseconds)
    {
        return new SimpleDateFormat ("dd/MM/yyyy HH:mm:ss.SSS").format (new Date (milliseconds));
    }

    /**
     * Log SSL connection information (session and context data).
     */
    protected void logSSLConnection ()
    {
        SSLSession sess;
        SSLSessionContext ctx;
        String localCert, peerCert;

        sess = sslSocket_.getSession();
        ctx = sess.getSessionContext();

        // Peer certificate
        peerCert = "unknown (not received)";

        try
        {
            Certificate cert = sess.getPeerCertificates() [0];

            if (cert instanceof X509Certificate)
            {
                peerCert = ((X509Certificate) cert).getSubjectX500Principal().getName("RFC1779");
            }
        }
        catch (SSLPeerUnverifiedException ee)
        {
            // Peer not authenticated; ignore exception
        }

        // Local certificate
        if (sess.getLocalCertificates() != null)
        {
            Certificate cert = sess.getLocalCertificates() [0];

            if (cert instanceof X509Certificate)
            {
                localCert = ((X509Certificate) cert).getSubjectX500Principal().getName("RFC1779");
            }
            else
            {
                localCert = "unknown (not sent)";
            }
        }
        else
        {
            localCert = "unknown (not sent)";
        }

        sslLogger_.finest("SSL Handshake successful!" +
                          LogUtil.getLineSeparator() +
                          "\tLocal certificate:  " + localCert +
                          LogUtil.getLineSeparator() +
                          "\tPeer certificate:   " + peerCert
                         );

        sslLogger_.finest("SSL connection belongs to the following SSL Session:" +
                          LogUtil.getLineSeparator() +
                          "\tSession Id:         " +
                          LogUtil.getBinaryToHexStr (sess.getId()) +
                          LogUtil.getLineSeparator() +
                          "\tCipher suite:       " +
                          sess.getCipherSuite() +
                          LogUtil.getLineSeparator() +
                          "\tProtocol:           " +
                          sess.getProtocol() +
                          LogUtil.getLineSeparator() +
                          "\tPeer host:          " +
                          sess.getPeerHost() +
                          LogUtil.getLineSeparator() +
                          "\tCreation time:      " +
                          formatTime (sess.getCreationTime()) +
                          LogUtil.getLineSeparator() +
                          "\tLast accessed time: " +
                          formatTime (sess.getLastAccessedTime())
                         );

        if (ctx != null)
        {
            sslLogger_.finest("SSL Session Context information:" +
                              LogUtil.getLineSeparator() +
                              "\tCache timeout:      " +
                              ctx.getSessionTimeout() +
                              " secs" +
                              LogUtil.getLineSeparator() +
                              "\tCache size:         " +
                              ctx.getSessionCacheSize() +
                              " sessions"
                             );
        }
    }

    /**
     * Write bytes to <code>SSLSocket</code>, returning the number of bytes
     * written.
     *
     * @param data bytes that should be written
     * @return the number of bytes written
     * @exception CommException on any error
     */
    protected int doWrite (byte data[]) throws CommException
    {
        sslLogger_.finest(getName() +
                          ": trying to write " +
                          data.length +
                          " Bytes (totalTimeout = " +
                          getTotalWriteTimeout() +
                          ", byteTimeout = " +
                          getByteWriteTimeout() +
                          ")..."
                         );

        int bytesWritten = sslSocketFd_.write (data, 0, data.length,
                                               getTotalWriteTimeout(),
                                               getByteWriteTimeout());

        String binStr = (bytesWritten > 0) ?
                        (":" +
                         LogUtil.getBinaryToHexDump (data, 0, bytesWritten)) :
                        "";

        sslLogger_.finer(getName() + ": wrote " + bytesWritten + "/" + data.length + " Bytes" + binStr);

        return bytesWritten;
    }

    /**
     * Read bytes from <code>SSLSocket</code>, returning the number of bytes
     * read.
     *
     * @param buffer array of bytes to write read bytes to (from SSL)
     * @param len number of bytes we'd like to read
     * @return the number of bytes read
     * @exception CommException on any error
     */
    protected int doRead (byte[] buffer, int len) throws CommException
    {
        sslLogger_.finest(getName() + ": trying to read " +
                          len +
                          " Bytes (totalTimeout = " +
                          getTotalReadTimeout() +
                          ", byteTimeout = " +
                          getByteReadTimeout() +
                          ")..."
                         );

        int bytesRead = sslSocketFd_.read (buffer, 0, len,
                                           getTotalReadTimeout(),
                                           getByteReadTimeout());

        String binStr = (bytesRead > 0) ?
                        (":" +
                         LogUtil.getBinaryToHexDump (buffer, 0, bytesRead)) :
                        "";

        sslLogger_.finer(getName() + ": read " + bytesRead + "/" + len + " Bytes" + binStr);

        return bytesRead;
    }

    /**
     * Handle an incoming messagage send from appliction.
     *
     * @param group the message group.
     * @param command handles this command.
     * @param message command message specific arguments.
     * @param response will be filled with requested data if any.
     * @exception CommException any error
     */
    protected synchronized void doHandleMessage (String group,
                                                 String command,
                                                 ByteBuffer message,
                                                 ByteBuffer response) throws CommException
    {

        if (group.compareToIgnoreCase ("ssl") == 0)
        {
            if (command.compareToIgnoreCase ("creation_time") == 0)
            {
                // Return SSL creation time
                response.clear();
                response.append (formatTime (sslSocket_.getSession().getCreationTime()));
                sslLogger_.finest("ssl creation_time: " +
                                  new String (response.getArray()));
            }
            else
            {
                // Invalid command
                CommException ce = new CommException(getName());
                ce.appendInfo("handleMessage(\"" +
                              group +
                              "\", \"" +
                              command +
                              "\", ...): command is invalid (not supported)");
                throw ce;
            }
        }
    }

    /**
     * Clears all message buffer specific to this <code>SslTcpConnection</code>.
     *
     * @throws CommException on error
     */
    protected void doClear() throws CommException
    {
    }
}
