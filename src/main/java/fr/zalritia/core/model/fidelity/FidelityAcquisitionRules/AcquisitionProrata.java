/*
 * A ratio rule keyed "defaut_prorata". fromParams reads montant and nb_points from a JSON object
 * as BigDecimals through their string form. applyFidelityRule divides the document's total
 * including tax by that amount, then pairs the quotient with nbPoints in RatioAcquisitionDetails.
 */
package fr.zalritia.core.model.fidelity.FidelityAcquisitionRules;

import android.os.Parcel;

import fr.zalritia.core.model.document.LMDocument;

import java.math.BigDecimal;

import org.json.JSONException;
import org.json.JSONObject;

public class AcquisitionProrata extends FideliteAcquisitionRatio{
    public static final String REF_PRORATA = "defaut_prorata";
    /**
     * This key names both the parameter that fromParams reads and the value that getRatioKey
     * reports.
     */
    public static final String montant = "montant";

    public AcquisitionProrata(BigDecimal prorata, BigDecimal nbPointsGagnes) {
        super(prorata, nbPointsGagnes);
    }

    public static AcquisitionProrata fromParams(JSONObject params){
        BigDecimal prorata;
        BigDecimal nbPoints;
        try {
            prorata = new BigDecimal(params.get(montant).toString());
            nbPoints = new BigDecimal(params.get("nb_points").toString());
            return new AcquisitionProrata(prorata, nbPoints);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // Returned when either key is missing. loadAcquisitionRule then stores this null as the
        // rule.
        return null;
    }

    @Override
    protected String getRefKey() {
        return REF_PRORATA;
    }

    @Override
    public String getRatioKey() {
        return montant;
    }

    @Override
    public RatioAcquisitionDetails applyFidelityRule(LMDocument doc) {
        // Without an explicit scale, the quotient keeps the scale of the total, rounded up. For
        // example, 25.00 / 3 gives 8.34, but a total of 25 with scale 0 divided by 10 gives 3.
        BigDecimal costRatio = doc.getMontantTTC().divide(ratio, BigDecimal.ROUND_CEILING);
        return new RatioAcquisitionDetails(costRatio, nbPoints);

    }

    protected AcquisitionProrata(Parcel in) {
        super(in);
    }

    public static final Creator<AcquisitionProrata> CREATOR = new Creator<AcquisitionProrata>() {
        @Override
        public AcquisitionProrata createFromParcel(Parcel in) {
            return new AcquisitionProrata(in);
        }

        @Override
        public AcquisitionProrata[] newArray(int size) {
            return new AcquisitionProrata[size];
        }
    };
}
