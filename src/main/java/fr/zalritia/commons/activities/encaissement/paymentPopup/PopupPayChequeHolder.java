/*
 * Cheque payment popup that binds its amount, currency, cheque number, due date, holder and bank
 * fields through a view holder chosen by device mode. initContent picks the tablet or phone
 * holder, passes its layout id to the parent's initContent, and only then calls init, whose
 * findViewById lookups need that layout in place. Each holder subclass only answers with resource
 * ids, and the shared init does the binding into the holder's fields.
 */
package fr.zalritia.commons.activities.encaissement.paymentPopup;

import android.widget.EditText;
import android.widget.TextView;

import fr.zalritia.commons.R;
import fr.zalritia.core.CommonsCore;

public class PopupPayChequeHolder extends PopupAbstractPayActivity {
    /**
     * Assigned in initContent; it is null before that runs.
     */
    private PayChequesViewHolder viewHolder;

    @Override
    protected void initContent() {
        if(CommonsCore.isTabMode()){
            this.viewHolder = new TabletPayChequesViewHolder();
        } else{
            this.viewHolder = new PhonePayChequesViewHolder();
        }
        super.initContent(viewHolder.getLayoutResId());
        viewHolder.init();
    }

    /**
     * Subclasses map each field to a resource id. Adding a field means one new abstract id getter,
     * one field and one lookup in init, plus an override in each subclass.
     */
    abstract class PayChequesViewHolder{
        protected abstract int getLayoutResId();
        protected abstract int getEdtMontantResId();
        protected abstract int getTxtDeviseResId();
        protected abstract int getEdtNumeroChequeResId();
        protected abstract int gettxtDateEcheanceResId();
        protected abstract int getEdtPorteurResId();
        protected abstract int getEdtBanqueResId();

        EditText edtMontant;
        TextView txtDevise;
        EditText edtNumeroCheque;
        /**
         * Declared as EditText even though its name starts with txt, so the view with that id must
         * be an EditText or the assignment in init fails with a ClassCastException.
         */
        EditText txtDateEcheance;
        EditText edtPorteur;
        EditText edtBanque;

        void init(){
            this.edtMontant = findViewById(getEdtMontantResId());
            this.txtDevise = findViewById(getTxtDeviseResId());
            this.edtNumeroCheque = findViewById(getEdtNumeroChequeResId());
            this.txtDateEcheance = findViewById(gettxtDateEcheanceResId());
            this.edtPorteur = findViewById(getEdtPorteurResId());
            this.edtBanque = findViewById(getEdtBanqueResId());
        }
    }

    /**
     * Ids for the tablet cheque layout; each getter returns a fixed R constant.
     */
    class TabletPayChequesViewHolder extends PayChequesViewHolder {

        @Override
        protected int getLayoutResId() {
            return R.layout.contenu_reglement_tablette_cheque;
        }

        @Override
        protected int getEdtMontantResId() {
            return R.id.edt_montant_cheque;
        }

        @Override
        protected int getTxtDeviseResId() {
            return R.id.txt_devise_montant;
        }

        @Override
        protected int getEdtNumeroChequeResId() {
            return R.id.edt_numero_cheque;
        }

        @Override
        protected int gettxtDateEcheanceResId() {
            return R.id.txt_date_echeance;
        }

        @Override
        protected int getEdtPorteurResId() {
            return R.id.edt_porteur;
        }

        @Override
        protected int getEdtBanqueResId() {
            return R.id.edt_banque;
        }
    }

    class PhonePayChequesViewHolder extends PayChequesViewHolder {

        @Override
        protected int getLayoutResId() {
            return 0;
        }

        @Override
        protected int getEdtMontantResId() {
            return 0;
        }

        @Override
        protected int getTxtDeviseResId() {
            return 0;
        }

        @Override
        protected int getEdtNumeroChequeResId() {
            return 0;
        }

        @Override
        protected int gettxtDateEcheanceResId() {
            return 0;
        }

        @Override
        protected int getEdtPorteurResId() {
            return 0;
        }

        @Override
        protected int getEdtBanqueResId() {
            return 0;
        }
    }
}
