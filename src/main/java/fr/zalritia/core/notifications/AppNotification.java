/*
 * Models an in-app notification with an id, a title (lib) and a message, and hands it to the app's
 * message service for dispatch. post() wraps the notification in an Android Message tagged with
 * MSMasks.NOTIFICATION, and NewCommande takes its id from the order it carries.
 */
package fr.zalritia.core.notifications;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import fr.zalritia.core.internal.MSMasks;
import fr.zalritia.core.internal.RoverCashMessageService;
import fr.zalritia.core.model.document.LMBCommande;

public abstract class AppNotification {

    private Long id;
    private String lib, message;

    public AppNotification(Long id, String lib, String message) {
        this.id = id;
        this.lib = lib;
        this.message = message;
    }

    public Long getId() {
        return id;
    }

    public String getLib() {
        return lib;
    }

    public String getMessage() {
        return message;
    }

    public void post() {
        // The Message's target Handler is bound to the main looper, arg1 is 1, arg2 is -1, and the
        // notification itself travels as msg.obj for the receiver to read back.
        final Message msg = Message.obtain(new Handler(Looper.getMainLooper()), MSMasks.NOTIFICATION, 1, -1, this);
        RoverCashMessageService.getInstance().post(msg);
    }


    public static class NewCommande extends AppNotification {

        private LMBCommande commande;

        public NewCommande(LMBCommande commande, String lib, String message) {
            // The order's key value becomes the notification id, which later also drives the
            // system notification id and request codes.
            super(commande.getKeyValue(), lib, message);
            this.commande = commande;
        }

        public LMBCommande getCommande() {
            return commande;
        }
    }

}
