/*
 * Cash payment, a Reglement subtype. It can record change given back, reducing its own amount. It
 * can read that change back with defaults, and it reverses its cash-drawer effect when removed
 * from a document.
 */
package fr.zalritia.core.model.payment.reglements;

import android.os.Parcel;
import android.os.Parcelable;

import fr.zalritia.core.database.QueryExecutor;
import fr.zalritia.core.model.LMBDevise;
import fr.zalritia.core.model.document.LMDocument;
import fr.zalritia.core.model.payment.ReglementMode;
import fr.zalritia.core.model.terminalCaisse.TiroirCaisseMove;
import fr.zalritia.core.utils.GetterUtil;
import fr.zalritia.tpe.utils.Utils;

import java.math.BigDecimal;
import java.util.HashMap;

import org.json.JSONObject;

public class ReglementEspeces extends Reglement {

    public ReglementEspeces(ReglementMode reglement_mode, JSONObject jo) {
        super(reglement_mode, jo);
    }

    public ReglementEspeces(ReglementMode reglement_mode, BigDecimal montant) {
        super(reglement_mode, montant);
    }

    public ReglementEspeces(ReglementMode reglement_mode, BigDecimal montantReglement, BigDecimal montantEnDevise, LMBDevise currentDevise) {
        super(reglement_mode, montantReglement, montantEnDevise, currentDevise);
    }

    /**
     * Permet de préciser le montant rendu pour cette espèce
     */
    public void setTropPercu(BigDecimal montant, BigDecimal montantRecu, LMBDevise deviseRecu) {
        // The received total is read before the amount is reduced, so "recu" keeps the original
        // figure. Example: amount 50 and montantRecu 7.50 store recu 50 in the payment's currency
        // and rendu montant in deviseRecu, then set the amount to 42.50. The rendu value comes
        // from montant, while the reduction comes from montantRecu.
        JSONObject jsonDetailRecu = new JSONObject();
        BigDecimal totalRecu = getAmount();
        JSONObject totalR = new JSONObject();
        Utils.JSONUtils.put(totalR, "montant", totalRecu);
        Utils.JSONUtils.put(totalR, "id_devise", getDevise().getKeyValue());
        Utils.JSONUtils.put(jsonDetailRecu, "recu", totalR);
        JSONObject rendu = new JSONObject();
        Utils.JSONUtils.put(rendu, "montant", montant);
        Utils.JSONUtils.put(rendu, "id_devise", deviseRecu.getKeyValue());
        Utils.JSONUtils.put(jsonDetailRecu, "rendu", rendu);
        setInfoSupp(jsonDetailRecu);

        totalRecu = totalRecu.subtract(montantRecu.abs());
        setAmount(totalRecu);
        // The reduced amount is converted from the payment's own currency into the current
        // currency, so the converted figure follows the new amount.
        BigDecimal totalReglementConvert = devise.convertir(totalRecu, LMBDevise.getCurrentDevise());
        setAmountDevise(totalReglementConvert);
    }

    public TropPercuRapide getTropPercuRapide(){
        return new TropPercuRapide();
    }
    /**
     * Snapshot of the received and returned amounts, read from the enclosing payment's extras when
     * it is built. A missing "recu" falls back to the current amount, and a missing "rendu" falls
     * back to zero. Missing currencies use the payment's currency, or the current currency when
     * the payment has none.
     */
    public class TropPercuRapide{
        public BigDecimal amtRecu;
        public long deviseRecu;
        public BigDecimal amtRendu;
        public long deviseRendu;
        public TropPercuRapide() {
            HashMap<String, Object> extras = getExtras();
            JSONObject jsonRecu = GetterUtil.getJson(extras, "recu");
            JSONObject jsonRendu = GetterUtil.getJson(extras, "rendu");

            long defaultKeyDev = getDevise() != null ? getDevise().getKeyValue() : LMBDevise.getCurrentDevise().getKeyValue();

            amtRecu = GetterUtil.getBigDecimal(jsonRecu, "montant", getAmount());
            deviseRecu = GetterUtil.getLong(jsonRecu, "id_devise", defaultKeyDev);
            amtRendu = GetterUtil.getBigDecimal(jsonRendu, "montant", BigDecimal.ZERO);
            deviseRendu = GetterUtil.getLong(jsonRendu, "id_devise", defaultKeyDev);
        }
    }


    /**
     * Fixed identifier for cash; the customer-account subtype returns "2000".
     */
    @Override
    public String getReglementIdGL() {
        return "1000";
    }

    public static final Parcelable.Creator<ReglementEspeces> CREATOR
            = new Parcelable.Creator<ReglementEspeces>() {
        public ReglementEspeces createFromParcel(Parcel in) {
            return new ReglementEspeces(in);
        }

        public ReglementEspeces[] newArray(int size) {
            return new ReglementEspeces[size];
        }
    };

    protected ReglementEspeces(Parcel in) {
        super(in);
    }

    /**
     * Deletes this payment's row and its drawer moves, then builds a move for the negated amount
     * with the same type, date, currency and reference, and applies it to the cash-drawer
     * contents. A 20 payment therefore produces a -20 adjustment.
     */
    @Override
    public void onRemovedFrom(LMDocument document){
        QueryExecutor.rawQuery("DELETE FROM reglements WHERE id_reglement = " + idReglement);
        QueryExecutor.rawQuery("DELETE FROM tiroir_caisses_moves WHERE id_reglement = " + idReglement);

        new TiroirCaisseMove(getIdCaisseMoveType(), getIdReglement(), getDateAjoutPayment(), getDevise(),
                getAmount().negate(), getReglementType().getKeyValue(), TiroirCaisseMove.SourceRef.reglement, getIdReglement())
                .updateContenuCaisseEspece();
    }

}
