/*
 * Records a loyalty payment on a sale and keeps the client's loyalty point balance in step with
 * it. The payment is made either from a voucher (BonAchat) or from a points advantage. The
 * advantage constructor stores the points spent in the extras. onAddedTo subtracts those points
 * from the client's account and onRemovedFrom adds them back, each saving the account at once, so
 * the two hooks must run in pairs for the balance to stay right. For the chq_fidelite mode the
 * voucher is rebuilt from the stored voucher number and the amount, and it is also carried through
 * Parcel.
 */
package fr.zalritia.core.model.payment.reglements;

import android.os.Parcel;
import android.os.Parcelable;

import fr.zalritia.core.logger.Log_Dev;
import fr.zalritia.core.model.clients.LMBClient;
import fr.zalritia.core.model.document.LMDocument;
import fr.zalritia.core.model.fidelity.LMBFideliteCompteClient;
import fr.zalritia.core.model.fidelity.fideliteConsoAdvantage.ConsoAdvantage;
import fr.zalritia.core.model.payment.BonAchat;
import fr.zalritia.core.model.payment.ReglementMode;
import fr.zalritia.core.utils.GetterUtil;

import java.math.BigDecimal;

import org.json.JSONObject;

public class ReglementFidelite extends Reglement {

    private static final String PTS_USED = "pts_used";

    public static final String NUM_BON_ACHAT = "num_bon_achat";

    private BonAchat bonAchat;

    /**
     * The voucher's value becomes the payment amount, and its number is stored under NUM_BON_ACHAT
     * so it is kept in the extras alongside the other payment data.
     */
    public ReglementFidelite(ReglementMode reglementMode, BonAchat bonAchat) {
        super(reglementMode, bonAchat.getValue());
        setExtra(NUM_BON_ACHAT, bonAchat.getNum());
        this.bonAchat = bonAchat;
    }

    /**
     * Stores the advantage's point quantity under PTS_USED. No voucher is kept, so getBonAchat
     * returns null for payments built this way unless setReglementMode later rebuilds one.
     */
    public ReglementFidelite(ReglementMode reglementMode, ConsoAdvantage advantage) {
        super(reglementMode, advantage.getAdvantageValue());
        setExtra(PTS_USED, advantage.getQteMove());
    }

    public ReglementFidelite(ReglementMode reglementMode, JSONObject jsonObject) {
        super(reglementMode, jsonObject);
    }

    @Override
    public void setReglementMode(ReglementMode reglementMode) {
        super.setReglementMode(reglementMode);
        // Only the chq_fidelite mode carries a voucher. The new BonAchat takes its number from the
        // extras and its value from the current amount, and it replaces any voucher already held.
        if(isCheqFidelite()){
            bonAchat = new BonAchat(getNumBonAchat(), getAmount());
        }
    }

    public String getNumBonAchat(){
        return GetterUtil.getString(getExtras(), NUM_BON_ACHAT);
    }

    public BonAchat getBonAchat(){
        return bonAchat;
    }

    public boolean isCheqFidelite() {
        return getReglementMode().getRefReglementMode() == ReglementMode.RefModesSystem.chq_fidelite;
    }

    @Override
    public void onAddedTo(LMDocument doc) {
        super.onAddedTo(doc);
        // A missing client, or one whose key value is -1, gets no change to its points.
        if(doc.getClient() != null && doc.getClient().getKeyValue() != -1){
            removePtsFromClient(doc);
        }

    }

    /**
     * The extra is read as a string and then converted to BigDecimal. A payment built from a
     * voucher stores no PTS_USED value.
     */
    public BigDecimal getPtsUsed() {
        return GetterUtil.getBigDecimal(GetterUtil.getString(getExtras(), PTS_USED));
    }

    private void removePtsFromClient(LMDocument doc) {
        if (doc.getClient() instanceof LMBClient) {
            if (((LMBClient) doc.getClient()).getCompteFidelite() != null) {
                LMBFideliteCompteClient compteFidelite = ((LMBClient) doc.getClient()).getCompteFidelite();
                BigDecimal oldPts = compteFidelite.getNbFidelityPoints();
                // Example: a balance of 120 with 30 points used is saved as 90 under solde_points,
                // and giveBackPtsToClient would bring it back to 120.
                BigDecimal newPts = oldPts.subtract(getPtsUsed());
                compteFidelite.setData("solde_points", newPts);
                Log_Dev.client.d(ReglementFidelite.class, "removePtsFromClient", "Ajout d'un reglement fidélité pour le client " + doc.getClient().getNom_complet() + " : anciens total = " + oldPts.toPlainString() + " / points utilisés = " + getPtsUsed().toPlainString() + " / nouveau total = " + newPts.toPlainString());
                compteFidelite.save();
            }
        }
    }

    @Override
    public void onRemovedFrom(LMDocument doc) {
        super.onRemovedFrom(doc);
        if(doc.getClient() != null && doc.getClient().getKeyValue() != -1) {
            giveBackPtsToClient(doc);
        }
    }

    private void giveBackPtsToClient(LMDocument doc) {
        if (doc.getClient() instanceof LMBClient) {
            if (((LMBClient) doc.getClient()).getCompteFidelite() != null) {
                LMBFideliteCompteClient compteFidelite = ((LMBClient) doc.getClient()).getCompteFidelite();
                BigDecimal oldPts = compteFidelite.getNbFidelityPoints();
                // Mirrors removePtsFromClient: the same PTS_USED quantity is added back and the
                // account is saved.
                BigDecimal newPts = oldPts.add(getPtsUsed());
                compteFidelite.setData("solde_points", newPts);
                Log_Dev.client.d(ReglementFidelite.class, "giveBackPtsToClient", "Suppression d'un reglement fidélité pour le client " + doc.getClient().getNom_complet() + " : anciens total = " + oldPts.toPlainString() + " / points rendu =" + getPtsUsed().toPlainString() + " / nouveau total = " + newPts.toPlainString());
                compteFidelite.save();
            }
        }
    }

    @Override
    public String getReglementIdGL(){
        return "7630";
    }

    public static final Parcelable.Creator<ReglementFidelite> CREATOR = new Parcelable.Creator<ReglementFidelite>() {
        @Override
        public ReglementFidelite createFromParcel(Parcel in) {
            return new ReglementFidelite(in);
        }

        @Override
        public ReglementFidelite[] newArray(int size) {
            return new ReglementFidelite[size];
        }
    };

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The voucher is written after the base fields, and the Parcel constructor must read it
        // back in that same order.
        super.writeToParcel(dest, flags);
        dest.writeParcelable(bonAchat, flags);
    }

    protected ReglementFidelite(Parcel in) {
        super(in);
        bonAchat = in.readParcelable(BonAchat.class.getClassLoader());
    }
}
