/*
 * Feeds a grid of article tiles from the paging base adapter, 50 items per load, and binds each
 * row through a reusable tile holder. The constructor requests the first page right away.
 * refreshRequest hands the new filter to the base class and then records the new source, which
 * each later bind passes to the holder.
 */
package fr.zalritia.rovercash.tablet.ui.activity.accueil;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;

import fr.zalritia.commons.graphics.OnDataRefresh;
import fr.zalritia.commons.ui.ArticleTarifPromoLoader;
import fr.zalritia.commons.ui.adapter.ArticlePagingListAdapter;
import fr.zalritia.core.logger.Log_Kpi;
import fr.zalritia.core.model.articles.LMBArticle;
import fr.zalritia.core.model.document.LMDocument;
import fr.zalritia.rovercash.R;

import java.util.HashMap;

/**
 * Classe gérant les vignettes des articles
 */
public class AccueilVignettesAdapter extends ArticlePagingListAdapter {

	private static final int NB_ITEMS_PER_LOADING = 50;
	private OnDataRefresh listener;
	private LMDocument.SourceAddArticle source;

	public AccueilVignettesAdapter(Activity activity, GridView grid, View emptyTextView, LMDocument.SourceAddArticle source, String filter, OnDataRefresh listener) {
		super(activity, grid, emptyTextView, filter, NB_ITEMS_PER_LOADING);
		this.listener = listener;
		this.source = source;
		getNextPage();
	}

	public void refreshRequest(LMDocument.SourceAddArticle source, String filter) {
		super.refreshRequest(filter);
		this.source = source;
	}

	@Override
	public View generateLine(HashMap<String, Object> hashmapDatas, int position, View convertView, ViewGroup parent) {
		ArticleAccueilVignetteHolder vignetteHolder;
		if (convertView == null) { // si la ligne n'a jamais été inflatée
			convertView = activity.getLayoutInflater().inflate(R.layout.object_catalogue_navigation_barre_categ, parent, false); // on l'inflate
			vignetteHolder = new ArticleAccueilVignetteHolder(convertView, listener);
			convertView.setTag(vignetteHolder);
		} else {// sinon, on réutilise la ligne.
			vignetteHolder = (ArticleAccueilVignetteHolder) convertView.getTag();
		}

		// Each row's data map is turned into an article by ArticleTarifPromoLoader, then bound
		// with the current source and the row position.
		LMBArticle article = ArticleTarifPromoLoader.loadArticle(hashmapDatas);
		vignetteHolder.loadDatasFor(activity, source, article, position);
		return convertView;
	}

	@Override
	protected Log_Kpi.KpiMetrics getKpiMetrics() {
		return Log_Kpi.KpiMetrics.RECHERCHE_ARTICLE_ACCUEIL;
	}
}
