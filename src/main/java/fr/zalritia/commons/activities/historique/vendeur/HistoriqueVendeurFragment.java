/*
 * Shows a seller activity history as a list, with the fields from, to, vendeur and typeSelected
 * holding the current filter. Each refreshList call starts an HistoriqueVendeurQueryManager, which
 * builds one UNION ALL query over the history table of every chosen event type and turns the rows
 * into HistoriqueVendeurItem objects, newest first. On the UI thread the listener first hides the
 * list behind a waiting view, then fills it through HistoriqueVendeurLineAdapter. While scrolling,
 * the fixed header shows the day of the top visible row. Subclasses must inflate mainLayout before
 * calling initContent, and they decide when the first query runs.
 */
package fr.zalritia.commons.activities.historique.vendeur;

import android.app.Activity;
import android.content.Context;
import android.os.AsyncTask;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import fr.zalritia.commons.R;
import fr.zalritia.commons.graphics.LMBRefreshFragments;
import fr.zalritia.commons.graphics.animation.AnimationUtils;
import fr.zalritia.commons.graphics.spinners.LMBAdvancedSpinnerAdapter;
import fr.zalritia.commons.utils.DocActionUtils;
import fr.zalritia.core.CommonsCore;
import fr.zalritia.core.database.UIFront;
import fr.zalritia.core.database.query.LMBSimpleSelect;
import fr.zalritia.core.display.LMBDateDisplay;
import fr.zalritia.core.holder.DebugHolder;
import fr.zalritia.core.model.LMBHistoAbstract;
import fr.zalritia.core.model.LMBHistoEventType;
import fr.zalritia.core.model.LMBMetaModel;
import fr.zalritia.core.model.LMBVendeur;
import fr.zalritia.core.model.document.LMBVente;
import fr.zalritia.core.query.TimeStampFilter;
import fr.zalritia.core.utils.DateUtils;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

import org.apache.commons.lang3.StringUtils;

public abstract class HistoriqueVendeurFragment extends LMBRefreshFragments {
    protected ListView actionlist;
    protected LinearLayout mainLayout;
    protected TextView headerLeft, headerMid, headerRight;
    protected View waitingView;
    /**
     * Last loaded rows, replaced on each load; the click and scroll handlers index into it with
     * list positions, and the adapter is built on this same list.
     */
    private List<HistoriqueVendeurItem> listeActions;

    /**
     * Seller id used as filter; getWhere adds a user condition only when it is above 0, so 0 means
     * all sellers.
     */
    protected long vendeur = 0;
    /**
     * Period bounds passed to each query; initContent sets them to the start and the end of the
     * current day.
     */
    protected Date from;
    protected Date to;
    /**
     * Event types to query; null or empty makes executeRequest keep every type from
     * LMBHistoEventType.getEventTypes().
     */
    protected List<LMBHistoEventType> typeSelected;

    HistoriqueVendeurFragment(Activity activity, ViewGroup container) {
        super(activity, container, null);
        LMBHistoAbstract.LMBHistoriqueVendeurHolder.garbageByLifeTime();
    }

    /**
     * Needs mainLayout already inflated, since every view is looked up in it; subclasses call it
     * from initView after inflating.
     */
    protected void initContent() {
        actionlist = mainLayout.findViewById(R.id.histo_vendeur_action_list);
        waitingView = mainLayout.findViewById(R.id.histo_vendeur_loading);
        headerLeft = mainLayout.findViewById(R.id.histo_vendeur_header_left);
        headerMid = mainLayout.findViewById(R.id.histo_vendeur_header_mid);
        headerRight = mainLayout.findViewById(R.id.histo_vendeur_header_right);
        Calendar cal = Calendar.getInstance();
        from = DateUtils.getDateAtFirstHourOfDay(cal.getTime());
        to = DateUtils.getDateAtLastSecondOfDay(cal.getTime());
        initVendeurSpinner();
    }

    @Override
    public Integer getIdFragment() {
        return VENDEUR_HISTO_FRAGMENT_ID;
    }

    /**
     * Reads from, to and vendeur at call time, so these fields must be updated before calling; the
     * types come from the argument, not from typeSelected.
     */
    protected void refreshList(List<LMBHistoEventType> types){
        new HistoriqueVendeurQueryManager(activity, from, to, vendeur, types, queryManagerListener).execute();
    }

    private HistoriqueVendeurQueryManager.OnQueryManagerListener queryManagerListener = new HistoriqueVendeurQueryManager.OnQueryManagerListener() {
        private AdapterView.OnItemClickListener onItemClick;

        @Override
        public void onPreExecute() {
            actionlist.setVisibility(View.GONE);
            waitingView.setVisibility(View.VISIBLE);
            // The click handler is rebuilt for each query and reads listeActions only when a row
            // is tapped, opening a ticket only when the entry's model is a sale.
            onItemClick = (parent, view, position, id) -> {
                LMBMetaModel metaModel = listeActions.get(position).histo.getModel();
                if(metaModel instanceof LMBVente){
                    DocActionUtils.showTicket(HistoriqueVendeurFragment.this.activity, (LMBVente) metaModel);
                }
            };
        }

        @Override
        public void onListLoaded(Object result) {
            // The cast holds because executeRequest returns the list built by
            // generateListeActions.
            listeActions = (List<HistoriqueVendeurItem>) result;
            HistoriqueVendeurLineAdapter adapter = new HistoriqueVendeurLineAdapter(listeActions, getLayoutInflater());
            if(!listeActions.isEmpty()){
                mainLayout.findViewById(R.id.histo_vendeur_line_second_header).setVisibility(View.VISIBLE);
                actionlist.setAdapter(adapter);
                actionlist.setOnScrollListener(onHistoScrolling);
                actionlist.setVisibility(View.VISIBLE);
                // Row taps open tickets only while the debug flag is on.
                if(DebugHolder.DEBUG.get()) actionlist.setOnItemClickListener(onItemClick);
            }
            else{
                actionlist.setVisibility(View.INVISIBLE);
				refreshHeader("", CommonsCore.getResourceString(activity, R.string.no_result_header), "");
            }
            waitingView.setVisibility(View.GONE);
        }
    };
    private AbsListView.OnScrollListener onHistoScrolling = new AbsListView.OnScrollListener() {
        @Override
        public void onScrollStateChanged(AbsListView view, int scrollState) {
            return;
        }

        @Override
        public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
            // Keeps the left header on the day of the topmost visible row; for example, when row 5
            // is first on screen, row 5's day is shown. This pairs with getView, which never gives
            // row 0 its own day header.
            if(!listeActions.isEmpty()){
                HistoriqueVendeurItem histoItem = (HistoriqueVendeurItem) actionlist.getAdapter().getItem(firstVisibleItem);
                refreshHeader(histoItem.day.toString(), "", "");
            }
            else refreshHeader("", CommonsCore.getResourceString(activity, R.string.no_result_header), "");
        }
    };

    private void refreshHeader(String left, String center, String right){
        headerLeft.setText(left);
        headerMid.setText(center);
        headerRight.setText(right);
    }

    /**
     * Lists every seller behind a leading entry labelled with the "all" string; choosing an entry
     * sets vendeur and reloads through onVendeurSelected.
     */
    protected void initVendeurSpinner(){
        Spinner vendeurSpi = mainLayout.findViewById(R.id.histo_vendeur_spinner);
        List listeUsers = UIFront.getListOf(new LMBSimpleSelect(LMBVendeur.class));
        LMBAdvancedSpinnerAdapter adapter = new LMBAdvancedSpinnerAdapter(CommonsCore.getResourceString(activity, R.string.all), listeUsers);
        vendeurSpi.setAdapter(adapter);
        vendeurSpi.setOnItemSelectedListener(onVendeurSelected);
    }
    /**
     * Hook run before each reload on a seller or type change; empty here.
     */
    protected void refreshActions(){
        ;
    }

    private AdapterView.OnItemSelectedListener onVendeurSelected = new AdapterView.OnItemSelectedListener() {
        @Override
        public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
            // The spinner item id becomes the filter, and an id of 0 or below adds no seller
            // condition in getWhere.
            vendeur = id;
            refreshActions();
            refreshList(typeSelected);
        }
        @Override
        public void onNothingSelected(AdapterView<?> parent) {
            ;
        }
    };


    //---------------------------------------------------------------------------------------------
    private static class HistoriqueVendeurQueryManager extends AsyncTask<Void, Void, Object> {
        /**
         * Held weakly so the task does not keep the activity alive; get() may then return null,
         * and that null is passed on to each HistoriqueVendeurItem.
         */
        private WeakReference<Context> contextRef;
        private OnQueryManagerListener queryListener;
        private Date from;
        private Date to;
        private long idVendeur = 0;
        private List<LMBHistoEventType> typeSelected;

        HistoriqueVendeurQueryManager(Context context, Date from, Date to, long idVendeur, List<LMBHistoEventType> types, OnQueryManagerListener queryListener){
            this.contextRef = new WeakReference<>(context);
            this.from = from;
            this.to = to;
            this.idVendeur = idVendeur;
            this.typeSelected = types;
            this.queryListener = queryListener;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // Runs on the UI thread before doInBackground, so the listener can switch to the
            // waiting view.
            queryListener.onPreExecute();
        }

        @Override
        protected Object doInBackground(Void... params) {
            // Runs off the UI thread: both the database read and the building of every item,
            // including its descriptions, happen here.
            return executeRequest();
        }

        @Override
        protected void onPostExecute(Object result) {
            // Back on the UI thread with the list built by generateListeActions.
            queryListener.onListLoaded(result);
        }

        private String getSelect(){
            return "SELECT * ";
        }

        private String getFrom(LMBHistoEventType eventType){
            return "FROM "+ eventType.getClassType().getSQLTable();
        }

        private String getWhere(LMBHistoEventType eventType){
            // Each table is filtered on its own event type key, on the date range of its "date"
            // column, and on the seller when idVendeur is above 0; for example, idVendeur 12
            // appends " AND " + ID_USER + " = 12".
            String where = " WHERE "+ LMBHistoAbstract.ID_HISTO_EVENT_TYPE +" = "+ eventType.getKeyValue() +" AND ";
            TimeStampFilter filter = new TimeStampFilter(eventType.getClassType().getSQLTable(), "date", from, to );
            where += filter.generateSqlitePart();
            if(idVendeur > 0) {
                where += " AND " + LMBHistoAbstract.ID_USER + " = "+ idVendeur;
            }
            return where;
        }

        private String getOrder(){
            return " ORDER BY date";
        }

        /**
         * Builds one SELECT per kept event type and joins them with UNION ALL, so every table read
         * must give the columns LMBHistoAbstract expects; the single trailing ORDER BY date sorts
         * the combined rows oldest first.
         */
        private Object executeRequest(){
            List<String> requests = new ArrayList<>();
            for(LMBHistoEventType eventType : LMBHistoEventType.getEventTypes()){
                // A null or empty selection keeps every type; otherwise a type is kept when its
                // enum name matches one in typeSelected. For example, a selection holding only the
                // sale type yields a single subquery.
                boolean eventTypeOK = typeSelected == null || typeSelected.isEmpty() ? true : false;
                if(!eventTypeOK) {
                    for (LMBHistoEventType eventTypeMap : typeSelected) {
                        if (eventTypeMap.getEventType().name().equals(eventType.getEventType().name())) eventTypeOK = true;
                    }
                }
                if (!eventTypeOK) continue;
                requests.add(getSelect() + getFrom(eventType) + getWhere(eventType));
            }
            String allQuery = StringUtils.join(requests, " UNION ALL ");
            allQuery += getOrder();
            List<LMBHistoAbstract> liste = UIFront.getListOf(LMBHistoAbstract.class, allQuery);
            return generateListeActions(liste);
        }

        private List<HistoriqueVendeurItem> generateListeActions(List<LMBHistoAbstract> liste){
            List<HistoriqueVendeurItem> listeActions = new ArrayList<>();
            for(LMBHistoAbstract action: liste){
                listeActions.add(new HistoriqueVendeurItem(contextRef.get(), action));
            }
            // The query returns the oldest first, so reversing puts the newest action at row 0.
            Collections.reverse(listeActions);
            return listeActions;
        }

        public interface OnQueryManagerListener{
            void onPreExecute();
            void onListLoaded(Object result);
        }

    }
    private static class HistoriqueVendeurLineAdapter extends BaseAdapter {
        private List<HistoriqueVendeurItem> liste;
        private LayoutInflater inflater;

        HistoriqueVendeurLineAdapter(List<HistoriqueVendeurItem> liste, LayoutInflater inflater){
            this.liste = liste;
            this.inflater = inflater;
        }

        @Override
        public int getCount() {
            return liste.size();
        }

        @Override
        public Object getItem(int position) {
            return liste.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Recycled rows keep their Holder in the view tag, so the view lookups happen once per
            // inflated row.
            Holder holder = null;
            if(convertView == null) {
                convertView = inflater.inflate(R.layout.histo_vendeur_line, parent, false);
                holder = new Holder(convertView);
                convertView.setTag(holder);
            }
            else{
               holder = (Holder) convertView.getTag();
            }
            HistoriqueVendeurItem histoItem = liste.get(position);
            holder.txtHeure.setText(histoItem.time);
            // Without a matching seller, for example when the id is missing from the vendeurs map,
            // a dash placeholder is shown.
            if(histoItem.vendeur != null) holder.txtVendeur.setText(histoItem.vendeur.getNomComplet());
            else holder.txtVendeur.setText("       -      ");
            holder.txtElement.setText(histoItem.element);
            if(histoItem.action != null) holder.txtAction.setText(histoItem.action);
            // The expand click handler is set only when the item has infos. Otherwise the handler,
            // expanded state and info text are cleared from the recycled row.
            if(histoItem.infos != null && !histoItem.infos.isEmpty()) {
                holder.txtInfos.setText("");
                for(String info : histoItem.infos) holder.txtInfos.append(info +"\n");
                Holder finalHolder = holder;
                holder.line.setOnClickListener(v -> {
                    finalHolder.isExpanded = !finalHolder.isExpanded;
                    AnimationUtils.expandOrCollapse(finalHolder.infos, finalHolder.isExpanded);
                });
            }
            else {
                holder.line.setOnClickListener(null);
                holder.line.setClickable(false);
                holder.isExpanded = false;
                holder.infos.setVisibility(View.GONE);
                holder.txtInfos.setText("");
            }
            // A day header appears when a row's day differs from the previous row's, and row 0
            // never gets one because the fixed header fed by onHistoScrolling shows that day. For
            // example, days [Mon, Mon, Sun] show a header only at position 2.
            if(position > 0 && !isSameDay(histoItem, liste.get(position -1))) {
                holder.header.setVisibility(View.VISIBLE);
                holder.headerTxt.setText(histoItem.day);
            }
            else{
                holder.header.setVisibility(View.GONE);
            }
            return convertView;
        }

        /**
         * Compares the formatted day strings, so two items share a day when getSimpleDayFormatted
         * gives the same text.
         */
        private static boolean isSameDay(HistoriqueVendeurItem item1, HistoriqueVendeurItem item2){
            return item1.day.equals(item2.day);
        }

        private static class Holder{
            TextView txtHeure;
            TextView txtVendeur;
            TextView txtElement;
            TextView txtAction;
            TextView txtInfos;
            TextView headerTxt;
            View header;
            View infos;
            View line;
            /**
             * Expansion state lives with the recycled row, not with the item.
             */
            boolean isExpanded = false;

            Holder(View convertView){
                header = convertView.findViewById(R.id.histo_vendeur_line_header);
                headerTxt = convertView.findViewById(R.id.histo_vendeur_header_txt);
                line = convertView.findViewById(R.id.histo_vendeur_line);
                txtHeure = convertView.findViewById(R.id.histo_vendeur_heure);
                txtVendeur = convertView.findViewById(R.id.histo_vendeur_nom);
                txtElement = convertView.findViewById(R.id.histo_vendeur_element);
                txtAction = convertView.findViewById(R.id.histo_vendeur_action);
                infos = convertView.findViewById(R.id.histo_vendeur_infos);
                txtInfos = convertView.findViewById(R.id.histo_vendeur_infos_txt);
            }
        }
    }
    private static class HistoriqueVendeurItem{
        public Date date;
        public String day, time;
        public LMBVendeur vendeur;
        public String element, action;
        public List<String> infos;
        public LMBHistoAbstract histo;

        /**
         * Filled once, when the class is first used; sellers added later are not in it, and their
         * items get a null vendeur.
         */
        private static HashMap<Long, LMBVendeur> vendeurs = UIFront.getMapOfByID(new LMBSimpleSelect(LMBVendeur.class));

        HistoriqueVendeurItem(Context context, LMBHistoAbstract action){
            this.histo = action;
            // The stored timestamp goes through one string form, from which the date, the day
            // label and the time are all derived.
            String timeStamp = DateUtils.TimeStampToString(action.getDataAsLong(LMBHistoAbstract.DATE));
            this.date = LMBDateDisplay.StringToDate(timeStamp);
            this.day = LMBDateDisplay.getSimpleDayFormatted(timeStamp);
            this.time = LMBDateDisplay.getDisplayableTime(timeStamp, true);
            this.vendeur = vendeurs.get(action.getDataAsLong(LMBHistoAbstract.ID_USER));
            // Element, action and infos are each read in their own try, so one failure leaves the
            // others intact; a failure shows " - ", followed by the exception message in debug.
            try { this.element = action.getElementName(); } catch (Exception e){
                this.element = " - "+ (DebugHolder.DEBUG.get() ? e.getMessage() : "");
            }
            try { this.action = action.getDescription(context); } catch (Exception e){
                this.action = " - "+ (DebugHolder.DEBUG.get() ? e.getMessage() : "");
            }
            try { this.infos = action.getInfos(); } catch (Exception e){
                this.infos = Arrays.asList(" - "+ (DebugHolder.DEBUG.get() ? e.getMessage() : ""));
            }
        }
    }
}
