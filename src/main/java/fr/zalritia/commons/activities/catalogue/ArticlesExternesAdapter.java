/*
 * Abstract paging adapter that loads the results of an external article search for one fixed
 * search string, page by page, through RechercheExterne.getArticleExterne. Each page is passed to
 * the base adapter's onResult, and each list the base reports as loaded is forwarded to the
 * caller's RechercheExterne.Result. Subclasses provide the KPI metrics sent with each request and
 * the view of each line.
 */
package fr.zalritia.commons.activities.catalogue;

import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;

import fr.zalritia.commons.ui.adapter.UnlimitedAsyncBaseAdapter;
import fr.zalritia.commons.ui.adapter.UnlimitedBaseAdapter;
import fr.zalritia.core.logger.Log_Kpi;
import fr.zalritia.core.model.articles.ArticleExterne;
import fr.zalritia.core.process.RechercheExterne;

import java.util.List;

public abstract class ArticlesExternesAdapter extends UnlimitedAsyncBaseAdapter<ArticleExterne> {

    private String search;

    public ArticlesExternesAdapter(AbsListView listView, View container, View progressBar, int maxPerPage, String search, final RechercheExterne.Result listener) {
        super(listView, container, progressBar, maxPerPage);
        this.search = search;
        // The container starts hidden.
        container.setVisibility(View.GONE);
        this.setOnListLoadedListener(new UnlimitedBaseAdapter.onListLoadedListener() {
            @Override
            public void onListLoaded(int size, List articleExternes) {
                listener.run(articleExternes);
            }
        });
        // The first page is requested here, before any subclass constructor body has run.
        getNextPage();
    }

    protected abstract Log_Kpi.KpiMetrics getKpiMetrics();


    @Override
    protected void getNextPage(int nextPage) {
        // The base page index is converted to a 1-based page: index 0 requests page 1, index 1
        // requests page 2.
        RechercheExterne.getArticleExterne(search, nextPage + 1, pageSize, new RechercheExterne.OnArticlesFound() {
            @Override
            public void onArticlesFound(List<ArticleExterne> articleExternes) {
                ArticlesExternesAdapter.this.onResult(articleExternes);
            }
        }, getKpiMetrics());
    }

    @Override
    public abstract View generateLine(ArticleExterne articleExterne, int i, View view, ViewGroup viewGroup);
}
