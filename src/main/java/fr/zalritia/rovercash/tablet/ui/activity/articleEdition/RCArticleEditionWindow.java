/*
 * Plugs the app's own bloc classes into the shared article edition window. Each factory method
 * returns the RC variant of the identity, price, description or options bloc for the given article
 * and listener, passing along the window's editionMode. The class stays abstract; the subclasses
 * shown supply the declinations and leave actions.
 */
package fr.zalritia.rovercash.tablet.ui.activity.articleEdition;

import fr.zalritia.commons.activities.MultiScreenActivity;
import fr.zalritia.commons.activities.article.creationEdition.ArticleEditionBloc;
import fr.zalritia.commons.activities.article.creationEdition.ArticleEditionWindow;
import fr.zalritia.core.model.articles.LMBArticle;

public abstract class RCArticleEditionWindow extends ArticleEditionWindow<LMBArticle> {

    public RCArticleEditionWindow(MultiScreenActivity context, LMBArticle article, boolean editionMode) {
        super(context, article, editionMode);
    }

    @Override
    protected ArticleEditionBloc getArticleIdentityBloc(LMBArticle article, ArticleEditionWindow.ArticleEvent listener) {
        return new RCArticleIdentityBloc(article, listener, editionMode);
    }

    @Override
    protected ArticleEditionBloc getArticlePriceBloc(LMBArticle article, ArticleEditionWindow.ArticleEvent listener) {
        return new RCArticlePriceBloc(article, listener, editionMode);
    }

    @Override
    protected ArticleEditionBloc getArticleDescriptionBloc(LMBArticle article, ArticleEditionWindow.ArticleEvent listener) {
        // Only the description bloc also receives scannerUtils from the base window.
        return new RCArticleInfosBloc(article, listener, scannerUtils, editionMode);
    }

    @Override
    protected ArticleEditionBloc getArticleOptionsBloc(LMBArticle article, ArticleEditionWindow.ArticleEvent listener) {
        return new RCArticleOptionsBloc(article, listener, editionMode);
    }
}
