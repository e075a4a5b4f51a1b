/*
 * Shows catalogue articles page by page in a list or grid, 30 rows per request. Each constructor
 * starts loading the first page at once. An optional broader query is tried once if the main query
 * returns nothing. Row views are kept in a fixed ring of slots indexed by position and are reused
 * when the same article comes back. A progress overlay appears while pages load.
 */
package fr.zalritia.rovercash.tablet.ui.activity.catalogue;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;

import fr.zalritia.commons.popup.LMBSVProgressHUD;
import fr.zalritia.commons.ui.ArticleTarifPromoLoader;
import fr.zalritia.commons.ui.adapter.ArticlePagingListAdapter;
import fr.zalritia.core.config.MappingManager;
import fr.zalritia.core.config.variable.instance.RoverCashVariableInstance;
import fr.zalritia.core.logger.Log_Kpi;
import fr.zalritia.core.model.articles.LMBArticle;
import fr.zalritia.rovercash.R;

import java.util.HashMap;
import java.util.List;

public class ArticleGridAdapter extends ArticlePagingListAdapter {

    /**
     * 130 slots: row position p maps to slot p % 130, so position 135 shares slot 5 with position
     * 5 and evicts its view.
     */
    private static final int CACHE_SIZE = (30*4)+10;
    private View[] cacheViews = new View[CACHE_SIZE];
    private String basicRequest = null;

    private LMBSVProgressHUD loading;

    public ArticleGridAdapter(Activity activity, AbsListView lv, View footer, String fullRequest)
    {
        super(activity, lv, footer, fullRequest, 30);
        getNextPage();
    }

    public ArticleGridAdapter(Activity activity, AbsListView lv, View footer, String basicRequest, String fullRequest)
    {
        super(activity, lv, footer, fullRequest, 30);
        this.basicRequest = basicRequest;
        getNextPage();
    }

    /**
     * Fires for any empty result while basicRequest is still set. Clearing basicRequest before
     * re-querying means the fallback runs at most once, and a second empty result goes to the
     * parent.
     */
    @Override
    protected void onResult(List<HashMap<String, Object>> res) {

        // No result with the full request: fall back once to the basic request
        if(res.isEmpty() && this.basicRequest != null) {
            fullRequest = basicRequest;
            basicRequest = null;
            getNextPage();
            return;
        }

        super.onResult(res);
    }

    @Override
    public View generateLine(HashMap<String, Object> map, int position, View convertView, ViewGroup view) {

        // The convertView offered by the list is ignored; views come from cacheViews. A new view's
        // layout depends on the display preference at the moment it is inflated.
        LMBArticle article = ArticleTarifPromoLoader.loadArticle(map);

        View tmpView = cacheViews[position % CACHE_SIZE] ;
        boolean setDatas = false;
        ArticleCatalogueHolderAbs holderAbs;
        if(tmpView == null){
            if(MappingManager.getInstance().getVariableValue(RoverCashVariableInstance.CATALOGUE_PREF_DISPLAY).matches("catalogue_pref_display_liste")){
                tmpView = this.activity.getLayoutInflater().inflate(R.layout.object_catalogue_navigation_liste, view, false);
                holderAbs = new ArticleCatalogueLineHolder(tmpView);
            }
            else{
                tmpView = this.activity.getLayoutInflater().inflate(R.layout.object_catalogue_navigation_favoris, view, false);
                holderAbs = new ArticleCatalogueVignetteHolder(activity, tmpView);
            }

            setDatas = true;
            tmpView.setTag(holderAbs);
        }
        else
        {
            holderAbs = (ArticleCatalogueHolderAbs) tmpView.getTag();
            // A cached view is refilled only when its holder shows another article id, so
            // scrolling back to an already-filled row skips loadDatasFor.
            setDatas = holderAbs.idArticle != article.getKeyValue();
        }

        if (setDatas) {
            holderAbs.loadDatasFor(activity, article, position);
            // Only the freshly filled view is stored back into its slot.
            cacheViews[position % CACHE_SIZE] = tmpView;
        }

        return tmpView;
    }

    @Override
    protected Log_Kpi.KpiMetrics getKpiMetrics() {
        return Log_Kpi.KpiMetrics.RECHERCHE_ARTICLE_CATALOGUE;
    }

    @Override
    protected void showLoading(boolean show) {
        // Without an activity no overlay can be built, so the call is ignored.
        if(activity == null){
            return;
        }
        if(show) {
            // The overlay is created on first show and reused afterwards. dismiss is skipped if it
            // was never created.
            if(loading == null) {
                loading = new LMBSVProgressHUD(activity);
            }
            loading.showInView(300);
        }
        else {
            if(loading != null){
                loading.dismiss();
            }
        }
    }
}
