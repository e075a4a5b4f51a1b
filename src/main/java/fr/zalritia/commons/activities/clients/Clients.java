package fr.zalritia.commons.activities.clients;

import android.app.Activity;
import android.content.Intent;

import fr.zalritia.commons.ui.RCFragmentActivity;
import fr.zalritia.core.appBridge.ActivityBridge;
import fr.zalritia.core.holder.DocHolder;

/**
 * Appel de la gestion des Clients.
 */
public class Clients {

    /**
     * The key starts with a space. Anything reading this extra must use this constant and not a
     * typed string.
     */
    public static final String CLIENT_TO_SEARCH = " client_to_search";
    public static final String CURRENT_CLIENT = "current_client";
    public static final String EDITION_PAGE = "edition_page";

    /**
     * Ouvre la gestion des Clients avec une recherche sur le texte donné.
     * @param activity l'activité à partir de laquelle appeler.
     * @param clientToSearch le client à rechercher.
     */
    public static void open(Activity activity, String clientToSearch){
        Intent clientRecherche = new Intent(activity, ActivityBridge.getInstance().getClientsActivity());
        clientRecherche.putExtra(CLIENT_TO_SEARCH, clientToSearch);
        RCFragmentActivity.startActivityWithFadeOut(activity, clientRecherche);
    }

    /**
     * Ouvre la gestion des Clients sur le Client courant, ou à défaut recherche son nom.
     * @param activity l'activité à partir de laquelle appeler
     */
    public static void openWithCurrentClient(Activity activity, boolean editPage){
        if (DocHolder.getInstance().getCurrentClient() != null){
            Intent clientRecherche = new Intent(activity, ActivityBridge.getInstance().getClientsActivity());
            clientRecherche.putExtra(CURRENT_CLIENT, true);
            clientRecherche.putExtra(EDITION_PAGE, editPage);
            RCFragmentActivity.startActivityWithFadeOut(activity, clientRecherche);
        } else {
            open(activity, DocHolder.getInstance().getNomClient(activity));
        }
    }

}
