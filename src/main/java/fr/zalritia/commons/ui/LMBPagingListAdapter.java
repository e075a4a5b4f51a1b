/*
 * Loads rows of one model class page by page through MetaFront.getListOf and serves them to an
 * AbsListView. Each call to getNextPage asks for the current page number; its asynchronous
 * callback appends the result as a new block in masterList, advances page and refreshes the view.
 * The scroll listener asks for the next page when the user nears the end, then detaches itself.
 * notifyDataSetChanged reattaches it, so only one request is pending at a time. Paging stops once
 * a page comes back shorter than pageSize, fails or finds nothing.
 */
package fr.zalritia.commons.ui;

import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;

import fr.zalritia.core.database.MetaFront;
import fr.zalritia.core.database.callback.LMBRequestListCallback;
import fr.zalritia.core.database.query.LMBSelect;
import fr.zalritia.core.model.LMBMetaModel;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public abstract class LMBPagingListAdapter<T extends LMBMetaModel> extends BaseAdapter {

    /**
     * No-op default, so the callbacks can report counts without a null check when no listener has
     * been set.
     */
    private OnListLoaded onListLoaded = new OnListLoaded() {
        @Override
        public void loadedItemsCount(int nb, List list) {

        }
    };

    /**
     * How many rows before the end of the list the next page is requested.
     */
    private static final int MARGE_TO_DISPLAY_NEXT = 7;

    private View noResult;
    private AbsListView absListView;
    /**
     * One inner list per loaded page, in load order. The adapter methods read it only through the
     * flattened copy from getInvariantMasterList.
     */
    private List<List<T>> masterList;
    private Class<? extends T> meta;
    private String whereClause;
    private String orderByClause;
    /**
     * 1-based number of the page the next request will ask for. It is incremented only after a
     * successful load.
     */
    protected int page;
    protected int pageSize = LMBSelect.LIMIT_BY_REQUEST;
    protected boolean thereIsMore = true;
    /**
     * Item count reported to OnListLoaded, computed from page and pageSize rather than from
     * masterList.
     */
    private int count;

    private AbsListView.OnScrollListener scrollListener = new AbsListView.OnScrollListener() {
        @Override
        public void onScrollStateChanged(AbsListView view, int scrollState) {

        }

        @Override
        public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
            // While fewer rows than one page are shown, scrolling never loads more. The first page
            // has to be requested by calling getNextPage directly.
            if(totalItemCount < pageSize){
                return;
            }
            // Example: 100 rows, 10 visible, margin 7. Loading starts once the first visible row
            // is at index 83 or more.
            boolean getMoreItem = firstVisibleItem >= totalItemCount - visibleItemCount - MARGE_TO_DISPLAY_NEXT;
            if (getMoreItem && thereIsMore) {
                getNextPage();
                // Detaching stops repeated requests while this one is pending. A successful load
                // reattaches the listener through notifyDataSetChanged.
                LMBPagingListAdapter.this.absListView.setOnScrollListener(null);
            }
        }
    };

    public LMBPagingListAdapter(AbsListView absListView, Class<? extends T> meta, String whereClause, View viewNoResult) {
        // Delegates with an empty order-by clause.
        this(absListView, meta, whereClause, "", viewNoResult);
    }

    /**
     * Stores the query parameters and installs the scroll listener but does not load anything.
     * page starts at 1.
     */
    public LMBPagingListAdapter(AbsListView absListView, final Class<? extends T> meta, String whereClause, String orderByClause, View viewNoResult) {
        this.absListView = absListView;
        masterList = new ArrayList<>(0);
        this.meta = meta;
        this.whereClause = whereClause;
        this.orderByClause = orderByClause;
        page = 1;
        thereIsMore = true;
        this.noResult = viewNoResult;
        this.absListView.setOnScrollListener(scrollListener);
    }

    public LMBPagingListAdapter(AbsListView absListView, final Class<? extends T> meta) {
        // Both nulls resolve to the four-argument constructor, so whereClause and the no-result
        // view are null and the order-by clause is empty.
        this(absListView, meta, null, null);
    }

    @Override
    public int getCount() {
        // Rebuilds the flattened list on every call, so the cost grows with the number of loaded
        // rows.
        return getInvariantMasterList().size();
    }

    public int getNbLoadedItems(){
        return count;
    }

    @Override
    public T getItem(int i) {
        return getInvariantMasterList().get(i);
    }

    @Override
    public long getItemId(int i) {
        // The row id is the model's key value.
        return getInvariantMasterList().get(i).getKeyValue();
    }

    @Override
    public View getView(int i, View convertView, ViewGroup viewGroup) {
        return generateLine(getInvariantMasterList().get(i), i, convertView, viewGroup);
    }


    public abstract View generateLine(T item, int position, View convertView, ViewGroup parent);

    public void setOnListLoaded(OnListLoaded onListLoaded) {
        this.onListLoaded = onListLoaded;
    }

    /**
     * reverseList is unboxed in the callback, so it must not be null. Sorting happens before
     * reversing, and both act only on the page just received.
     */
    public void getNextPage(final Boolean reverseList, final boolean orderById) {
        LMBRequestListCallback<T> callback = new LMBRequestListCallback<T>() {
            @Override
            public void callback(List<T> objects) {
                // page is still the requested page here. Example: page 3, pageSize 50, 20 rows
                // gives 2 * 50 + 20 = 120.
                count = (page-1) * pageSize + objects.size();
                onListLoaded.loadedItemsCount(count, objects);
                if(noResult != null) {
                    noResult.setVisibility(View.GONE);
                }
                absListView.setVisibility(View.VISIBLE);
                if(orderById) {
                    // Sorts with mComparator, which compares getKeyName values.
                    Collections.sort(objects, new mComparator());
                }
                if (reverseList.booleanValue()) {
                    Collections.reverse(objects);
                }
                masterList.add(objects);
                page++;

                // A short page is taken as the last one.
                if(objects.size() < pageSize){
                    thereIsMore = false;
                }
                // Also reattaches the scroll listener detached in onScroll.
                notifyDataSetChanged();
            }

            @Override
            public void onError() {
                super.onError();
                // Reports zero and hides the list even if earlier pages were loaded. No
                // notifyDataSetChanged follows, so the scroll listener stays detached.
                onListLoaded.loadedItemsCount(0, new ArrayList());
                if(noResult != null) {
                    noResult.setVisibility(View.VISIBLE);
                }
                absListView.setVisibility(View.GONE);
                thereIsMore = false;
            }

            @Override
            public void onNothingFound() {
                super.onNothingFound();
                onListLoaded.loadedItemsCount(0, new ArrayList());
                // The no-result view replaces the list only when nothing was loaded before;
                // otherwise the loaded rows stay visible and paging just ends.
                if(noResult != null && masterList.size() == 0) {
                    absListView.setVisibility(View.GONE);
                    noResult.setVisibility(View.VISIBLE);
                }
                thereIsMore = false;
            }
        };
        MetaFront.getListOf(callback, this.meta, this.whereClause, this.page, this.orderByClause);
    }

    public void getNextPage() {
        // Default load: no sorting, no reversing.
        getNextPage(false, false);
    }

    public boolean isThereMore() {
        return thereIsMore;
    }

    public void setThereIsMore(boolean thereIsMore) {
        this.thereIsMore = thereIsMore;
    }

    /**
     * Changes only the next page requested. Loaded blocks in masterList are kept.
     */
    public void setPage(int page) {
        this.page = page;
    }

    public int getPage() {
        return page;
    }

    public void setPageSize(int pageSize) {
        // Also changes the scroll threshold, the short-page test and the reported count.
        this.pageSize = pageSize;
    }

    @Override
    public void notifyDataSetChanged() {
        super.notifyDataSetChanged();
        absListView.setOnScrollListener(scrollListener);
    }

    public AbsListView getAbsListView() {
        return absListView;
    }

    public List<List<T>> getMasterList() {
        return masterList;
    }

    /**
     * A new list each call, so changing it does not change the adapter's contents.
     */
    public ArrayList<T> getInvariantMasterList() {
        ArrayList<T> cp = new ArrayList<>(0);
        for (List<T> ts : masterList) {
            cp.addAll(ts);
        }
        return cp;
    }

    public Class<? extends T> getMeta() {
        return meta;
    }

    public String getWhereClause() {
        return whereClause;
    }

    /**
     * Orders models by the compareTo of their getKeyName values.
     */
    static class mComparator implements Comparator<LMBMetaModel> {

        public mComparator() {
        }

        public int compare(LMBMetaModel metaEntity1, LMBMetaModel metaEntity2) {

            return metaEntity1.getKeyName().compareTo(metaEntity2.getKeyName());
        }
    }

    public interface OnListLoaded<T> {
        void loadedItemsCount(int nb, List<T> objects);
    }

}
