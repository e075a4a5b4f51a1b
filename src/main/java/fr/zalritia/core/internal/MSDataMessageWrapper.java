package fr.zalritia.core.internal;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import fr.zalritia.core.model.LMBMetaModel;

/**
 * Cette classe permet de wrapper l'action effectuée sur un élément avec ce dernier.
 * Wrapper = encapsulateur ou enrobeur.
 */
public class MSDataMessageWrapper {
    private Message message;

    public static final int CREATED = 1;
    public static final int UPDATED = 2;
    public static final int DELETED = 3;

    public MSDataMessageWrapper(int typePost, LMBMetaModel elementChanged) {
        // The handler on the main looper becomes the message target; arg1 carries CREATED, UPDATED
        // or DELETED, and arg2 is unused at -1.
        this.message = Message.obtain(new Handler(Looper.getMainLooper()), MSMasks.DATA, typePost, -1, elementChanged);
    }

    public Message getMessage() {
        return message;
    }
}
