/*
 * Binds one tile of the grid-mode catalogue. The constructor finds every view, sets the tile width
 * and applies the add-to-cart and no-image settings once. loadDatasFor then fills the tile through
 * the base helpers for photo, label, price, stars and stock before rebinding the clicks. Settings
 * applied in the constructor last for the holder's life, while those read in loadDatasFor follow
 * each bind.
 */
package fr.zalritia.rovercash.tablet.ui.activity.catalogue;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import fr.zalritia.commons.Appium;
import fr.zalritia.commons.activities.catalogue.CatalogueAffichageParams;
import fr.zalritia.commons.graphics.componants.PriceTextView;
import fr.zalritia.core.config.MappingManager;
import fr.zalritia.core.config.variable.instance.RoverCashVariableInstance;
import fr.zalritia.core.model.articles.LMBArticle;
import fr.zalritia.core.utils.ViewUtils;
import fr.zalritia.rovercash.R;

public class ArticleCatalogueVignetteHolder extends ArticleCatalogueHolderAbs {

    public ArticleCatalogueVignetteHolder(Context context, View v) {
        super(v);
        dividerBottom = v.findViewById(R.id.divider_bottom);
        dividerTop = v.findViewById(R.id.divider_top);
        dividerLeft = v.findViewById(R.id.divider_left);
        dividerRight = v.findViewById(R.id.divider_right);

        imageContainer = v.findViewById(R.id.layout_image_container);

        categColor = v.findViewById(R.id.catalogue_categ_color);

        photo = (ImageView) v.findViewById(R.id.catalogue_img_article);

        ref = (TextView) v.findViewById(R.id.catalogue_reference_article);

        lib = (TextView) v.findViewById(R.id.catalogue_libelle_article);

        entireLignStock = (TextView) v.findViewById(R.id.catalogue_stock_article);
        halfLignStock = (TextView) v.findViewById(R.id.catalogue_stock_article_bis);
        layoutRefStock = (View) v.findViewById(R.id.catalogue_reference_stock);

        price = (PriceTextView) v.findViewById(R.id.catalogue_prix_article);
        priceBarre = (PriceTextView) v.findViewById(R.id.catalogue_prix_barre_article);
        txtValorisation = (TextView) v.findViewById(R.id.catalogue_valorisation_article);

        cart = v.findViewById(R.id.catalogue_cart);
        promoIcon = v.findViewById(R.id.article_promo_icon);
        starLayout = v.findViewById(R.id.catalogue_note_stars_layout);
        index = (TextView) v.findViewById(R.id.hidden_pid);

        // The width comes from CatalogueAffichageParams with a 0.75 factor and is written into the
        // existing layout params, so the inflated view must already have them.
        int width = CatalogueAffichageParams.getItemViewSize(context, 0.75F);
        v.getLayoutParams().width = width;

        // Cart and image visibility are set once here, so a changed setting reaches only newly
        // created holders.
        cart.setVisibility(MappingManager.getInstance().getVariableValue(RoverCashVariableInstance.ROVERCASH_ARTICLE_DISPLAY_ADD_TO_CART_ACTIVE) ? View.VISIBLE : View.GONE);
        ViewUtils.setViewsVisibleOnCondition(CatalogueAffichageParams.getCatalogueItemSize() == CatalogueAffichageParams.CatalogueItemSize.NO_IMAGE, View.GONE, View.VISIBLE, imageContainer);
    }

    @Override
    public void loadDatasFor(Activity act, LMBArticle article, int position) {
        super.loadDatasFor(act, article, position);
        // Divider colour is reset on every bind, as the holder may be recycled.
        setDividersColor(ContextCompat.getColor(act, R.color.gris_clair_clair));
        if (CatalogueAffichageParams.getCatalogueItemSize() != CatalogueAffichageParams.CatalogueItemSize.NO_IMAGE) {
            initArticlePhotoPreview(act);
        }
        // The hidden index view holds the adapter position as text.
        index.setText(String.valueOf(position));

        // An empty reference hides the view rather than leaving a blank line.
        if (article.getRefDependingOnConfig().isEmpty()) {
            ref.setVisibility(View.GONE);
        } else {
            ref.setVisibility(View.VISIBLE);
            ref.setText(article.getRefDependingOnConfig());
        }
        lib.setText(article.getDataAsString("lib"));
        initLibArticle(MappingManager.getInstance().getVariableValue(RoverCashVariableInstance.ROVERCASH_ARTICLE_LIBELLE_NUM_LIGN));

        // Order matters: setStock reads the reference text set above to choose a stock line, and
        // setRefStock may rewrite that text.
        setPrice(article, act);
        setStarLayout(article, act);
        setStock(article, act);
        refreshListener(article, act);

        // Tags the cell through Appium with the article label.
        Appium.setId(itemView, Appium.AppiumId.CATALOGUE_CELL_ARTICLE_LIBELLE, article.getLibelle());
    }

}
