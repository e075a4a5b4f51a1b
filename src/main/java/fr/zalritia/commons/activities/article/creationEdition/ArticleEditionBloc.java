package fr.zalritia.commons.activities.article.creationEdition;

import android.app.Activity;
import android.view.View;

import fr.zalritia.commons.R;
import fr.zalritia.commons.graphics.view.blocViewContent.FillFieldBloc;
import fr.zalritia.core.model.articles.LMBArticle;

/**
 * One part of the article edition screen (identity, prices, description, options): a bloc of
 * fill-field lines built from the article once the activity is known, saved into the article by
 * ArticleEditionWindow through FillFieldBloc.validateBlocs.
 */
public abstract class ArticleEditionBloc<A extends LMBArticle> extends FillFieldBloc {

    protected A article;
    protected ArticleEditionWindow.ArticleEvent articleEvent;
    protected boolean editionMode;
    protected Activity activity;

    private boolean linesInitialized = false;

    public ArticleEditionBloc(A article, ArticleEditionWindow.ArticleEvent articleEvent, boolean editionMode) {
        super(null);
        this.article = article;
        this.articleEvent = articleEvent;
        this.editionMode = editionMode;
    }

    /**
     * Fills the bloc with its lines; the activity is set when this runs.
     */
    protected abstract void initArticleEditionLines();

    @Override
    public View initBloc(Activity activity, int marginBottom) {
        this.activity = activity;
        // The lines are built once; a second display reuses them.
        if (!linesInitialized) {
            linesInitialized = true;
            initArticleEditionLines();
        }
        return super.initBloc(activity, marginBottom);
    }

    /**
     * Events posted by the other blocs of the window (category or characteristic changed,
     * variants...); a bloc that depends on them overrides this.
     */
    public void manageEvent(ArticleEditionWindow.Codes code, Object params) {
    }

    /**
     * Whether the fields this bloc requires hold a value; a bloc without required field answers
     * true.
     */
    public boolean necessaryFieldsHaveBeenKeyed() {
        return true;
    }

    @Override
    protected int getBlocViewResId() {
        return R.layout.field_fill_bloc_layout;
    }

    @Override
    public int getTitleResId() {
        return R.id.field_fill_bloc_title;
    }

    @Override
    public int getContainerResId() {
        return R.id.field_fill_bloc_container;
    }
}
