/*
 * Shows, in a grid, the sales stored with status enattente or encours, filtered on the id of the
 * sale DocHolder currently holds, and lets the seller delete or resume one. onCreate wires the
 * close cross and calls refreshWaitingTickets, which queries through getListDocuments and either
 * shows the no-result view or installs a WaitingTicketAdapter. Each cell's delete and recall
 * buttons first swap the option bar for a confirmation view. Confirming delete abandons the sale
 * through Panier, then deletes it and queries again. Confirming recall reloads the sale, makes it
 * the current document and leaves through onBackPressed.
 */
package fr.zalritia.commons.activities.phone;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import fr.zalritia.commons.R;
import fr.zalritia.commons.activities.RCActivity;
import fr.zalritia.commons.activities.panier.Panier;
import fr.zalritia.commons.utils.PerformedClickListener;
import fr.zalritia.core.database.MetaFront;
import fr.zalritia.core.database.QueryExecutor;
import fr.zalritia.core.database.UIFront;
import fr.zalritia.core.database.callback.LMBRequestOneCallback;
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
import fr.zalritia.core.model.clients.LMBClient;
import fr.zalritia.core.model.document.LMBVente;
import fr.zalritia.core.query.ColumnFilter;
import fr.zalritia.core.query.MultiAbstractFilter;
import fr.zalritia.core.query.SearchEngine;
import fr.zalritia.core.query.UniqueValuable;
import fr.zalritia.core.query.UnlikeValuable;

import io.github.inflationx.viewpump.ViewPumpContextWrapper;

import java.util.Collections;
import java.util.List;

public abstract class PhoneWaitingTickets extends RCActivity {

    /**
     * Both views are found once in onCreate; refreshWaitingTickets switches between them.
     */
    private GridView grid;
    private View noResult;

    @Override
    protected void attachBaseContext(Context newBase) {
        // ViewPump wraps the base context so its inflation interceptors apply to the views this
        // activity inflates.
        super.attachBaseContext(ViewPumpContextWrapper.wrap(newBase));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.p_wainting_tickets_activity);
        View greySlide = findViewById(R.id.cross);
        // The cross only finishes and sets no result, unlike the back path.
        greySlide.setOnClickListener(v -> finish());
        grid = findViewById(R.id.p_wainting_grid);
        noResult = findViewById(R.id.no_result);

        refreshWaitingTickets();
    }

    private void refreshWaitingTickets() {
        List<LMBVente> docs = getListDocuments();
        // When nothing matches, the grid is hidden rather than given an empty adapter; this also
        // runs after a deletion, so removing the last ticket switches to the no-result view.
        if(docs.size() == 0){
            noResult.setVisibility(View.VISIBLE);
            grid.setVisibility(View.GONE);
        }else{
            // getListDocuments has already reversed the list once, so for rows A, B, C returned by
            // UIFront it yields C, B, A, and this second reverse gives the grid A, B, C.
            Collections.reverse(docs);
            // A new adapter is set on each refresh, so every cell is rebound from the fresh query.
            grid.setAdapter(new WaitingTicketAdapter(docs));
        }
    }

    private List<LMBVente> getListDocuments() {
        // Read before the query so the id_vente filter below can use the sale currently held by
        // DocHolder.
        long currentDocId = DocHolder.getInstance().getCurrentId();

        SearchEngine se = new SearchEngine();
        // The two status filters go into one MultiAbstractFilter, which is added to the engine as
        // a single filter alongside the id filter.
        MultiAbstractFilter maf = new MultiAbstractFilter();
        maf.addFilter(new ColumnFilter("ventes", "vente_statut", new UniqueValuable(LMBVente.VenteStatus.enattente.toString())));
        maf.addFilter(new ColumnFilter("ventes", "vente_statut", new UniqueValuable(LMBVente.VenteStatus.encours.toString())));
        se.addFilter(maf);
        se.addFilter(new ColumnFilter("ventes", "id_vente", new UnlikeValuable(currentDocId)));

        // The engine only builds the where clause; LMBSimpleSelect and UIFront.getListOf run it
        // and map the rows to LMBVente.
        LMBSimpleSelect select = new LMBSimpleSelect(LMBVente.class, se.generateWhereClause());
        List<LMBVente> allWaitingTickets = UIFront.getListOf(select);
        Collections.reverse(allWaitingTickets);

        return allWaitingTickets;
    }

    @Override
    protected boolean executeOnBackPressed() {
        // RESULT_OK is set before finishing; the recall confirmation also leaves through
        // onBackPressed.
        setResult(RESULT_OK);
        finish();
        return true;
    }

    /**
     * Binds one vignette per ticket and caches its views in a WaitingTicketsHolder stored as the
     * view tag.
     */
    private class WaitingTicketAdapter extends BaseAdapter{

        final List<LMBVente> tickets;
        WaitingTicketAdapter(List<LMBVente> tickets){
            this.tickets = tickets;
        }

        @Override
        public int getCount() {
            return tickets.size();
        }

        @Override
        public Object getItem(int position) {
            return tickets.get(position);
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            final LMBVente ticket = tickets.get(position);
            final WaitingTicketsHolder holder;
            // A view without a tag has no holder to reuse, so it is inflated fresh, the same as a
            // null convertView.
            if(convertView == null || convertView.getTag() == null){
                convertView = getLayoutInflater().inflate(R.layout.p_waiting_ticket_vignette, parent, false);
                holder = new WaitingTicketsHolder();
                holder.tic = convertView.findViewById(R.id.p_waiting_tic);
                holder.date = convertView.findViewById(R.id.p_waiting_date);
                holder.hour = convertView.findViewById(R.id.p_waiting_hour);
                holder.client = convertView.findViewById(R.id.p_waiting_client);
                holder.vendeur = convertView.findViewById(R.id.p_waiting_vendeur);
                holder.amt = convertView.findViewById(R.id.p_waiting_price);
                holder.delete = convertView.findViewById(R.id.to_delete);

                holder.back = convertView.findViewById(R.id.to_recall);
                convertView.setTag(holder);
            }else{
                holder = (WaitingTicketsHolder) convertView.getTag();
                // A recycled cell may still show the delete or recall confirmation opened for
                // another ticket, so both are hidden and the option bar is restored.
                convertView.findViewById(R.id.q_delete).setVisibility(View.GONE);
                convertView.findViewById(R.id.q_recall).setVisibility(View.GONE);
                convertView.findViewById(R.id.p_waiting_options_contenair).setVisibility(View.VISIBLE);
            }

            switch (ticket.getStatut()){
                case encours:{
                    // Delete is hidden here; the default branch shows it again when the seller
                    // is allowed to delete.
                    holder.delete.setVisibility(View.GONE);
                    break;
                }
                // Any status other than encours shows delete only when the current seller's
                // canAdminDeleteTicket allows it, and the listener is attached again so it targets
                // this row's ticket.
                default:{
                    VendeurHolder vh = VendeurHolder.getInstance();
                    if(vh.getCurrent().canAdminDeleteTicket()){
                        holder.delete.setVisibility(View.VISIBLE);
                        holder.delete.setOnClickListener(new onOptionSelected(ticket, convertView));
                    }else{
                        holder.delete.setVisibility(View.GONE);
                    }
                    break;
                }
            }

            // Recall is offered for every status, with a new listener bound to this ticket and
            // this cell.
            holder.back.setOnClickListener(new onOptionSelected(ticket, convertView));

            // date_saisie feeds both the date label and the time label.
            String date = ticket.getDataAsString("date_saisie");
            holder.tic.setText(ticket.getNiceId());
            holder.date.setText(LMBDateDisplay.getDisplayableDate(date));
            holder.hour.setText(LMBDateDisplay.getDisplayableTime(date));

            holder.client.setText(LMBClient.getDisplayableName(ticket.getClient()));
            // The seller login is filled in by the MetaFront callback from the ticket's id_vendeur
            // rather than read from the ticket itself.
            MetaFront.getById(new LMBRequestOneCallback<LMBVendeur>(){
                @Override
                public void callback(LMBVendeur item) {
                    holder.vendeur.setText(item.getDataAsString("login"));
                }
            }, LMBVendeur.class, ticket.getDataAsLong("id_vendeur"));
            holder.amt.setText(LMBPriceDisplay.getDisplayablePriceWithDevise(ticket.getMontantTTC()));
            return convertView;
        }

        /**
         * Handles the first tap on to_delete or to_recall by swapping the option bar for the
         * matching confirmation view, and installs the confirm action on that view. The cell's
         * views are looked up at construction, so each instance acts on the cell it was built
         * with.
         */
        private class onOptionSelected implements View.OnClickListener{

            private final LMBVente vente;
            final View delete;
            final View recall;
            final View contenair;
            final ImageView box;
            final ImageView back;

            onOptionSelected(LMBVente ticket, View convertView) {
                this.vente = ticket;
                this.delete = convertView.findViewById(R.id.q_delete);
                this.recall = convertView.findViewById(R.id.q_recall);
                this.contenair = convertView.findViewById(R.id.p_waiting_options_contenair);
                this.box = convertView.findViewById(R.id.to_delete);
                this.back = convertView.findViewById(R.id.to_recall);
            }

            @Override
            public void onClick(View v) {
                // Comparing ids tells which of the two buttons this shared listener was tapped on.
                if(v.getId() == box.getId()){
                    contenair.setVisibility(View.GONE);
                    delete.setVisibility(View.VISIBLE);
                    delete.setOnClickListener(new PerformedClickListener(Log_User.Element.PANIER_EN_ATTENTE_CLICK_ABANDON) {
                        @Override
                        public void performClick(View v) {
                            // The delete runs only inside the Runnable handed to abandonVente, and
                            // the grid is then queried again so the ticket disappears.
                            Panier.abandonVente(PhoneWaitingTickets.this.getActivity(), vente, null, new Runnable() {
                                @Override
                                public void run() {
                                    QueryExecutor.delete(vente);
                                    refreshWaitingTickets();
                                }
                            });
                        }
                    });
                }else if(v.getId() == back.getId()){
                    contenair.setVisibility(View.GONE);
                    recall.setVisibility(View.VISIBLE);
                    recall.setOnClickListener(onRecall);
                }else {
                    recall.setVisibility(View.GONE);
                    delete.setVisibility(View.GONE);
                    contenair.setVisibility(View.VISIBLE);
                }
            }

            /**
             * Logged as PANIER_EN_ATTENTE_CLICK_RAPPEL through PerformedClickListener; the field
             * is set per instance, so it acts on that instance's vente.
             */
            private final View.OnClickListener onRecall = new PerformedClickListener(Log_User.Element.PANIER_EN_ATTENTE_CLICK_RAPPEL) {
                @Override
                public void performClick(View v) {
                    // The history entry is written from the row as listed, before the reload.
                    LMBHistoVente.trace(new LMBHistoAbstract.UPDATE_ATTENTE_REPRISE_PANIER(vente, false));
                    // The listed row is replaced by a newly queried copy before it becomes the
                    // current document.
                    LMBVente ticket = reloadFullVente(vente);

                    DocHolder dh = DocHolder.getInstance();
                    dh.setCurrentDocument(ticket);
                    // Both AM tables are filled from the reloaded sale after DocHolder holds it.
                    AMDocContenu.fillTable(ticket);
                    AMVenteEntete.fillTable(ticket);
                    PhoneWaitingTickets.this.onBackPressed();
                }
            };

            /**
             * Looks the sale up by its uuid column and value; if no row matches, the given vente
             * is returned unchanged, so the caller always gets a sale back.
             */
            private LMBVente reloadFullVente(LMBVente vente) {
                SearchEngine searchEngine = new SearchEngine();
                MultiAbstractFilter maf = new MultiAbstractFilter();
                maf.addFilter(new ColumnFilter("ventes", vente.getUuidCol(), new UniqueValuable(vente.getLmUuid())));
                searchEngine.addFilter(maf);

                LMBSimpleSelect select = new LMBSimpleSelect(LMBVente.class, searchEngine.generateWhereClause());
                List<LMBVente> tickets = UIFront.getListOf(select, true);
                if(tickets.size() > 0){
                    return tickets.get(0);
                }else{
                    return vente;
                }
            }
        }
    }

    /**
     * Views of one vignette, found once at inflation and reused through the view tag.
     */
    private static class WaitingTicketsHolder{
        TextView tic;
        TextView date;
        TextView hour;
        TextView client;
        TextView vendeur;
        TextView amt;
        View back;
        View delete;
    }

}
