/*
 * Tablet version of the client record history fragment: it chooses which history tabs a client
 * gets and what happens when one is selected. getMenuHeaderComponents builds the tab adapters in a
 * fixed order, and some are gated on isExterne, licence features and a config variable.
 * onSelectedItem shows btnGenererDevis only for the devis tab. genererDevis then seeds DocHolder
 * with a blank LMBDevis and this client, and opens AccueilActivity.
 */
package fr.zalritia.rovercash.tablet.ui.activity.client;

import android.app.Activity;
import android.content.Intent;
import android.view.ViewGroup;

import fr.zalritia.commons.activities.clients.fiche.FicheClientHistoFragment;
import fr.zalritia.commons.activities.clients.fiche.adapter.HistoClientDatedAdapter;
import fr.zalritia.commons.activities.clients.fiche.adapter.HistoFicheClientArticlesAdapter;
import fr.zalritia.commons.activities.clients.fiche.adapter.HistoFicheClientBlcAdapter;
import fr.zalritia.commons.activities.clients.fiche.adapter.HistoFicheClientCommandeAdapter;
import fr.zalritia.commons.activities.clients.fiche.adapter.HistoFicheClientDevisAdapter;
import fr.zalritia.commons.activities.clients.fiche.adapter.HistoFicheClientTicketsAdapter;
import fr.zalritia.commons.graphics.OnDataRefresh;
import fr.zalritia.core.config.variable.instance.RoverCashVariableInstance;
import fr.zalritia.core.holder.DocHolder;
import fr.zalritia.core.holder.VendeurHolder;
import fr.zalritia.core.model.clients.Client;
import fr.zalritia.core.model.document.LMBDevis;
import fr.zalritia.core.model.licencesFonctionnalites.LMBLicencesFonctionnalites;
import fr.zalritia.core.utils.ViewUtils;
import fr.zalritia.rovercash.tablet.ui.activity.accueil.AccueilActivity;

import java.util.ArrayList;
import java.util.List;

public class RCFicheClientHistoFragment extends FicheClientHistoFragment {
    public RCFicheClientHistoFragment(Activity activity, ViewGroup mainLayout, OnDataRefresh onDataRefresh, Client client, boolean isExterne) {
        super(activity, mainLayout, onDataRefresh, client, isExterne);
    }

    @Override
    protected List<HistoClientDatedAdapter> getMenuHeaderComponents() {
        List<HistoClientDatedAdapter> components = new ArrayList<>();
        // The articles and devis tabs both need a non-external client.
        if (!isExterne) {
            components.add(new HistoFicheClientArticlesAdapter(getActivity(), client, onDataRefresh, onListLoadedListener));
        }
        components.add(new HistoFicheClientTicketsAdapter(getActivity(), client, onDataRefresh, onListLoadedListener));
        if (!isExterne && LMBLicencesFonctionnalites.gestionDevis()) {
            HistoFicheClientDevisAdapter componentDevis = new HistoFicheClientDevisAdapter(getActivity(), client, onDataRefresh, onListLoadedListener);
            components.add(componentDevis);
        }
        // The commande tab needs the licence feature and the config variable together; isExterne
        // plays no part here.
        if (LMBLicencesFonctionnalites.gestionCommande() && RoverCashVariableInstance.HISTORIQUE_COMMANDES_CLIENTS.get()) {
            HistoFicheClientCommandeAdapter commandeAdapter = new HistoFicheClientCommandeAdapter(getActivity(), client, onDataRefresh, onListLoadedListener);
            components.add(commandeAdapter);
        }
        // The tickets and Blc tabs are always present, so the list is never empty.
        components.add(new HistoFicheClientBlcAdapter(getActivity(), client, onDataRefresh, onListLoadedListener));
        return components;
    }

    @Override
    protected void onSelectedItem(HistoClientDatedAdapter adapter) {
        // The button needs both conditions: the devis tab is selected and the current vendeur
        // holds the admin right to save client devis. Any other tab hides the button.
        boolean genererDevis = adapter instanceof HistoFicheClientDevisAdapter && VendeurHolder.getCurrentVendeur().canAdminEnregistrerDevisClient();
        ViewUtils.setViewsVisibleOnCondition(genererDevis, btnGenererDevis);
    }

    @Override
    protected void genererDevis() {
        // The document and client go into the shared DocHolder before the activity starts, so
        // AccueilActivity can find them when it opens.
        DocHolder.getInstance().setCurrentDocument(new LMBDevis());
        DocHolder.getInstance().setCurrentClient(client);
        activity.startActivity(new Intent(activity, AccueilActivity.class));
    }
}
