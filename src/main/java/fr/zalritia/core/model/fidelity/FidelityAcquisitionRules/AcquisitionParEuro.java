/*
 * A ratio rule keyed "par_euro". fromParams reads ratio_point_euro and nb_points from a JSON
 * object as BigDecimals through their string form, so numbers and numeric strings both parse.
 * applyFidelityRule divides the document's total including tax by the ratio, then pairs that
 * quotient with nbPoints in RatioAcquisitionDetails.
 */
package fr.zalritia.core.model.fidelity.FidelityAcquisitionRules;

import android.os.Parcel;

import fr.zalritia.core.model.document.LMDocument;

import java.math.BigDecimal;

import org.json.JSONException;
import org.json.JSONObject;

public class AcquisitionParEuro extends FideliteAcquisitionRatio {
    public static final String REF_PAR_EURO = "par_euro";
    public static final String RATIO_POINT_EURO = "ratio_point_euro";

    public AcquisitionParEuro(BigDecimal ratio, BigDecimal nbPoints) {
        super(ratio, nbPoints);
    }

    public static AcquisitionParEuro fromParams(JSONObject params){
        BigDecimal ratio;
        BigDecimal nbPoints;
        try {
            ratio = new BigDecimal(params.get(RATIO_POINT_EURO).toString());
            nbPoints = new BigDecimal(params.get("nb_points").toString());
            return new AcquisitionParEuro(ratio, nbPoints);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // Returned when either key is missing. A non-numeric value instead throws
        // NumberFormatException, which is not caught here.
        return null;
    }

    @Override
    protected String getRefKey() {
        return REF_PAR_EURO;
    }

    @Override
    public String getRatioKey() {
        return RATIO_POINT_EURO;
    }

    @Override
    public RatioAcquisitionDetails applyFidelityRule(LMDocument doc) {
        // The quotient is kept to 4 decimals and rounded up. For example, 25.00 / 10 gives 2.5000,
        // and 25.00 / 3 gives 8.3334. A zero ratio throws ArithmeticException.
        BigDecimal costRatio = doc.getMontantTTC().divide(ratio, 4, BigDecimal.ROUND_CEILING);
        return new RatioAcquisitionDetails(costRatio, nbPoints);
    }

    protected AcquisitionParEuro(Parcel in) {
        super(in);
    }

    public static final Creator<AcquisitionParEuro> CREATOR = new Creator<AcquisitionParEuro>() {
        @Override
        public AcquisitionParEuro createFromParcel(Parcel in) {
            return new AcquisitionParEuro(in);
        }

        @Override
        public AcquisitionParEuro[] newArray(int size) {
            return new AcquisitionParEuro[size];
        }
    };
}
