/*
 * Lists the client's BLC documents, using the shared document-history loading and rows and
 * supplying only the title and the document class.
 */
package fr.zalritia.commons.activities.clients.fiche.adapter;

import android.app.Activity;

import fr.zalritia.commons.R;
import fr.zalritia.commons.graphics.OnDataRefresh;
import fr.zalritia.core.CommonsCore;
import fr.zalritia.core.model.clients.Client;
import fr.zalritia.core.model.document.LMBBlc;

public class HistoFicheClientBlcAdapter extends HistoFicheClientDocumentsAdapter<LMBBlc> {
    public HistoFicheClientBlcAdapter(Activity activity, Client client, OnDataRefresh onDataRefresh) {
        super(activity, client, onDataRefresh);
    }

    public HistoFicheClientBlcAdapter(Activity activity, Client client, OnDataRefresh onDataRefresh, OnListLoadedListener listLoadedListener) {
        super(activity, client, onDataRefresh, listLoadedListener);
    }

    /**
     * The title comes from the menu_bp string resource.
     */
    public String getTitle(){
        return CommonsCore.getResourceString(activity, R.string.menu_bp);
    }

    @Override
    protected Class<LMBBlc> getDocClass() {
        return LMBBlc.class;
    }
}
