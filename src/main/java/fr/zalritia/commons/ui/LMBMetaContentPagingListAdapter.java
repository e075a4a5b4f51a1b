/*
 * Pages the content rows of one model from the local database into a list view. Each page runs a
 * raw select over the model's content table filtered by its key, with an offset and limit derived
 * from page and pageSize. Pages are kept as one inner list per load and flattened on every access.
 * A scroll listener loads the next page when the user nears the end; it detaches itself before
 * loading, and notifyDataSetChanged reattaches it. An empty first result swaps the list for the
 * noResult view, and an empty or short page stops further loading.
 */
package fr.zalritia.commons.ui;

import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;

import fr.zalritia.core.database.QueryExecutor;
import fr.zalritia.core.database.query.LMBSelect;
import fr.zalritia.core.model.LMBMetaContent;
import fr.zalritia.core.model.LMBMetaModelWithContent;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;

import org.json.JSONObject;

/**
 * Adapter de liste générique avec affichage des articles par page du pagin.
 */

public abstract class LMBMetaContentPagingListAdapter<T extends LMBMetaModelWithContent, LINE extends LMBMetaContent> extends BaseAdapter {

    /**
     * Rows loaded as of the last non-empty page, computed from the page count rather than counted.
     */
    private int count;
    /**
     * Rows before the end at which the next page starts loading.
     */
    private static final int MARGE_TO_DISPLAY_NEXT = 7;

    private View noResult;
    private AbsListView absListView;
    /**
     * One inner list per loaded page, in load order.
     */
    private List<List<LINE>> masterList;
    protected int page;
    /**
     * Overwritten by resultLimit in the constructor.
     */
    protected int pageSize = LMBSelect.LIMIT_BY_REQUEST;
    private int resultLimit;
    /**
     * Cleared by an empty or short page; only setThereIsMore sets it back.
     */
    protected boolean thereIsMore = true;
    private T model;

    /**
     * A no-op default so getNextPage can call it without a null check.
     */
    private OnListLoaded onListLoaded = new OnListLoaded() {
        public void loadedItemsCount(int count, List<? extends LMBMetaContent> list) {
        }
    };

    /**
     * Paging starts at page 1. The scroll listener is installed now but loads nothing until the
     * list holds at least pageSize rows.
     */
    public LMBMetaContentPagingListAdapter(AbsListView vue, T model, View noResult, int resultLimit) {
        absListView = vue;
        masterList = new ArrayList<>(0);
        this.model = model;
        page = 1;
        thereIsMore = true;
        this.noResult = noResult;
        this.resultLimit = resultLimit;
        this.pageSize = resultLimit;
        absListView.setOnScrollListener(scrollListener);
    }

    @Override
    public int getCount() {
        // Rebuilds the flat list on each call, so cost grows with the number of loaded rows.
        return getInvariantMasterList().size();
    }

    public int getNbLoadedItems() {
        return count;
    }

    public LINE getItem(int position) {
        return getInvariantMasterList().get(position);
    }

    @Override
    public long getItemId(int position) {
        return getInvariantMasterList().get(position).getKeyValue();
    }

    /**
     * Charge la vue de la liste. Chaque ligne de liste doit implémenter cette méthode.
     *
     * @param position Position de la ligne dans la liste
     * @param line     Vue à transformer en ligne
     * @param parent   parent
     * @param item     Objet d'origin dont les données seront lues.
     * @return La vue modifiée avec les données de l'item appliquées
     */
    public abstract View generateLine(LINE item, int position, View line, ViewGroup parent);

    public View getView(int position, View line, ViewGroup parent) {
        LINE item = getItem(position);
        return generateLine(item, position, line, parent);
    }

    public void setOnListLoaded(OnListLoaded onListLoaded) {
        this.onListLoaded = onListLoaded;
    }

    /**
     * Va chercher les données de la page suivante.
     *
     * @return Une liste d'objet correspondant à la page suivante
     */
    private List<LINE> selectNextPage() {
        // Selects all columns of the content table whose key column equals the model's key value.
        String query = "SELECT " + model.getContentTableName() + ".* FROM " + model.getContentTableName() + " WHERE " + model.getKeyName() + " = " + model.getKeyValue();
        // The offset and limit use pageSize, like the total and the end test, so paging lines up.
        // For example, page 3 with limit 20 gives "limit 40,20".
        String limitedQuery = query + " limit " + (page - 1) * pageSize + "," + pageSize;

        List<LINE> lst = new ArrayList<>();
        for (HashMap<String, Object> aRow : QueryExecutor.rawSelect(limitedQuery)) {
            JSONObject object = new JSONObject(aRow);
            // Each row becomes a JSON object converted by the model, then cast to LINE without a
            // check.
            lst.add((LINE) model.fromJsonObject(object));
        }
        return lst;
    }

    public void getNextPage(final Boolean reversed, final boolean deco){
        List<LINE> lines = selectNextPage();
        // An empty page reports 0 to the listener and shows noResult only if nothing was loaded
        // before. It does not notify, so a scroll listener removed by onScroll stays off; with
        // thereIsMore false, no further load is wanted.
        if (lines.isEmpty()) {
            onListLoaded.loadedItemsCount(0, new ArrayList<LINE>());
            if (noResult != null && getMasterList().size() == 0) {
                absListView.setVisibility(View.GONE);
                noResult.setVisibility(View.VISIBLE);
            }
            thereIsMore = false;

        } else {
            // For example, page 3 with pageSize 20 and 12 rows returned gives 2 * 20 + 12 = 52.
            int total = (page - 1) * pageSize + lines.size();
            count = total;
            onListLoaded.loadedItemsCount(total, lines);
            if (noResult != null) {
                noResult.setVisibility(View.GONE);
            }
            absListView.setVisibility(View.VISIBLE);
            if (deco) {
                // Sorting by key name happens before reversal, so with both flags set the page
                // ends up in descending key-name order.
                Collections.sort(lines, new mComparator());
            }
            if (reversed) {
                Collections.reverse(lines);
            }
            masterList.add(lines);
            // The page advances only on a non-empty result, so an empty page can be requested
            // again later.
            page += 1;
            // A short page, for example 12 rows when pageSize is 20, is taken as the last one.
            if (lines.size() < pageSize) {
                thereIsMore = false;
            }
            notifyDataSetChanged();
        }
    }

    public void getNextPage(){
        getNextPage(false, false);
    }

    public boolean isThereMore() {
        return thereIsMore;
    }

    public void setThereIsMore(boolean thereIsMore) {
        this.thereIsMore = thereIsMore;
    }

    public void setPage(int i) {
        page = i;
    }

    public int getPage() {
        return page;
    }

    public void setPageSize(int pageSize) {
        this.pageSize = pageSize;
    }

    @Override
    public void notifyDataSetChanged() {
        super.notifyDataSetChanged();
        // Reattaching here re-arms scroll loading after onScroll removed the listener.
        absListView.setOnScrollListener(scrollListener);
    }

    public AbsListView getAbsListView() {
        return absListView;
    }

    public List<List<LINE>> getMasterList() {
        return masterList;
    }

    public ArrayList<LINE> getInvariantMasterList() {
        ArrayList<LINE> lstReturn = new ArrayList<>(0);

        for (List<LINE> list : getMasterList()) {
            lstReturn.addAll(list);
        }

        return lstReturn;
    }

    static class mComparator implements Comparator<LMBMetaContent> {
        public int compare(LMBMetaContent a, LMBMetaContent b) {
            return a.getKeyName().compareTo(b.getKeyName());
        }
    }

    private AbsListView.OnScrollListener scrollListener = new AbsListView.OnScrollListener() {

        @Override
        public void onScroll(AbsListView arg0, int index, int visibleCount, int totalCount) {
            // Lists holding fewer rows than one page never trigger loading from scrolling.
            if (totalCount < pageSize) {
                return;
            }
            // For example, with 40 rows, 10 visible and a margin of 7, loading starts once the
            // first visible index reaches 23. The listener is removed first so nested onScroll
            // calls cannot load the same page again.
            if (index >= totalCount - visibleCount - MARGE_TO_DISPLAY_NEXT && thereIsMore) {
                absListView.setOnScrollListener(null);
                getNextPage();
            }
        }

        @Override
        public void onScrollStateChanged(AbsListView arg0, int arg1) {
        }
    };

    public interface OnListLoaded {
        public void loadedItemsCount(int count, List<? extends LMBMetaContent> list);
    }
}
