package fr.zalritia.commons.activities.article.creationEdition;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import fr.zalritia.commons.AbstractTabletActivity;
import fr.zalritia.commons.activities.MultiScreenActivity;
import fr.zalritia.core.appBridge.ActivityBridge;
import fr.zalritia.core.appBridge.ModelBridge;
import fr.zalritia.core.database.UIFront;
import fr.zalritia.core.model.articles.LMBArticle;

/**
 * Screens of the article creation / edition, hosted by the app's edition activity
 * (ActivityBridge.getEditOrCreateArticeActivity). The article is read from the launching intent:
 * an id of -1 (or an unknown id) creates a new article, any other id edits the stored one.
 */
public abstract class ArticleEditionActivity<A extends LMBArticle> extends MultiScreenActivity {

    public static final String EXTRA_ID_ARTICLE = "extra_id_article";

    protected A article;
    protected boolean editionMode;

    /**
     * Opens the edition activity; its result comes back under requestCode (100 with the saved
     * article in "result_extra_article", 144 when deleted).
     */
    public static void open(Activity activity, long idArticle, int requestCode) {
        Intent intent = new Intent(activity, ActivityBridge.getInstance().getEditOrCreateArticeActivity());
        Bundle bundle = new Bundle();
        bundle.putLong(EXTRA_ID_ARTICLE, idArticle);
        intent.putExtras(bundle);
        activity.startActivityForResult(intent, requestCode);
    }

    @SuppressWarnings("unchecked")
    public ArticleEditionActivity(AbstractTabletActivity activity) {
        super(activity);
        long idArticle = -1L;
        Intent intent = activity.getIntent();
        if (intent != null && intent.getExtras() != null) {
            idArticle = intent.getExtras().getLong(EXTRA_ID_ARTICLE, -1L);
        }
        A stored = null;
        if (idArticle > 0) {
            stored = (A) UIFront.getById(ModelBridge.getInstance().getArticle(), idArticle);
        }
        if (stored != null) {
            this.article = stored;
            this.editionMode = true;
        } else {
            this.article = (A) ModelBridge.getInstance().newArticle();
            this.editionMode = false;
        }
    }

    /**
     * Turns the edited article into a new one (no key, new uuid) and shows it in a fresh creation
     * window, so that saving creates the copy.
     */
    public void duplicate() {
        article.duplicate();
        editionMode = false;
        setCurrentScreen(getMainScreen());
    }
}
