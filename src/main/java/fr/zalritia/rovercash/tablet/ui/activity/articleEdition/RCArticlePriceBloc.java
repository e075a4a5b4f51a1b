/*
 * Price bloc that uses the shared ArticlePricesBloc unchanged for LMBArticle, passing the article,
 * listener and edition mode straight to the parent constructor.
 */
package fr.zalritia.rovercash.tablet.ui.activity.articleEdition;

import fr.zalritia.commons.activities.article.creationEdition.ArticleEditionWindow;
import fr.zalritia.commons.activities.article.creationEdition.ArticlePricesBloc;
import fr.zalritia.core.model.articles.LMBArticle;

public class RCArticlePriceBloc extends ArticlePricesBloc<LMBArticle> {

    public RCArticlePriceBloc(LMBArticle article, ArticleEditionWindow.ArticleEvent listener, boolean editionMode) {
        super(article, listener, editionMode);
    }
}
