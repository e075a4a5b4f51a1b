/*
 * Base for ticket-style history lists of barcoded documents, such as orders and invoices. Each row
 * shows date, barcode number, status, shop and amount, and can expand into an action area.
 * selectModels runs the subclass's where clause on its document class, newest key first. getView
 * asks the isExpanded hook for the initial state, so a subclass can open a chosen row. Expanding
 * binds the ticket action listeners for that row's document.
 */
package fr.zalritia.commons.activities.clients.fiche.adapter;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import fr.zalritia.commons.Appium;
import fr.zalritia.commons.R;
import fr.zalritia.commons.activities.clients.fiche.util.HistoActionsLines;
import fr.zalritia.commons.graphics.OnDataRefresh;
import fr.zalritia.commons.graphics.animation.AnimationUtils;
import fr.zalritia.core.appTemplate.ApplicationTemplate;
import fr.zalritia.core.database.UIFront;
import fr.zalritia.core.database.query.LMBSimpleSelect;
import fr.zalritia.core.display.LMBDateDisplay;
import fr.zalritia.core.display.LMBPriceDisplay;
import fr.zalritia.core.model.WithBarCode;
import fr.zalritia.core.model.clients.Client;
import fr.zalritia.core.model.document.LMDocument;

/**
 * T must be both a document and barcoded, because rows show getCodeBarreNumber next to the
 * document fields.
 */
public abstract class HistoFicheClientExpandDocsAdapter<T extends LMDocument & WithBarCode> extends HistoClientDatedAdapter<T> {
    public static final String HISTORIQUE_TICKETS = "HISTORIQUE_TICKETS";
    public HistoFicheClientExpandDocsAdapter(Activity activity, Client client, OnDataRefresh onDataRefresh) {
        super(activity, client, onDataRefresh);
    }

    public HistoFicheClientExpandDocsAdapter(Activity activity, Client client, OnDataRefresh onDataRefresh, OnListLoadedListener listLoadedListener) {
        super(activity, client, onDataRefresh, listLoadedListener);
    }

    @Override
    public String getHeaderType() {
        return HISTORIQUE_TICKETS;
    }

    @Override
    public String getTitle() {
        return activity.getResources().getString(R.string.tickets);
    }

    @Override
    protected boolean selectModels(IModel<T> iModel) {
        try {
            // The instance exists only to read the key name for sorting. Any exception, including
            // one from getWhereClause, is caught, and iModel is then never called.
            T t = getDocClass().newInstance();
            LMBSimpleSelect select = new LMBSimpleSelect(getDocClass(), getWhereClause());

            select.setOrderByClause(t.getKeyName() + " DESC");

            iModel.onModel(UIFront.getListOf(select));
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Always false; an override may report another value.
        return false;
    }


    /**
     * Caches the row views in the view tag. isExpanded belongs to the recycled view, not to a
     * document, and is reset on each bind.
     */
    private static class ArticleHolder {
        TextView date;
        TextView reference;
        TextView etat;
        TextView magasin;
        TextView amount;
        ImageView option;
        View separator;
        View options;

        boolean isExpanded;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        T lmDocument = models.get(position);

        final ArticleHolder holder;
        if(convertView != null && convertView.getTag() != null) {
            holder = (ArticleHolder) convertView.getTag();
        } else {
            convertView = activity.getLayoutInflater().inflate(R.layout.object_fiche_client_histo_ticket_line, parent, false);
            holder = new ArticleHolder();
            holder.date = convertView.findViewById(R.id.historique_object_tickets_date);
            holder.reference = convertView.findViewById(R.id.historique_object_tickets_reference);
            holder.etat = convertView.findViewById(R.id.historique_object_tickets_etat);
            holder.magasin = convertView.findViewById(R.id.historique_object_tickets_magasin);
            holder.amount = convertView.findViewById(R.id.historique_object_tickets_montant_ttc);

            holder.option = convertView.findViewById(R.id.historique_object_img_btn);
            holder.separator = convertView.findViewById(R.id.historique_object_separator);
            holder.options = convertView.findViewById(R.id.histo_action_line);
            // Shop visibility is set only when a row is inflated, since ApplicationTemplate.isGL()
            // decides whether the shop column appears at all.
            holder.magasin.setVisibility(ApplicationTemplate.isGL() ? View.VISIBLE : View.GONE);
            convertView.setTag(holder);
        }

        // The state comes from the hook and not from the previous use of the view. By default
        // every row starts collapsed.
        holder.isExpanded = isExpanded(lmDocument);
        // Arrow, action area and separator are first put in the collapsed state, and
        // expandOrCollapse then applies the real state.
        holder.option.setImageDrawable(ContextCompat.getDrawable(activity, R.drawable.arrow_bot_slim_64));
        holder.options.setVisibility(View.GONE);
        holder.separator.setVisibility(View.GONE);

        holder.date.setText(LMBDateDisplay.getDisplayableDateFormatted(lmDocument.getDataAsString("date_saisie")));
        holder.reference.setText(lmDocument.getCodeBarreNumber());
        holder.etat.setText(lmDocument.getDisplayableStatut(activity));
        holder.magasin.setText(lmDocument.getLib_magasin());
        holder.amount.setText(LMBPriceDisplay.getDisplayablePriceWithDevise(lmDocument.getDataAsBigDecimal("montant_ttc")));

        // When the hook opens a row, this call also binds the action listeners at once, without
        // any tap.
        expandOrCollapse(holder, convertView, lmDocument);

        final View finalConvertView = convertView;
        convertView.findViewById(R.id.historique_object_tickets_layout_infos).setOnClickListener(v -> {
            // The click toggles the holder flag and reapplies the state. Each expansion binds the
            // listeners again for the document captured for this bind.
            holder.isExpanded = !holder.isExpanded;
            expandOrCollapse(holder, finalConvertView, lmDocument);
        });

        Appium.setId(convertView, Appium.AppiumId.CLIENT_FICHE_HISTO_ITEM_TICKET, position);
        Appium.setId(holder.option, Appium.AppiumId.CLIENT_FICHE_HISTO_ITEM_TICKET_OPTION, position);

        return convertView;
    }

    /**
     * Updates the arrow and separator for the current flag. Listeners are bound only when
     * expanding, so a collapsed row never calls HistoActionsLines. The options area is then
     * animated to match the flag.
     */
    private void expandOrCollapse(ArticleHolder holder, View convertView, T lmDocument) {
        if(!holder.isExpanded){
            holder.option.setImageDrawable(ContextCompat.getDrawable(activity, R.drawable.arrow_bot_slim_64));
            holder.separator.setVisibility(View.GONE);
        } else  {
            holder.option.setImageDrawable(ContextCompat.getDrawable(activity, R.drawable.arrow_top_slim_90));
            holder.separator.setVisibility(View.VISIBLE);
            HistoActionsLines.initLineListenersTicket(activity, convertView, lmDocument, onDataRefresh);
        }
        AnimationUtils.expandOrCollapse(holder.options, holder.isExpanded);
    }

    /**
     * Hook for subclasses to open a row when it is bound. The default keeps all rows closed.
     */
    protected boolean isExpanded(T document){
        return false;
    }

    /**
     * Subclasses supply a full SQLite where clause; it is used as is, with no client or date
     * filter added here.
     */
    protected abstract String getWhereClause();
    protected abstract Class<T> getDocClass();
}
