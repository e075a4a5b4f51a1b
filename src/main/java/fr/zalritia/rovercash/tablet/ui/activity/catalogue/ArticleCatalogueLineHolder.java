/*
 * Binds one row of the list-mode catalogue. The constructor finds the row's views by id, and
 * loadDatasFor fills the photo, header, reference, brand, label, stock and both prices before
 * rebinding the clicks. Stock and prices are written directly rather than through the base
 * helpers, which leaves layoutRefStock, halfLignStock, promoIcon, starLayout and imageContainer
 * unbound here.
 */
package fr.zalritia.rovercash.tablet.ui.activity.catalogue;

import android.app.Activity;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import fr.zalritia.commons.activities.catalogue.CatalogueAffichageParams;
import fr.zalritia.commons.graphics.componants.PriceTextView;
import fr.zalritia.commons.utils.RCPicasso;
import fr.zalritia.core.compta.Maths;
import fr.zalritia.core.config.MappingManager;
import fr.zalritia.core.config.variable.instance.RoverCashVariableInstance;
import fr.zalritia.core.model.MetaFilter.LMBConstructeur;
import fr.zalritia.core.model.articles.LMBArticle;
import fr.zalritia.core.model.articles.LMBArticlePhoto;
import fr.zalritia.rovercash.R;

import java.math.BigDecimal;
import java.util.List;

public class ArticleCatalogueLineHolder extends ArticleCatalogueHolderAbs {

    /**
     * Binds only the views this row uses; the dividers and the other base fields stay null, so
     * helpers that touch them must not be called on this holder.
     */
    public ArticleCatalogueLineHolder(View v) {
        super(v);

        photo = (ImageView) v.findViewById(R.id.liste_photo);
        ref = (TextView) v.findViewById(R.id.liste_ref);
        marque = (TextView) v.findViewById(R.id.liste_marque);
        lib = (TextView) v.findViewById(R.id.liste_libelle);

        entireLignStock = (TextView) v.findViewById(R.id.liste_stock);

        price_ht = (PriceTextView) v.findViewById(R.id.liste_ht);

        priceBarre = (PriceTextView) v.findViewById(R.id.liste_promo_amt);
        txtValorisation = (TextView) v.findViewById(R.id.liste_valorisation);
        price = (PriceTextView) v.findViewById(R.id.liste_ttc);


        cart = v.findViewById(R.id.liste_add);
    }

    @Override
    public void loadDatasFor(Activity act, LMBArticle article, int position) {
        super.loadDatasFor(act, article, position);
        // Photos load only when the size setting shows images; an article with no photo clears the
        // cell's image.
        if (CatalogueAffichageParams.getCatalogueItemSize() != CatalogueAffichageParams.CatalogueItemSize.NO_IMAGE) {
            List lp = article.getArticlePhotos();
            if (!lp.isEmpty()) {
                // Shows only the first photo's miniature, read from a local file path.
                RCPicasso.get()
                        .load("file://" + ((LMBArticlePhoto) lp.get(0)).getMiniSizeImgPath())
                        .fit()
                        .into(photo);
            } else {
                photo.setImageDrawable(null);
            }
        }

        // l'en-tête de la liste ne s'affiche que sur la première ligne
        if (position == 0) {
            // The header is made visible here and hidden again on every other row.
            itemView.findViewById(R.id.liste_header).setVisibility(View.VISIBLE);
            itemView.findViewById(R.id.liste_header_separator).setVisibility(View.VISIBLE);
            itemView.findViewById(R.id.liste_header_separator_top).setVisibility(View.VISIBLE);
        } else {
            itemView.findViewById(R.id.liste_header).setVisibility(View.GONE);
            itemView.findViewById(R.id.liste_header_separator).setVisibility(View.GONE);
            itemView.findViewById(R.id.liste_header_separator_top).setVisibility(View.GONE);
        }

        //lib  ref
        ref.setText(article.getRefDependingOnConfig());
        // The reference is set even when empty, unlike the tile holder, which hides an empty
        // reference.
        LMBConstructeur constructeur = article.getMarque();
        // A missing brand clears the text.
        if (constructeur != null) {
            marque.setText(constructeur.getLibelle());
        } else {
            marque.setText("");
        }
        // The label shown is the article's raw lib data; getLibelle serves only as the click-log
        // detail.
        lib.setText(article.getDataAsString("lib"));

        // Stock is shown as a plain decimal string rather than in the base stock format: e.g.
        // -2.50 with a shown unit kg reads "-2.50 kg" in red.
        if (article.haveGestionStock()) {
            BigDecimal stockCount = article.getStock();
            entireLignStock.setText(stockCount.toPlainString() + (article.getValorisation().isShown() ? (" " + article.getValorisation().getAbrev()) : ""));
            entireLignStock.setTextColor(
                    ContextCompat.getColor(
                            act,
                            stockCount.compareTo(BigDecimal.ZERO) < 0 ? R.color.red : R.color.gris));
        } else {
            entireLignStock.setText("");
        }

        // The line count is read from configuration on every bind.
        initLibArticle(MappingManager.getInstance().getVariableValue(RoverCashVariableInstance.ROVERCASH_ARTICLE_LIBELLE_NUM_LIGN));

        // On promotion the pre-tax column is derived from the tax-inclusive price and VAT rate
        // through Maths.getHTOf, whereas the non-promo branch shows the stored pre-tax price as
        // is.
        if (article.hasPromo()) {
            price_ht.setText(Maths.getHTOf(article.getPuTTC(), article.getTVA()).toPlainString());
            price_ht.setTextColor(ContextCompat.getColor(act, R.color.red));
            priceBarre.setText(article);
            priceBarre.setTextColor(ContextCompat.getColor(act, R.color.gris));
            price.setText(article, true, true);
            price.setTextColor(ContextCompat.getColor(act, R.color.red));
        } else {
            // A recycled row may have shown a promo: its red prices and promo price are reset.
            price_ht.setText(article.getPuHT().toPlainString());
            price_ht.setTextColor(ContextCompat.getColor(act, R.color.gris_anthracite));
            priceBarre.setText("", false);
            price.setText(article.getPuTTC().toPlainString());
            price.setTextColor(ContextCompat.getColor(act, R.color.gris_anthracite));
        }
        refreshListener(article, act);
    }

}
