/*
 * Picks a drawable resource id for an avatar. For a seller, a named photo resource wins. Otherwise
 * the seller's civility is looked up to choose the male or female series, and per-instance
 * counters cycle through four variants of each. Clients always get variant 0, chosen from the
 * civility's reference string.
 */
package fr.zalritia.commons.ui.utils;

import android.content.Context;

import fr.zalritia.core.database.UIFront;
import fr.zalritia.core.database.query.LMBSimpleSelectById;
import fr.zalritia.core.model.LMBCivilite;
import fr.zalritia.core.model.LMBVendeur;
import fr.zalritia.core.model.clients.Client;

/*
    Cette classe est utilisée pour assocoer un avatar à un nom de vendeur. Il faut donc gérer un avatar pour la femme, et un avatar pour l'homme
 */

public class ObjectGestionAvatar {

    public static final String AVATAR_HOMME = "avatar_homme";
    public static final String AVATAR_FEMME = "avatar_femme";

    private static final int ID_CIVILITE_MME = 2;
    private static final int ID_CIVILITE_MELLE = 4;

    /**
     * The counters belong to each instance and are used modulo 4. For example, the fifth male
     * seller without a photo gets suffix 0 again.
     */
    private int cptMaleUsers = 0;
    private int cptFemaleUsets = 0;


    public int getAvatarVendeur(Context context, LMBVendeur vendeur){
        int resourceId;
        // The photo value is used as a drawable name in this package, not as a file path.
        if(vendeur !=null && vendeur.getDataAsString("photo")!=null && !vendeur.getDataAsString("photo").isEmpty()){
            resourceId = getAvatarDrawable(context, vendeur.getDataAsString("photo"));
        }
        else if(isMale(vendeur)){
            resourceId = getAvatarDrawable(context, AVATAR_HOMME + (cptMaleUsers % 4));
            cptMaleUsers ++;
        }
        else{
            resourceId = getAvatarDrawable(context, AVATAR_FEMME + (cptFemaleUsets % 4));
            cptFemaleUsets ++;
        }
        return resourceId;
    }

    public static int getAvatarDrawableForClient(Context context, Client client){
        LMBCivilite civilite = client.getCivilite();
        if(civilite == null){
            return getAvatarDrawable(context, AVATAR_HOMME + 0);
        }
        else if(civilite.getRef().equals("MME") || civilite.getRef().equals("MLLE")){
            return getAvatarDrawable(context, AVATAR_FEMME + 0);
        }
        return getAvatarDrawable(context, AVATAR_HOMME + 0);
    }

    public static int getAvatarDrawable(Context context, String name){
        final String packageName = context.getPackageName();
        // getIdentifier returns 0 when no drawable has that name, so callers can receive 0.
        return context.getResources().getIdentifier(name, "drawable", packageName);
    }

    private boolean isMale(LMBVendeur vendeur){
        // A seller that is null, has no civility id above 0, or whose civility lookup returns null
        // counts as male.
        if( vendeur != null && vendeur.getIdCivilite()>0){
            LMBCivilite civilite = (LMBCivilite) UIFront.getById(new LMBSimpleSelectById(LMBCivilite.class, vendeur.getIdCivilite()));
            if(civilite!=null && (civilite.getKeyValue() == ID_CIVILITE_MME || civilite.getKeyValue() == ID_CIVILITE_MELLE)){
                return false;
            }
        }
        return true;
    }
}
