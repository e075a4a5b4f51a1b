/*
 * Card payment popup whose views are bound through a view holder chosen by device mode.
 * initContent picks the holder, passes the holder's layout id to the parent's initContent, and
 * only then calls init, whose findViewById lookups need that layout to be in place.
 */
package fr.zalritia.commons.activities.encaissement.paymentPopup;

import android.widget.EditText;
import android.widget.TextView;

import fr.zalritia.commons.R;
import fr.zalritia.commons.ui.utils.KeyboardUtils;
import fr.zalritia.core.CommonsCore;

public class PopupPayCardActivity extends PopupAbstractPayActivity {
    /**
     * Assigned in initContent; it is null before that runs.
     */
    private PayCardViewHolder viewHolder;

    @Override
    protected void initContent() {
        if (CommonsCore.isTabMode()) {
            this.viewHolder = new TabletPayCardViewHolder();
        } else {
            this.viewHolder = new PhonePayCardViewHolder();
        }
        super.initContent(viewHolder.getLayoutResId());
        viewHolder.init();
    }

    /**
     * Holds the label and amount views; subclasses only supply the layout and view ids, so the
     * binding in init is shared.
     */
    abstract class PayCardViewHolder {
        TextView txtLabelCarte;
        EditText edtMontant;

        void init() {
            this.txtLabelCarte = findViewById(getTxtLabelCarteResId());
            this.edtMontant = findViewById(getEdtMontantResId());
            this.edtMontant.setOnEditorActionListener((v, actionId, event) -> {
                // Validates only when KeyboardUtils.pressedEnterPhysical accepts the key event.
                if (KeyboardUtils.pressedEnterPhysical(event)) {
                    validate();
                }
                // Returning false leaves the action unconsumed, so the EditText still applies its
                // default handling.
                return false;
            });
        }

        protected abstract int getLayoutResId();

        protected abstract int getTxtLabelCarteResId();

        protected abstract int getEdtMontantResId();
    }

    /**
     * Tablet mapping onto the card layout and its label and amount ids.
     */
    class TabletPayCardViewHolder extends PayCardViewHolder {

        @Override
        protected int getLayoutResId() {
            return R.layout.contenu_reglement_tablette_card;
        }

        @Override
        protected int getTxtLabelCarteResId() {
            return R.id.txt_label_carte_bancaire;
        }

        @Override
        protected int getEdtMontantResId() {
            return R.id.edt_montant_carte;
        }
    }

    class PhonePayCardViewHolder extends PayCardViewHolder {

        @Override
        protected int getLayoutResId() {
            return 0;
        }

        @Override
        protected int getTxtLabelCarteResId() {
            return 0;
        }

        @Override
        protected int getEdtMontantResId() {
            return 0;
        }
    }
}
