/*
 * Lets subclasses answer page requests for both scroll directions through one asynchronous method,
 * and shows or hides an optional loading view while a page is being fetched.
 */
package fr.zalritia.commons.ui.adapter;

import android.view.View;
import android.widget.AbsListView;

public abstract class UnlimitedAsyncBaseAdapter<T> extends UnlimitedBaseAdapter<T> {

    private View loadingView;

    public UnlimitedAsyncBaseAdapter(AbsListView absListView, int pageSize) {
        super(absListView, null, pageSize);
    }

    public UnlimitedAsyncBaseAdapter(AbsListView absListView, View noResult, View loadingView, int pageSize) {
        super(absListView, noResult, pageSize);
        this.loadingView = loadingView;
    }

    @Override
    protected void getNextDownPage(int pageMax) {
        getNextPage(pageMax);
    }

    @Override
    protected void getNextUpPage(int pageMax) {
        getNextPage(pageMax);
    }

    /**
     * Gets the page index the base class worked out for either direction. The rows should come
     * back through onResult, because that path is what puts the scroll listener back.
     */
    protected abstract void getNextPage(int pageMax);

    @Override
    protected void showLoading(final boolean show){
        if(loadingView != null){
            if(show){
                loadingView.setVisibility(View.VISIBLE);
            } else {
                loadingView.setVisibility(View.GONE);
            }
        }
    }
}
