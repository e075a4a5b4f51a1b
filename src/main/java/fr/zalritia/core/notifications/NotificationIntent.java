/*
 * Describes both how to build a notification's Intent and how to read it back when the target
 * activity receives it. create() tags the Intent with an INTENT_TYPE extra, and the order variant
 * adds the order key. On the receiving side, manage() reloads that order by its key and passes it
 * to onCommandeReceived(), which subclasses override to act on it.
 */
package fr.zalritia.core.notifications;

import android.content.Context;
import android.content.Intent;

import fr.zalritia.core.appBridge.ModelBridge;
import fr.zalritia.core.database.UIFront;
import fr.zalritia.core.model.document.LMBCommande;

public abstract class NotificationIntent {

    public static final String INTENT_TYPE = "intent_type";
    public enum IntentType{
        new_commande
    }

    protected Intent createIntent(Context context, IntentType type, Class mClass){
        Intent res = new Intent(context, mClass);
        // The enum name is stored as a string, such as "new_commande", so receivers compare it
        // against IntentType names.
        res.putExtra(INTENT_TYPE, type.name());
        return res;
    }

    public abstract Intent create(Context context);
    public abstract boolean manage(Intent intent);


    public static class CommandeNotificationIntent<C extends LMBCommande> extends NotificationIntent {

        public static final String INTENT_ID_COMMANDE = "intent_id_commande";

        private C commande;
        private Class mClass;

        /**
         * Meant for the receiving side, where only manage() is called; create() needs the class
         * and order from the other constructor.
         */
        public CommandeNotificationIntent() {
        }

        public CommandeNotificationIntent(Class mClass, C commande) {
            this.mClass = mClass;
            this.commande = commande;
        }

        @Override
        public Intent create(Context context) {
            Intent res = createIntent(context, IntentType.new_commande, mClass);
            res.putExtra(INTENT_ID_COMMANDE, commande.getKeyValue());
            return res;
        }

        @Override
        public boolean manage(Intent intent) {
            if(intent != null){
                // A missing extra defaults to 0, which fails the > 0 test, so intents without an
                // order key return false.
                long keyValue = intent.getLongExtra(INTENT_ID_COMMANDE, 0);
                if(keyValue > 0) {
                    // The reloaded order replaces the field, and a key that matches no order makes
                    // manage() return false.
                    commande = (C) UIFront.getById(ModelBridge.getInstance().getCommande(), keyValue);
                    if(commande!= null){
                        return onCommandeReceived(commande);
                    }
                }
            }
            return false;
        }

        protected boolean onCommandeReceived(C commande){
            return false;
        }
    }

}
