/*
 * Shows recent documents in a RecyclerView as cards and may append one ellipsis card. Each card
 * shows the document's number, its upper-cased type, its amount and, when it has one, its
 * reference. Tapping a document card opens it with its actions through DocActionUtils, and tapping
 * the ellipsis card starts the history screen. Whether the ellipsis appears is decided once in the
 * constructor from the list size. Both getItemCount and getItemViewType read that flag, so the
 * extra last position maps to the ellipsis holder.
 */
package fr.zalritia.rovercash.tablet.ui.adapter.accueil;

import android.app.Activity;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import fr.zalritia.commons.graphics.OnDataRefresh;
import fr.zalritia.commons.utils.DocActionUtils;
import fr.zalritia.commons.utils.PerformedClickListener;
import fr.zalritia.core.display.LMBPriceDisplay;
import fr.zalritia.core.logger.Log_User;
import fr.zalritia.core.model.document.LMDocument;
import fr.zalritia.rovercash.R;
import fr.zalritia.rovercash.tablet.ui.activity.historique.HistoriqueActivity;

import java.util.List;

import org.apache.commons.lang3.StringUtils;

/**
 * Adapter fiches documents minis.
 */

public class DocumentVignettesAdapter extends RecyclerView.Adapter<DocumentVignettesAdapter.ViewHolder> {

    private static final int VIEW_HOLDER_DOCUMENT = 1;
    private static final int VIEW_HOLDER_ELLIPSIZE = 2;
    /**
     * True only when the list holds exactly 5 documents at construction; later changes to the list
     * do not update it.
     */
    private boolean showEllipsize;

    private Activity context;
    private List<LMDocument> documents;

    private OnDataRefresh onDataRefresh;

    public DocumentVignettesAdapter(Activity context, List<LMDocument> documents, OnDataRefresh onDataRefresh) {
        this.context = context;
        this.documents = documents;
        this.showEllipsize = documents.size() == 5;
        this.onDataRefresh = onDataRefresh;
    }

    @Override
    public int getItemViewType(int position) {
        // With 5 documents getItemCount is 6 and only position 5 is the ellipsis; with 4 documents
        // there are 4 positions and all of them are documents.
        if (position >= getItemCount() - 1 && showEllipsize) {
            return VIEW_HOLDER_ELLIPSIZE;
        }
        return VIEW_HOLDER_DOCUMENT;
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {

        // Any other type code falls through to the ellipsis layout.
        if (viewType == VIEW_HOLDER_DOCUMENT) {
            LinearLayout clientItem = (LinearLayout) LayoutInflater.from(parent.getContext()).inflate(R.layout.accueil_documents_recycler_list_item, parent, false);
            TextView id = clientItem.findViewById(R.id.document_item_id);
            TextView type = clientItem.findViewById(R.id.document_item_type);
            TextView total = clientItem.findViewById(R.id.document_item_amt);
            TextView lmbId = clientItem.findViewById(R.id.document_lmb_id);
            return new ViewHolder(clientItem, id, type, total, lmbId);
        }

        LinearLayout ellipsizeItem = (LinearLayout) LayoutInflater.from(parent.getContext()).inflate(R.layout.accueil_ellipsize_recycler_list_item, parent, false);
        return new ViewHolderEllipsize(ellipsizeItem);
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        // Binding checks the view type, not the holder class, so the ellipsis holder's null text
        // views are never used.
        if (getItemViewType(position) == VIEW_HOLDER_DOCUMENT) {
            final LMDocument document = this.documents.get(position);
            holder.mDocId.setText(document.getNiceId());
            // StringUtils.upperCase returns null for a null type instead of throwing.
            holder.mDocType.setText(StringUtils.upperCase(document.getDocTypeString()));
            // The amount is turned into display text by LMBPriceDisplay.
            holder.mDocAmt.setText(LMBPriceDisplay.getDisplayablePriceWithDevise(document.getMontantTTC()));
            // The reference is shown only for documents that have one, and hidden otherwise so a
            // recycled holder does not keep a previous document's reference.
            if (StringUtils.isNotBlank(document.getLMBReference())) {
                holder.mDocLmb.setVisibility(View.VISIBLE);
                holder.mDocLmb.setText(document.getLMBReference());
            } else {
                holder.mDocLmb.setVisibility(View.GONE);
            }
            // Clic vers la fiche document
            holder.itemView.setOnClickListener(new PerformedClickListener(Log_User.Element.ACCUEIL_CATALOGUE_CLICK_DOCUMENT, document.getKeyValue()) {
                @Override
                public void performClick(View v) {
                    // The document's key is logged with the click, and the tap shows the ticket
                    // with its available actions.
                    DocActionUtils.showTicketWithActions(context, document);
                }
            });

        } else {
            // The ellipsis card opens the full history screen.
            holder.itemView.setOnClickListener(new PerformedClickListener(Log_User.Element.ACCUEIL_CATALOGUE_CLICK_HISTORIQUE) {
                @Override
                public void performClick(View v) {
                    context.startActivity(new Intent(context, HistoriqueActivity.class));
                }
            });
        }
    }

    @Override
    public int getItemCount() {
        // The ellipsis adds one position after the documents.
        if(showEllipsize){
            return this.documents.size()+1;
        } else {
            return this.documents.size();
        }
    }

    /**
     * Holds the four document text views; for an ellipsis card all four are null.
     */
    public static class ViewHolder extends RecyclerView.ViewHolder {

        private TextView mDocId;
        private TextView mDocType;
        private TextView mDocAmt;
        private TextView mDocLmb;

        private ViewHolder(LinearLayout layout, TextView id, TextView type, TextView total, TextView lmbId) {
            super(layout);
            this.mDocId = id;
            this.mDocType = type;
            this.mDocAmt = total;
            this.mDocLmb = lmbId;
        }
    }

    /**
     * Holder for the ellipsis card, built on ViewHolder with no child views so both card types
     * share the adapter's holder type.
     */
    private static class ViewHolderEllipsize extends ViewHolder {

        private ViewHolderEllipsize(LinearLayout layout) {
            super(layout, null, null, null, null);
        }
    }
}
