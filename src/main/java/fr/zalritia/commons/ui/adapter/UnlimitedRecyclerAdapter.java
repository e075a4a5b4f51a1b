/*
 * RecyclerView adapter that fetches pages synchronously while the user scrolls, holding up to five
 * pages in a ring and tracking the held window with pageMin and pageMax. The scroll listener works
 * out the direction and calls getNextPage. That method removes the listener and calls the
 * subclass's getNextDownPage or getNextUpPage on the current thread. Storing a page calls
 * notifyDataSetChanged, whose observer callback adds the listener back, and count is the row total
 * reported to the RecyclerView.
 */
package fr.zalritia.commons.ui.adapter;

import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.List;

public abstract class UnlimitedRecyclerAdapter<T> extends RecyclerView.Adapter {

    protected enum Direction {UP, DOWN}

    /**
     * This field is static and each constructor resets it to pageSize / 3, so the last adapter
     * built sets it for all.
     */
    private static int MARGE_TO_DISPLAY_NEXT = 7;

    private RecyclerView recyclerView;
    private View noResult;
    protected int pageSize;

    private int pageMax;
    private int pageMin = 0;
    /**
     * Highest pageMax reached. count grows only past it, so pages reloaded after scrolling up add
     * no rows.
     */
    private int maxPageIndex = 1;

    private boolean thereIsMore = true;

    private int firstVisibleItemIndex = 0;

    private Direction currentDirection = Direction.DOWN;
    private static final int nbPageMax = 5;
    /**
     * notifyDataSetChanged reaches onChanged, which adds back the scroll listener that getNextPage
     * removed.
     */
    private RecyclerView.AdapterDataObserver observerListener = new RecyclerView.AdapterDataObserver() {
        @Override
        public void onChanged() {
            super.onChanged();
            recyclerView.addOnScrollListener(scrollListener);
        }
    };
    private RecyclerView.OnScrollListener scrollListener = new RecyclerView.OnScrollListener() {

        @Override
        public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
            super.onScrollStateChanged(recyclerView, newState);
        }

        @Override
        public void onScrolled(RecyclerView recyclerView1, int dx, int dy) {
            // Reads the field rather than the callback argument, and needs a LinearLayoutManager
            // or the cast fails.
            LinearLayoutManager layoutManager = (LinearLayoutManager) recyclerView.getLayoutManager();
            int visibleItemCount = recyclerView.getLayoutManager().getChildCount();
            int totalItemCount = recyclerView.getLayoutManager().getItemCount();
            int firstVisibleItem = layoutManager.findFirstVisibleItemPosition();

            currentDirection = (firstVisibleItemIndex > firstVisibleItem) ? Direction.UP : Direction.DOWN;
            firstVisibleItemIndex = firstVisibleItem;

            if (totalItemCount < pageSize)
                return;

            // Near the bottom of the window: with pageSize 30, margin 10, pageMax 2 and 8 visible
            // rows, position 13 passes 30 - 10 - 8 = 12. Moving up here loads only when earlier
            // pages were dropped.
            if (firstVisibleItem > (pageMax - 1) * pageSize - MARGE_TO_DISPLAY_NEXT - visibleItemCount) {
                if (thereIsMore && (currentDirection == Direction.DOWN || pageMin > 0))
                    getNextPage();
            } else if (firstVisibleItem < (pageMin + 1) * pageSize + MARGE_TO_DISPLAY_NEXT && pageMin > 0) {
                // Near the top while earlier pages are dropped; the current direction decides
                // which page gets loaded.
                getNextPage();
            }
        }
    };
    private ArrayList<List<T>> tab;
    private int count;

    public UnlimitedRecyclerAdapter(RecyclerView recyclerView, int pageSize) {
        this(recyclerView, null, pageSize);
    }

    public UnlimitedRecyclerAdapter(RecyclerView recyclerView, View noResult, int pageSize) {
        this.recyclerView = recyclerView;
        this.noResult = noResult;
        this.pageSize = pageSize;
        this.pageMax = 1;
        this.thereIsMore = true;
        MARGE_TO_DISPLAY_NEXT = pageSize / 3;
        this.tab = new ArrayList(nbPageMax);
        this.recyclerView.addOnScrollListener(scrollListener);

        registerAdapterDataObserver(observerListener);
    }

    @Override
    public int getItemCount() {
        return count;
    }

    /**
     * Fetches synchronously on the calling thread, which from onScrolled is the UI thread.
     */
    public void getNextPage() {
        //Supprime le scroll listener pour eviter les appels multiples
        recyclerView.removeOnScrollListener(scrollListener);

        if (currentDirection == Direction.DOWN) {
            loadNextPageDown();
        } else {
            loadNextPageUp();
        }
    }

    private void loadNextPageDown() {
        List<T> result = getNextDownPage(pageMax - 1);

        if (result.size() > 0) {
            if (noResult != null) {
                noResult.setVisibility(View.GONE);
            }
            recyclerView.setVisibility(View.VISIBLE);

            // An existing slot is overwritten and pageMin advances; a missing slot makes set
            // throw, and the page is appended instead. With 5 slots, page 5 replaces page 0.
            int i = (pageMax - 1) % nbPageMax;
            try {
                tab.set(i, result);
                pageMin++;
            } catch (IndexOutOfBoundsException e) {
                tab.add(result);
            }
            pageMax++;
            if (pageMax > maxPageIndex) {
                maxPageIndex = pageMax;
                count += result.size();
            }

            if (result.size() < pageSize) {
                //On est à la fin du flux
                thereIsMore = false;
            }

            notifyDataSetChanged();
        } else {
            if (tab.isEmpty()) {
                recyclerView.setVisibility(View.GONE);
                if (noResult != null) {
                    noResult.setVisibility(View.VISIBLE);
                }
            }
            // With no notify here, the scroll listener is added back directly after an empty page.
            recyclerView.addOnScrollListener(scrollListener);
            thereIsMore = false;
        }
    }

    /**
     * Receives pageMax - 1, which is 0 on the first load. The returned list must not be null,
     * since its size is read at once.
     */
    protected abstract List<T> getNextDownPage(int pageMax);

    private void loadNextPageUp() {
        List<T> result = getNextUpPage(pageMin - 1);

        recyclerView.setVisibility(View.VISIBLE);

        // Restores the page above the window into the newest page's slot and slides the window up
        // one page, leaving count as it is.
        tab.set((pageMin - 1) % nbPageMax, result);
        pageMax--;
        pageMin--;
        thereIsMore = true;

        notifyDataSetChanged();
    }

    protected abstract List<T> getNextUpPage(int pageMin);

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return null;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {

    }
}
