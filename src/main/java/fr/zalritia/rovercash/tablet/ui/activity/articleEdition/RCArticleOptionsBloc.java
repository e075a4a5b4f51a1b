/*
 * Options bloc that, outside the LMB profile, adds a characteristics spinner, stock and
 * serial-number tracking lines and a custom-characteristics preparation toggle. Which of these
 * appear depends on edition mode and on whether the article is a parent. The tracking line relies
 * on the stock line: it builds an ArticleSerialsEditorHandler around the stock field's input. On
 * save it stores the chosen serial management mode and may regenerate inventory from the stock
 * quantity and serial count. Toggling declinations hides or shows the tracking line.
 */
package fr.zalritia.rovercash.tablet.ui.activity.articleEdition;

import android.widget.Spinner;

import fr.zalritia.commons.activities.article.ArticleSerialsEditorHandler;
import fr.zalritia.commons.activities.article.creationEdition.ArticleEditionWindow;
import fr.zalritia.commons.activities.article.creationEdition.ArticleOptionsBloc;
import fr.zalritia.commons.graphics.view.fillField.ToggleFillFieldLine;
import fr.zalritia.core.logger.Log_User;
import fr.zalritia.core.model.articles.LMBArticle;
import fr.zalritia.core.model.licencesFonctionnalites.Fonctionnalites;
import fr.zalritia.core.profile.ProfileHolder;
import fr.zalritia.rovercash.R;

import java.math.BigDecimal;

public class RCArticleOptionsBloc extends ArticleOptionsBloc<LMBArticle> {

    public RCArticleOptionsBloc(LMBArticle article, ArticleEditionWindow.ArticleEvent listener, boolean editionMode) {
        super(article, listener, editionMode);
    }

    @Override
    protected void initArticleEditionLines() {
        // With the LMB profile active, this bloc adds no option lines at all.
        if (!ProfileHolder.isActiveProfileLMB()) {

            if (editionMode) {
                generateCaracsSpinner();
            }
            // Parent articles get neither the stock nor the tracking line; the stock line is
            // generated first because the tracking line later reads stockToggleFillFieldLine.
            if (!article.isParent() ) {
                generateStockToggle();
                generateTracabiliteToggle();
            }
            if (editionMode) {
                generateOptionsPreparationToggle(activity.getString(R.string.create_article_carac_perso), Log_User.Element.FICHE_ARTICLE_GESTION_CARACS_PERSO, article.getLibelle());
            }
        }
    }

    /**
     * Stays null when the tracking line is not generated, which is why onDeclinaisonsToggle checks
     * it.
     */
    private TracabiliteToggle tracabiliteToggle;
    /**
     * Toggle line for serial-number management, using a layout that contains the
     * spinner_gestion_sn spinner.
     */
    private class TracabiliteToggle extends ToggleFillFieldLine {

        /**
         * Created in initOtherContent; while it is still null, save stores 0 as the serial
         * management mode.
         */
        private ArticleSerialsEditorHandler articleSerialsEditorHandler;

        public TracabiliteToggle(Log_User.Element type, Object... params) {
            super(RCArticleOptionsBloc.this.activity.getString(R.string.create_article_gestion_sn), null, false, type, params);
        }

        @Override
        protected int getResLayoutId() {
            return R.layout.fill_field_line_article_tracabilite;
        }

        @Override
        public void save(Boolean enable) {
            if (articleSerialsEditorHandler == null) {
                RCArticleOptionsBloc.this.article.setGestionStockSN(0);
            } else {
                RCArticleOptionsBloc.this.article.setGestionStockSN(articleSerialsEditorHandler.getSelectedGestionSN());
                // Inventory is regenerated only when the serials changed and a stock line exists.
                // The stock text is parsed as a BigDecimal, so "12" gives 12, while empty or
                // non-numeric text makes the constructor throw NumberFormatException. The last
                // argument is true when creating rather than editing.
                if (articleSerialsEditorHandler.serialsHasChanged() && RCArticleOptionsBloc.this.stockToggleFillFieldLine != null) {
                    LMBArticle.generateInventaireAndUpdateStock(RCArticleOptionsBloc.this.article, new BigDecimal(RCArticleOptionsBloc.this.stockToggleFillFieldLine.getStockEdt().getText().toString()), articleSerialsEditorHandler.getSerialsQty(), !RCArticleOptionsBloc.this.editionMode);
                }
            }
        }

        @Override
        protected void initOtherContent() {
            super.initOtherContent();
            Spinner gestionSNSpinner = (Spinner) fieldView.findViewById(R.id.spinner_gestion_sn);
            // The handler is given the article, the stock field's input, the serial mode spinner
            // and this line's toggle; stockToggleFillFieldLine is dereferenced without a check
            // here.
            articleSerialsEditorHandler = new ArticleSerialsEditorHandler(RCArticleOptionsBloc.this.activity, RCArticleOptionsBloc.this.article, RCArticleOptionsBloc.this.stockToggleFillFieldLine.getStockEdt(), gestionSNSpinner, toggle);
        }
    }

    private void generateTracabiliteToggle() {
        // The tracking line is offered only when the stock adjustment feature is enabled.
        if (Fonctionnalites.stock.ajustementStock.get()) {
            addFieldFillLine(tracabiliteToggle = new TracabiliteToggle(Log_User.Element.FICHE_ARTICLE_GESTION_TRACABILITE, article.getLibelle()));
        }
    }

    @Override
    protected void onDeclinaisonsToggle(boolean declinaisonsChecked) {
        // The toggle only exists when stock adjustment is enabled and the article is not a parent
        if (tracabiliteToggle != null) {
            tracabiliteToggle.setVisible(!declinaisonsChecked);
        }
    }
}
