/*
 * Base of a client history tab that lists history entries between two dates through adapters that
 * subclasses supply. initView sets the range to the last three months, binds two date pickers that
 * move the range and reload the current adapter, and starts a task that builds a menu bar from
 * getMenuHeaderComponents and selects its first entry. Selecting an entry stores the adapter,
 * calls the subclass hook and reloads the adapter for the range. Adapters report progress through
 * onListLoadedListener, which switches between the loading, no-result and list layouts and shows
 * or hides a degraded-mode message on the UI thread.
 */
package fr.zalritia.commons.activities.clients.fiche;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import fr.zalritia.commons.R;
import fr.zalritia.commons.activities.clients.fiche.adapter.HistoClientDatedAdapter;
import fr.zalritia.commons.graphics.LMBRefreshData;
import fr.zalritia.commons.graphics.LMBRefreshFragments;
import fr.zalritia.commons.graphics.OnDataRefresh;
import fr.zalritia.commons.graphics.componants.BarMenuSelector;
import fr.zalritia.commons.graphics.componants.RCDatePicker;
import fr.zalritia.core.ThreadPoolsManager;
import fr.zalritia.core.appTemplate.ApplicationTemplate;
import fr.zalritia.core.logger.Log_Dev;
import fr.zalritia.core.model.clients.Client;
import fr.zalritia.core.task.RCAsyncTask;
import fr.zalritia.core.utils.DateUtils;

import java.util.Calendar;
import java.util.Date;
import java.util.List;

import org.apache.commons.lang3.StringUtils;

/**
 * Onglet historique client
 */
public abstract class FicheClientHistoFragment extends LMBRefreshFragments {

    /**
     * Built by initHistoHeaderTask and null until that task has run.
     */
    private BarMenuSelector menuSelector;
    /**
     * The adapter of the selected menu entry; null until an entry is selected, and refreshList
     * does nothing until then.
     */
    private HistoClientDatedAdapter histoClientDatedAdapter;
    private ListView lstViewObjectsHisto;
    /**
     * Range passed to the adapter: from is normalized to the start of a day and to to the end of a
     * day.
     */
    private Date from, to;
    protected View layoutNoResult;
    protected View layoutLoading;
    private View layoutHeaderArticles, layoutHeaderTickets, layoutHeaderDocuments;
    private View mainLayout;
    private View separator;
    protected Button btnGenererDevis;
    protected final Client client;
    /**
     * Stored for subclasses; this class never reads it.
     */
    protected boolean isExterne;
    private TextView txtDegrade;

    public FicheClientHistoFragment(Activity activity,
                                    ViewGroup container,
                                    OnDataRefresh onDataRefresh,
                                    Client _client,
                                    boolean isExterne) {
        super(activity, container, onDataRefresh);
        this.client = _client;
        this.isExterne = isExterne;
    }

    @Override
    public View initView() {
        mainLayout = getLayoutInflater().inflate(R.layout.fragment_fiche_client_historique, container, false);

        layoutHeaderArticles = mainLayout.findViewById(R.id.layout_header_article);
        layoutHeaderTickets = mainLayout.findViewById(R.id.layout_header_ticket);
        layoutHeaderDocuments = mainLayout.findViewById(R.id.layout_header_document);
        layoutNoResult = mainLayout.findViewById(R.id.layout_no_result_histo);
        layoutLoading = mainLayout.findViewById(R.id.layout_loading_histo);
        txtDegrade = mainLayout.findViewById(R.id.txtDegrade);
        separator = mainLayout.findViewById(R.id.separator_objects_histo);

        lstViewObjectsHisto = mainLayout.findViewById(R.id.lst_objects_histo);


        // The end bound is the end of today; Calendar.add then steps back three months, clamping
        // the day of month when the earlier month is shorter, and the start bound is the start of
        // that day.
        Calendar calendar = Calendar.getInstance();
        Date now = calendar.getTime();
        to = DateUtils.getDateAtLastSecondOfDay(now);
        calendar.add(Calendar.MONTH, -3);
        Date dateMinus3Months = calendar.getTime();
        from = DateUtils.getDateAtFirstHourOfDay(dateMinus3Months);

        View fromLayout = mainLayout.findViewById(R.id.date_picker_from);
        View toLayout = mainLayout.findViewById(R.id.date_picker_to);

        TextView fromDate = fromLayout.findViewById(R.id.date_picker_text);
        TextView toDate = toLayout.findViewById(R.id.date_picker_text);


        // Each picker starts on the current bound and, on selection, normalizes the picked date
        // and reloads the selected adapter.
        new RCDatePicker(
                getActivity(),
                fromLayout,
                fromDate,
                fromDate,
                from,
                new RCDatePicker.OnDateSelectedListener() {
                    @Override
                    public void onDateSelected(Date date) {
                        // Picking a start date moves from to the start of that day, then reloads
                        // the current list.
                        from = DateUtils.getDateAtFirstHourOfDay(date);
                        refreshList();
                    }
                }
        );

        new RCDatePicker(
                getActivity(),
                toLayout,
                toDate,
                toDate,
                to,
                new RCDatePicker.OnDateSelectedListener() {
                    @Override
                    public void onDateSelected(Date date) {
                        // Picking an end date moves to to the end of that day through
                        // getDateAtLastHourOfDay, then reloads the current list.
                        to = DateUtils.getDateAtLastHourOfDay(date);
                        refreshList();
                    }
                }
        );


        btnGenererDevis = mainLayout.findViewById(R.id.btn_generer_devis);
        btnGenererDevis.setOnClickListener(v -> {
            genererDevis();
        });

        // The menu is built on the shared pool executor; until it has run, menuSelector is null.
        new initHistoHeaderTask().executeOnExecutor(ThreadPoolsManager.SAFE_THREAD_POOL_EXECUTOR);

        return mainLayout;
    }

    @Override
    public Integer getIdFragment() {
        return CLIENT_HISTO_FRAGMENT_ID;
    }

    /**
     * All three headers are hidden first, so at most one is shown; an empty or unknown name leaves
     * all of them hidden.
     */
    private void initHeaderLayout(String headerName) {
        layoutHeaderArticles.setVisibility(View.GONE);
        layoutHeaderTickets.setVisibility(View.GONE);
        layoutHeaderDocuments.setVisibility(View.GONE);

        switch (headerName) {
            case "HISTORIQUE_TICKETS":
                View layoutTickets = layoutHeaderTickets.findViewById(R.id.historique_header_articles_magasin);
                layoutHeaderTickets.setVisibility(View.VISIBLE);
                // The ticket header's store column appears only under the GL application template.
                if (ApplicationTemplate.isGL()) {
                    layoutTickets.setVisibility(View.VISIBLE);
                } else {
                    layoutTickets.setVisibility(View.GONE);
                }
                break;
            case "HISTORIQUE_DOCUMENTS":
                layoutHeaderDocuments.setVisibility(View.VISIBLE);
                break;
            case "HISTORIQUE_ARTICLES":
                layoutHeaderArticles.setVisibility(View.VISIBLE);
                break;
        }
    }

    private class initHistoHeaderTask extends RCAsyncTask<Void, Void, BarMenuSelector> {

        public initHistoHeaderTask() {
            super("Init histo");
        }

        @Override
        protected BarMenuSelector doInBackground(Void... voids) {
            LinearLayout llMenu = mainLayout.findViewById(R.id.layout_fiche_client_menu_histo);

            // The subclass entries are copied into a new list before being handed to the menu bar.
            menuSelector = new BarMenuSelector<>(
                    getActivity(),
                    llMenu,
                    new java.util.ArrayList<>(getMenuHeaderComponents()),
                    BarMenuSelector.BarMenuTheme.NAV_BOT_GREY
            );

            // On selection, the adapter is stored and the subclass hook runs before the adapter is
            // reloaded for the current range.
            menuSelector.setOnSelectedItemListener(item -> {
                histoClientDatedAdapter = (HistoClientDatedAdapter) item;
                onSelectedItem(histoClientDatedAdapter);

                refreshAdapter();

            });

            return menuSelector;
        }

        @Override
        protected void onPostExecute(BarMenuSelector interfaceItemListComponentSelector) {
            // Selects the first entry when the menu has any; with an empty menu no adapter is ever
            // selected.
            if (interfaceItemListComponentSelector.size() > 0) {
                interfaceItemListComponentSelector.setSelectedIndex(0);
            }
        }
    }

    /**
     * Lets a subclass switch entries; if the menu is not yet built, only the field is updated.
     */
    protected void refreshSelectedItem(HistoClientDatedAdapter adapter) {
        this.histoClientDatedAdapter = adapter;
        if (menuSelector != null) {
            menuSelector.setSelectedItem(adapter);
        }
    }

    private void refreshList() {
        if (histoClientDatedAdapter != null) {
            refreshAdapter();
        }
    }

    /**
     * Needs a non-null adapter: the degraded message is hidden, the adapter reloads for from and
     * to, and it is reattached to the list.
     */
    private void refreshAdapter() {
        hideModeDegrade();
        histoClientDatedAdapter.refresh(from, to);
        histoClientDatedAdapter.notifyDataSetChanged();
        lstViewObjectsHisto.setAdapter(histoClientDatedAdapter);
    }

    /**
     * Zero rows shows the no-result layout and passes an empty header name, which hides every
     * header; otherwise the adapter's header type picks the header, and the loading layout is
     * hidden in both cases.
     */
    protected void refreshNoResult() {
        boolean isNoResult = histoClientDatedAdapter.getCount() == 0;
        String headerName = isNoResult ? "" : histoClientDatedAdapter.getHeaderType();
        initHeaderLayout(headerName);
        layoutNoResult.setVisibility(isNoResult ? View.VISIBLE : View.GONE);
        lstViewObjectsHisto.setVisibility(isNoResult ? View.GONE : View.VISIBLE);
        separator.setVisibility(isNoResult ? View.GONE : View.VISIBLE);
        layoutLoading.setVisibility(View.GONE);
    }

    protected void refreshLoading() {
        layoutNoResult.setVisibility(View.GONE);
        lstViewObjectsHisto.setVisibility(View.GONE);
        separator.setVisibility(View.GONE);
        layoutLoading.setVisibility(View.VISIBLE);
    }

    private void hideModeDegrade() {
        if (txtDegrade != null) activity.runOnUiThread(() -> txtDegrade.setVisibility(View.GONE));
    }

    /**
     * Adapters may call these from any thread, so each callback posts its work to the UI thread.
     */
    protected HistoClientDatedAdapter.OnListLoadedListener onListLoadedListener = new HistoClientDatedAdapter.OnListLoadedListener() {
        @Override
        public void onListLoaded() {
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    Log_Dev.api.d(FicheClientHistoFragment.this.getClass(), "onListLoadedListener.onListLoaded", "Liste d'historique recu par API");
                    refreshNoResult();
                }
            });
        }

        @Override
        public void onListLoading() {
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    Log_Dev.api.d(FicheClientHistoFragment.this.getClass(), "onListLoadedListener.onListLoading", "En cours..");
                    // A null message hides the degraded text, so every new load starts without the
                    // previous warning.
                    onModeDegrade(null);
                    refreshLoading();
                }
            });
        }

        @Override
        public void onModeDegrade(String message) {
            // Layouts without a degraded-mode text view skip this entirely.
            if (txtDegrade == null) {
                return;
            }
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // A blank message hides the text; any other message is shown as is.
                    if (StringUtils.isBlank(message) || txtDegrade == null) {
                        txtDegrade.setVisibility(View.GONE);
                    } else {
                        txtDegrade.setVisibility(View.VISIBLE);
                        txtDegrade.setText(message);
                    }
                }
            });
        }
    };


    protected abstract void genererDevis();

    protected abstract void onSelectedItem(HistoClientDatedAdapter item);

    protected abstract List<HistoClientDatedAdapter> getMenuHeaderComponents();

    /**
     * Nothing to do here; reloads come from the date pickers and the menu selection.
     */
    @Override
    public void refresh(LMBRefreshData data) {

    }
}
