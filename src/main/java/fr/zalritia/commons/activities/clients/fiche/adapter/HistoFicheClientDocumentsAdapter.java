/*
 * Base for history lists of a client's documents such as quotes and BLCs. selectModels builds a
 * throwaway instance of the subclass's document class to learn its table, key and status column.
 * It then queries rows in the from/to range for this client's uuid, newest key first. getView
 * binds date, id, status and amount, and shows the related order for BLCs. Tapping a row sends the
 * document to onDataRefresh, except for orders that count as closed.
 */
package fr.zalritia.commons.activities.clients.fiche.adapter;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import fr.zalritia.commons.R;
import fr.zalritia.commons.graphics.OnDataRefresh;
import fr.zalritia.core.database.UIFront;
import fr.zalritia.core.database.query.LMBSimpleSelect;
import fr.zalritia.core.display.LMBDateDisplay;
import fr.zalritia.core.display.LMBPriceDisplay;
import fr.zalritia.core.model.clients.Client;
import fr.zalritia.core.model.document.LMBBlc;
import fr.zalritia.core.model.document.LMBCommande;
import fr.zalritia.core.model.document.LMDocument;
import fr.zalritia.core.query.ColumnFilter;
import fr.zalritia.core.query.SearchEngine;
import fr.zalritia.core.query.UniqueValuable;
import fr.zalritia.core.query.UnlikeValuable;
import fr.zalritia.core.query.document.DocumentDateFilter;

public abstract class HistoFicheClientDocumentsAdapter<T extends LMDocument> extends HistoClientDatedAdapter<T> {
    public static final String HISTORIQUE_DOCUMENTS = "HISTORIQUE_DOCUMENTS";


    public HistoFicheClientDocumentsAdapter(Activity activity, Client client, OnDataRefresh onDataRefresh) {
        super(activity, client, onDataRefresh);
    }

    public HistoFicheClientDocumentsAdapter(Activity activity, Client client, OnDataRefresh onDataRefresh, OnListLoadedListener listLoadedListener) {
        super(activity, client, onDataRefresh, listLoadedListener);
    }

    @Override
    public String getHeaderType() {
        return HISTORIQUE_DOCUMENTS;
    }

    @Override
    protected boolean selectModels(final IModel<T> iModel) {
        try {
            // Reflection needs a public no-argument constructor. If that fails, the stack trace is
            // printed and iModel is never called, so the list keeps whatever it held before.
            LMDocument document = getDocClass().newInstance();
            Class<T> tClass = (Class<T>) document.getClass();
            LMBSimpleSelect select = new LMBSimpleSelect(tClass,
                    generateWhereClauseDocument((T) document, document.getSQLTable()));
            // Sorting on the document's own key column in descending order gives the newest first,
            // whatever the table is named.
            select.setOrderByClause(document.getKeyName() + " DESC");
            iModel.onModel(UIFront.getListOf(select));

        } catch (IllegalAccessException | InstantiationException e) {
            e.printStackTrace();
        }

        // Always false, on success and on reflection failure alike.
        return false;
    }

    /**
     * Holds the four text views of a document row, kept in the view tag to avoid repeated lookups.
     */
    private static class DocumentHolder {
        TextView date;
        TextView designation;
        TextView etat;
        TextView montant;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        T document = models.get(position);

        final DocumentHolder holder;
        // A view without a tag is treated as not built here and is replaced by a fresh inflation.
        if(convertView != null && convertView.getTag() != null) {
            holder = (DocumentHolder) convertView.getTag();
        } else {
            convertView = activity.getLayoutInflater().inflate(R.layout.object_fiche_client_histo_document_line, parent, false);
            holder = new DocumentHolder();
            holder.date = convertView.findViewById(R.id.historique_object_documents_date);
            holder.designation = convertView.findViewById(R.id.historique_object_documents_designation);
            holder.etat = convertView.findViewById(R.id.historique_object_documents_etat);
            holder.montant = convertView.findViewById(R.id.historique_object_documents_montant_ttc);
            convertView.setTag(holder);
        }

        // Processed or cancelled orders cannot be opened
        boolean documentImmuable = false;
        // An order in the encours status whose id_livraison_mode equals 1 is rewritten to traitee
        // in the model's data. It is then both displayed as processed and blocked from opening.
        // For example, encours with mode 1 becomes traitee and is immutable, while encours with
        // mode 2 stays encours and can be clicked.
        if(document instanceof LMBCommande){
            LMBCommande.CmdStatus statut = ((LMBCommande) document).getStatut();
            if(statut == LMBCommande.CmdStatus.encours && ((LMBCommande) document).getDataAsInt("id_livraison_mode") == 1){
                statut = LMBCommande.CmdStatus.traitee;
                ((LMBCommande) document).setData("commande_statut", statut);
            }
            documentImmuable = statut == LMBCommande.CmdStatus.traitee || statut == LMBCommande.CmdStatus.annulee;
        }


        holder.date.setText(LMBDateDisplay.getDisplayableDateFormatted(document.getDataAsString("date_saisie")));
        holder.designation.setText(document.getNiceId());
        // The status text is read after the possible rewrite above, so the changed order shows its
        // new status.
        holder.etat.setText(document.getDisplayableStatut(activity));
        holder.montant.setText(LMBPriceDisplay.getDisplayablePriceWithDevise(document.getMontantTTC()));

        if(document instanceof LMBBlc){
            // This view is only made visible here and never hidden again. Its text is cleared
            // when there is no related order.
            TextView commandeAssociee = convertView.findViewById(R.id.historique_object_documents_commande_associee);
            commandeAssociee.setVisibility(View.VISIBLE);

            LMBCommande commande = ((LMBBlc)document).getRelatedCDC();
            if(commande!= null){
                commandeAssociee.setText(commande.getNiceId());
            } else {
                commandeAssociee.setText("");
            }
        }

        // Only a mutable document gets a listener. This branch never clears a listener on a
        // recycled view.
        if(!documentImmuable){
            convertView.setOnClickListener(getOnClick(document));
        }
        return convertView;
    }

    /**
     * Subclasses can override this to change what a tap does. By default it forwards code 245 and
     * the tapped document to onDataRefresh.
     */
    protected View.OnClickListener getOnClick(final T document) {
        return v -> onDataRefresh.onDataRefresh(245, document);
    }

    protected abstract Class<T> getDocClass();
    /**
     * Combines three filters: the document class's date filter over from/to, client_uuid_lm equal
     * to the client's uuid, and the document's own status column with an UnlikeValuable on
     * "annule". The table name is passed in so that the column filters use the subclass's table.
     */
    protected String generateWhereClauseDocument(final T document, String table) {
        SearchEngine searchEngine = new SearchEngine();
        searchEngine.addFilter(new DocumentDateFilter(document.getClass(), from, to));
        searchEngine.addFilter(new ColumnFilter(table, "client_uuid_lm" , new UniqueValuable(client.getLmUuid())));
        searchEngine.addFilter(new ColumnFilter(table, document.getStatusesColName(), new UnlikeValuable("annule")));
        return searchEngine.generateWhereClause();
    }

}
