/*
 * Shows documents as cards in a paged list. Each card shows id, date, status, client, total and
 * article count, plus the amount still due where partial payment applies. The paging base class
 * takes the document class and where clause, and the constructor loads the first page at once. A
 * card's main button opens the document-management screen through ListenerUtils, and two extra
 * buttons reprint or resend the document through DocActionUtils, sharing one ActionClick type told
 * apart by Action.
 */
package fr.zalritia.rovercash.tablet.ui.activity.clickAndCollect.adapter;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.Button;
import android.widget.TextView;

import fr.zalritia.commons.ui.LMBPagingListAdapter;
import fr.zalritia.commons.utils.DocActionUtils;
import fr.zalritia.commons.utils.ListenerUtils;
import fr.zalritia.core.display.LMBDateDisplay;
import fr.zalritia.core.display.LMBPriceDisplay;
import fr.zalritia.core.logger.Log_User;
import fr.zalritia.core.model.clients.LMBClient;
import fr.zalritia.core.model.document.LMDocument;
import fr.zalritia.rovercash.R;
import fr.zalritia.rovercash.tablet.ui.activity.clickAndCollect.GestionDocumentAbstractActivity;

import java.math.BigDecimal;

public class DocVignetteAdapter extends LMBPagingListAdapter<LMDocument> {


    /**
     * Tells ActionClick which of the two card actions to run.
     */
    private enum Action {
        PRINT, SEND
    }

    /**
     * Used to inflate cards, read strings and serve as the context for actions.
     */
    private Activity activity;

    public DocVignetteAdapter(Activity activity, AbsListView list, Class<? extends LMDocument> aDocumentClass, String aWhere, View aNoItemContainer) {
        super(list, aDocumentClass, aWhere, aNoItemContainer);
        this.activity = activity;
        // Loads the first page right away, so the list fills without a separate call.
        getNextPage();
    }

    @Override
    public View generateLine(final LMDocument doc, final int position, View convertView, ViewGroup parent) {

        WaitingTicketsHolder holder;

        // A card is recycled only if it carries a holder tag; otherwise a new one is inflated and
        // its holder is stored in the tag.
        if (convertView != null && convertView.getTag() != null) {
            holder = (WaitingTicketsHolder) convertView.getTag();
        } else {
            convertView = activity.getLayoutInflater().inflate(R.layout.doc_ticket_vignette, null, false);

            holder = new WaitingTicketsHolder();
            holder.tic = convertView.findViewById(R.id.doc_ref);
            holder.date = convertView.findViewById(R.id.doc_date);
            holder.client = convertView.findViewById(R.id.doc_client);
            holder.state = convertView.findViewById(R.id.doc_state);
            holder.nbArticles = convertView.findViewById(R.id.doc_nb_articles);
            holder.payedContainer = convertView.findViewById(R.id.doc_payed_container);
            holder.total = convertView.findViewById(R.id.doc_total);
            holder.payed = convertView.findViewById(R.id.doc_payed);
            holder.button = (Button) convertView.findViewById(R.id.doc_button);

            convertView.setTag(holder);
        }

        holder.tic.setText(doc.getNiceId());
        holder.date.setText(LMBDateDisplay.getDisplayableDate(doc.getCreationDate()));
        holder.state.setText(doc.getDisplayableStatut(activity));
        holder.client.setText(LMBClient.getDisplayableName(doc.getClient()));
        holder.total.setText(LMBPriceDisplay.getDisplayablePriceWithDevise(doc.getMontantTTC()));
        // Concatenating with an empty string turns the count into text.
        holder.nbArticles.setText("" + doc.selectNbArticles());

        // The remaining amount is the amount to pay minus linked payments, so 50.00 to pay with
        // 20.00 paid shows 30.00. INVISIBLE rather than GONE keeps the container's space in the
        // layout.
        if (doc.acceptPayments() && doc.canBePartiallyPaid()) {
            BigDecimal toPay = doc.getToPayValue();
            BigDecimal payed = doc.getReglements().getLinkedPaymentsAmt();
            BigDecimal reste = toPay.subtract(payed);
            holder.payed.setText(LMBPriceDisplay.getDisplayablePriceWithDevise(reste));
            holder.payedContainer.setVisibility(View.VISIBLE);
        } else {
            holder.payedContainer.setVisibility(View.INVISIBLE);
        }

        // Validated documents get the consult label and the others get the manage label; both open
        // the same screen.
        if(doc.isValidated()){
            holder.button.setText(activity.getResources().getString(R.string.client_consult));
        } else {
            holder.button.setText(activity.getResources().getString(R.string.doc_vignette_manage));
        }

        // Listeners are reattached on each bind so they capture this card's doc and not the doc a
        // recycled card showed before. The click is logged with the button's current label.
        holder.button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Log_User.logClick(Log_User.Element.DOCS_AVANT_VENTE_GERER, ((TextView)view).getText(), doc);
                // The management screen is opened through ListenerUtils.initListener with the
                // activity.
                ListenerUtils.initListener(activity, new Runnable() {
                    @Override
                    public void run() {
                        GestionDocumentAbstractActivity.startDocManagementFor(activity, doc);
                    }
                });

            }
        });

        convertView.findViewById(R.id.print_tickets).setOnClickListener(new ActionClick(doc, Action.PRINT));
        convertView.findViewById(R.id.resend_tickets).setOnClickListener(new ActionClick(doc, Action.SEND));

        return convertView;
    }

    /**
     * One listener type serves both print and resend, and the action given at creation picks the
     * branch. The resend log entry carries no document, unlike the print entry.
     */
    private class ActionClick implements View.OnClickListener {

        private LMDocument doc;
        private Action action;

        private ActionClick(LMDocument mDoc, Action action) {
            doc = mDoc;
            this.action = action;
        }

        @Override
        public void onClick(View v) {

            if (action == Action.PRINT) {
                Log_User.logClick(Log_User.Element.DOCS_AVANT_VENTE_IMPRIMER, doc);
                DocActionUtils.reprintTicket(activity, doc);
            } else if (action == Action.SEND) {
                Log_User.logClick(Log_User.Element.DOCS_AVANT_VENTE_ENVOYER);
                DocActionUtils.resendTicket(activity, doc);
            }
        }
    }

    /**
     * Static, so the holder keeps no reference to the adapter.
     */
    private static class WaitingTicketsHolder {
        TextView tic;
        TextView date;
        TextView client;
        TextView state;
        TextView nbArticles;
        View payedContainer;
        TextView total;
        TextView payed;
        Button button;
    }
}
