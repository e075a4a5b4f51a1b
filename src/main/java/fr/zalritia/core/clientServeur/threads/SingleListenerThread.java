/*
 * Listens for a single incoming connection. run binds a server socket on the port from
 * TabletDeviceHolder and signals onRunning, then hands the first accepted RCSocket to the listener
 * and stops. The static last field and lock are shared by all instances, so starting a new
 * listener first closes the socket of any earlier one.
 */
package fr.zalritia.core.clientServeur.threads;

import fr.zalritia.core.AndroidUtils;
import fr.zalritia.core.clientServeur.devices.TabletDeviceHolder;
import fr.zalritia.core.clientServeur.services.ConnexionError;
import fr.zalritia.core.clientServeur.sockets.RCServerSocket;
import fr.zalritia.core.clientServeur.sockets.RCSocket;
import fr.zalritia.core.logger.Log_Dev;

import java.io.IOException;
import java.net.ServerSocket;

public class SingleListenerThread implements Runnable {

    private static final Object lock = new Object();

    private boolean running = true;
    private ListenerThread.SocketListener listener;
    private RCServerSocket serverSocket;

    /**
     * The most recently bound server socket across all instances; stop sets it back to null.
     */
    static ServerSocket last;

    public SingleListenerThread(ListenerThread.SocketListener listener) {
        this.listener = listener;
    }

    @Override
    public void run() {
        try {
            serverSocket = createServerSocket();
            listener.onRunning();
            while (running) {
                try {
                    RCSocket socket = serverSocket.accept();
                    listener.onSocketAccept(socket);
                    // Stopping after the first connection closes the server socket and ends the
                    // loop.
                    stop();
                } catch (IOException io) {
                    // When stop caused the exception, running is false and nothing is reported.
                    // Any failure while still running, including the socket being closed by a
                    // newer instance, is reported after a 2-second pause and then stops this
                    // listener.
                    if (running) {
                        AndroidUtils.sleep(2000);
                        listener.onError(ConnexionError.NO_RESPONSE_FROM_MASTER, io);
                        stop();
                    }
                }
            }
        } catch (IOException e) {
            listener.onError(ConnexionError.PORT_ALREADY_USED, e);
            stop();
        }
    }

    private void stop() {
        Log_Dev.pad.d(getClass(), "stop ------------------");
        running = false;
        if (serverSocket != null) {
            synchronized (lock){
                try {
                    serverSocket.close();
                    serverSocket = null;
                    last = null;
                } catch (Exception ex) {}
            }
        }
    }

    private synchronized RCServerSocket createServerSocket() throws IOException {
        synchronized (lock){
            int port = TabletDeviceHolder.getInstance().getPort();
            Log_Dev.pad.d(getClass(), "createServerSocket", "Try create socket on port " + port);
            // Closing the earlier socket frees the port before it is bound again, and it makes
            // that instance's pending accept throw.
            if(last != null){
                Log_Dev.pad.w(getClass(), "createServerSocket", "On force la cloture de la socket d'écoute");
                last.close();
            }
            ServerSocket sockeT = new ServerSocket(port);
            sockeT.setReuseAddress(true);
            last = sockeT;
            return new RCServerSocket(sockeT);
        }
    }
}
