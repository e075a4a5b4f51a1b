/*
 * Lists a client's validated sales as history entries, picking where they come from. When the
 * device has network and the active profile is an LMB profile, selectModels asks the client for
 * its sales history between from and to and passes the returned list to the model callback.
 * Otherwise it uses the parent class's selection, and getWhereClause supplies a local SQLite
 * filter on validation date, validated status and client UUID. The boolean returned by
 * selectModels marks degraded mode, and getMessageDegrade gives the text for that mode.
 */
package fr.zalritia.commons.activities.clients.fiche.adapter;

import android.app.Activity;
import android.database.DatabaseUtils;

import fr.zalritia.commons.graphics.OnDataRefresh;
import fr.zalritia.core.CommonsCore;
import fr.zalritia.core.model.clients.Client;
import fr.zalritia.core.model.document.LMBVente;
import fr.zalritia.core.model.document.LMDocument;
import fr.zalritia.core.profile.ProfileHolder;
import fr.zalritia.core.query.DateFilter;

import java.util.List;

public class HistoFicheClientTicketsAdapter extends HistoFicheClientExpandDocsAdapter<LMBVente> {


	public HistoFicheClientTicketsAdapter(Activity activity, Client client, OnDataRefresh onDataRefresh) {
		super(activity, client, onDataRefresh);
	}

	public HistoFicheClientTicketsAdapter(Activity activity, Client client, OnDataRefresh onDataRefresh, HistoClientDatedAdapter.OnListLoadedListener onListLoadedListener) {
		super(activity, client, onDataRefresh, onListLoadedListener);
	}

	@Override
	protected Class<LMBVente> getDocClass() {
		return LMBVente.class;
	}


	@Override
	protected boolean selectModels(final HistoClientDatedAdapter.IModel<LMBVente> iModel) {
		// Degraded mode depends only on network availability, not on the profile.
		boolean isDegrade = !CommonsCore.isNetworkAvailable(activity);
		// An online non-LMB profile also takes the parent path, but it still returns false, so it
		// is not reported as degraded.
		if(!isDegrade && ProfileHolder.getActive().isLMBProfile()){
			client.getHistoriqueVentes(from, to, new Client.DocumentListResult() {
				@Override
				public void run(List<? extends LMDocument> lmDocuments) {
                    // The list is cast without a check, on the assumption that getHistoriqueVentes
                    // yields only LMBVente documents.
                    iModel.onModel((List<LMBVente>) lmDocuments);
				}
			});
		}else{
			super.selectModels(iModel);
		}
		return isDegrade;
	}

	@Override
	protected String getMessageDegrade() {
		return "Votre terminal n'est pas connecté à son Back-Office, seuls les ventes enregistrées sur ce terminal sont affichées";
	}

	@Override
	protected String getWhereClause() {
		String whereClause = "";
		// Bounds the ventes.date_validation column by the from and to fields of the adapter.
		String from_to = new DateFilter("ventes", "date_validation", from, to, true).generateSqlitePart();
		whereClause += from_to + " AND " +
				"vente_statut = " +DatabaseUtils.sqlEscapeString(LMBVente.VenteStatus.validee.name());
		// The client's LM UUID is turned into text with String.valueOf and then escaped in the
		// same way as the status.
		whereClause += " AND " + "ventes.client_uuid_lm = " + DatabaseUtils.sqlEscapeString(String.valueOf(client.getLmUuid()));
		return whereClause;
	}
}
