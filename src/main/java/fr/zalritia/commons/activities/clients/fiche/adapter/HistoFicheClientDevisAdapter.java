/*
 * Lists the client's quote documents through the shared document-history adapter, supplying only
 * the title and the document class.
 */
package fr.zalritia.commons.activities.clients.fiche.adapter;

import android.app.Activity;

import fr.zalritia.commons.R;
import fr.zalritia.commons.graphics.OnDataRefresh;
import fr.zalritia.core.model.clients.Client;
import fr.zalritia.core.model.document.LMBDevis;

public class HistoFicheClientDevisAdapter extends HistoFicheClientDocumentsAdapter<LMBDevis> {

    public HistoFicheClientDevisAdapter(Activity activity, Client client, OnDataRefresh onDataRefresh) {
        super(activity, client, onDataRefresh);
    }

    public HistoFicheClientDevisAdapter(Activity activity, Client client, OnDataRefresh onDataRefresh, OnListLoadedListener listLoadedListener) {
        super(activity, client, onDataRefresh, listLoadedListener);
    }

    /**
     * The title is read straight from the menu_devis_client resource.
     */
    public String getTitle(){
        return activity.getResources().getString(R.string.menu_devis_client);
    }

    @Override
    protected Class<LMBDevis> getDocClass() {
        return LMBDevis.class;
    }
}
