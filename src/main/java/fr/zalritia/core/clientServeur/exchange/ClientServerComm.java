/*
 * Runs one request/reply exchange with a peer at ip:port. start builds the message with
 * cse.emetteurCreate, arms a timeout and sends it on a SenderThread; once sent, a
 * SingleListenerThread waits for the incoming socket and a ReaderThread reads the reply. The
 * outcome reaches the ServerComListener through onResponse or onError. The finished flag, set by
 * the first final outcome, makes later timer or thread callbacks do nothing, and onCommSuccess and
 * onCommError are synchronized so they cannot interleave over it. nbEssai counts remaining tries,
 * and the error is reported only when it reaches exactly zero.
 */
package fr.zalritia.core.clientServeur.exchange;

import fr.zalritia.core.clientServeur.devices.TabletDeviceHolder;
import fr.zalritia.core.clientServeur.services.ConnexionError;
import fr.zalritia.core.clientServeur.services.PadCommunicationDaemon;
import fr.zalritia.core.clientServeur.sockets.RCSocket;
import fr.zalritia.core.clientServeur.threads.ListenerThread;
import fr.zalritia.core.clientServeur.threads.ReaderThread;
import fr.zalritia.core.clientServeur.threads.SenderThread;
import fr.zalritia.core.clientServeur.threads.SingleListenerThread;
import fr.zalritia.core.logger.Log_Dev;
import fr.zalritia.tpe.utils.Utils;

import java.util.Timer;
import java.util.TimerTask;

import org.apache.commons.lang3.StringUtils;
import org.json.JSONObject;

public class ClientServerComm {

    /**
     * Tags wrap at this bound, so they identify exchanges in logs but are not unique over a long
     * run.
     */
    private static final int LIMIT = 10000;

    private String ip;
    private int port;
    public ClientServerExchange cse;
    private ServerComListener clientListener;
    private int tag;
    /**
     * Tries left; each onCommError call that gets past the finished check spends one.
     */
    public int nbEssai = 1;
    private Timer timer;
    /**
     * Shared by every instance and used only to derive tags.
     */
    private static int tagIncr = 0;

    private ReaderThread.ReaderListener readerListener;
    private SenderThread.SenderListener senderListener;
    private ListenerThread.SocketListener socketListener;

    private long time;
    private boolean finished = false;

    public ClientServerComm(String ip, int port, ClientServerExchange cse) {
        this.ip = ip;
        this.port = port;
        this.cse = cse;
        // Post-increment uses the old counter; e.g. with tagIncr at 10000 the new exchange gets
        // tag 0 and the counter moves to 10001.
        this.tag = tagIncr++%LIMIT;
        Log_Dev.pad.d(getClass(), "ClientServerComm", getCseLib()+" "+this.tag);
    }

    /**
     * Makes a fresh exchange with the same target and the same cse object but a new tag and
     * nbEssai 0; its first error takes nbEssai to -1, so it only logs and never calls onError.
     */
    @Override
    public ClientServerComm clone(){
        Log_Dev.pad.d(getClass(), "clone", "Clone from "+this.tag);
        ClientServerComm clientServerComm = new ClientServerComm(ip, port, cse);
        clientServerComm.nbEssai = 0;
        return clientServerComm;
    }

    public String getCseLib(){
        return cse.getClass().getSimpleName();
    }

    @Override
    public String toString() {
        return cse.getClass().getSimpleName()+"::"+tag+" | ";
    }

    public boolean isBloking(){
        return cse.isBlocking();
    }

    public int getTag() {
        return tag;
    }

    /**
     * finished is reset so an instance can be started again; onStart fires before the message is
     * built.
     */
    public void start(final ServerComListener clientListener) {
        this.clientListener = clientListener;
        finished = false;
        this.clientListener.onStart();

        final SocketMsg msg = cse.emetteurCreate();
        Log_Dev.pad.d(ClientServerComm.class, "start", toString()+" "+tag+"Communication with "+ip+"::"+port);

        socketListener = new ListenerThread.SocketListener() {

            @Override
            public void onRunning() {
                Log_Dev.pad.d(ClientServerComm.class, "onRunning", "Listener thread is running "+tag);
            }

            @Override
            public void onError(ConnexionError errorCode, Exception ex) {
                Log_Dev.pad.i( ClientServerComm.class, "ListenerThread", toString()+" onError "+tag+" : "+ex.getMessage());
                onCommError(errorCode, ex);
            }

            @Override
            public void onSocketAccept(RCSocket sock) {
                Log_Dev.pad.d(ClientServerComm.class, "ListenerThread", toString()+" "+tag+"onSocketAccept " +
                        "|Finshed = "+finished);
                // Once finished, an accepted socket is not read; the timer is cancelled again.
                if(finished){ timer.cancel(); return; }
                Utils.ThreadUtils.createAndStart(ClientServerComm.class, "onSocketAccept", new ReaderThread(sock, readerListener));
            }
        };

        readerListener = new ReaderThread.ReaderListener() {

            @Override
            public void onMessageRead(SocketMsg socketMsg) {
                Log_Dev.pad.d(ClientServerComm.class, "ReaderThread", toString()+" "+tag+"onMessageRead");
                if(finished){ timer.cancel(); return; }
                onCommSuccess(socketMsg);
            }

            @Override
            public void onError(ConnexionError errorCode, String ex) {
                Log_Dev.pad.i( ClientServerComm.class, "ReaderThread", toString()+" "+tag+"onError : "+ex);
                if(finished){ timer.cancel(); return; }

                // An unexpected message does not end the exchange: listening restarts and the
                // running timeout still bounds the wait.
                if( errorCode == ConnexionError.NOT_EXPECTED_MESSAGE ){
                    System.out.println("MYTEST _ NOT_EXPECTED_MESSAGE");
                    Utils.ThreadUtils.createAndStart(ClientServerComm.class, "onError", ListenerThread.getInstance(socketListener, true));
                }else{
                    onCommError(errorCode, ex);
                }
            }
        };

        senderListener = new SenderThread.SenderListener() {

            @Override
            public void onMessageSent() {
                Log_Dev.pad.d(ClientServerComm.class, "SenderThread", toString()+" "+tag+"onMessageSent | finished = "+finished);
                // Listening only starts after the send succeeded, so no reply is awaited when
                // sending fails.
                Utils.ThreadUtils.create(ClientServerComm.class, "start", new SingleListenerThread(socketListener)).start();
            }

            @Override
            public void onError(ConnexionError errorCode, String ex) {
                Log_Dev.pad.i(ClientServerComm.class, "SenderThread", toString()+" "+tag+"onError : "+ex);
                onCommError(errorCode, ex);
            }
        };

        // The timer is armed before the sender starts, so the timeout covers connecting, sending
        // and waiting for the reply.
        startTimeout();
        Utils.ThreadUtils.createAndStart(ClientServerComm.class, "start", new SenderThread(ip, port, msg, senderListener));

    }

    public String getIp() {
        return ip;
    }

    public int getPort() {
        return port;
    }

    /**
     * Records the start time and schedules one NO_RESPONSE_FROM_MASTER error after
     * cse.getTimeOut() ms, e.g. 5000 ms for Connect.
     */
    private void startTimeout(){
        time = System.currentTimeMillis();
        timer = new Timer();

        timer.schedule(new TimerTask() {
            public void run() {
                Log_Dev.pad.d( ClientServerComm.class, "startTimeout", toString()+" "+tag);
                onCommError(ConnexionError.NO_RESPONSE_FROM_MASTER, "");
            }
        }, cse.getTimeOut());
    }


    private synchronized void onCommSuccess(SocketMsg socketMsg){
        // Turns the start time into elapsed ms: started at 1000 and answered at 1250 gives 250,
        // which is passed to onResponse.
        time = System.currentTimeMillis() - time;
        // onMessageSent is called for every reply read, before the finished check.
        clientListener.onMessageSent();
        cancelTimer();

        if(finished){

        }else if( socketMsg.getEndPoint() == -1 ){
            // End point -1 is a KO reply: it goes to KO handling and never to onResponse.
            this.onMessageKO(socketMsg);

        }else {
            // finished is set before notifying the listener, so a later timeout or error is
            // ignored.
            finished = true;
            clientListener.onResponse(socketMsg, time);
        }
    }

    /**
     * The KO body must be JSON with non-blank code and ref that handleMessageKO recognises; a
     * blank, unparsable or unknown pair becomes MASTER_HAD_PROBLEM through onCommError.
     */
    private void onMessageKO(SocketMsg socketMsg) {
        cancelTimer();

        if(finished){
            Log_Dev.pad.i(getClass(), "onMessageKO", "finished "+tag);
            return;
        }
        try {
            JSONObject object = new JSONObject(socketMsg.getBody());
            String code = Utils.JSONUtils.getString(object, SocketMsg.CODE);
            String ref = Utils.JSONUtils.getString(object, SocketMsg.REF);

            if (StringUtils.isNotBlank(code) && StringUtils.isNotBlank(ref) && handleMessageKO(code, ref)) {

            } else {
                throw new Exception("Code or ref problem");
            }
        }catch (Exception e){
            this.onCommError(ConnexionError.MASTER_HAD_PROBLEM, 1);
        }
    }

    /**
     * Only the unregistered code/ref pair is handled: the daemon is stopped and PAD_UNREGISTERED
     * is sent to the listener directly, so neither finished nor nbEssai changes.
     */
    private boolean handleMessageKO(String code, String ref) {
        if(code.equals(SocketMsg.UnregisteredMsg.CODE) && ref.equals(SocketMsg.UnregisteredMsg.REF)){
            PadCommunicationDaemon.getInstance().stop();
            clientListener.onError(ConnexionError.PAD_UNREGISTERED, 1);
            // The device is flagged only when one exists and is not flagged already.
            if(TabletDeviceHolder.getInstance().getDevice() != null &&
                    !TabletDeviceHolder.getInstance().isUnregistered()){
                TabletDeviceHolder.getInstance().setUnregistered(true);
            }
            return true;
        }
        return false;
    }

    /**
     * Exceptions from cancel are ignored; Timer.cancel may be repeated, which lets several paths
     * call this.
     */
    private void cancelTimer(){
        try {
            timer.cancel();
        }catch (Exception e){}
    }

    /**
     * Example: with the default nbEssai of 1 the first error takes it to 0, sets finished and
     * reports once; values still above zero return silently and negative ones only log.
     */
    private synchronized void onCommError(ConnexionError errorCode, Object o) {
        cancelTimer();
        if(finished) {
            Log_Dev.pad.i(getClass(),"onCommError", getCseLib()+" "+tag+" finished");
            return;
        }

        nbEssai--;
        if(nbEssai <= 0){
            if(nbEssai == 0){
                Log_Dev.pad.i(getClass(),"onCommError", getCseLib()+" "+tag+" nbEssaie = 0");
                finished = true;
                clientListener.onError( errorCode, o);
            }
            else {
                Log_Dev.pad.e(ClientServerComm.class,"onCommError", getCseLib()+" "+tag+" "+toString()+errorCode.name());
            }
        }
    }

    /**
     * onStart and onMessageSent default to no-ops; implementers must supply onResponse and
     * onError.
     */
    public interface ServerComListener {
        default void onStart(){}
        default void onMessageSent(){}
        void onResponse(SocketMsg socketMsg, Long time);
        void onError( ConnexionError errorCode, Object o);
    }

}
