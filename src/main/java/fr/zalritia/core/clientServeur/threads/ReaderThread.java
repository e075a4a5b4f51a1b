/*
 * Receives exactly one SocketMsg from a connected RCSocket. The constructor opens an object stream
 * on the socket's input. run reads one object, closes the stream and the socket, then passes the
 * message or a classified error to the ReaderListener. Deserialization is limited to the class
 * names in SOCKET_MSG_CLASSES.
 */
package fr.zalritia.core.clientServeur.threads;

import fr.zalritia.core.clientServeur.devices.TabletDevice;
import fr.zalritia.core.clientServeur.exchange.SocketMsg;
import fr.zalritia.core.clientServeur.services.ConnexionError;
import fr.zalritia.core.clientServeur.sockets.RCSocket;
import fr.zalritia.core.device.Device;
import fr.zalritia.core.device.DeviceIdentification;
import fr.zalritia.core.logger.Log_Dev;

import java.io.IOException;
import java.io.InvalidClassException;
import java.io.ObjectInputStream;
import java.io.ObjectStreamClass;
import java.net.SocketException;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

public class ReaderThread implements Runnable {
    /**
     * The classes of a SocketMsg as SenderThread writes it (its params hold Strings); no other class is read.
     */
    private static final List<String> SOCKET_MSG_CLASSES = Arrays.asList(SocketMsg.class.getName(),
            SocketMsg.UnregisteredMsg.class.getName(), HashMap.class.getName(), TabletDevice.class.getName(),
            Device.class.getName(), TabletDevice.DeviceType.class.getName(),
            DeviceIdentification.DeviceIdentificationType.class.getName(), Enum.class.getName(), Date.class.getName());

    private RCSocket socket;
    private ReaderListener readerListener;
    private ObjectInputStream input;

    public ReaderThread(RCSocket socket, ReaderListener readerListener) {
        this.socket = socket;
        this.readerListener = readerListener;
        try {
            // Creating an ObjectInputStream reads the stream header, so this blocks until the
            // sender has written it. If it fails, input stays null, which run reports as
            // VERY_BAD_WIFI.
            input = new ObjectInputStream(socket.getInputStream()) {
                @Override
                protected Class<?> resolveClass(ObjectStreamClass desc) throws IOException, ClassNotFoundException {
                    // Any other class name in the stream aborts readObject with
                    // InvalidClassException. run reports it as INCOMPATIBLES_VERSION, because that
                    // exception is an IOException but not a SocketException.
                    if (!SOCKET_MSG_CLASSES.contains(desc.getName())) {
                        throw new InvalidClassException(desc.getName(), "not a class of a SocketMsg");
                    }
                    return super.resolveClass(desc);
                }
            };
        } catch (Exception ioe) {
            ioe.printStackTrace();
        }
    }

    @Override
    public void run() {
        if (input == null) {
            readerListener.onError(ConnexionError.VERY_BAD_WIFI, "EXCEPTION");
            return;
        }
        SocketMsg reception;
        try {
            reception = (SocketMsg) input.readObject();
            // The socket is closed before the listener is called, so the listener cannot answer on
            // this connection.
            close();
            Log_Dev.pad.d(getClass(), "run", "Message recu from "+reception.getCsePath());
            readerListener.onMessageRead(reception);
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
            close();
            readerListener.onError(ConnexionError.UNKNOWN_6, "[ReaderThread] ClassNotFoundException "+ e.getMessage());
        } catch(SocketException se){
            se.printStackTrace();
            close();
            readerListener.onError(ConnexionError.VERY_BAD_WIFI, "[ReaderThread] SocketException "+ se.getMessage());
        }  catch (IOException ex) {
            ex.printStackTrace();
            close();
            readerListener.onError(ConnexionError.INCOMPATIBLES_VERSION, "[ReaderThread] IOException " + ex.getMessage());
        }
    }

    private void close() {
        close(socket, input);
    }

    /**
     * Closes the input stream, then the socket, each in its own try, and accepts null for either.
     */
    public static void close(RCSocket socket, ObjectInputStream input) {
        if (input != null) {
            try {
                input.close();
            } catch (Exception ex1) {
                ex1.printStackTrace();
            }
        }
        if (socket != null) {
            try {
                socket.close();
            } catch (Exception ex1) {
                ex1.printStackTrace();
            }
        }
    }

    public interface ReaderListener {
        void onMessageRead(SocketMsg msg);
        void onError(ConnexionError error, String message);
        default void onError(ConnexionError error) {
            onError(error, "");
        }
    }
}
