/*
 * Lists the client's validated invoices as expandable ticket-style rows. A caller can set a
 * selected invoice through setFacture, and that invoice's row is then bound already expanded.
 */
package fr.zalritia.commons.activities.clients.fiche.adapter;

import android.app.Activity;
import android.database.DatabaseUtils;

import fr.zalritia.commons.R;
import fr.zalritia.commons.graphics.OnDataRefresh;
import fr.zalritia.core.CommonsCore;
import fr.zalritia.core.model.clients.Client;
import fr.zalritia.core.model.document.LMBFacture;
import fr.zalritia.core.query.DateFilter;

public class HistoFicheClientFactureAdapter extends HistoFicheClientExpandDocsAdapter<LMBFacture> {
    public HistoFicheClientFactureAdapter(Activity activity, Client client, OnDataRefresh onDataRefresh) {
        super(activity, client, onDataRefresh);
    }

    public HistoFicheClientFactureAdapter(Activity activity, Client client, OnDataRefresh onDataRefresh, OnListLoadedListener listLoadedListener) {
        super(activity, client, onDataRefresh, listLoadedListener);
    }

    @Override
    public String getTitle() {
        return CommonsCore.getResourceString(activity, R.string.facture);
    }

    @Override
    protected Class<LMBFacture> getDocClass() {
        return LMBFacture.class;
    }

    @Override
    protected String getWhereClause() {
        // Keeps invoices whose validation date falls within from/to, with the validee status, for
        // this client's numeric id. The quoted status comes from sqlEscapeString.
        String where = new DateFilter("factures", "date_validation", from, to, true).generateSqlitePart();
        where += " AND facture_statut = "+ DatabaseUtils.sqlEscapeString(LMBFacture.FactureStatus.validee.name());
        where += " AND factures.id_client = "+client.getKeyValue();

        return where;
    }

    /**
     * The invoice to show expanded. It is null until setFacture is called, and with null no row is
     * expanded.
     */
    private LMBFacture selectedFacture;
    public void setFacture(LMBFacture facture){
        this.selectedFacture = facture;
    }

    @Override
    protected boolean isExpanded(LMBFacture document) {
        // Rows are matched by uuid, not by reference, so a separately loaded copy of the same
        // invoice still matches. A null document or no selection gives false.
        if(selectedFacture != null && document != null){
            return document.getLmUuid().equals(selectedFacture.getLmUuid());
        }
        return false;
    }
}
