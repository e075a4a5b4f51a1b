/*
 * Represents a cheque handed back to a customer and tied to the payment it refunds. The link is a
 * required origin uuid plus an optional cheque number, both kept in the extras. When a
 * cheque-refund instance is removed from a document, it rebuilds the original incoming cheque from
 * the JSON held under CHEQUE_SOURCE. It inserts that cheque back into the cash-drawer contents
 * before the base removal runs.
 */
package fr.zalritia.core.model.payment.reglements;

import android.os.Parcel;
import android.os.Parcelable;

import fr.zalritia.core.database.QueryExecutor;
import fr.zalritia.core.model.document.LMDocument;
import fr.zalritia.core.model.payment.ReglementMode;
import fr.zalritia.core.model.payment.ReglementType;
import fr.zalritia.core.model.payment.ReglementsTypes;
import fr.zalritia.core.model.terminalCaisse.TiroirCaisseContenu;
import fr.zalritia.core.utils.GetterUtil;
import fr.zalritia.tpe.utils.Utils;

import java.math.BigDecimal;

import org.apache.commons.lang3.StringUtils;
import org.json.JSONObject;

public class ReglementChequeRendu extends Reglement {

    /**
     * Extras keys: the uuid of the refunded payment, and a JSON snapshot of the source cheque that
     * onRemovedFrom reads back.
     */
    public static final String UUID_REGLEMENT_ORIGINE = "uuid_reglement_origine";
    public static final String CHEQUE_SOURCE = "cheque_source";

    public ReglementChequeRendu(ReglementMode reglementMode, JSONObject json_data) {
        super(reglementMode, json_data);
    }

    protected ReglementChequeRendu(Parcel in) {
        super(in);
    }

    public static final Parcelable.Creator<ReglementChequeRendu> CREATOR = new Parcelable.Creator<ReglementChequeRendu>() {
        @Override
        public ReglementChequeRendu createFromParcel(Parcel in) {
            return new ReglementChequeRendu(in);
        }

        @Override
        public ReglementChequeRendu[] newArray(int size) {
            return new ReglementChequeRendu[size];
        }
    };


    /**
     * The uuid is stored before it is checked, but a blank value still aborts construction with an
     * exception. A blank cheque number is simply not stored.
     */
    public ReglementChequeRendu(ReglementMode reglementMode, BigDecimal montant_rendu, String numCheque, String uuidOrigine) throws Exception {
        super(reglementMode, montant_rendu);
        this.setExtra(UUID_REGLEMENT_ORIGINE, uuidOrigine);
        if(StringUtils.isNotBlank(numCheque)){
            this.setExtra("num_cheque", numCheque);
        }
        if(StringUtils.isBlank(uuidOrigine)){
            throw new Exception("L'uuid origine ne doit pas être vide.");
        }
    }

    @Override
    public String getReglementIdGL() {
        // Returns the same fixed code for every instance, whatever the mode or amount.
        return "2000";
    }

    public String getNumeroChequeOrigine() {
        return GetterUtil.getString(getExtra("num_cheque"));
    }

    public String getUuidOrigine() {
        return GetterUtil.getString(getExtra(UUID_REGLEMENT_ORIGINE));
    }

    @Override
    public void onRemovedFrom(LMDocument from) {
        // Only cheque-refund types restore the drawer; other types go straight to the base
        // removal.
        if(getReglementType().isRenduCheque()) {
            try {
                // The snapshot is expected to hold id_reglement, montant, montant_devise and
                // id_devise at top level, with id_tiroir_caisse inside infos_supp.
                JSONObject cheqOrigine = Utils.JSONUtils.getJSONObject(getExtra(CHEQUE_SOURCE).toString());
                JSONObject tiroirIfos = Utils.JSONUtils.getJSONObject(cheqOrigine, "infos_supp");
                long idTiroir = Utils.JSONUtils.getLong(tiroirIfos, "id_tiroir_caisse");
                long idReglementOrigine = Utils.JSONUtils.getLong(cheqOrigine, "id_reglement");
                // The restored row is always typed as an incoming cheque, whatever the source's
                // own type, and gets an empty JSON object as its extra data.
                long typeReglementOrigine = ReglementType.get(ReglementsTypes.chq_entrant).getKeyValue();
                BigDecimal montantOrigine = GetterUtil.getBigDecimal(cheqOrigine, "montant");
                BigDecimal montantOrigineDevise = GetterUtil.getBigDecimal(cheqOrigine, "montant_devise");
                long idDeviseOrigine = GetterUtil.getLong(cheqOrigine, "id_devise");
                TiroirCaisseContenu newContenu = new TiroirCaisseContenu(idTiroir, idReglementOrigine, typeReglementOrigine, montantOrigine, montantOrigineDevise, idDeviseOrigine, new JSONObject().toString());
                QueryExecutor.insert(newContenu);
            } catch (Exception e) {
                // Any failure while reading the snapshot or inserting is only printed, so the
                // removal still completes without the drawer being restored.
                e.printStackTrace();
            }
        }
        // The base removal runs last, after the drawer insert has been attempted.
        super.onRemovedFrom(from);
    }
}
