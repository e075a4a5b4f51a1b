/*
 * A deposit-return action for a customer order that carries a cancellation number and can take its
 * amount from the order's total_paid field. Unlike the refund action, the order-based constructor
 * refreshes at once, and validity only rejects a zero amount, a check skipped when either class's
 * useBouchon flag is set.
 */
package fr.zalritia.core.GL.CCM;

import android.content.Context;

import fr.zalritia.core.R;
import fr.zalritia.core.model.clients.GLClients.GLClientCommande;
import fr.zalritia.core.model.document.LMBDocLineStandard;
import fr.zalritia.tpe.utils.Utils;

import java.math.BigDecimal;

import org.apache.commons.lang3.StringUtils;
import org.json.JSONObject;

public class CCM_CommandeActionInfosRendreAcompte extends CCM_CommandeActionInfos {

    private String numAnnulation;
    public static final boolean SpecsRendreAcompteOK = false;

    public CCM_CommandeActionInfosRendreAcompte(CCMActionsType typeAction, String titre, String numAnnulation, BigDecimal amt, String note) {
        super(typeAction, titre, amt, note);
        this.numAnnulation = numAnnulation;
    }

    public CCM_CommandeActionInfosRendreAcompte(CCMActionsType ccmActionsType, GLClientCommande gl_order) {
        super(ccmActionsType, gl_order);
        refreshInfoWith(gl_order);
    }


    public void setNumAnnulation(String numAnnulation){
        this.numAnnulation = numAnnulation;
    }

    /**
     * Lowers the amount to total_paid only when that value lies strictly between zero and the
     * current amount. Example: amount 100 with total_paid 40 becomes 40; total_paid 0, 100 or 120
     * leaves 100; blank text or the literal text null is ignored.
     */
    @Override
    public void refreshInfoWith(GLClientCommande gl_order){
        commande = gl_order;
        JSONObject json = gl_order.getFullJSON();
        if(json.has("total_paid")){
            String totalPaid = Utils.JSONUtils.getString(json, "total_paid");
            if(!StringUtils.isBlank(totalPaid) && !totalPaid.equals("null")){
                BigDecimal montantPaye = CCM_CommandeActionFactory.computeAmount(totalPaid);
                BigDecimal montantTotal = getAmt();

                if(montantPaye.compareTo(BigDecimal.ZERO) > 0 && montantPaye.compareTo(montantTotal) < 0){
                    setAmount(montantPaye);// total_paid
                }
            }
        }
    }

    @Override
    public BigDecimal getQuantityForPanier() {
        return BigDecimal.ONE.negate();
    }

    @Override
    public ResultCheckValidity getValidity() {
        // Either global flag turns the zero-amount check off, and the action is then always valid.
        if(!CCM_CommandeActionInfosRemboursement.useBouchon && !CCM_CommandeActionInfosPaiementAcompte.useBouchon) {
            if (getAmt().compareTo(BigDecimal.ZERO) == 0) {
                return new ResultCheckValidity(R.string.error_amount_equal_zero);
            }
        }

        return new ResultCheckValidity();
    }

    @Override
    public void addInfosToDocLine(Context context, LMBDocLineStandard lmbDocLine) {
        super.addInfosToDocLine(context, lmbDocLine);
        // Links the line to the order with the cancellation number, in the same slot the refund
        // action uses for its return code, and then saves the row.
        lmbDocLine.addCCMRetour(getCommande(), numAnnulation);
        lmbDocLine.updateRowInDatabase();
    }

    @Override
    public boolean articleMustBeEdited() {
        return false;
    }
}
