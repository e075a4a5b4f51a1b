package fr.zalritia.core.internal;

import android.os.Message;

import fr.zalritia.core.logger.Log_Dev;

import java.util.ArrayList;
import java.util.List;

import org.apache.commons.lang3.StringUtils;

public class RoverCashMessageService {
    public static enum ImportanceLevel {
        LOW(2000), NORMAL(4000), HIGH(6000);

        private int durationMillisec;

        ImportanceLevel(int durationMillisec){
            this.durationMillisec = durationMillisec;

        }
    }


    private static RoverCashMessageService INSTANCE;

    public List<MSHandler> listeners;

    private RoverCashMessageService(){
        listeners = new ArrayList<>(0);
    }

    public static synchronized RoverCashMessageService getInstance(){
        if(INSTANCE == null){
            INSTANCE = new RoverCashMessageService();
        }
        return INSTANCE;
    }

    /***
     * Enregistre une ressource dans la boucle des écoutants de messages
     * @param listener Ecouteur de messages
     */
    public synchronized void register(MSHandler listener) {
        // Relies on MSHandler.equals, so a second handler from the same calling class is not
        // added.
        if(!this.listeners.contains(listener)) {
            this.listeners.add(listener);
        }
    }

    /***
     * Désenregistre un écouteur de la boucle des écoutants de messages
     * @param listener Ecouteur de messages
     */
    public synchronized void unregister(MSHandler listener) {
        this.listeners.remove(listener);
    }

    /***
     * Désenregistre un écouteur de la boucle des écoutants de messages qui a la {@link Class} fourni
     *
     * /!\ Ne vérifie que le premier écouteur trouvé, en cas d'écouteurs multiples il faudra callback la méthode \n
     *
     * @param callingClasses utile en cas d'écouteurs multiples
     */
    public synchronized void unregister(Class callingClasses) {
        for (MSHandler handler : this.listeners) {
            // Compares the handler's callingClass, as equals does; breaking straight after remove
            // avoids a ConcurrentModificationException.
            if(handler.callingClass == callingClasses){
                this.listeners.remove(handler);
                break;
            }
        }
    }


    /**
     * Poste un message aux écouteurs si le type du message leur correspond
     *
     * @param message La donnée à transmettre
     */
    public synchronized void post(Message message){
        Log_Dev.general.d(RoverCashMessageService.class, "post", "Message : " + message);
        int listenersLength = this.listeners.size();
        for (int i = 0; i < listenersLength; i++) {
            MSHandler currentListener = this.listeners.get(i);
            if(currentListener.accept(message)){
                // Each listener gets its own copy because a Message can be queued only once; the
                // original is recycled afterwards, so callers must not reuse it after post.
                currentListener.sendMessage(Message.obtain(message));
            }
        }
        message.recycle();
    }

    /***
     * Poste le message donné avec le {@link fr.zalritia.core.internal.RoverCashMessageService.ImportanceLevel} par défaut, qui est {@link fr.zalritia.core.internal.RoverCashMessageService.ImportanceLevel#NORMAL}
     * @param message le message voulu
     */
    public synchronized void postInfo(String message){
        postInfo(message, ImportanceLevel.NORMAL);
    }

    /***
     * Poste le message donné avec le {@link fr.zalritia.core.internal.RoverCashMessageService.ImportanceLevel} fourni
     * @param message le message voulu
     */
    public synchronized void postInfo(String message, ImportanceLevel importanceLevel){
        Message msg = Message.obtain();
        msg.what = MSMasks.createMask(MSMasks.INFO);
        msg.arg1 = importanceLevel.durationMillisec;
        // A blank text is sent as an empty string.
        msg.obj = StringUtils.isBlank(message) ? "" : message;
        post(msg);
    }
}
