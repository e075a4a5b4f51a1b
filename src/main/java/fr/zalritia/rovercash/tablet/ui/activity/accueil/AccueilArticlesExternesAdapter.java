/*
 * Feeds a grid with the results of an external article search, asking the base adapter to load
 * them thirty at a time and giving it the value entered in the source. Each cell reuses its view
 * and its ArticleAccueilVignetteHolder through the view tag; the holder is loaded with the
 * article, its position and the source, and holds the listener so the activity hears back.
 */
package fr.zalritia.rovercash.tablet.ui.activity.accueil;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;

import fr.zalritia.commons.activities.catalogue.ArticlesExternesAdapter;
import fr.zalritia.commons.graphics.OnDataRefresh;
import fr.zalritia.core.logger.Log_Kpi;
import fr.zalritia.core.model.articles.ArticleExterne;
import fr.zalritia.core.model.document.LMDocument;
import fr.zalritia.core.process.RechercheExterne;
import fr.zalritia.rovercash.R;

public class AccueilArticlesExternesAdapter extends ArticlesExternesAdapter {
	/**
	 * Batch size handed to the base adapter for each load.
	 */
	private static final int NB_ITEMS_PER_LOADING = 30;
	private Activity activity;
	private OnDataRefresh listener;
	private LMDocument.SourceAddArticle source;
	
	public AccueilArticlesExternesAdapter(Activity activity, GridView gridView, View viewVide, View viewSpinner, LMDocument.SourceAddArticle source, OnDataRefresh listener, RechercheExterne.Result result) {
		super(gridView, viewVide, viewSpinner, NB_ITEMS_PER_LOADING, source.getValeurSaisie(), result);
		this.activity = activity;
		this.listener = listener;
		this.source = source;
	}

	@Override
	public View generateLine(ArticleExterne articleExterne, int position, View convertView, ViewGroup parent) {
		ArticleAccueilVignetteHolder articleHolder;
		// A fresh view gets a new holder stored in its tag; a recycled view gives back the holder
		// it already carries, so the tag always holds an ArticleAccueilVignetteHolder.
		if (convertView == null) {
			convertView = activity.getLayoutInflater().inflate(R.layout.object_catalogue_navigation_barre_categ, parent, false);
			articleHolder = new ArticleAccueilVignetteHolder(convertView, listener);
			convertView.setTag(articleHolder);
		}else{
			articleHolder = (ArticleAccueilVignetteHolder) convertView.getTag();
		}

		// The id and data are reset on every call because a recycled holder still holds the
		// previous article.
		articleHolder.idArticle = articleExterne.getKeyValue();
		articleHolder.loadDatasFor(activity,source,articleExterne,position);
		return convertView;
	}

	@Override
	protected Log_Kpi.KpiMetrics getKpiMetrics() {
		// Identifies these searches as external article searches from the main screen in the KPI
		// logs.
		return Log_Kpi.KpiMetrics.RECHERCHE_ARTICLE_EXTERNE_ACCUEIL;
	}

}
