/*
 * Extends the shared identity bloc so that adding a category opens the tablet category management
 * popup. Once a category is saved there, the category spinner is reloaded and the new category is
 * selected.
 */
package fr.zalritia.rovercash.tablet.ui.activity.articleEdition;

import fr.zalritia.commons.activities.article.creationEdition.ArticleEditionWindow;
import fr.zalritia.commons.activities.article.creationEdition.ArticleIdentityBloc;
import fr.zalritia.commons.popup.PopupManageCategArticle;
import fr.zalritia.core.model.MetaFilter.LMBCategArticle;
import fr.zalritia.core.model.articles.LMBArticle;
import fr.zalritia.rovercash.tablet.ui.activity.configurations.RCPopupTabletManageCategArticle;

public class RCArticleIdentityBloc extends ArticleIdentityBloc<LMBArticle, LMBCategArticle> {

    public RCArticleIdentityBloc(LMBArticle article, ArticleEditionWindow.ArticleEvent listener, boolean editionMode) {
        super(article, listener, editionMode);
    }

    @Override
    protected void onClickAddCateg() {
        PopupManageCategArticle popup = new RCPopupTabletManageCategArticle();
        popup.setOnSaveListener(created -> {
            // The values are refilled before setValue so that the newly created category is
            // already among the spinner's entries when it is selected.
            categSpinnerAddFillFieldLine.setValues(selectCategs());
            categSpinnerAddFillFieldLine.setValue(created);
        });
        popup.show(activity);
    }
}
