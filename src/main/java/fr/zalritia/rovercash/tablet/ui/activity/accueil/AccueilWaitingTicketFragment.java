/*
 * Shows the other sales that are in progress or parked, and lets the user recall one into the
 * current document or abandon a parked one. initView inflates the layout and fills the list
 * through initWaitingTicketList, which queries sales by status, leaves out the current document id
 * and reverses the query order. refresh either redraws the existing rows or queries again. The
 * adapter binds each sale to a recycled row holder. Its click listeners reload the sale by uuid
 * before acting, then report back through onDataRefresh with SHOW_PANIER or
 * SHOW_PANIER_REFRESH_CATALOGUE so the host can switch screens.
 */
package fr.zalritia.rovercash.tablet.ui.activity.accueil;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import fr.zalritia.commons.Appium;
import fr.zalritia.commons.activities.panier.Panier;
import fr.zalritia.commons.graphics.LMBRefreshData;
import fr.zalritia.commons.graphics.LMBRefreshFragments;
import fr.zalritia.commons.graphics.OnDataRefresh;
import fr.zalritia.commons.popup.LMBSVProgressHUD;
import fr.zalritia.commons.utils.PerformedClickListener;
import fr.zalritia.core.CommonsCore;
import fr.zalritia.core.ThreadPoolsManager;
import fr.zalritia.core.database.UIFront;
import fr.zalritia.core.database.query.LMBSimpleSelect;
import fr.zalritia.core.display.LMBDateDisplay;
import fr.zalritia.core.display.LMBPriceDisplay;
import fr.zalritia.core.holder.DocHolder;
import fr.zalritia.core.holder.VendeurHolder;
import fr.zalritia.core.logger.Log_User;
import fr.zalritia.core.model.LMBHistoAbstract;
import fr.zalritia.core.model.LMBHistoVente;
import fr.zalritia.core.model.LMBVendeur;
import fr.zalritia.core.model.animationMarketing.AMDocContenu;
import fr.zalritia.core.model.animationMarketing.AMVenteEntete;
import fr.zalritia.core.model.clients.Client;
import fr.zalritia.core.model.clients.ClientUtils;
import fr.zalritia.core.model.document.LMBVente;
import fr.zalritia.core.printer.LMBDisplayerManager;
import fr.zalritia.core.query.ColumnFilter;
import fr.zalritia.core.query.MultiAbstractFilter;
import fr.zalritia.core.query.SearchEngine;
import fr.zalritia.core.query.UniqueValuable;
import fr.zalritia.core.query.UnlikeValuable;
import fr.zalritia.core.task.RCAsyncTask;
import fr.zalritia.rovercash.R;

import java.util.Collections;
import java.util.List;

import org.apache.commons.lang3.StringUtils;

class AccueilWaitingTicketFragment extends LMBRefreshFragments {

    /**
     * Assigned in initView, so refresh and initWaitingTicketList depend on initView having run
     * first.
     */
    private ListView listViewWaitingTickets;

    AccueilWaitingTicketFragment(Activity activity, ViewGroup container, OnDataRefresh onDataRefresh) {
        super(activity, container, onDataRefresh);
    }

    @Override
    public void refresh(LMBRefreshData lmbRefreshData) {
        // Code 777 only redraws the rows already shown, keeping the current adapter and list. Any
        // other code rebuilds the adapter from a fresh database query.
        if(lmbRefreshData.code == 777){
            listViewWaitingTickets.invalidateViews();
        }else {
            initWaitingTicketList();
        }
    }

    @Override
    public Integer getIdFragment() {
        return ACCUEIL_WAITING_TICKET_FRAGMENT_ID;
    }

    @Override
    public View initView() {
        View v = getLayoutInflater().inflate(R.layout.fragment_accueil_waiting_ticket, container, false);

        v.findViewById(R.id.btn_retour).setOnClickListener(onClickBtnRetour);
        listViewWaitingTickets = v.findViewById(R.id.list_waiting_ticket);

        initWaitingTicketList();

        return v;
    }

    /**
     * Going back only asks the host to show the cart again; the current document in DocHolder is
     * left untouched.
     */
    private View.OnClickListener onClickBtnRetour = new PerformedClickListener(Log_User.Element.PANIER_EN_ATTENTE_CLICK_RETOUR) {
        @Override
        public void performClick(View v) {
            onDataRefresh.onDataRefresh(new LMBRefreshData(Panier.SHOW_PANIER));
        }
    };

    /**
     * Rebuilds the list from the database each time it is called; the current document id is read
     * at call time.
     */
    private void initWaitingTicketList() {
        long currentDocId = DocHolder.getInstance().getCurrentId();

        SearchEngine se = new SearchEngine();
        // Both the in-progress and the parked statuses go into one filter group, which is added to
        // the engine next to the id filter.
        MultiAbstractFilter filterStatut = new MultiAbstractFilter();
        filterStatut.addFilter(new ColumnFilter("ventes", "vente_statut", new UniqueValuable(LMBVente.VenteStatus.encours.toString())));
        filterStatut.addFilter(new ColumnFilter("ventes", "vente_statut", new UniqueValuable(LMBVente.VenteStatus.enattente.toString())));
        se.addFilter(filterStatut);
        // Leaving out the document being edited keeps it from being offered for recall or abandon
        // on its own list.
        se.addFilter(new ColumnFilter("ventes", "id_vente", new UnlikeValuable(currentDocId)));//On filtre le doc en cours

        List<LMBVente> ventes = UIFront.getListOf(new LMBSimpleSelect(LMBVente.class, se.generateWhereClause()), false);
        // The query result order is inverted for display: a result of A, B, C shows as C, B, A.
        Collections.reverse(ventes);

        // A new adapter over a fixed list is set each time, so later database changes only show
        // after another refresh that is not code 777.
        listViewWaitingTickets.setAdapter(new WaitingTicketListAdapter(ventes, getLayoutInflater()));


    }

    /**
     * Serves rows from the list it was built with; it does not query again on its own.
     */
    private class WaitingTicketListAdapter extends BaseAdapter{

        private List<LMBVente> ventes;

        /**
         * Caches the row's child views and is stored as the row's tag, so recycled rows skip
         * findViewById.
         */
        private class WaitingTicketHolder{
            TextView date;
            TextView montant;
            Button btnAbandonner;
            Button btnRappeler;
        }

        private LayoutInflater inflater;

        WaitingTicketListAdapter(List<LMBVente> ventes, LayoutInflater inflater){
            this.ventes = ventes;
            this.inflater = inflater;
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
            // The row id is the sale's key value rather than its position.
            return ventes.get(position).getKeyValue();
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {

            WaitingTicketHolder holder;

            // A recycled view without a tag is inflated again, because the holder can only be read
            // back from the tag.
            if(convertView == null || convertView.getTag() == null){
                convertView = inflater.inflate(R.layout.accueil_waiting_ticket_list_item, parent, false);

                holder = new WaitingTicketHolder();

                holder.date = convertView.findViewById(R.id.wait_ticket_date);
                holder.montant = convertView.findViewById(R.id.wait_ticket_montant);
                holder.btnAbandonner = convertView.findViewById(R.id.wait_ticket_btn_abandonner);
                holder.btnRappeler = convertView.findViewById(R.id.wait_ticket_btn_rappeler);

                convertView.setTag(holder);

            }else{

                holder = (WaitingTicketHolder) convertView.getTag();
            }

            LMBVente vente = ventes.get(position);
            // The abandon button is only wired when a seller is logged in; with no current seller
            // a parked sale has no abandon listener.
            LMBVendeur vendeur = VendeurHolder.getInstance().getCurrent();

            // A parked sale shows the date label, followed by the client name in parentheses when
            // that name is not blank. For example, the label then ends with " (client name)".
            if(vente.getStatut() == LMBVente.VenteStatus.enattente){
                String labelDate = activity.getResources().getString(R.string.panier_du, LMBDateDisplay.getDisplayableDateFormatted((String) vente.getData("date_saisie")));
                if(StringUtils.isNotBlank((CharSequence)vente.getData("nom_client"))){
                    labelDate += " (" + vente.getData("nom_client") +")";
                }
                holder.date.setText(labelDate);
                // The button is made visible again because a recycled row may have hidden it while
                // showing an in-progress sale.
                holder.btnAbandonner.setVisibility(View.VISIBLE);
                if(vendeur != null){
                    holder.btnAbandonner.setOnClickListener(new OnClickAbandonVente(vente));
                }else{
                    // The listener is cleared so that a recycled row does not keep the abandon
                    // action for the sale it showed before.
                    holder.btnAbandonner.setOnClickListener(null);
                }
            }else {
                holder.date.setText(CommonsCore.getResourceString(activity, R.string.panier_en_cours_du, LMBDateDisplay.getDisplayableDateFormatted(vente.getDataAsString("date_saisie"))));
                if(vendeur != null){
                    // Visibility is set to GONE here and restored to VISIBLE for parked rows.
                    holder.btnAbandonner.setVisibility(View.GONE);
                }
            }



            holder.btnRappeler.setText(activity.getResources().getString(R.string.rappeler));
            // A new listener is bound for each row, so the recall acts on the sale at this
            // position and not on one from a recycled row.
            holder.btnRappeler.setOnClickListener(new OnClickRappelTicket(vente));

            // The amount comes from the sale's montant_ttc column and is formatted with the
            // currency.
            String montantStr = LMBPriceDisplay.getDisplayablePriceWithDevise(vente.getDataAsBigDecimal("montant_ttc"));
            holder.montant.setText(montantStr);

            // The test ids include the position, so the buttons of each row can be told apart.
            setContentDescription(holder, position);

            return convertView;
        }

        private void setContentDescription(WaitingTicketHolder holder, int position){
            Appium.setId(holder.btnAbandonner, Appium.AppiumId.PANIER_BTN_SUPPRIMER, position);
            Appium.setId(holder.btnRappeler, Appium.AppiumId.PANIER_BTN_RAPPELER, position);
        }

        /**
         * Looks the sale up again by its uuid column, so the actions work on the stored row rather
         * than on the list snapshot. If several rows match, the first one is used. If none match,
         * the passed object is returned unchanged.
         */
        private LMBVente getVente(LMBVente copyVente){
            SearchEngine searchEngineVentes = new SearchEngine();
            MultiAbstractFilter filterByUid = new MultiAbstractFilter();
            filterByUid.addFilter(new ColumnFilter("ventes", copyVente.getUuidCol(), new UniqueValuable(copyVente.getLmUuid())));
            searchEngineVentes.addFilter(filterByUid);

            LMBSimpleSelect selectVentes = new LMBSimpleSelect(LMBVente.class, searchEngineVentes.generateWhereClause());
            List<LMBVente> ventes = UIFront.getListOf(selectVentes, true);
            if(ventes.size() > 0){
                return ventes.get(0);
            }else{
                return copyVente;
            }

        }
        /*
        ******************* CLICK LISTENER *************************
         */
        private class OnClickAbandonVente extends PerformedClickListener {

            /**
             * The sale captured when the row was bound. performClick reloads it through getVente
             * before abandoning it.
             */
            private LMBVente vente;

            private OnClickAbandonVente(LMBVente vente) {
                super(Log_User.Element.PANIER_EN_ATTENTE_CLICK_ABANDON);
                this.vente = vente;
            }

            @Override
            public void performClick(View v) {
                LMBVente venteActive = getVente(vente);
                // Once the abandon completes, the current document is cleared and the customer
                // display goes back to its default message before the screen is told to refresh
                // with code SHOW_PANIER_REFRESH_CATALOGUE.
                Panier.abandonVente(activity,  venteActive, null, new Runnable() {
                    @Override
                    public void run() {
                        DocHolder.getInstance().clearCurrentDoc();
                        LMBDisplayerManager.getInstance().postDefaultMessage();
                        onDataRefresh.onDataRefresh(new LMBRefreshData(Panier.SHOW_PANIER_REFRESH_CATALOGUE));
                    }
                });
            }
        }

        /**
         * Logs the recall together with the sale's key and label, then turns the chosen sale into
         * the current document.
         */
        private class OnClickRappelTicket extends PerformedClickListener {
            private LMBVente vente;

            private OnClickRappelTicket(LMBVente vente) {
                super(Log_User.Element.PANIER_EN_ATTENTE_CLICK_RAPPEL, vente.getKeyValue(), vente.getLib());
                this.vente = vente;
            }

            @Override
            public void performClick(View v) {
                // The progress overlay stays up until the client is loaded; it is dismissed on the
                // UI thread.
                LMBSVProgressHUD loading = new LMBSVProgressHUD(activity).showInView();
                // A history entry is written before the sale becomes the current document.
                LMBHistoVente.trace(new LMBHistoAbstract.UPDATE_ATTENTE_REPRISE_PANIER(vente, false));
                // The tariff id is captured before the recalled sale becomes current. After
                // loading, a changed tariff triggers refresh SHOW_PANIER_REFRESH_CATALOGUE instead of SHOW_PANIER.
                Long idTarif = DocHolder.getInstance().getCurrentIdTarif();
                LMBVente venteActive = getVente(vente);

                // The sale becomes current on the UI thread before the background work starts, so
                // the later tariff check reads this sale's tariff.
                DocHolder.getInstance().setCurrentDocument(venteActive);

                RCAsyncTask<Void, Void, Void> task = new RCAsyncTask<Void, Void, Void>("AccueilWaitingTicketFragment.loadClientFromDoc") {
                    @Override
                    protected Void doInBackground(Void[] params) {
                        // Runs on SAFE_THREAD_POOL_EXECUTOR, off the UI thread. For that reason,
                        // the view updates below go through runOnUiThread.
                        AMDocContenu.fillTable(venteActive);
                        AMVenteEntete.fillTable(venteActive);
                        ClientUtils.loadClientFromDoc(venteActive, new ClientUtils.loadClientListener() {
                            @Override
                            public void onClientLoaded(Client client) {
                                venteActive.setClient(client);
                                activity.runOnUiThread(() -> {
                                    loading.dismiss();
                                    // Compares the tariff captured before the switch with the
                                    // current one. For example, 3 before and 5 after requests a
                                    // catalogue refresh, while 3 and 3 only shows the cart.
                                    if(!idTarif.equals(DocHolder.getInstance().getCurrentIdTarif())){
                                        onDataRefresh.onDataRefresh(new LMBRefreshData(Panier.SHOW_PANIER_REFRESH_CATALOGUE));
                                    }else{
                                        onDataRefresh.onDataRefresh(new LMBRefreshData(Panier.SHOW_PANIER));
                                    }
                                });
                            }
                        });
                       // The task's result is not used; completion is signalled only from the
                       // client listener.
                       return null;
                    }
                };
                task.executeOnExecutor(ThreadPoolsManager.SAFE_THREAD_POOL_EXECUTOR);
            }
        }
    }




}
