/*
 * Edits an article as a sub-screen of a multi-screen activity: it reuses the RC edition window and
 * its blocs but does not navigate to declinations, and each of the three leave actions simply
 * returns to the previous window.
 */
package fr.zalritia.rovercash.tablet.ui.activity.articleEdition;

import fr.zalritia.commons.activities.MultiScreenActivity;
import fr.zalritia.core.model.articles.LMBArticle;

public class RCArticleChildEditionWindow extends RCArticleEditionWindow {

    public RCArticleChildEditionWindow(MultiScreenActivity context, LMBArticle article, boolean editionMode) {
        super(context, article, editionMode);
    }

    @Override
    protected void goToDeclinaisons(LMBArticle parent) {
        //Sous fiche : ne pas naviguer
    }

    @Override
    protected void leaveAndSave(LMBArticle articleToSave) {
        previousWindow();
    }

    @Override
    protected void leaveNoSave() {
        previousWindow();
    }

    @Override
    protected void leaveAndDelete() {
        previousWindow();
    }
}
