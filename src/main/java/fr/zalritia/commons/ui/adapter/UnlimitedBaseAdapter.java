/*
 * Paged, endlessly scrolling list adapter that holds at most nbPageMax pages in a ring and loads
 * the next or previous page as the user nears either edge of that window. The scroll listener
 * picks a direction and calls getNextPage, which detaches the listener and runs the subclass's
 * fetch on a shared pool. The subclass hands the rows to onResult, which posts them to the main
 * thread, stores them and calls notifyDataSetChanged to reattach the listener. pageMin and pageMax
 * bound the held window, count is the row total shown, and getItem maps a position into the ring.
 */
package fr.zalritia.commons.ui.adapter;

import android.os.AsyncTask;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;

import fr.zalritia.core.ThreadPoolsManager;
import fr.zalritia.core.logger.Log_Dev;
import fr.zalritia.core.logger.Log_Kpi;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ThreadPoolExecutor;

public abstract class UnlimitedBaseAdapter<T> extends BaseAdapter {

    protected enum Direction {UP, DOWN}
    /**
     * This field is static, so each constructor overwrites it with pageSize / 3 for every
     * instance; with pageSize 30 it becomes 10.
     */
    private static int MARGE_TO_DISPLAY_NEXT = 7;

    protected static final ThreadPoolExecutor ADAPTER_POOL = new ThreadPoolsManager.RCThreadPoolExecutor("UNLIMITED_ADAPTER_POOL", 1, 10, 10);

    /**
     * Runs the given runnable on the executor it is started on and returns nothing, which puts
     * getNextPage's fetch off the UI thread.
     */
    protected static class AsyncLoader extends AsyncTask{

        Runnable runnable;

        public AsyncLoader(Runnable runnable){
            this.runnable = runnable;
        }
        @Override
        protected Object doInBackground(Object[] params) {
            runnable.run();
            return null;
        }
    }

    public interface onListLoadedListener {
        <T> void onListLoaded(int count, List<T> list);
    }

    protected Log_Kpi logKpi;
    protected Direction currentDirection;
    protected AbsListView absListView;
    private View noResult;

    /**
     * pageMin is the index of the first page still held and pageMax - 1 the index of the next page
     * to fetch downward; on the first load that is page 0.
     */
    protected int pageMax;
    protected int pageMin = 0;
    /**
     * Highest pageMax reached so far. count grows only when pageMax passes it, so pages reloaded
     * after scrolling back up are not counted twice.
     */
    private int maxPageIndex = 1;

    private boolean thereIsMore = true;
    protected int pageSize;

    private int firstVisibleItemIndex = 0;

    private int nbPageMax = 5;

    protected T extraElement;
    private onListLoadedListener onListLoadedListener = new onListLoadedListener() {
        @Override
        public <T> void onListLoaded(int count, List<T> list) {

        }
    };
    /**
     * Loads allowed before the next touch scroll resets the budget to MAX_PAGE_TO_LOAD; once it
     * runs out, needNextPage defers the load until scrolling goes idle.
     */
    private int nbPageToLoad = 2;
    private static final int MAX_PAGE_TO_LOAD = 2;
    boolean needNextPage = false;
    private AbsListView.OnScrollListener scrollListener = new AbsListView.OnScrollListener() {

        @Override
        public void onScrollStateChanged(AbsListView view,
                                         int scrollState) {
            if(scrollState == SCROLL_STATE_TOUCH_SCROLL){
                nbPageToLoad = MAX_PAGE_TO_LOAD;
            }
            if(needNextPage && scrollState == SCROLL_STATE_IDLE) {
                getNextPage();
            }
        }

        @Override
        public void onScroll(AbsListView view, int firstVisibleItem,
                             int visibleItemCount, int totalItemCount) {
            currentDirection = (firstVisibleItemIndex > firstVisibleItem) ? Direction.UP : Direction.DOWN;
            firstVisibleItemIndex = firstVisibleItem;

            // Loads when at least one page is shown and the first visible row is within the margin
            // of the window's bottom (while more exists) or its top (when earlier pages were
            // dropped). With pageSize 30, margin 10, pageMax 2 and 8 visible rows, the bottom
            // threshold is 30 - 10 - 8 = 12.
            if (!(totalItemCount < pageSize)
                    && ((
                    firstVisibleItem > (pageMax - 1) * pageSize - MARGE_TO_DISPLAY_NEXT - visibleItemCount && thereIsMore)
                    || (firstVisibleItem < (pageMin + 1) * pageSize + MARGE_TO_DISPLAY_NEXT && pageMin > 0))) {

                if (nbPageToLoad > 0) {
                    nbPageToLoad--;
                    needNextPage = false;
                    getNextPage();
                }else{
                    needNextPage = true;
                }
            }else{
                needNextPage = false;
            }
        }
    };
    /**
     * Ring of loaded pages: a page's slot is its index % nbPageMax.
     */
    private ArrayList<List<T>> tab;
    protected int count;

    public UnlimitedBaseAdapter(AbsListView absListView, int pageSize){
        this(absListView, null, pageSize);
    }
    public UnlimitedBaseAdapter(AbsListView absListView, View noResult, int pageSize) {
        this(absListView, noResult, pageSize, null);
    }

    public UnlimitedBaseAdapter(AbsListView absListView, View noResult, int pageSize, T extraElement) {
        this.absListView = absListView;
        this.noResult = noResult;
        this.pageSize = pageSize;
        this.extraElement = extraElement;
        this.pageMax = 1;
        this.thereIsMore = true;
        MARGE_TO_DISPLAY_NEXT = pageSize / 3;
        this.currentDirection = Direction.DOWN;
        this.tab = new ArrayList<>(nbPageMax);
    }

    protected void forcePageMax(int pageMax) {
        this.nbPageMax = pageMax;
        this.tab = new ArrayList(this.nbPageMax);
    }


    public void setOnListLoadedListener(onListLoadedListener listener){
        this.onListLoadedListener = listener;
    }

    protected void reset() {
        tab.clear();
        this.tab = new ArrayList(nbPageMax);
        this.pageMax = 1;
        this.pageMin = 0;
        this.count = 0;
        this.thereIsMore = true;
        this.currentDirection = Direction.DOWN;
        this.firstVisibleItemIndex = 0;
        this.maxPageIndex = 1;

        absListView.invalidateViews();
        absListView.refreshDrawableState();
        notifyDataSetChanged();
    }

    public abstract View generateLine(T t, int i, View view, ViewGroup viewGroup);

    public View getView(int i, View view, ViewGroup viewGroup) {
        return generateLine(getItem(i), i, view, viewGroup);
    }

    /**
     * Wraps the position into the ring: with 5 slots of 30, i = 170 gives 170 % 150 = 20, so slot
     * 0, row 20. An index past the end of a short page is clamped to that page's last element.
     */
    public T getItem(int i) {
        int size = nbPageMax * pageSize;
        int j = (i % size) / pageSize;
        List<T> list = tab.get(j);
        i = (i % size) % pageSize;
        return list.get(i >= list.size() ? list.size() - 1 : i);
    }

    @Override
    public int getCount() {
        return count;
    }

    @Override
    public long getItemId(int i) {
        return -1;
    }

    /**
     * Removing the listener stops further scroll events from starting a second load. It comes back
     * only through notifyDataSetChanged or through the posted runnable below.
     */
    public void getNextPage() {
        // Supprime le scroll listener pour eviter les appels multiples
        showLoading(true);
        absListView.setOnScrollListener(null);
        new AsyncLoader(new Runnable() {
            @Override
            public void run() {
                // When scrolling up with pageMin 0, the top page is already held, so the code
                // skips the fetch, hides the loading view and restores the listener.
                if (currentDirection == Direction.DOWN) {
                    loadNextPageDown();
                } else if (pageMin > 0) {
                    loadNextPageUp();
                } else {
                    new Handler(Looper.getMainLooper()).post(new Runnable() {
                        @Override
                        public void run() {
                            showLoading(false);
                            absListView.setOnScrollListener(scrollListener);
                        }
                    });
                }
            }
        }).executeOnExecutor(ADAPTER_POOL);
    }

    protected void loadNextPageDown(){
        startLogKpi();
        getNextDownPage(pageMax - 1);
    }

    protected abstract void getNextDownPage(int pageMax);

    protected void loadNextPageUp(){
        startLogKpi();
        getNextUpPage(pageMin - 1);
    }

    protected abstract void getNextUpPage(int pageMin);

    /**
     * May be called from a worker thread, so the view work is posted to the main looper. The
     * direction is read when that post runs, not when the fetch started.
     */
    protected void onResult(final List<T> result){
        endLogKpi();

        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                showLoading(false);
                if (currentDirection == Direction.DOWN) {
                    onPageDownLoaded(result);
                } else {
                    onPageUpLoaded(result);
                }
            }
        });
    }

    protected void showLoading(final boolean show){

    }

    private final void onPageDownLoaded(List<T> result){
        if (result.size() > 0) {
            if(noResult != null ) {
                noResult.setVisibility(View.GONE);
            }
            absListView.setVisibility(View.VISIBLE);

            // Slot for the page just fetched. If the ring already has it, the oldest page is
            // overwritten and pageMin advances; otherwise set throws and the page is appended.
            // With 5 slots, after pages 0-4, page 5 lands in slot 0 and pageMin becomes 1.
            int i =  (pageMax - 1) % nbPageMax;
            try {
                tab.set(i, result);
                pageMin++;
            } catch (IndexOutOfBoundsException e) {
                tab.add(result);
            }
            pageMax++;
            if(pageMax > maxPageIndex){
                maxPageIndex = pageMax;
                count += result.size();
            }

            // A short page ends the feed. extraElement is appended to that page's own list, which
            // must therefore be mutable, and is added to count.
            if (result.size() < pageSize) {
                //On est à la fin du flux
                thereIsMore = false;
                if(extraElement != null){
                    count++;
                    result.add(extraElement);
                }
            }
        } else {
            if (tab.isEmpty() && extraElement == null) {
                absListView.setVisibility(View.GONE);
                if(noResult != null ) {
                    noResult.setVisibility(View.VISIBLE);
                }
            }
            thereIsMore = false;
            if(extraElement != null){
                count++;
                absListView.setVisibility(View.VISIBLE);
                result.add(extraElement);
                tab.add(result);
            }
        }
        notifyDataSetChanged();
        onListLoadedListener.onListLoaded(count, result);
    }
    private final void onPageUpLoaded(List<T> result){
        absListView.setVisibility(View.VISIBLE);
        // Puts the earlier page back into the slot the newest page held, sliding the window up one
        // page. count stays as it is because those rows were already counted.
        tab.set((pageMin - 1) % nbPageMax, result);
        pageMax--;
        pageMin--;
        thereIsMore = true;
        notifyDataSetChanged();
    }

    protected void startLogKpi(){
        Log_Dev.general.w(getClass(), "startLogKpi", "Rajouter des log_kpi dans cette classe.");
    }
    private final void endLogKpi(){
        if(logKpi != null) {
            logKpi.end();
            logKpi = null;
        }
    }

    @Override
    public void notifyDataSetChanged() {
        super.notifyDataSetChanged();
        // Every data change reattaches the scroll listener that getNextPage removed, which is how
        // loading resumes once a page has arrived.
        absListView.setOnScrollListener(scrollListener);
    }
}
