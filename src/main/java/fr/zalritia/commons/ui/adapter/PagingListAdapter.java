/*
 * Paginated list adapter fed by a raw SQL select. The query is built once, from a full string or
 * from fields, tables, where and order-by parts. For each page it is suffixed with a limit clause
 * and run through QueryExecutor, and the rows go to onResult. refreshRequest swaps the query,
 * resets the paging state and fetches again. Subclasses can supply KPI metrics so that a Log_Kpi
 * is created when logging starts.
 */
package fr.zalritia.commons.ui.adapter;

import android.view.View;
import android.widget.AbsListView;

import fr.zalritia.commons.utils.SearchUtils;
import fr.zalritia.core.database.QueryExecutor;
import fr.zalritia.core.logger.Log_Kpi;

import java.util.ArrayList;
import java.util.HashMap;

import org.apache.commons.lang3.ArrayUtils;
import org.apache.commons.lang3.StringUtils;

public abstract class PagingListAdapter extends UnlimitedBaseAdapter<HashMap<String, Object>> {
    protected String fullRequest;

    /**
     * Client name columns from SearchUtils followed by the fixed client columns listed here.
     */
    public static String[] getColumns() {
        return ArrayUtils.addAll(SearchUtils.Clients.nameColumns, new String[]{"id_client", "adresse", "mail", "cp", "ville", "actif",
                "id_client_categorie", "id_tarif"});
    }

    public PagingListAdapter(AbsListView view, String fullRequest, int pageSize) {
        this(view, fullRequest, null, pageSize);
    }

    public PagingListAdapter(AbsListView listView, int pageSize, final String[] fields, final String tables, final String whereClause, View emptyView) {
        this(listView, generateFullClause(fields, tables, whereClause), emptyView, pageSize);
    }

    public PagingListAdapter(AbsListView listView, int pageSize, final String[] fields, final String tables, final String whereClause, final String orderBy, View emptyView) {
        this(listView, generateFullClause(fields, tables, whereClause, orderBy), emptyView, pageSize);
    }

    protected static String generateFullClause(String[] fields, String tables, String whereClause) {
        return generateFullClause(fields, tables, whereClause, "");
    }

    /**
     * Joins fields with commas and adds the where and order-by clauses only when they are not
     * blank. For example, fields {a, b}, table t, where x=1 and a blank order-by give "select a, b
     * from t where x=1".
     */
    public static String generateFullClause(String[] fields, String tables, String whereClause, String orderBy) {
        String printFields = StringUtils.join(fields, ", ");
        String fullRequest = "select " + printFields;
        fullRequest += " from " + tables;
        fullRequest += StringUtils.isNotBlank(whereClause) ? (" where " + whereClause) : "";
        fullRequest += StringUtils.isNotBlank(orderBy) ? (" order by " + orderBy) : "";
        return fullRequest;
    }

    public PagingListAdapter(AbsListView view, String fullRequest, View emptyView, int pageSize) {
        super(view, emptyView, pageSize);
        this.fullRequest = fullRequest;
    }

    public PagingListAdapter(AbsListView view, String fullRequest, View emptyView, int pageSize, HashMap<String, Object> element) {
        super(view, emptyView, pageSize, element);
        this.fullRequest = fullRequest;
    }

    public final void refreshRequest(String fullRequest, HashMap<String, Object> extraElement){
        this.fullRequest = fullRequest;
        this.extraElement = extraElement;
        // The reset must come before the fetch so that the new query starts from the first page.
        reset();
        getNextPage();
    }

    public final void refreshRequest(String fullRequest){
        this.fullRequest = fullRequest;
        reset();
        getNextPage();
    }

    @Override
    protected void getNextUpPage(int pos) {
        String query;
        if(StringUtils.isBlank(fullRequest)){
            // A blank query still reports an empty result, so the list moves to its empty state
            // instead of waiting.
            onResult(new ArrayList<HashMap<String, Object>>());
            return;
        } else {
            query = fullRequest;
        }
        // -1 : pas de pagination
        if(pos != -1) {
            // The limit is offset,count: page 2 with a page size of 20 adds " limit 40,20". A
            // position of -1 leaves the query unbounded here.
            query += " limit " + (pos * pageSize) + "," + pageSize;
        }
        onResult(QueryExecutor.rawSelect(query));
    }

    @Override
    protected void getNextDownPage(int pos) {
        String query;
        if(StringUtils.isBlank(fullRequest)){
            onResult(new ArrayList<HashMap<String, Object>>());
            return;
        } else {
            query = fullRequest;
        }
        if(pos != -1) {
            query += " limit " + (pos * pageSize) + "," + pageSize;
        } else if(pageSize != 0){
            query += " limit " + pageSize;
        }
        onResult(QueryExecutor.rawSelect(query));
    }

    @Override
    protected final void startLogKpi() {
        Log_Kpi.KpiMetrics metrics = getKpiMetrics();
        // The KPI logger is created only when a subclass returns metrics; the default of null
        // skips it.
        if(metrics != null){
            logKpi = new Log_Kpi(metrics);
        }
    }

    protected Log_Kpi.KpiMetrics getKpiMetrics() {
        return null;
    }
}
