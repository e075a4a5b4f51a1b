/*
 * Shows a read-only summary of the current document's basket in a RecyclerView: one row per
 * article with its summed quantity and undiscounted amount, followed by discount rows with
 * negative amounts. The rows are built into articleDisplays from DocHolder's current document when
 * the adapter is created, and updateDatas rebuilds them and notifies the whole list. add merges
 * rows by article id through contains and get, so several lines of one article show as a single
 * row.
 */
package fr.zalritia.commons.activities.panier;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import fr.zalritia.commons.R;
import fr.zalritia.core.display.LMBPriceDisplay;
import fr.zalritia.core.holder.DocHolder;
import fr.zalritia.core.model.articles.LMBArticle;
import fr.zalritia.core.model.document.LMBDocLineStandard;
import fr.zalritia.core.model.document.LMDocument;
import fr.zalritia.core.remises.Remise;
import fr.zalritia.core.remises.RemiseInstanceType;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;

public class SimplePanierRecyclerAdapter extends RecyclerView.Adapter<SimplePanierRecyclerAdapter.PanierItemViewHolder> {

    /**
     * Rebuilt from scratch on each update; article rows carry the article's key, and discount rows
     * keep the default id 0.
     */
    private List<ArticleDisplay> articleDisplays;
    private Context context;

    public SimplePanierRecyclerAdapter(Context context){
        this.context = context;
        updateArticleDisplays();
    }

    /**
     * One displayed row made of a label, a quantity and an amount; the three-argument constructor
     * leaves articleId at 0 and is the one used for discount rows.
     */
    static class ArticleDisplay {
        String articleLib;
        BigDecimal qty = BigDecimal.ZERO;
        BigDecimal articlePrice = BigDecimal.ZERO;
        long articleId;

        ArticleDisplay(String articleLib, BigDecimal qty, BigDecimal articlePrice) {
            this.articleLib = articleLib;
            this.qty = qty;
            this.articlePrice = articlePrice;
        }

        ArticleDisplay(String articleLib, BigDecimal qty, BigDecimal articlePrice, long articleId) {
            this.articleLib = articleLib;
            this.qty = qty;
            this.articlePrice = articlePrice;
            this.articleId = articleId;
        }
    }

    static class PanierItemViewHolder extends RecyclerView.ViewHolder {
        TextView qtyTextView;
        TextView libTextView;
        TextView priceTextView;

        PanierItemViewHolder(View itemView) {
            super(itemView);
            qtyTextView = itemView.findViewById(R.id.view_panier_item_qty);
            libTextView = itemView.findViewById(R.id.view_panier_item_lib);
            priceTextView = itemView.findViewById(R.id.view_panier_item_price);
        }
    }

    @Override
    public PanierItemViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        LayoutInflater layoutInflater = LayoutInflater.from(parent.getContext());
        return new PanierItemViewHolder(layoutInflater.inflate(R.layout.view_panier_item, parent, false));
    }

    @Override
    public void onBindViewHolder(PanierItemViewHolder holder, int position) {
        ArticleDisplay model = articleDisplays.get(position);
        // Strips trailing zeros so 2.000 shows as "2 x" and 1.50 as "1.5 x"; 10.00 becomes 1E+1
        // after stripping, and toPlainString turns it back into "10 x".
        String quantity = model.qty.stripTrailingZeros().toPlainString() + " x";
        holder.qtyTextView.setText(quantity);
        holder.libTextView.setText(model.articleLib);
        holder.priceTextView.setText(LMBPriceDisplay.getDisplayablePrice(model.articlePrice));
    }

    @Override
    public int getItemCount() {
        return articleDisplays.size();
    }

    /**
     * With no current document the list stays empty, so getItemCount returns 0.
     */
    private void updateArticleDisplays(){
        articleDisplays = new ArrayList<>();

        LMDocument currentDocument = DocHolder.getInstance().getCurrentDoc();

        if (currentDocument != null) {
            // Works on a copy of the document's line list, and each line goes through add, e.g.
            // two lines of one article with quantities 1 and 2 give a single row of 3 priced from
            // the first line.
            List<LMBDocLineStandard> docLinesCopy = new ArrayList<>(currentDocument.getContentListCopy());
            for (LMBDocLineStandard docLine : docLinesCopy) {
                LMBArticle article = docLine.getArticle();
                boolean alreadyListed = contains(docLine.getArticle().getKeyValue());
                // Whether the article was listed before this line decides whether line discounts are listed.
                add(new ArticleDisplay(article.getLibelle(), docLine.getQuantity(), docLine.getMontantSansRemises(), docLine.getArticle().getKeyValue()));

                //==========================================================================================================================================
                //            ========GESTION DES REMISES UNITAIRES OU LIGNE:=========

                if (docLine.haveRemiseUnitaire()
                        || (docLine.haveRemiseLigne()
                        && !alreadyListed)
                ) {
                    // A line with a unit discount lists its unit and line discounts; a line with
                    // only a line discount lists them only when its article had no row yet. Each
                    // one becomes a one-unit row with the negated tax-inclusive amount.
                    for (Remise remise : docLine.getRemises(RemiseInstanceType.unitaire, RemiseInstanceType.ligne)) {
                        articleDisplays.add(new ArticleDisplay(remise.getLib(context),
                                                BigDecimal.ONE,
                                                remise.getMontantTTC().negate()));
                    }
                }
            }

            //=====================REMISES TICKET===============================================================
            for (Remise remise : (List<Remise>) currentDocument.getRemises()) {
                // Document-level discounts come after every article row and are added directly,
                // never merged.
                articleDisplays.add(new ArticleDisplay(remise.getLib(context),
                        BigDecimal.ONE,
                        remise.getMontantTTC().negate()));
            }
        }
    }

    /**
     * Rebuilds every row from the current document, then refreshes the whole list without per-item
     * animations.
     */
    public void updateDatas(){
        updateArticleDisplays();
        notifyDataSetChanged();
    }

    public boolean contains(long articleId) {
        for (ArticleDisplay articleDisplay : articleDisplays) {
            if (articleDisplay.articleId == articleId)
                return true;
        }

        return false;
    }

    /**
     * A merge keeps the existing row's label and price and only adds the quantity; a new row is
     * stored as a copy, so later merges never change the caller's object.
     */
    public void add(ArticleDisplay articleDisplay){
        if (contains(articleDisplay.articleId)) {
            ArticleDisplay articleDisplayToUpdate = get(articleDisplay.articleId);

            articleDisplayToUpdate.qty = articleDisplayToUpdate.qty.add(articleDisplay.qty);
        } else
            articleDisplays.add(new ArticleDisplay(articleDisplay.articleLib, articleDisplay.qty, articleDisplay.articlePrice, articleDisplay.articleId));
    }

    /**
     * Returns the first row with this id, or null; add calls it only after contains has found a
     * match.
     */
    public ArticleDisplay get(long articleId) {
        for (ArticleDisplay articleDisplay : articleDisplays) {
            if (articleDisplay.articleId == articleId)
                return articleDisplay;
        }

        return null;
    }

}
