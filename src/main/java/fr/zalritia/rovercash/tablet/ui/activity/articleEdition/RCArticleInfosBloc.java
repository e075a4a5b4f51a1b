/*
 * Description bloc built on the shared ArticleInfosBloc, keeping its edition lines unchanged and
 * holding a helper for a star-rating line.
 */
package fr.zalritia.rovercash.tablet.ui.activity.articleEdition;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import fr.zalritia.commons.StarDisplayer;
import fr.zalritia.commons.activities.article.creationEdition.ArticleEditionWindow;
import fr.zalritia.commons.activities.article.creationEdition.ArticleInfosBloc;
import fr.zalritia.commons.graphics.view.fillField.DummyField;
import fr.zalritia.commons.scanner.ScannerUtils;
import fr.zalritia.core.logger.Log_User;
import fr.zalritia.core.model.articles.LMBArticle;
import fr.zalritia.rovercash.R;

public class RCArticleInfosBloc extends ArticleInfosBloc<LMBArticle> {

    public RCArticleInfosBloc(LMBArticle article, ArticleEditionWindow.ArticleEvent listener, ScannerUtils scannerUtils, boolean editionMode) {
        super(article, listener, scannerUtils, editionMode);
    }

    @Override
    protected void initArticleEditionLines() {
        super.initArticleEditionLines();
    }

    private void generateStars(){
        // The line shows the article's note through a StarDisplayer inside a horizontal layout;
        // save is empty, so the line is display-only and never writes back to the article.
        addFieldFillLine(new DummyField(Log_User.Element.FICHE_ARTICLE_FAVORIS) {
            @Override
            protected View initField(LayoutInflater inflater, ViewGroup contentView) {
                // attachToRoot is false, so inflate returns the layout itself without adding it to
                // contentView; contentView only supplies layout parameters.
                LinearLayout starDisplayerContainer = (LinearLayout) inflater.inflate(R.layout.basic_linear_layout_horizontal, contentView, false);
                new StarDisplayer(RCArticleInfosBloc.this.activity, starDisplayerContainer, RCArticleInfosBloc.this.article.getNoteArticle()).createView();
                return starDisplayerContainer;
            }

            @Override
            public void save(Object obj) {

            }
        });
    }
}
