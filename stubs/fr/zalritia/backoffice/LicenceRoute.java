/*
 * Stand-in for the network route from the app to R.string.serveur_licence (https://127.0.0.1:8443):
 * the licence stand-in of this JVM listens on a free port of its own, so that several JVMs (test
 * forks, the start command beside a test) each reach their own. The JVM's proxy setting
 * (ProxySelector, which the app's HTTP clients read) names, for that one address, an HTTP proxy of
 * this JVM that opens the CONNECT tunnel to the licence stand-in's port; every other address goes
 * as before.
 */
package fr.zalritia.backoffice;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.Proxy;
import java.net.ProxySelector;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.SocketAddress;
import java.net.URI;
import java.nio.charset.StandardCharsets;
import java.util.Collections;
import java.util.List;
import java.util.function.Consumer;
import java.util.function.Predicate;

public final class LicenceRoute {

    private static boolean installed;

    private LicenceRoute() {
    }

    /** Routes the app's calls to 127.0.0.1:LicenceServer.DEFAULT_PORT to 127.0.0.1:port, in this JVM. */
    static synchronized void install(int port) throws IOException {
        if (installed) {
            return;
        }
        installed = true;
        route(uri -> "127.0.0.1".equals(uri.getHost()) && uri.getPort() == LicenceServer.DEFAULT_PORT, Proxy.Type.HTTP,
                "licence-route", client -> tunnel(client, port));
    }

    /**
     * Opens a proxy of this JVM on a free loopback port, hands each connection it takes to tunnel, and names it in
     * the JVM's proxy setting for the addresses that match; every other address goes as before (also the C3
     * terminal stand-in's route).
     */
    public static void route(Predicate<URI> matches, Proxy.Type type, String name, Consumer<Socket> tunnel) throws IOException {
        ServerSocket proxy = new ServerSocket(0, 50, InetAddress.getLoopbackAddress());
        Thread accept = new Thread(() -> {
            while (true) {
                try {
                    Socket client = proxy.accept();
                    new Thread(() -> tunnel.accept(client), name).start();
                } catch (IOException e) {
                    return;
                }
            }
        }, name);
        accept.setDaemon(true);
        accept.start();
        ProxySelector base = ProxySelector.getDefault();
        Proxy route = new Proxy(type, new InetSocketAddress(InetAddress.getLoopbackAddress(), proxy.getLocalPort()));
        ProxySelector.setDefault(new ProxySelector() {
            @Override
            public List<Proxy> select(URI uri) {
                if (matches.test(uri)) {
                    return Collections.singletonList(route);
                }
                return base != null ? base.select(uri) : Collections.singletonList(Proxy.NO_PROXY);
            }

            @Override
            public void connectFailed(URI uri, SocketAddress address, IOException e) {
                if (base != null) {
                    base.connectFailed(uri, address, e);
                }
            }
        });
    }

    /** Reads the CONNECT request, answers 200 and copies the bytes both ways to the licence stand-in. */
    private static void tunnel(Socket client, int port) {
        try (Socket c = client; Socket server = new Socket(InetAddress.getLoopbackAddress(), port)) {
            InputStream in = c.getInputStream();
            int last = 0;
            for (int b; (b = in.read()) >= 0; ) {
                last = (last << 8 | b) & 0xFFFFFFFF;
                if (last == 0x0D0A0D0A) {
                    break;
                }
            }
            c.getOutputStream().write("HTTP/1.1 200 Connection established\r\n\r\n".getBytes(StandardCharsets.US_ASCII));
            Thread up = new Thread(() -> copy(in, server), "licence-route");
            up.setDaemon(true);
            up.start();
            copy(server.getInputStream(), c);
            up.join();
        } catch (IOException | InterruptedException e) {
            // the app or the stand-in closed the connection
        }
    }

    /** Copies the bytes from one end of a tunnel to the other (also the C3 terminal stand-in's route). */
    public static void copy(InputStream from, Socket to) {
        try {
            OutputStream out = to.getOutputStream();
            byte[] buffer = new byte[8192];
            for (int n; (n = from.read(buffer)) >= 0; ) {
                out.write(buffer, 0, n);
                out.flush();
            }
            to.shutdownOutput();
        } catch (IOException e) {
            // closed
        }
    }
}
