/*
 * Cheque ticket popup whose label, number field, scan image, amount view and list view are bound
 * through a view holder chosen by device mode. initContent chooses the tablet or phone holder,
 * sets its layout through the parent, then binds the views with init. The holder classes differ
 * only in the resource ids they return.
 */
package fr.zalritia.commons.activities.encaissement.paymentPopup;

import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import fr.zalritia.commons.R;
import fr.zalritia.commons.graphics.componants.PriceTextView;
import fr.zalritia.core.CommonsCore;

public class PopupPayChequeTicketScan extends PopupAbstractPayActivity {
    /**
     * Holds the bound views; it is chosen again on each initContent call.
     */
    private PayChequeTicketScanViewHolder viewHolder;

    @Override
    protected void initContent() {
        if(CommonsCore.isTabMode()){
            this.viewHolder = new TabletPayChequeTicketScanViewHolder();
        }else{
            this.viewHolder = new PhonePayChequeTicketScanViewHolder();
        }
        super.initContent(viewHolder.getLayoutResId());
        // init must follow super.initContent, because before the layout is set findViewById finds
        // none of these ids.
        viewHolder.init();
    }

    /**
     * Template for the binding: the abstract getters give ids, and init assigns the five view
     * fields in declaration order.
     */
    abstract class PayChequeTicketScanViewHolder{
        protected abstract int getLayoutResId();
        protected abstract int getTxtLabelResId();
        protected abstract int getEdtNumeroResId();
        protected abstract int getImgScanResId();
        protected abstract int getTxtMontantResId();
        protected abstract int getLstViewTicketsResId();

        TextView txtLabelTicket;
        EditText edtNumeroTicket;
        ImageView imgScanTicket;
        /**
         * The view under the amount id must be a PriceTextView for the assignment in init to
         * succeed.
         */
        PriceTextView txtMontantTickets;
        ListView lstViewTickets;

        void init(){
            this.txtLabelTicket = findViewById(getTxtLabelResId());
            this.edtNumeroTicket = findViewById(getEdtNumeroResId());
            this.imgScanTicket = findViewById(getImgScanResId());
            this.txtMontantTickets = findViewById(getTxtMontantResId());
            this.lstViewTickets = findViewById(getLstViewTicketsResId());
        }
    }

    /**
     * Tablet mapping onto the cheque ticket scan layout and its label, number, scan image, amount
     * and list ids.
     */
    class TabletPayChequeTicketScanViewHolder extends PayChequeTicketScanViewHolder {

        @Override
        protected int getLayoutResId() {
            return R.layout.contenu_reglement_tablette_cheque_ticket_scan;
        }

        @Override
        protected int getTxtLabelResId() {
            return R.id.label_saisie_scan_cheque_ticket;
        }

        @Override
        protected int getEdtNumeroResId() {
            return R.id.edt_numero_cheq_ticket;
        }

        @Override
        protected int getImgScanResId() {
            return R.id.img_scan_cheque_ticket;
        }

        @Override
        protected int getTxtMontantResId() {
            return R.id.txt_montant_cheque_ticket;
        }

        @Override
        protected int getLstViewTicketsResId() {
            return R.id.list_view_cheque_ticket;
        }
    }

    class PhonePayChequeTicketScanViewHolder extends PayChequeTicketScanViewHolder {

        @Override
        protected int getLayoutResId() {
            return 0;
        }

        @Override
        protected int getTxtLabelResId() {
            return 0;
        }

        @Override
        protected int getEdtNumeroResId() {
            return 0;
        }

        @Override
        protected int getImgScanResId() {
            return 0;
        }

        @Override
        protected int getTxtMontantResId() {
            return 0;
        }

        @Override
        protected int getLstViewTicketsResId() {
            return 0;
        }
    }
}
