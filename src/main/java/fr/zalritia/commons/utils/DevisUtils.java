/*
 * Picks the string resource for a quote's action button from its status; any status other than
 * ensaisie, encours or valide gets an empty label.
 */
package fr.zalritia.commons.utils;

import android.content.Context;

import fr.zalritia.commons.R;
import fr.zalritia.core.CommonsCore;
import fr.zalritia.core.model.document.LMBDevis;

public class DevisUtils {

    public static String getLabelButtonDevis(Context context, LMBDevis.DevisStatut devisStatut){
        switch (devisStatut){
            case ensaisie:
                return CommonsCore.getResourceString(context, R.string.devis_pret);
            case encours:
                return CommonsCore.getResourceString(context, R.string.devis_accepte);
            case valide:
                return CommonsCore.getResourceString(context, R.string.actions);
            default:
                return "";
        }
    }
}
