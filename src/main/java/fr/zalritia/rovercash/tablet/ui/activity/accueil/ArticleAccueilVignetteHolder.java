/*
 * Binds one article tile of the home catalogue. The constructor looks up the views and uses
 * configuration to show or hide the cart button and the image container. Each time the holder is
 * reused, loadDatasFor fills the reference, label, price, stars, stock and category colour, then
 * rebinds the listeners. Depending on the sell-in mode setting, the tile is either dragged through
 * ArticleToDragListener, or tapped to add the article to the cart and long-pressed to open its
 * article sheet. A successful add reports back through onDataRefresh.
 */
package fr.zalritia.rovercash.tablet.ui.activity.accueil;

import android.app.Activity;
import android.content.Context;
import android.graphics.PorterDuff;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import fr.zalritia.commons.Appium;
import fr.zalritia.commons.activities.article.FicheArticle;
import fr.zalritia.commons.activities.catalogue.CatalogueAffichageParams;
import fr.zalritia.commons.activities.panier.Panier;
import fr.zalritia.commons.graphics.LMBRefreshData;
import fr.zalritia.commons.graphics.OnDataRefresh;
import fr.zalritia.commons.graphics.componants.PriceTextView;
import fr.zalritia.commons.utils.PerformedClickListener;
import fr.zalritia.core.config.MappingManager;
import fr.zalritia.core.config.variable.instance.RoverCashVariableInstance;
import fr.zalritia.core.database.UIFront;
import fr.zalritia.core.database.query.LMBSimpleSelectById;
import fr.zalritia.core.logger.Log_User;
import fr.zalritia.core.model.MetaFilter.LMBCategArticle;
import fr.zalritia.core.model.articles.LMBArticle;
import fr.zalritia.core.model.document.LMBAbstractDocument;
import fr.zalritia.core.model.document.LMDocument;
import fr.zalritia.core.utils.DisplayUtils;
import fr.zalritia.core.utils.ViewUtils;
import fr.zalritia.rovercash.R;
import fr.zalritia.rovercash.tablet.ui.activity.catalogue.AbstractArticleHolder;
import fr.zalritia.rovercash.tablet.ui.listener.ArticleToDragListener;

import org.apache.commons.lang3.StringUtils;

public class ArticleAccueilVignetteHolder extends AbstractArticleHolder {
    /**
     * Public so other code can reach it; the tile also sets its catalogue cell test id on it.
     */
    public View viewToDrag;
    OnDataRefresh onDataRefresh;

    public ArticleAccueilVignetteHolder(View itemView, OnDataRefresh onDataRefresh) {
        super(itemView);
        this.onDataRefresh = onDataRefresh;

        imageContainer = itemView.findViewById(R.id.layout_image_container);
        categColor = itemView.findViewById(R.id.catalogue_categ_color);
        photo = (ImageView) itemView.findViewById(R.id.catalogue_img_article);
        ref = (TextView) itemView.findViewById(R.id.catalogue_reference_article);
        lib = (TextView) itemView.findViewById(R.id.catalogue_libelle_article);
        entireLignStock = (TextView) itemView.findViewById(R.id.catalogue_stock_article);
        halfLignStock = (TextView) itemView.findViewById(R.id.catalogue_stock_article_bis);
        layoutRefStock = itemView.findViewById(R.id.catalogue_reference_stock);
        price = (PriceTextView) itemView.findViewById(R.id.catalogue_prix_article);
        priceBarre = (PriceTextView) itemView.findViewById(R.id.catalogue_prix_barre_article);
        cart = itemView.findViewById(R.id.catalogue_cart);
        promoIcon = itemView.findViewById(R.id.article_promo_icon);
        starLayout = itemView.findViewById(R.id.catalogue_note_stars_layout);
        index = (TextView) itemView.findViewById(R.id.hidden_pid);
        viewToDrag = itemView.findViewById(R.id.view_to_drag);
        txtValorisation = itemView.findViewById(R.id.catalogue_valorisation_article);
        // The cart button is shown only when the add-to-cart configuration variable is true.
        cart.setVisibility(MappingManager.getInstance().getVariableValue(RoverCashVariableInstance.ROVERCASH_ARTICLE_DISPLAY_ADD_TO_CART_ACTIVE) ? View.VISIBLE : View.GONE);
        // The image container is hidden when the item size is NO_IMAGE and shown otherwise.
        ViewUtils.setViewsVisibleOnCondition(CatalogueAffichageParams.getCatalogueItemSize() == CatalogueAffichageParams.CatalogueItemSize.NO_IMAGE, View.GONE, View.VISIBLE, imageContainer);
    }

    public void loadDatasFor(final Activity activity, LMDocument.SourceAddArticle source, final LMBArticle article, int position) {
        idArticle = article.getKeyValue();
        initPrefCategColor(article.getIdCateg());
        // The photo preview is loaded only when images are displayed, matching the visibility set
        // in the constructor.
        if (CatalogueAffichageParams.getCatalogueItemSize() != CatalogueAffichageParams.CatalogueItemSize.NO_IMAGE) {
            initArticlePhotoPreview(activity);
        }
        // A hidden text view keeps the tile's position.
        index.setText(String.valueOf(position));
        ref.setText(article.getRefDependingOnConfig(MappingManager.getInstance().getVariableValue(RoverCashVariableInstance.ROVERCASH_AFFICHAGE_REFERENCE_MODE)));
        lib.setText(article.getDataAsString("lib"));
        // The number of label lines comes from configuration.
        initLibArticle(MappingManager.getInstance().getVariableValue(RoverCashVariableInstance.ROVERCASH_ARTICLE_LIBELLE_NUM_LIGN));
        setPrice(article, activity);
        setStarLayout(article, activity);
        setStock(article, activity);

        refreshListener(source, article, activity);

        setAppiumIds(article, position);

    }

    /**
     * Rebuilt on every bind so the listeners capture this article. The cart button always adds to
     * the cart, while the tile's own behaviour depends on the sell-in mode.
     */
    public void refreshListener(LMDocument.SourceAddArticle source, LMBArticle article, Activity activity) {

        View.OnClickListener clickListener = new PerformedClickListener(Log_User.Element.ACCUEIL_CATALOGUE_CLICK_ARTICLE, article.getLibelle()) {
            @Override
            public void performClick(View v) {
                onClickBtnCart(source, article, activity, onDataRefresh);
                effectClickBtnCart(itemView);
            }
        };
        cart.setOnClickListener(clickListener);
        DisplayUtils.addRippleEffect(R.color.gris_clair_fonce, cart);
        // The setting is compared with "rovercash_drag_mode" without regard to case.
        if (StringUtils.equalsIgnoreCase(MappingManager.getInstance().getVariableValue(RoverCashVariableInstance.ROVERCASH_SELLIN_MODE), "rovercash_drag_mode")) {
            itemView.setOnTouchListener(new ArticleToDragListener(activity, itemView, article));
        } else {
            // The touch listener is cleared so that a tile recycled from drag mode no longer
            // starts a drag.
            itemView.setOnTouchListener(null);
            itemView.setOnClickListener(clickListener);
            itemView.setOnLongClickListener(view -> {
                Log_User.logClick(Log_User.Element.ACCUEIL_CATALOGUE_LONG_CLICK_ARTICLE, article.getLibelle());
                FicheArticle.open(activity, article);
                // Returning true consumes the long click after the article sheet is
                // opened.
                return true;
            });

        }
    }


    /**
     * Cell, price, stock and cart ids are keyed by position, while the image, label and add-button
     * ids are keyed by the article label.
     */
    private void setAppiumIds(LMBArticle article, int position) {
        Appium.setId(viewToDrag, Appium.AppiumId.CATALOGUE_CELL_ARTICLE, position);
        Appium.setId(price, Appium.AppiumId.CATALOGUE_CELL_ARTICLE_PRICE, position);
        Appium.setId(entireLignStock, Appium.AppiumId.CATALOGUE_CELL_ARTICLE_STOCK, position);
        Appium.setId(cart, Appium.AppiumId.CATALOGUE_CELL_ARTICLE_CADDIE, position);
        Appium.setId(halfLignStock, Appium.AppiumId.CATALOGUE_CELL_ARTICLE_STOCK, position);
        Appium.setId(imageContainer, Appium.AppiumId.CATALOGUE_CELL_ARTICLE_IMAGE, article.getLibelle());
        Appium.setId(lib, Appium.AppiumId.CATALOGUE_CELL_ARTICLE_LIBELLE, article.getLibelle());
        Appium.setId(cart, Appium.AppiumId.CATALOGUE_CELL_ARTICLE_BUTTON_AJOUT, article.getLibelle());
    }

    /**
     * When colours are active, the category is looked up and its root parent's colour is
     * multiplied onto the colour bar background. If the category or its root is not found, nothing
     * is changed. When colours are off, the bar is hidden.
     */
    private void initPrefCategColor(long idCateg) {
        Boolean colorActive = MappingManager.getInstance().getVariableValue(RoverCashVariableInstance.ACTIVE_COULEURS);
        if (colorActive) {
            LMBCategArticle c = UIFront.getById(new LMBSimpleSelectById(LMBCategArticle.class, idCateg));
            LMBCategArticle rootCateg = null;
            if (c != null) {
                rootCateg = c.getParentRacine();
            }
            if (c != null && rootCateg != null) {
                categColor.setVisibility(View.VISIBLE);
                categColor.getBackground().setColorFilter(rootCateg.getColor(), PorterDuff.Mode.MULTIPLY);
            }
        } else {
            categColor.setVisibility(View.GONE);
        }
    }

    /**
     * This tile always shows stock on the full-width line and hides the half-width one.
     */
    @Override
    public void setRefStock(Context context, LMBArticle article) {
        entireLignStock.setVisibility(View.VISIBLE);
        halfLignStock.setVisibility(View.GONE);
        setStockColor(context, entireLignStock, article);
    }


    /*
        *************** CLICK LISTENER **********************
     */

    private void onClickBtnCart(LMDocument.SourceAddArticle sourceAddArticle, LMBArticle article, Activity activity, OnDataRefresh onDataRefresh) {
        // The refreshes are sent only once the add reports completion, through onDone with the new
        // line id.
        Panier.addArticleToCart(activity, sourceAddArticle, article, new LMBAbstractDocument.RCResultAddArticleListener() {
            @Override
            public void onDone(long idLdvAdded) {
                // Two refreshes are sent in order after the line is added: CLEAR_SEARCH and then SHOW_PANIER, each
                // carrying the new line id.
                onDataRefresh.onDataRefresh(new LMBRefreshData(AccueilCatalogueFragment.CLEAR_SEARCH, idLdvAdded));
                onDataRefresh.onDataRefresh(new LMBRefreshData(Panier.SHOW_PANIER, idLdvAdded));
            }
        }, 0);

    }

    /**
     * Gives click feedback by shrinking the tile to 98% of its size. The DisplayUtils callback,
     * created with 30, sets the scale back to 1.
     */
    private void effectClickBtnCart(final View viewToClickAnim) {
        viewToClickAnim.setScaleX(0.98f);
        viewToClickAnim.setScaleY(0.98f);
        new DisplayUtils.Callback(30) {
            @Override
            public void call() {
                viewToClickAnim.setScaleX(1f);
                viewToClickAnim.setScaleY(1f);
            }
        };
    }
}
