/*
 * Base adapter for date-ranged lists of a client's history, also usable as an item of a
 * BarMenuSelector. refresh stores the range and runs the subclass's selectModels on a background
 * thread. The subclass hands back the loaded models through IModel, and the list is swapped and
 * redrawn on the UI thread. An optional OnListLoadedListener is told when loading starts, when it
 * ends, and when it runs in degraded mode, along with the subclass's message. Subclasses supply
 * the title, header type, query and optional degraded message.
 */
package fr.zalritia.commons.activities.clients.fiche.adapter;

import android.app.Activity;
import android.database.DatabaseUtils;
import android.widget.BaseAdapter;

import fr.zalritia.commons.graphics.OnDataRefresh;
import fr.zalritia.commons.graphics.componants.BarMenuSelector;
import fr.zalritia.core.model.LMBMetaModel;
import fr.zalritia.core.model.clients.Client;
import fr.zalritia.core.model.document.LMDocument;
import fr.zalritia.core.query.DateFilter;
import fr.zalritia.tpe.utils.Utils;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public abstract class HistoClientDatedAdapter<T extends LMBMetaModel> extends BaseAdapter  implements BarMenuSelector.BarMenuItem {

    protected Client client;
    protected OnDataRefresh onDataRefresh;
    protected Activity activity;
    protected Date from;
    protected Date to;

    /**
     * Replaced as a whole on the UI thread by refresh and never changed in place here; it starts
     * empty, so getCount is 0 before the first load.
     */
    protected List<T> models = new ArrayList<T>();
    /**
     * Guards against overlapping loads; set before the worker thread starts and cleared only when
     * the subclass calls onModel.
     */
    private boolean isLoading = false;

    private OnListLoadedListener onListLoadedListener;

    public interface OnListLoadedListener {
        void onListLoaded();
        void onListLoading();
        void onModeDegrade(String msg);
    }

    public HistoClientDatedAdapter(final Activity act, final Client cli, final OnDataRefresh odd) {
        this.activity = act;
        this.client = cli;
        this.onDataRefresh = odd;
        this.onListLoadedListener = null;
    }

    public HistoClientDatedAdapter(final Activity act, final Client cli, final OnDataRefresh odd, final OnListLoadedListener onListLoadedListener) {
        this.activity = act;
        this.client = cli;
        this.onDataRefresh = odd;
        this.onListLoadedListener = onListLoadedListener;
    }

    @Override
    public String toString(){
        return getTitle();
    }

    /**
     * While a load is running, a new call only records the new range and returns, so no second
     * load starts for those dates.
     */
    public void refresh(Date from, Date to){
        this.from = from;
        this.to = to;
        if (isLoading) {
            return;
        }
        isLoading = true;
        if (onListLoadedListener != null) {
            onListLoadedListener.onListLoading();
        }
        Utils.ThreadUtils.createAndStart(getClass(), "refreshListe", new Runnable() {
            @Override
            public void run() {
                boolean isDegrade = selectModels(new IModel<T>() {
                    @Override
                    public void onModel(final List<T> models) {
                        // Cleared on the worker thread before the UI update, so a new refresh can
                        // start even before the new list is displayed.
                        isLoading = false;
                        // The list is replaced on the UI thread just before notifyDataSetChanged.
                        activity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                HistoClientDatedAdapter.this.models = models;
                                if(onListLoadedListener != null){
                                    onListLoadedListener.onListLoaded();
                                }
                                notifyDataSetChanged();
                            }
                        });
                    }
                });
                // selectModels returns true for degraded mode; the listener is then called from
                // the worker thread, not the UI thread.
                if(isDegrade && onListLoadedListener != null) {
                    onListLoadedListener.onModeDegrade(getMessageDegrade());
                }
            }
        });
    }

    protected String getClientAchatWhereClause(Date from, Date to) {
        // For client key 42, this returns the date filter on clients_achats.date, followed by "
        // AND clients_achats.id_client = 42 AND clients_achats.type_doc = 'tic'", where
        // sqlEscapeString adds the quotes around the doc type.
        return new DateFilter("clients_achats", "date", from, to, true).generateSqlitePart() +
                " AND clients_achats.id_client = "+client.getKeyValue() +
                " AND clients_achats.type_doc = " + DatabaseUtils.sqlEscapeString(LMDocument.DocTypes.tic.name());
    }


    @Override
    public String getAppiumId() {
        return this.getClass().getSimpleName();
    }

    @Override
    public int getCount() {
        return models.size();
    }

    @Override
    public Object getItem(int i) {
        return models.get(i);
    }

    @Override
    public String getActionName() {
        return this.getAppiumId();
    }

    @Override
    public long getItemId(int i) {
        // Ids come from each model's key value, so they follow the item rather than its position.
        return models.get(i).getKeyValue();
    }

    public abstract String getTitle();
    public abstract String getHeaderType();

    /**
     * Null by default; subclasses override this to supply the text passed to onModeDegrade.
     */
    protected String getMessageDegrade() {
        return null;
    }

    /**
     * Runs on the background thread and returns whether the data is degraded; it must call
     * iModel.onModel, because only that call clears isLoading, and without it every later refresh
     * returns early.
     */
    protected abstract boolean selectModels(IModel<T> iModel);

    protected interface IModel<T>{
        void onModel(List<T> models);
    }
}
