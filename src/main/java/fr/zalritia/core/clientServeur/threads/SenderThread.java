/*
 * Sends one SocketMsg to a given host and port over a new TCP connection. run opens the socket and
 * stamps the message with a signature parameter. It then serializes the message through a buffered
 * object stream and tells the optional SenderListener of success or of a classified error. A lock
 * shared by all instances makes socket creation happen one at a time.
 */
package fr.zalritia.core.clientServeur.threads;

import fr.zalritia.core.clientServeur.devices.WifiDevice;
import fr.zalritia.core.clientServeur.exchange.SocketMsg;
import fr.zalritia.core.clientServeur.services.ConnexionError;
import fr.zalritia.core.clientServeur.sockets.RCSocket;
import fr.zalritia.core.logger.Log_Dev;
import fr.zalritia.core.utils.GetterUtil;

import java.io.BufferedOutputStream;
import java.io.IOException;
import java.io.ObjectOutputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.UnknownHostException;

/**
 * Thread que démarre une socket
 *
 * les exceptions sont remontées à l'interface listener.
 */
public class SenderThread implements Runnable {

    /**
     * Static, so connect attempts from every SenderThread run one after another.
     */
    private static final Object lock = new Object();

    private String ip;
    private int port;
    private SenderListener senderListener;
    private SocketMsg socketMsg;

    public SenderThread(WifiDevice device, SocketMsg socketMsg, SenderListener senderListener) {
        this(device.getIp(), device.getPort(), socketMsg, senderListener);
    }

    public SenderThread(String ip, int port, SocketMsg socketMsg, SenderListener senderListener) {
        this.ip = ip;
        this.port = port;
        this.socketMsg = socketMsg;
        this.senderListener = senderListener;
    }

    @Override
    public void run() {
        RCSocket socket = null;
        OutputStream os = null;
        try {
            socket = createSocket();
            os = socket.getOutputStream();
            // getOutputStream returns null only when the RCSocket wraps no socket; the thread then
            // ends without notifying the listener.
            if (os == null) return;
            // The signature value is this class's simple name, SenderThread.
            socketMsg.addParams("signature", getClass().getSimpleName());
            BufferedOutputStream bufferedStream = new BufferedOutputStream(os);
            ObjectOutputStream oos = new ObjectOutputStream(bufferedStream);
            oos.writeObject(socketMsg);
            // Without the flush, the serialized bytes could stay in the BufferedOutputStream,
            // since the finally block closes os and not the buffer.
            oos.flush();
            Log_Dev.pad.d(getClass(), "run", "Message envoyé vers "+ip+"::"+port);
            if(senderListener != null){
                senderListener.onMessageSent();
            }
        } catch (UnknownHostException e) {
            Log_Dev.pad.i(getClass(), "run", "Envoie KO: "+e.getMessage());
            e.printStackTrace();
            if(senderListener != null){
                senderListener.onError(ConnexionError.UNKNOWN_12, "[SenderThread] UnknownHostException : "+e.getMessage());
            }
        } catch (IOException ioe) {
            Log_Dev.pad.i(getClass(), "run", "Envoie KO: "+ioe.getMessage());
            ioe.printStackTrace();
            if(senderListener != null){
                senderListener.onError(ConnexionError.UNABLE_TO_CONNECT, "[SenderThread] IOException : "+ioe.getMessage());
            }
        } catch (Exception e) {
            Log_Dev.pad.e(getClass(), "run", "Envoie KO: " + e.toString());
            if(senderListener != null){
                senderListener.onError(ConnexionError.UNKNOWN_14, "[SenderThread] Exception : "+e.getMessage()+" "+socket);
            }
        } finally {
            // Runs on success and on failure; for a TCP socket, closing its output stream also
            // closes the socket.
            if (os != null) {
                try {
                    os.close();
                } catch (IOException ignored) {
                }
            }
        }
    }

    private synchronized RCSocket createSocket() throws IOException {
        synchronized (lock){
            InetAddress inet = InetAddress.getByName(ip);
            Socket sock = new Socket();
            // The connect timeout, in milliseconds, comes from the message's timeout converted
            // through GetterUtil.getInt. On expiry, connect throws SocketTimeoutException, an
            // IOException reported as UNABLE_TO_CONNECT.
            sock.connect(new InetSocketAddress(inet, port), GetterUtil.getInt(Long.valueOf(socketMsg.getTimeOut())));
            return new RCSocket(sock);
        }
    }

    public interface SenderListener {
        /**
         * permet de distinguer les messages d'erreurs
         *
         * @param error : enum
         * @param message : description de l'erreur
         */
        default void onError(ConnexionError error, String message) {
        }

        default void onMessageSent() {
        }
    }
}
