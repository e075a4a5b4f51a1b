/*
 * Hosts the shared article edition flow inside a tablet activity and reports the outcome to
 * whichever screen launched it. getContentLayout creates a private ArticleEditionActivity
 * subclass. Its main screen is an RCArticleEditionWindow whose leave actions set the activity
 * result and finish the Android activity. The outer activity then forwards resume, pause, back and
 * activity-result events to that helper, so those forwards assume getContentLayout has already
 * run.
 */
package fr.zalritia.rovercash.tablet.ui.activity.articleEdition;

import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import fr.zalritia.commons.AbstractTabletActivity;
import fr.zalritia.commons.activities.ScreenActivity;
import fr.zalritia.commons.activities.article.EditOrCreateArticle;
import fr.zalritia.commons.activities.article.creationEdition.ArticleEditionActivity;
import fr.zalritia.core.model.articles.LMBArticle;
import fr.zalritia.rovercash.tablet.ui.activity.LMBTabletActivity;

public class RCArticleEditionActivity extends LMBTabletActivity {
    /**
     * Adapter between the shared edition flow and this Android activity; the leave actions below
     * act on the hosting activity through the base class's activity field.
     */
    private static class RC_ArticleEditionActivity extends ArticleEditionActivity<LMBArticle> {

        public RC_ArticleEditionActivity(AbstractTabletActivity activity) {
            super(activity);
        }

        @Override
        protected ScreenActivity getMainScreen() {
            // article and editionMode come from the ArticleEditionActivity base, and the empty
            // goToDeclinaisons keeps this screen from navigating to declinations.
            return new RCArticleEditionWindow(this, article, editionMode) {
                @Override
                protected void goToDeclinaisons(LMBArticle parent) {
                }

                @Override
                protected void leaveAndSave(LMBArticle articleToSave) {
                    // RESULT_EDITED carries the edited article in the "result_extra_article"
                    // extra of the launching intent.
                    RC_ArticleEditionActivity.this.activity.setResult(EditOrCreateArticle.RESULT_EDITED, RC_ArticleEditionActivity.this.activity.getIntent().putExtra("result_extra_article", articleToSave));
                    RC_ArticleEditionActivity.this.activity.finish();
                }

                @Override
                protected void leaveNoSave() {
                    // No result is set here, so the caller gets the standard Android default,
                    // RESULT_CANCELED, unless a result was set earlier.
                    RC_ArticleEditionActivity.this.activity.finish();
                }

                @Override
                protected void leaveAndDelete() {
                    // RESULT_DELETED is set with no data, so the caller only learns that the
                    // article was deleted.
                    RC_ArticleEditionActivity.this.activity.setResult(EditOrCreateArticle.RESULT_DELETED);
                    RC_ArticleEditionActivity.this.activity.finish();
                }
            };
        }
    }

    /**
     * Assigned in getContentLayout; onResume, onPause, back handling and onActivityResult
     * dereference it with no null check.
     */
    private ArticleEditionActivity articleEditionActivity;

    @Override
    public String getPageTitle() {
        return "";
    }

    @Override
    protected View getContentLayout(LayoutInflater inflater, ViewGroup contener) {
        // A new helper is built each time the layout is built, replacing any previous one.
        this.articleEditionActivity = new RC_ArticleEditionActivity(this);
        return articleEditionActivity.getContentLayout(inflater, contener);
    }

    @Override
    protected void onResume() {
        super.onResume();
        articleEditionActivity.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
        articleEditionActivity.onPause();
    }

    @Override
    protected boolean executeOnBackPressed() {
        // Back handling is decided entirely by the helper, and its boolean is passed on unchanged.
        return articleEditionActivity.onBackPressed();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // super runs first, then the helper receives the same request code, result code and
        // intent.
        articleEditionActivity.onActivityResult(requestCode, resultCode, data);
    }
}
