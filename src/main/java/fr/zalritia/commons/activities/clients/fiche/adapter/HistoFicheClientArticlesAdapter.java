/*
 * Shows a client's purchased-article history as list rows, newest purchase id first, each row with
 * date, quantity, label, amount including tax and the sale's barcode reference. selectModels loads
 * the purchase rows for the inherited from/to range and hands them to the IModel callback. getView
 * then binds each row by position from the inherited models list. A row gets an expandable action
 * area only when its sale can be found as a ticket document. The expanded state lives in the
 * recycled view's holder, so getView resets it on every bind.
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
import fr.zalritia.core.CommonsCore;
import fr.zalritia.core.database.UIFront;
import fr.zalritia.core.database.query.LMBSimpleSelect;
import fr.zalritia.core.display.LMBDateDisplay;
import fr.zalritia.core.display.LMBPriceDisplay;
import fr.zalritia.core.model.clients.Client;
import fr.zalritia.core.model.clients.LMBClientAchat;
import fr.zalritia.core.model.codeBarre.LMBCodeBarreIndex;
import fr.zalritia.core.model.document.LMBVente;
import fr.zalritia.core.model.document.LMDocument;

public class HistoFicheClientArticlesAdapter extends HistoClientDatedAdapter<LMBClientAchat> {
    /**
     * Key returned by getHeaderType; it is public so other code can tell this adapter's header
     * apart from the document and ticket adapters.
     */
    public static final String HISTORIQUE_ARTICLES = "HISTORIQUE_ARTICLES";
    public HistoFicheClientArticlesAdapter(Activity activity, Client client, OnDataRefresh onDataRefresh) {
        super(activity, client, onDataRefresh);
    }

    public HistoFicheClientArticlesAdapter(Activity activity, Client client, OnDataRefresh onDataRefresh, OnListLoadedListener listLoadedListener) {
        super(activity, client, onDataRefresh, listLoadedListener);
    }

    @Override
    public String getHeaderType() {
        return HISTORIQUE_ARTICLES;
    }

    @Override
    public String getTitle() {
        return CommonsCore.getResourceString(activity, R.string.articles);
    }

    @Override
    protected boolean selectModels(IModel<LMBClientAchat> iModel) {
        // The where clause comes from the inherited helper and is limited to the current from/to
        // bounds, so changing the date range only takes effect on the next selectModels call.
        LMBSimpleSelect select = new LMBSimpleSelect(LMBClientAchat.class, getClientAchatWhereClause(from, to));
        // Descending purchase id puts the most recently recorded purchase at the top of the list.
        select.setOrderByClause("id_client_achat DESC");

        // The list is handed to the callback synchronously before the method returns false, unlike
        // the order adapter, which can answer later from a network call.
        iModel.onModel(UIFront.getListOf(select));
        return false;
    }

    /**
     * Caches the row's child views in the inflated view's tag, so findViewById runs only once per
     * inflated row and not on each bind.
     */
    private static class ArticleHolder {
        TextView date;
        TextView qte;
        TextView designation;
        TextView amount;
        TextView reference;

        ImageView option;
        View separator;
        View options;

        /**
         * Per-row toggle state. Because the holder follows the recycled view and not the purchase,
         * it is only meaningful between a bind and the next rebind.
         */
        boolean isExpanded;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        LMBClientAchat clientAchat = models.get(position);
        final long idDoc = clientAchat.getIdDoc();

        final ArticleHolder holder;
        // A view with no tag was not built here, so the code inflates a fresh row instead of
        // casting a foreign tag.
        if(convertView != null && convertView.getTag() != null) {
            holder = (ArticleHolder) convertView.getTag();
        } else {
            convertView = activity.getLayoutInflater().inflate(R.layout.object_fiche_client_histo_article_line, parent, false);
            holder = new ArticleHolder();
            holder.date = convertView.findViewById(R.id.historique_object_articles_date);
            holder.qte = convertView.findViewById(R.id.historique_object_articles_qte);
            holder.designation = convertView.findViewById(R.id.historique_object_articles_designation);
            holder.amount = convertView.findViewById(R.id.historique_object_articles_montant_ttc);
            holder.reference = convertView.findViewById(R.id.historique_object_articles_reference);

            holder.option = convertView.findViewById(R.id.historique_object_img_btn);
            holder.separator = convertView.findViewById(R.id.historique_object_separator);
            holder.options = convertView.findViewById(R.id.histo_action_line);
            convertView.setTag(holder);
        }
        // The row always starts collapsed with the down arrow and a hidden action area. Without
        // this reset, a recycled view would still show the expansion left by the purchase it last
        // displayed.
        holder.isExpanded = false;
        holder.option.setImageDrawable(ContextCompat.getDrawable(activity, R.drawable.arrow_bot_slim_64));
        holder.options.setVisibility(View.GONE);
        holder.separator.setVisibility(View.GONE);

        holder.date.setText(LMBDateDisplay.getDisplayableDateFormatted(clientAchat.getDataAsString("date")));
        holder.qte.setText(clientAchat.getDataAsString("qte"));
        holder.designation.setText(clientAchat.getDataAsString("lib_article"));
        holder.amount.setText(LMBPriceDisplay.getDisplayablePriceWithDevise(clientAchat.getDataAsBigDecimal("montant_ttc")));
        // The reference is the barcode number of the sale whose id is stored on the purchase line,
        // not a property of the article itself.
        holder.reference.setText(LMBCodeBarreIndex.getCodeBarreNumber(LMBVente.getBarCodeFromId(idDoc)));

        // The lookup is limited to ticket-type documents. When it returns null, the row gets no
        // arrow and no click handler.
        LMDocument lmDocument = LMDocument.getDocumentByIdAndType(idDoc, LMDocument.DocTypes.tic.name());
        if(lmDocument != null) {
            holder.option.setVisibility(View.VISIBLE);
            final View finalConvertView = convertView;
            final LMDocument finalLmDocument = lmDocument;
            convertView.findViewById(R.id.historique_object_articles_layout_infos).setOnClickListener(v -> {
                // The action listeners are rebound on every tap, before the toggle. They always
                // target this row's document and sale-line id, even if the view was used for
                // another row earlier.
                HistoActionsLines.initLineListeners(activity, finalConvertView, finalLmDocument, onDataRefresh, clientAchat.getIdVenteContenu());

                // Flipping the state first and then branching on it means the first tap after a
                // bind expands the row, because getView reset the flag to false.
                holder.isExpanded = !holder.isExpanded;

                if(!holder.isExpanded){
                    holder.option.setImageDrawable(ContextCompat.getDrawable(activity, R.drawable.arrow_bot_slim_64));
                    holder.separator.setVisibility(View.GONE);
                } else  {
                    holder.option.setImageDrawable(ContextCompat.getDrawable(activity, R.drawable.arrow_top_slim_90));
                    holder.separator.setVisibility(View.VISIBLE);
                }
                // Runs after the arrow and separator are updated, with the new state, so that the
                // action area follows the arrow.
                AnimationUtils.expandOrCollapse(holder.options, holder.isExpanded);
            });
        } else {
            // INVISIBLE keeps the arrow's space so columns stay aligned. The listener is cleared
            // so a recycled view does not keep the handler of the row it showed before.
            holder.option.setVisibility(View.INVISIBLE);
            convertView.findViewById(R.id.historique_object_articles_layout_infos).setOnClickListener(null);
        }

        // Test ids are tagged with the position, so each row and its arrow get their own id.
        Appium.setId(convertView, Appium.AppiumId.CLIENT_FICHE_HISTO_ITEM_ARTICLE, position);
        Appium.setId(holder.option, Appium.AppiumId.CLIENT_FICHE_HISTO_ITEM_ARTICLE_OPTION, position);
        return convertView;
    }
}
