/*
 * Runs the listening side for incoming connections. run binds a server socket on the port from
 * TabletDeviceHolder and signals onRunning. It then loops on accept, handing each connection to
 * the SocketListener, until stop clears the running flag and closes the server socket, which
 * unblocks accept. getInstance allows one instance at a time, and stop releases it.
 * ListenerThreadAdvanced runs the runnable in a Thread so it can be killed and polled.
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
import java.util.HashMap;

/**
 * Thread qui démarre le <i>serverSocket</i> du slave
 * Attend les connexions du master
 *
 * à la reception d'une socket on appel de methode <code>onSocketAccept()</code> du listener
 */
public class ListenerThread implements Runnable {

    /**
     * When false, accept failures are neither reported nor delayed, and the loop retries at once.
     */
    private boolean sleeper = true;
    private boolean running = true;
    private SocketListener listener;
    private RCServerSocket serverSocket;
    /**
     * ServerSockets already bound by this instance, keyed by port, so createServerSocket reuses
     * one instead of binding the port again.
     */
    private HashMap<Integer, ServerSocket> map = new HashMap<>();
    private static ListenerThread INSTANCE;

    /**
     * Returns the instance only when none exists. Otherwise it reports MASTER_OFF to the given
     * listener and returns null, so callers must check. The sleep flag only takes effect when the
     * instance is created.
     */
    public static ListenerThread getInstance(SocketListener listener, boolean sleep) {
        if(INSTANCE == null){
            INSTANCE = new ListenerThread(sleep);
            INSTANCE.setListener(listener);
        } else {
            listener.onError(ConnexionError.MASTER_OFF, null);
            return null;
        }
        return INSTANCE;
    }

    private ListenerThread(boolean sleep) {
        sleeper = sleep;
    }

    private void setListener(SocketListener socketListener) {
        this.listener = socketListener;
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
                } catch (IOException io) {
                    // After stop, running is false, so the exception from the closed server socket
                    // ends the loop without a report. Otherwise the report follows a 2-second
                    // pause and the loop accepts again.
                    if (sleeper && running) {
                        AndroidUtils.sleep(2000);
                        listener.onError(ConnexionError.NO_RESPONSE_FROM_MASTER, io);
                    }
                }
            }
        } catch (IOException e) {
            // Any IOException from binding the port is reported as PORT_ALREADY_USED, and
            // onRunning is not called in that case.
            listener.onError(ConnexionError.PORT_ALREADY_USED, e);
        }
        if (running) stop("FIN running");
    }

    public void stop(String msg) {
        Log_Dev.pad.d(getClass(), "stop");
        running = false;
        if (serverSocket != null) {
            try {
                serverSocket.close();
                serverSocket = null;
            } catch (Exception ex) {
                System.out.println("MYTEST _ 3 stop : "+msg);
            }
        } else {
            System.out.println("MYTEST _ 4 stop : "+msg);
        }
        // Clearing the singleton lets a later getInstance create a new listener.
        INSTANCE = null;
    }

    private synchronized RCServerSocket createServerSocket() throws IOException {
        int port = TabletDeviceHolder.getInstance().getPort();
        Log_Dev.pad.d(getClass(), "createServerSocket", "Try create socket on port " + port);
        ServerSocket sockeT = map.get(port);
        if(sockeT == null) {
            sockeT = new ServerSocket(port);
            sockeT.setReuseAddress(true);
            map.put(port, sockeT);
        }
        return new RCServerSocket(sockeT);
    }

    public static class ListenerThreadAdvanced extends Thread{
        private ListenerThread runnable;

        public ListenerThreadAdvanced(ListenerThread listenerThread){
            super(listenerThread);
            this.runnable = listenerThread;
        }

        public void kill(){
            try {
                runnable.stop("KILL");
                interrupt();
                runnable = null;
            }catch (Exception e){
                e.printStackTrace();
            }
        }

        public boolean isRunning(){
            return isAlive() && runnable != null && runnable.running;
        }
    }

    public interface SocketListener {
        void onError(ConnexionError error, Exception e);
        void onRunning();
        void onSocketAccept(RCSocket rcSocket);
    }
}
