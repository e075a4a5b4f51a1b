/*
 * Awards a fixed number of points for each whole threshold amount contained in a document's TTC
 * total. fromParams builds the rule from a JSON params object. applyFidelityRule divides the
 * document total by the threshold, which is kept in the inherited ratio field. The parent's
 * getNbPointsToWin and getAcquisitionResumeFor then multiply that quotient by nbPoints. Parcel
 * round-trips go entirely through the parent constructor, so field order is the parent's.
 */
package fr.zalritia.core.model.fidelity.FidelityAcquisitionRules;

import android.os.Parcel;
import android.os.Parcelable;

import fr.zalritia.core.model.document.LMDocument;

import java.math.BigDecimal;

import org.json.JSONException;
import org.json.JSONObject;

public class AcquisitionSeuil extends FideliteAcquisitionRatio
{
    public static final String REF_MONTANT =	"defaut_montant";
    public static final String RETRO_REF_MONTANT =	"montant";
    /**
     * Key under which the parent's toJsonArray writes the threshold, the same key fromParams reads
     * back.
     */
    public static final String seuilMontant = 	"seuil_montant";

    public AcquisitionSeuil(BigDecimal montant, BigDecimal nbPoints)
    {
        super(montant, nbPoints);
    }

    /**
     * Returns null when "seuil_montant" or "nb_points" is missing, because the JSONException is
     * caught and printed. A non-numeric value makes the BigDecimal constructor throw
     * NumberFormatException, which is not caught.
     */
    public static AcquisitionSeuil fromParams(JSONObject params)
    {
        AcquisitionSeuil acquisitionSeuil = null;
        try {
            BigDecimal seuilMontant = new BigDecimal(params.get("seuil_montant").toString());
            BigDecimal nbPoints = new BigDecimal(params.get("nb_points").toString());

            acquisitionSeuil = new AcquisitionSeuil(seuilMontant, nbPoints);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return acquisitionSeuil;
    }

    @Override
    protected String getRefKey()
    {
        return REF_MONTANT;
    }

    @Override
    public String getRatioKey()
    {
        return AcquisitionSeuil.seuilMontant;
    }

    @Override
    public RatioAcquisitionDetails applyFidelityRule(LMDocument doc)
    {
        BigDecimal montantTTC = doc.getMontantTTC();
        BigDecimal quotient;
        try{
            // divideToIntegralValue drops the fraction: a total of 125 with a threshold of 50
            // gives quotient 2, hence 2 × nbPoints points. A zero threshold throws
            // ArithmeticException, which is turned into a zero quotient.
            quotient = montantTTC.divideToIntegralValue(ratio);
        } catch (ArithmeticException ignore){
            quotient = BigDecimal.ZERO;
        }
        return new RatioAcquisitionDetails(quotient, nbPoints);
    }

    /* ===============================================================================================================
                                CREATOR
    =============================================================================================================== */


    protected AcquisitionSeuil(Parcel in)
    {
        super(in);
    }

    public static final Parcelable.Creator<AcquisitionSeuil> CREATOR = new Parcelable.Creator<AcquisitionSeuil>()
    {
        @Override
        public AcquisitionSeuil createFromParcel(Parcel in) {
            return new AcquisitionSeuil(in);
        }

        @Override
        public AcquisitionSeuil[] newArray(int size) {
            return new AcquisitionSeuil[size];
        }
    };
}
