/*
 * Tablet screen for one article's sheet. It loads the article whose id arrives in the
 * "selected_article" extra, builds an RCFicheArticle for the layout, and hands the title, back
 * target, pause and activity results to it. The edit button in the menu is shown or hidden from
 * the current seller's edit-article right, both when the layout is built and whenever the seller
 * is switched. That button opens the article edition screen, and only a successful edit replaces
 * the held article.
 */
package fr.zalritia.rovercash.tablet.ui.activity.ficheArticle;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import fr.zalritia.commons.Appium;
import fr.zalritia.commons.activities.article.EditOrCreateArticle;
import fr.zalritia.commons.activities.article.FicheArticle;
import fr.zalritia.commons.activities.article.creationEdition.ArticleEditionActivity;
import fr.zalritia.core.ActionAccess;
import fr.zalritia.core.database.UIFront;
import fr.zalritia.core.database.query.LMBSimpleSelectById;
import fr.zalritia.core.model.articles.LMBArticle;
import fr.zalritia.rovercash.R;
import fr.zalritia.rovercash.tablet.ui.activity.LMBTabletActivity;

public class RCFicheArticleActivity extends LMBTabletActivity {

    /**
     * Set only in getContentLayout, so the title, pause, back-target and result callbacks depend
     * on that method having run first.
     */
    private RCFicheArticle ficheArticleActivity;

    private LMBArticle article;

    @Override
    public String getPageTitle() {
        return this.ficheArticleActivity.getPageTitle();
    }

    @Override
    protected View getContentLayout(LayoutInflater inflater, ViewGroup inViews) {
        Bundle extras = getIntent().getExtras();
        // The intent must carry "selected_article" as a long; getExtras returns null when the
        // intent has no extras, and this line then throws.
        this.article = (LMBArticle) UIFront.getById(new LMBSimpleSelectById(LMBArticle.class, extras.getLong("selected_article")));
        ficheArticleActivity = new RCFicheArticle(this);

        refreshPermission();
        return this.ficheArticleActivity.getContentLayout(inflater, inViews);
    }

    @Override
    protected void onPause() {
        super.onPause();
        ficheArticleActivity.onPause();
    }

    @Override
    protected Class getPreviousClassActivity() {
        return this.ficheArticleActivity.getPreviousClassActivity();
    }

    @Override
    protected void onVendeurSwitched() {
        refreshPermission();
    }

    /**
     * Shows the edit button wired to goToEdition when ActionAccess allows article editing, and
     * hides it otherwise. It is called again on a seller switch, so the button follows the new
     * seller's rights.
     */
    private void refreshPermission(){
        if(ActionAccess.getInstance().editArticle()) {
            showBtnModifier(R.id.menu_btn_modifier, Appium.AppiumId.ARTICLE_FICHE_BUTTON_EDIT, goToEdition);
        } else {
            hideBtnModifier(R.id.menu_btn_modifier);
        }
    }

    /**
     *
     * Bouton "éditer" l'article courant
     */
    private View.OnClickListener goToEdition = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // The request code must match the check in onActivityResult so the edited article
            // comes back here.
            ArticleEditionActivity.open(RCFicheArticleActivity.this, article.getKeyValue(), FicheArticle.REQUEST_EDIT_ARTICLE);
        }
    };

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // The sheet receives every result first, including the edit result handled just below.
        ficheArticleActivity.onActivityResult(requestCode, resultCode, data);

        // Only a successful edition (RESULT_EDITED) replaces the held article with the returned one;
        // every other result goes to the parent handler.
        if(requestCode == FicheArticle.REQUEST_EDIT_ARTICLE && resultCode == EditOrCreateArticle.RESULT_EDITED) {
            this.article = (LMBArticle) data.getParcelableExtra("result_extra_article");
        } else {
            super.onActivityResult(requestCode, resultCode, data);
        }
    }
}
