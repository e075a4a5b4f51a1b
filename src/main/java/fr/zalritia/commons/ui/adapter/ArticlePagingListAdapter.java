/*
 * Paging adapter for article rows that enriches each fetched page with prices and promotions
 * before display. It intercepts onResult, loads the extra data off the calling thread on the
 * shared adapter pool, and only then passes the rows to the parent's onResult.
 */
package fr.zalritia.commons.ui.adapter;

import android.app.Activity;
import android.view.View;
import android.widget.AbsListView;

import fr.zalritia.commons.ui.ArticleTarifPromoLoader;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public abstract class ArticlePagingListAdapter extends PagingListAdapter {

    /**
     * Activity handed to the price and promotion loader.
     */
    protected Activity activity;

    public ArticlePagingListAdapter(Activity context, AbsListView listView, View emptyView, String fullRequest, int pageSize, HashMap<String, Object> extraElement) {
        super(listView, fullRequest, emptyView, pageSize, extraElement);
        this.activity = context;
    }

    public ArticlePagingListAdapter(Activity context, AbsListView listView, View emptyView, String fullRequest, int pageSize) {
        super(listView, fullRequest, emptyView, pageSize);
        this.activity = context;
    }

    @Override
    protected void onResult(final List<HashMap<String, Object>> result) {
        new AsyncLoader(new Runnable() {
            @Override
            public void run() {
                ArticleTarifPromoLoader.loadTarifAndPromo(result, activity, new ArticleTarifPromoLoader.ArticleLoaderListener() {
                    @Override
                    public void run(HashMap<Long, HashMap<String, Object>> result) {
                        // The loader returns rows keyed by Long, so the list passed up follows
                        // that map's iteration order.
                        ArticlePagingListAdapter.super.onResult(new ArrayList<>(result.values()));
                    }
                });
            }
        }).executeOnExecutor(UnlimitedBaseAdapter.ADAPTER_POOL);
    }
}
