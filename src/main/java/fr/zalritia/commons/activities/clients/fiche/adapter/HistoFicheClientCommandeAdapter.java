/*
 * Lists the client's orders as expandable ticket-style rows. When the device has no network or the
 * active profile is not an LMB profile, orders come from the local where clause. Otherwise they
 * are fetched through the client's order-history request. The return value is true only when there
 * is no network, and getMessageDegrade gives the matching message.
 */
package fr.zalritia.commons.activities.clients.fiche.adapter;

import android.app.Activity;
import android.database.DatabaseUtils;

import fr.zalritia.commons.R;
import fr.zalritia.commons.graphics.OnDataRefresh;
import fr.zalritia.core.CommonsCore;
import fr.zalritia.core.model.clients.Client;
import fr.zalritia.core.model.document.LMBCommande;
import fr.zalritia.core.model.document.LMDocument;
import fr.zalritia.core.profile.ProfileHolder;
import fr.zalritia.core.query.DateFilter;

import java.util.List;

public class HistoFicheClientCommandeAdapter extends HistoFicheClientExpandDocsAdapter<LMBCommande> {
    public HistoFicheClientCommandeAdapter(Activity activity, Client client, OnDataRefresh onDataRefresh) {
        super(activity, client, onDataRefresh);
    }

    public HistoFicheClientCommandeAdapter(Activity activity, Client client, OnDataRefresh onDataRefresh, OnListLoadedListener listLoadedListener) {
        super(activity, client, onDataRefresh, listLoadedListener);
    }

    @Override
    protected Class<LMBCommande> getDocClass() {
        return LMBCommande.class;
    }

    @Override
    protected boolean selectModels(IModel<LMBCommande> iModel) {
        // Network availability is read once, so the same value chooses the source and becomes the
        // return value.
        boolean noNet = !CommonsCore.isNetworkAvailable(activity);

        // For an online non-LMB profile, the local query is used but false is returned, because
        // only missing network sets the flag.
        if(noNet || !ProfileHolder.getActive().isLMBProfile()){
            super.selectModels(iModel);
        } else {
            client.getHistoriqueCommandes(from, to, new Client.DocumentListResult() {
                @Override
                public void run(List<? extends LMDocument> lmDocumentList) {
                    // The remote result arrives through a callback, so iModel may be fed after
                    // this method has already returned. The cast assumes the request returns only
                    // order documents.
                    iModel.onModel((List<LMBCommande>) lmDocumentList);
                }
            });
        }

        // Returns true only offline. A non-LMB profile with network reads local data without
        // reporting it.
        return noNet;
    }

    @Override
    protected String getMessageDegrade() {
        return "Votre terminal n'est pas connecté à son Back-Office, seules les commandes enregistrées sur ce terminal sont affichées";
    }


    public String getTitle(){
        return activity.getResources().getString(R.string.menu_commandes_client);
    }

    @Override
    protected String getWhereClause() {
        // Keeps orders whose entry date falls within from/to, belonging to this client by numeric
        // id. Orders still in the ensaisie status are left out. sqlEscapeString quotes the status
        // name for SQLite.
        String where = new DateFilter("commandes", "date_saisie", from, to, true).generateSqlitePart();
        where += " AND commandes.id_client = "+client.getKeyValue();
        where += " AND commandes.commande_statut != "+ DatabaseUtils.sqlEscapeString(LMBCommande.CmdStatus.ensaisie.name());
        return where;
    }
}
