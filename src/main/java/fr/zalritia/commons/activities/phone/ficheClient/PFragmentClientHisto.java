/*
 * Shows a client's purchase history as one of two lists: one row per article bought, or one row
 * per ticket. Two selectors switch between them, and exactly one is selected at a time. When
 * NO_SYNC_VENTES is true, paging adapters fetch pages of sales from the web service through
 * getHistoVentes. Otherwise the whole history is read at once from the local database, filtered by
 * the client's key value. Tapping a row opens PhonePopupTicket for the matching sale.
 * initListToShow then chooses which list, or the shared no-result layout, is visible.
 */
package fr.zalritia.commons.activities.phone.ficheClient;

import android.database.DatabaseUtils;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import fr.zalritia.commons.R;
import fr.zalritia.commons.activities.phone.popup.PhonePopupTicket;
import fr.zalritia.commons.graphics.typeface.TextViewSelectable;
import fr.zalritia.commons.ui.adapter.UnlimitedAsyncBaseAdapter;
import fr.zalritia.core.LMBLog;
import fr.zalritia.core.appTemplate.ApplicationTemplate;
import fr.zalritia.core.config.MappingManager;
import fr.zalritia.core.config.variable.instance.RoverCashVariableInstance;
import fr.zalritia.core.connecteurs.esb2.factory.FactoryUtils;
import fr.zalritia.core.connecteurs.esb2.factory.vente.LMBVenteFactory;
import fr.zalritia.core.database.QueryExecutor;
import fr.zalritia.core.database.UIFront;
import fr.zalritia.core.database.query.LMBSimpleSelect;
import fr.zalritia.core.database.query.LMBSimpleSelectById;
import fr.zalritia.core.display.LMBDateDisplay;
import fr.zalritia.core.display.LMBDateFormatters;
import fr.zalritia.core.display.LMBPriceDisplay;
import fr.zalritia.core.internet.api.utils.ApiUtil;
import fr.zalritia.core.internet.httpRequest.HttpResponseNew;
import fr.zalritia.core.internet.httpRequest.LMBHttpRequestNew;
import fr.zalritia.core.internet.httpRequest.httpResponseListenerNew;
import fr.zalritia.core.model.clients.Client;
import fr.zalritia.core.model.clients.LMBClientAchat;
import fr.zalritia.core.model.document.LMBDocLine;
import fr.zalritia.core.model.document.LMBDocLineStandard;
import fr.zalritia.core.model.document.LMBVente;
import fr.zalritia.core.query.ColumnFilter;
import fr.zalritia.core.query.SearchEngine;
import fr.zalritia.core.query.UniqueValuable;
import fr.zalritia.core.utils.GetterUtil;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PFragmentClientHisto extends Fragment {

    /**
     * Read once from the "selected_client" argument. Its key name and value, or its internal ref
     * in GL mode, identify the client in both the remote request and the local filters.
     */
    private Client client;
    private ListView histoAchats;
    private ListView histoTickets;
    private TextViewSelectable selectoAchat;
    private TextViewSelectable selectorTicket;
    /**
     * Filled only by the local-database branch of initAdapters. initListToShow reads it to decide
     * whether to show the no-result layout.
     */
    private List<LMBVente> tickets;
    private List<LMBClientAchat> achats;
    /**
     * Shared by both lists and handed to the paging adapters, so only one list should own them at
     * a time.
     */
    View layoutNoResult;
    View loadingView;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The fragment must be created with arguments holding a parcelable "selected_client". If
        // there are no arguments, getArguments() returns null and this call throws.
        client = getArguments().getParcelable("selected_client");
        View viewHisto = inflater.inflate(R.layout.p_fiche_client_histo, null);
        histoAchats = viewHisto.findViewById(R.id.admin_histo_mouvs);
        histoTickets = viewHisto.findViewById(R.id.admin_histo_tickets);
        layoutNoResult = viewHisto.findViewById(R.id.layout_no_result);
        loadingView = viewHisto.findViewById(R.id.layout_loading);

        selectoAchat = viewHisto.findViewById(R.id.histo_mouv);
        selectorTicket = viewHisto.findViewById(R.id.histo_ticket);
        // Must run before loadLists, because initAdapters branches on selectoAchat.isSelected() to
        // decide which list to build.
        initSelectors();
        loadLists();
        return viewHisto;
    }

    private void initSelectors() {
        selectoAchat.setBackgroundDrawableSelected(R.drawable.histo_left_selected);
        selectoAchat.setBackgroundDrawableUnselect(R.drawable.histo_left_unselect);
        selectorTicket.setBackgroundDrawableSelected(R.drawable.histo_right_selected);
        selectorTicket.setBackgroundDrawableUnselect(R.drawable.histo_right_unselected);
        // The article selector starts selected, so the first load always builds the article
        // history.
        selectoAchat.setSelected();
        selectorTicket.unselect();
        selectoAchat.setOnClickListener(OnSelectorClick);
        selectorTicket.setOnClickListener(OnSelectorClick);
    }

    private void loadLists(){

        initAdapters();
    }
    /**
     * Requests one page of the client's sales from ROVERCASH_VENTES, with the page number sent as
     * no_page. In ticket mode the parsed sales go straight to the listener. In article mode they
     * are first split into per-line entries by ClientAchatGenerationTask. On failure the listener
     * still receives an empty list, so the waiting adapter gets a result either way.
     */
    private void getHistoVentes(int page, ListResult listener, boolean forTicket){
        String keyName;
        String keyValue;
        // In GL mode the client is identified by contact_ref_interne. Otherwise the client's own
        // key name and value are used.
        if(ApplicationTemplate.isGL()){
            keyName = "contact_ref_interne";
            keyValue = GetterUtil.getString(client.getRef_interne());
        }
        else {
            keyName = client.getKeyName();
            keyValue = GetterUtil.getString(client.getKeyValue());
        }
        new LMBHttpRequestNew(ApiUtil.PrefixApi.WS, ApiUtil.APIs.ROVERCASH_VENTES.toString(), new httpResponseListenerNew() {
            @Override
            public void onFailed(int status, String message) {
                LMBLog.e("DEBUG_HISTO_CLIENT", "Code " + status + ", Message " + message);
                listener.onResult(new ArrayList<>());
            }

            @Override
            public void onSuccess(HttpResponseNew response) {
                LMBLog.e("DEBUG_HISTO_CLIENT", response.body.toString());
                JSONArray data = GetterUtil.getJsonArray(response.body, "data");
                List<LMBVente> ventes = mapToVentes(data);
                if(forTicket){
                    listener.onResult(ventes);
                }
                else {
                    new ClientAchatGenerationTask(ventes, listener).execute();
                }
            }
        }).addParams(keyName, keyValue).addParams("no_page", GetterUtil.getString(page)).executeGet();

    }

    /**
     * Builds each sale from its JSON object, attaches the doc lines parsed from that same object,
     * and calls onLoadedFromDatabase before adding it. An entry that throws JSONException is
     * printed and skipped, so the result can be shorter than the array.
     */
    private List<LMBVente> mapToVentes(JSONArray array){
        List<LMBVente> ventes = new ArrayList<>();
        for (int i = 0; i < array.length(); i++) {
            try {
                JSONObject json = array.getJSONObject(i);
                LMBVente vente = LMBVenteFactory.createFromJson(json);
                vente.setDocLines(FactoryUtils.DocumentUtils.parseDocLines(vente, json));
                vente.onLoadedFromDatabase();
                ventes.add(vente);
            } catch (JSONException e) {
                e.printStackTrace();
            }

        }
        return ventes;
    }

    /**
     * Called at creation and after every selector switch. It builds a new adapter for the selected
     * list each time, so switching back re-queries the database or restarts paging from the first
     * page.
     */
    private void initAdapters() {

        if(selectoAchat.isSelected()){

            if(MappingManager.getInstance().getVariableValue(RoverCashVariableInstance.NO_SYNC_VENTES)){
                // 25 is the page size passed to the base adapter. The constructor itself starts
                // the first request.
                ClientAchatPagingAdapter adapter = new ClientAchatPagingAdapter(histoAchats, 25);
                histoAchats.setAdapter(adapter);
            }
            else {
                SearchEngine searchEngine = new SearchEngine();
                UniqueValuable val = new UniqueValuable(client.getKeyValue());
                ColumnFilter columnFilter = new ColumnFilter("clients_achats", "id_client", val);
                searchEngine.addFilter(columnFilter);
                // The where clause comes from the single filter on clients_achats.id_client equal
                // to the client's key value.
                LMBSimpleSelect select = new LMBSimpleSelect<LMBClientAchat>(LMBClientAchat.class, searchEngine.generateWhereClause());
                achats = UIFront.getListOf(select);
                Collections.reverse(achats);
                histoAchats.setAdapter(new PArticleHistoAdapter(achats));
            }
            histoAchats.setOnItemClickListener(onArticleListListener);
        }
        else {
            if(MappingManager.getInstance().getVariableValue(RoverCashVariableInstance.NO_SYNC_VENTES)){
                TicketPagingAdapter adapter = new TicketPagingAdapter(histoTickets, 25);
                histoTickets.setAdapter(adapter);
            }
            else {
                SearchEngine searchEngine = new SearchEngine();
                UniqueValuable val = new UniqueValuable(client.getKeyValue());
                ColumnFilter columnFilter = new ColumnFilter("ventes", "id_client", val);
                searchEngine.addFilter(columnFilter);
                // The cancelled status is turned into a quoted SQL literal before being appended,
                // so cancelled sales are excluded from the ticket list.
                String etat_annule = DatabaseUtils.sqlEscapeString(LMBVente.VenteStatus.annule.toString());
                LMBSimpleSelect select = new LMBSimpleSelect<LMBVente>(LMBVente.class, searchEngine.generateWhereClause() +
                        " AND ventes.vente_statut != " + etat_annule );
                tickets = UIFront.getListOf(select);
                Collections.reverse(tickets);
                histoTickets.setAdapter(new PTicketHistoAdapter(tickets));
            }
            histoTickets.setOnItemClickListener(onTicketListListener);
        }
        // Runs after the adapter is set, because in local mode it reads the achats or tickets list
        // just assigned.
        initListToShow();
    }

    /**
     * In remote mode the rows are ClientAchatBis objects built by ClientAchatGenerationTask, which
     * already carry their sale. In local mode the sale is loaded from the database using the row's
     * id_doc.
     */
    private AdapterView.OnItemClickListener onArticleListListener = (parent, view, position, id) -> {

        final LMBClientAchat tmp = (LMBClientAchat) parent.getItemAtPosition(position);
        LMBVente vente;
        if(MappingManager.getInstance().getVariableValue(RoverCashVariableInstance.NO_SYNC_VENTES)){
            vente = ((ClientAchatBis) tmp).getVente();
        }
        else {
            vente = UIFront.getById(new LMBSimpleSelectById(LMBVente.class, tmp.getDataAsLong("id_doc")));
        }
        displayPopupTicket(vente);

    };

    private AdapterView.OnItemClickListener onTicketListListener = (parent, view, position, id) -> {
        final LMBVente tmp = (LMBVente) parent.getItemAtPosition(position);
        displayPopupTicket(tmp);
    };

    /**
     * Uses getActivity() as the popup's context, so it only works while the fragment is attached.
     */
    private void displayPopupTicket(LMBVente vente) {
        PhonePopupTicket ppt = new PhonePopupTicket(getActivity(), vente);
        ppt.show();
    }

    /**
     * Both selectors are always flipped together, which keeps exactly one selected. Clicking the
     * one that is already selected does nothing, so no reload happens.
     */
    private final View.OnClickListener OnSelectorClick = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (v.getId() == R.id.histo_mouv) {
                if (!selectoAchat.isSelected()) {
                    selectoAchat.switchState();
                    selectorTicket.switchState();
                    initAdapters();
                }
            } else if (v.getId() == R.id.histo_ticket) {
                if (!selectorTicket.isSelected()) {
                    selectoAchat.switchState();
                    selectorTicket.switchState();
                    initAdapters();
                }
            }
        }
    };

    /**
     * Example in local mode: if the achats list is empty, histoAchats is hidden and layoutNoResult
     * is shown. In remote mode mustShowNoResult is always false, so the list is made visible here
     * even though the paging adapter's constructor has just hidden it.
     */
    private void initListToShow() {
        if(selectoAchat.isSelected()){
            histoTickets.setVisibility(View.GONE);
            boolean mustShowNoResult = MappingManager.getInstance().getVariableValue(RoverCashVariableInstance.NO_SYNC_VENTES) ? false: (achats == null || achats.isEmpty());
            if(mustShowNoResult){
                histoAchats.setVisibility(View.GONE);
                layoutNoResult.setVisibility(View.VISIBLE);
            }
            else {
                layoutNoResult.setVisibility(View.GONE);
                histoAchats.setVisibility(View.VISIBLE);
            }
        }
        else {
            histoAchats.setVisibility(View.GONE);
            boolean mustShowNoResult = MappingManager.getInstance().getVariableValue(RoverCashVariableInstance.NO_SYNC_VENTES) ? false: (tickets == null || tickets.isEmpty());
            if(mustShowNoResult){
                histoTickets.setVisibility(View.GONE);
                layoutNoResult.setVisibility(View.VISIBLE);
            }
            else {
                layoutNoResult.setVisibility(View.GONE);
                histoTickets.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * Adapter for the local article list. getItemId always returns 0, and click handling relies on
     * getItemAtPosition instead.
     */
    public class PArticleHistoAdapter extends BaseAdapter {
        private List<LMBClientAchat> achats;

        PArticleHistoAdapter(List<LMBClientAchat> achats) {
            this.achats = achats;
        }

        @Override
        public int getCount() {
            return achats.size();
        }

        @Override
        public Object getItem(int position) {
            return achats.get(position);
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        @Override
        public View getView(int position, View v, ViewGroup parent) {
            final LMBClientAchat achat = achats.get(position);
            // Looks up the ticket reference with one raw query per getView call. The id_doc is
            // wrapped as a quoted string literal, so an id_doc of 42 gives "WHERE id_vente =
            // '42'".
            String sql = "SELECT ref_ticket FROM ventes WHERE id_vente = " + DatabaseUtils.sqlEscapeString(String.valueOf(achat.getDataAsString("id_doc")));
            String ref_ticket = QueryExecutor.rawSelectValue(sql);
            return getViewAchat(v, parent, achat, ref_ticket);
        }
    }


    /**
     * Row builder shared by the local and paging article adapters. A recycled view is reused only
     * when its tag holds a holder; otherwise the row layout is inflated and a new holder is
     * attached.
     */
    private View getViewAchat(View v, ViewGroup parent, LMBClientAchat achat, String ref_ticket) {
        AchatsHolder holder;
        if (v != null && v.getTag() != null) {
            holder = (AchatsHolder) v.getTag();
        } else {
            final LayoutInflater inflater = LayoutInflater.from(getContext());
            v = inflater.inflate(R.layout.p_line_article_client, parent, false);
            holder = new AchatsHolder();
            holder.date = v.findViewById(R.id.doc_date);
            holder.qty = v.findViewById(R.id.doc_qte);
            holder.lib = v.findViewById(R.id.doc_lib);
            holder.amt = v.findViewById(R.id.doc_amt);
            holder.refTicket = v.findViewById(R.id.doc_ref);
            v.setTag(holder);
        }

        // Reads the "date" field. In remote mode ClientAchatGenerationTask fills that field from
        // the sale's date_validation.
        String lastDate = LMBDateDisplay.getDisplayableDate(LMBDateFormatters.getDateAndTimeFormatter(), achat.getDataAsString("date"));
        holder.date.setText(lastDate);
        holder.qty.setText(achat.getDataAsString("qte"));
        holder.lib.setText(achat.getDataAsString("lib_article"));
        BigDecimal big = achat.getDataAsBigDecimal("montant_ttc");
        holder.amt.setText(LMBPriceDisplay.getDisplayablePriceWithDevise(big));
        holder.refTicket.setText(ref_ticket);
        return v;
    }

    private static class AchatsHolder {
        TextView date;
        TextView qty;
        TextView lib;
        TextView amt;
        TextView refTicket;
    }

    /**
     * Row builder shared by both ticket adapters. The caller chooses the reference text: the local
     * adapter passes getNiceId() and the paging adapter passes getRefLmb().
     */
    private View getViewTicket(View v, ViewGroup parent, LMBVente vente, String ref_ticket) {
        TicketHolder holder;
        if (v != null && v.getTag() != null) {
            holder = (TicketHolder) v.getTag();
        } else {
            final LayoutInflater inflater = LayoutInflater.from(getContext());
            v = inflater.inflate(R.layout.p_line_ticket_client, parent, false);
            holder = new TicketHolder();
            holder.date = v.findViewById(R.id.doc_date);
            holder.ref = v.findViewById(R.id.doc_ref);
            holder.nbArt = v.findViewById(R.id.doc_nbArt);
            holder.state = v.findViewById(R.id.doc_etat);
            holder.amt = v.findViewById(R.id.doc_amt);
            v.setTag(holder);
        }

        // Tickets show date_saisie, whereas remote article rows use the sale's date_validation.
        holder.date.setText(LMBDateDisplay.getDisplayableDate(LMBDateFormatters.getDateAndTimeFormatter(), vente.getDataAsString("date_saisie")));
        holder.nbArt.setText(String.valueOf(vente.getNbArticles()));
        holder.state.setText(vente.getDisplayableStatut(getContext()));
        holder.amt.setText(LMBPriceDisplay.getDisplayablePriceWithDevise(vente.getMontantReglementsFromPayments()));
        holder.ref.setText(ref_ticket);
        return v;
    }

    /**
     * Adapter for the local ticket list. Like the article adapter, getItemId always returns 0.
     */
    public class PTicketHistoAdapter extends BaseAdapter {
        private List<LMBVente> ventes;

        PTicketHistoAdapter(List<LMBVente> ventes) {
            this.ventes = ventes;
        }

        @Override
        public int getCount() {
            return ventes.size();
        }

        @Override
        public Object getItem(int position) {
            return ventes.get(position);
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        @Override
        public View getView(int position, View v, ViewGroup parent) {
            final LMBVente vente = ventes.get(position);
            return getViewTicket(v, parent, vente, vente.getNiceId());
        }

    }

    private static class TicketHolder {
        TextView ref;
        TextView date;
        TextView nbArt;
        TextView state;
        TextView amt;
    }

    /**
     * Remote ticket list. The constructor hides the list and requests the first page at once.
     */
    private class TicketPagingAdapter extends UnlimitedAsyncBaseAdapter<LMBVente> {

        public TicketPagingAdapter(AbsListView absListView, int page_size) {
            super(absListView, layoutNoResult, loadingView, page_size);
            absListView.setVisibility(View.GONE);
            getNextPage();
        }

        @Override
        public View generateLine(LMBVente data, int position, View v, ViewGroup parent) {
            return getViewTicket(v, parent, data, data.getRefLmb());
        }

        @Override
        protected void getNextPage(int page) {
            // Adds one to the page index given by the base adapter, so an index of 0 is sent as
            // no_page 1. The last argument, true, makes getHistoVentes return whole sales.
            getHistoVentes(page + 1, new ListResult() {

                @Override
                public void onResult(List result) {
                    TicketPagingAdapter.this.onResult(result);
                }
            }, true);
        }
    }

    /**
     * Remote article list. It passes false to getHistoVentes, so each page arrives as per-line
     * ClientAchatBis entries.
     */
    private class ClientAchatPagingAdapter extends UnlimitedAsyncBaseAdapter<LMBClientAchat> {

        public ClientAchatPagingAdapter(AbsListView absListView, int page_size) {
            super(absListView, layoutNoResult, loadingView, page_size);
            absListView.setVisibility(View.GONE);
            getNextPage();
        }

        @Override
        public View generateLine(LMBClientAchat data, int position, View v, ViewGroup parent) {
            // Takes the ticket reference from the ref_ticket data stored by
            // ClientAchatGenerationTask, which avoids the per-row query used in local mode.
            return getViewAchat(v, parent, data, data.getDataAsString("ref_ticket"));
        }

        @Override
        protected void getNextPage(int page) {
            getHistoVentes(page + 1, new ListResult() {

                @Override
                public void onResult(List result) {
                    ClientAchatPagingAdapter.this.onResult(result);
                }
            }, false);
        }
    }

    /**
     * Untyped callback. The same interface carries either LMBVente or LMBClientAchat lists,
     * depending on the forTicket flag passed to getHistoVentes.
     */
    public interface ListResult {
        void onResult(List result);
    }

    /**
     * Splits the sales into one entry per doc line in doInBackground, then hands the list to the
     * listener in onPostExecute on the UI thread. A sale with three lines gives three entries that
     * share its date and reference.
     */
    private class ClientAchatGenerationTask extends AsyncTask<Void, Void, List<LMBClientAchat>> {
        private List<LMBVente> ventes;
        private ListResult listener;

        private ClientAchatGenerationTask(List<LMBVente> ventes, ListResult listener) {
            this.ventes = ventes;
            this.listener = listener;
        }

        @Override
        protected List<LMBClientAchat> doInBackground(Void... voids) {
            List<LMBClientAchat> achats = new ArrayList<>();
            for (LMBVente vente : ventes) {
                List<? extends LMBDocLine> l = vente.getContentList();
                for (int i = 0; i < l.size(); i++) {
                    // Every content line is cast to LMBDocLineStandard. A line of any other type
                    // throws ClassCastException on the background thread.
                    LMBDocLineStandard docLine = (LMBDocLineStandard) l.get(i);
                    BigDecimal amt_ttc = docLine.getMontantTtc();
                    ClientAchatBis achat = new ClientAchatBis();
                    achat.setData("date", vente.getDataAsString("date_validation"));
                    achat.setData("lib_article", docLine.getArticle().getDataAsString("lib"));
                    achat.setData("qte", docLine.getQuantity().toPlainString());
                    // toPlainString keeps amounts free of exponent notation, so a value such as
                    // 1E+1 is stored as "10".
                    achat.setData("montant_ttc", amt_ttc.toPlainString());
                    achat.setData("ref_ticket", vente.getRefLmb());
                    // Keeping the sale on the entry lets onArticleListListener open the ticket
                    // popup without a database lookup.
                    achat.setVente(vente);
                    achats.add(achat);
                }
            }
            return achats;
        }

        @Override
        protected void onPostExecute(List<LMBClientAchat> lmbClientAchats) {
            listener.onResult(lmbClientAchats);
        }
    }

    /**
     * Purchase entry that also holds a reference to the sale it came from. It is only created on
     * the remote path.
     */
    private static class ClientAchatBis extends LMBClientAchat{
        private LMBVente vente;

        public void setVente(LMBVente vente) {
            this.vente = vente;
        }
        public LMBVente getVente() {
            return vente;
        }
    }
}
