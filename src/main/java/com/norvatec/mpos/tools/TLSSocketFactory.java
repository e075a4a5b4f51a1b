package com.norvatec.mpos.tools;

import java.io.IOException;
import java.net.InetAddress;
import java.net.Socket;
import java.net.UnknownHostException;

import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocket;
import javax.net.ssl.SSLSocketFactory;
import javax.net.ssl.TrustManager;

/**
 * Cette classe permet d'initialiser un context SSL / TLS avec un TrustManager customise
 * Il verifie les empreintes SHA 256 des cles publiques
 * Ainsi que le Commun Name de chaque certificat de la chaine
 */

public final class TLSSocketFactory extends SSLSocketFactory
{
	// Factory de socket SSL sous-jacente
    private SSLSocketFactory internalSSLSocketFactory;
    
    /**
     * Null key managers mean no client certificate is sent. A null SecureRandom takes the default
     * source.
     */
    public TLSSocketFactory () throws Exception 
    {
    	// Contexte TLS avec le TrustManager d'epinglage
        SSLContext context = SSLContext.getInstance("TLS");
        context.init( null, new TrustManager[] { new SPwebX509TrustManager(this) }, null );
        internalSSLSocketFactory = context.getSocketFactory();
    }

    @Override
    public final String[] getDefaultCipherSuites() 
    {
        return internalSSLSocketFactory.getDefaultCipherSuites();
    }

    @Override
    public final String[] getSupportedCipherSuites() 
    {
        return internalSSLSocketFactory.getSupportedCipherSuites();
    }

    @Override
    public final Socket createSocket() throws IOException 
    {
        return enableTLSOnSocket(internalSSLSocketFactory.createSocket());
    }

    /**
     * Layered form that wraps an already connected socket. autoClose decides whether closing this
     * socket closes the wrapped one.
     */
    @Override
    public final Socket createSocket(Socket socket, String adressHostPort, int port, boolean autoClose) throws IOException 
    {
        return enableTLSOnSocket(internalSSLSocketFactory.createSocket(socket,
                adressHostPort, port, autoClose));
    }

    @Override
    public final Socket createSocket(String adressHostPort, int port) throws IOException,UnknownHostException 
    {
        return enableTLSOnSocket(internalSSLSocketFactory.createSocket(adressHostPort, port));
    }

    @Override
    public final Socket createSocket(String adressHostPort, int port, InetAddress localAddress, int localPort) throws IOException, UnknownHostException 
    {
        return enableTLSOnSocket(internalSSLSocketFactory.createSocket(adressHostPort, port, localAddress, localPort));
    }

    @Override
    public final Socket createSocket(InetAddress address, int port) throws IOException 
    {
        return enableTLSOnSocket(internalSSLSocketFactory.createSocket(address, port));
    }

    @Override
    public final Socket createSocket(InetAddress address, int port, InetAddress localAddress, int localPort) throws IOException 
    {
        return enableTLSOnSocket(internalSSLSocketFactory.createSocket(address, port, localAddress, localPort));
    }

    /**
     * Every createSocket overload passes through here. Null and non-SSL sockets come back
     * untouched.
     */
    public static Socket enableTLSOnSocket(Socket socket) 
    {
        if(socket != null && (socket instanceof SSLSocket)) 
        {
        	// Seules les versions 1.1 & 1.2 sont activees
            ((SSLSocket)socket).setEnabledProtocols(new String[] {"TLSv1.1", "TLSv1.2"});
        }
        return socket;
    }
}
