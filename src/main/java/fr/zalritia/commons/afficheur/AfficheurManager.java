/*
 * Keeps one shared instance, created on first getINSTANCE call, that picks a display
 * implementation when init runs and forwards cart and end-of-sale display calls to it; calls made
 * before init do nothing.
 */
package fr.zalritia.commons.afficheur;

import android.app.Activity;

import fr.zalritia.core.peripherique.PeripheriquesDeviceInitialisor;

public class AfficheurManager {

    private static AfficheurManager INSTANCE;

    public static  AfficheurManager getINSTANCE() {
        if(INSTANCE ==null){
            INSTANCE = new AfficheurManager();
        }
        return INSTANCE;
    }

    /**
     * Stays null until init runs, and each later init call replaces it with a new object.
     */
    private Afficheur afficheur = null;

    public void init(){
        if(PeripheriquesDeviceInitialisor.isSunmi()){
            afficheur = new AfficheurSunmi();
        }
        else{
            afficheur = new Afficheur();
        }
    }

    public void AfficherPanier(Activity activity){
        if(afficheur!=null){
            afficheur.AfficherPanier(activity);
        }
    }

    public void AfficherFinVente(Activity activity){
        if(afficheur!=null){
            afficheur.AfficherFinVente(activity);
        }
    }
}
