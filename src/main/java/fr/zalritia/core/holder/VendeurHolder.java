/*
 * Holds one shared current seller and a connected flag for the application. When no seller has
 * been set, reads fall back to a built-in system seller with id -1, and getCurrent stores that
 * fallback in the field.
 */
package fr.zalritia.core.holder;

import fr.zalritia.core.CommonsCore;
import fr.zalritia.core.R;
import fr.zalritia.core.logger.Log_Dev;
import fr.zalritia.core.model.LMBPermission;
import fr.zalritia.core.model.LMBVendeur;

public class VendeurHolder{
    private static VendeurHolder INSTANCE ;
    /**
     * Built once in the static block with id -1, the name from the vendeur resource string, and
     * perm_remboursement_reglement set to 1.
     */
    public static final LMBVendeur VENDEUR_SYSTEM;
    private LMBVendeur vendeur;
    private boolean isConnected = false;
    
    static {
        VENDEUR_SYSTEM = new LMBVendeur();
        VENDEUR_SYSTEM.setData("id_vendeur", -1);
        VENDEUR_SYSTEM.setData("pseudo", CommonsCore.getResourceString(R.string.vendeur));
        VENDEUR_SYSTEM.setData(LMBPermission.Permission.perm_remboursement_reglement.name(), 1);
    }

    private VendeurHolder() {}

    public static VendeurHolder getInstance() {
        if(INSTANCE == null){
            INSTANCE = new VendeurHolder();
        }
        return INSTANCE;
    }

    /**
     * After this has run once with no seller set, isNull reports false, because the fallback is
     * kept in the field.
     */
    public LMBVendeur getCurrent() {
        if(vendeur == null){
            vendeur = VENDEUR_SYSTEM;
        }
        return vendeur;
    }

    public void setCurrentVendeur(LMBVendeur vendeur) {
        this.vendeur = vendeur;
    }

    public boolean isCurrentVendeurAllowed(LMBPermission.Permission perm){
        // This reads the field directly, not getCurrent, and falls back to VENDEUR_SYSTEM without
        // storing it when no seller has been set or read yet.
        return (vendeur != null ? vendeur : VENDEUR_SYSTEM).isAllowedTo(perm);
    }

    /**
     * Static shortcuts to the singleton; getCurrentID gives the id as text, for example "-1" for
     * the system seller.
     */
    public static LMBVendeur getCurrentVendeur(){
        return getInstance().getCurrent();
    }

    public static String getCurrentID(){
        return String.valueOf(getCurrentId());
    }

    public static long getCurrentId(){
        if(getCurrentVendeur() == null){
            return -1;
        }
        return getCurrentVendeur().getKeyValue();
    }

    /**
     * True only while no seller has been set and getCurrent has not yet stored the fallback.
     */
    public boolean isNull(){
        return vendeur == null;
    }
    
    public void setConnected(Boolean isConnected) {
        Log_Dev.vendeur.i(getClass(), "setConnected", "Connect\u00e9 ? "+isConnected);
        this.isConnected = isConnected;
    }

    public boolean isConnected() {
        return isConnected;
    }
}
