package fr.zalritia.core;

import android.content.Context;

/**
 * Déclare un objet pouvant être placé en entrée d'un SelectorView ou d'un DialogSelect.
 */
public interface Selectable {

    /**
     *
     * @return l'identifiant unique du selectable
     */
    default public long getId(){
        // Defaults to 0, so implementers that do not override share the same id.
        return 0;
    }

    /**
     *
     * @return le libellé que doit avoir le selectable
     */
    public String getLabel(Context context);
}
