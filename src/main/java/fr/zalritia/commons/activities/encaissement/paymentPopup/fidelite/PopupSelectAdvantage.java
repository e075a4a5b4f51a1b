/*
 * Base popup for paying with fidelity advantages: it keeps the candidate list, the current
 * selection and the document's client, and on validation passes the selection to the subclass's
 * finishForAdvantage. Subclasses supply the view holder, how the list is built, the totals and how
 * each row is filled.
 */
package fr.zalritia.commons.activities.encaissement.paymentPopup.fidelite;

import android.app.Activity;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

import fr.zalritia.commons.R;
import fr.zalritia.commons.activities.encaissement.paymentPopup.PaymentContentViewHolder;
import fr.zalritia.commons.activities.encaissement.paymentPopup.PopupAbstractPayActivity;
import fr.zalritia.commons.popup.payments.PopupAbstractPayBehavior;
import fr.zalritia.core.holder.DocHolder;
import fr.zalritia.core.model.clients.Client;
import fr.zalritia.core.model.clients.GLClient;
import fr.zalritia.core.model.payment.ReglementMode;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public abstract class PopupSelectAdvantage<ADVANTAGE> extends PopupAbstractPayActivity<PopupSelectAdvantage.AdvantageViewHolder> {

    protected List<ADVANTAGE> lstAdvantages;
    /**
     * Starts empty, so validating before any choice passes an empty list.
     */
    protected List<ADVANTAGE> selectedAdvantages = new ArrayList<>();
    protected Client client;

    public static void open(Activity context, ReglementMode reglementMode, BigDecimal montant){
        // A GLClient on the current document opens the voucher popup; any other client, including
        // none, opens the points popup.
        if(DocHolder.getInstance().getCurrentDoc().getClient() instanceof GLClient){
            PopupAbstractPayBehavior.open(context, reglementMode, montant, PopupPayCoupons.class);
        }else{
            PopupAbstractPayBehavior.open(context, reglementMode, montant, PopupPayFidelite.class);
        }
    }

    @Override
    protected void initContent() {
        // client is read once from the document here and reused by the subclass checks and lists.
        client = document.getClient();
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
    }

    @Override
    protected AdvantageViewHolder initContentViewHolder() {
        return getAdvantageHolder();
    }

    abstract protected AdvantageViewHolder getAdvantageHolder();

    /**
     * Looks up the three text views of one cell layout, shared by both subclasses' initDatas.
     */
    public static class ItemHolder {
        TextView lib;
        TextView amt;
        TextView number;

        ItemHolder(View v) {
            lib = v.findViewById(R.id.txt_label_type_cellule);
            amt = v.findViewById(R.id.txt_montant_cellule);
            number = v.findViewById(R.id.txt_code_cellule);
        }
    }

    @Override
    protected void validate() {
        // super.validate runs before the subclass turns the selection into payments.
        super.validate();
        finishForAdvantage(selectedAdvantages);
    }

    protected abstract void finishForAdvantage(List<ADVANTAGE> list);

    abstract class AdvantageViewHolder extends PaymentContentViewHolder{

        @Override
        protected void fillContent() {
            // Default loading; the holders in both subclasses override it with their own checks
            // and views.
            if(client == null || !client.hasActiveFidelityAccount()){
                finish();
            }else {
                lstAdvantages = initListAdvantages();
                Collections.reverse(lstAdvantages);
            }
        }
    }

    protected abstract BigDecimal getSelectedAmt();

    protected abstract void initDatas(ADVANTAGE advantage, ItemHolder holder);

    protected abstract List<ADVANTAGE> initListAdvantages();

    protected abstract BigDecimal getMaxAvantage();

}
