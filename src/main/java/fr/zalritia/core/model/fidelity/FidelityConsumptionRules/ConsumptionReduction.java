/*
 * Consumption rule that turns points into a fixed amount off: ratio holds the discount amount and
 * nbPoints the points needed for it. fromParams logs the raw values, converts them with
 * GetterUtil.getBigDecimal, and applies the same flag defaults as the other consumption rules.
 * getConsoAdvantageFor yields a ConsoAmtAdvantage, either in proportion or as a single block,
 * depending on isCumulable.
 */
package fr.zalritia.core.model.fidelity.FidelityConsumptionRules;

import android.os.Parcel;
import android.os.Parcelable;

import fr.zalritia.core.logger.Log_Dev;
import fr.zalritia.core.model.fidelity.fideliteConsoAdvantage.ConsoAdvantage;
import fr.zalritia.core.model.fidelity.fideliteConsoAdvantage.ConsoAmtAdvantage;
import fr.zalritia.core.utils.GetterUtil;

import java.math.BigDecimal;
import java.math.RoundingMode;

import org.json.JSONException;
import org.json.JSONObject;

public class ConsumptionReduction extends FideliteConsumptionRatio{

    public static final String REF_REDUCTION = "reduction";

    public static final String montantRemise = "montant_remise";

    public ConsumptionReduction(BigDecimal ratio, BigDecimal nbPoints, boolean cumulable, boolean allowUseCurrent)
    {
        super(ratio, nbPoints, cumulable, allowUseCurrent);
    }

    @Override
    protected String getRefKey()
    {
        return REF_REDUCTION;
    }

    @Override
    public String getRatioKey()
    {
        // Same string as montantRemise. toJsonArray writes the ratio under it, matching the key
        // fromParams reads.
        return "montant_remise";
    }

    @Override
    public boolean isPercent()
    {
        // Marks the ratio as an amount rather than a percentage.
        return false;
    }

    public static ConsumptionReduction fromParams(JSONObject params){
        ConsumptionReduction consumptionReduction = null;
        try {
            // The log reads montant_remise and nb_points first, so a missing key throws
            // JSONException here and fromParams returns null before any conversion.
            Log_Dev.remise.i(ConsumptionReduction.class,"fromParams", "montantRemise = " + params.get("montant_remise").toString() + " / NB_POINTS = " + params.get("nb_points").toString());
            BigDecimal montantRemise = GetterUtil.getBigDecimal(params.get("montant_remise"));
            BigDecimal nbPoints = GetterUtil.getBigDecimal(params.get("nb_points"));
            boolean cumulable;
            try {
                cumulable = Integer.valueOf(params.get("cumulable").toString()) == 1;
            } catch (JSONException ignore) {
                // A missing cumulable key defaults to true; a missing
                // allow_use_current_sale_points below defaults to false.
                cumulable = true;
            }
            boolean allow_use_current_sale_points;
            try {
                allow_use_current_sale_points = Integer.valueOf(params.get("allow_use_current_sale_points").toString()) == 1;
            } catch (JSONException ignore) {
                allow_use_current_sale_points = false;
            }
            consumptionReduction = new ConsumptionReduction(montantRemise, nbPoints, cumulable, allow_use_current_sale_points);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return consumptionReduction;
    }

    @Override
    public ConsoAdvantage getConsoAdvantageFor(BigDecimal montant)
    {
        if(isCumulable()) {
            // Proportional case: montant 150, ratio 5, nbPoints 100 gives 150 × 5 / 100 = 7.50,
            // rounded HALF_UP. A zero nbPoints throws ArithmeticException.
            BigDecimal amt = montant.multiply(ratio).divide(nbPoints, 2, RoundingMode.HALF_UP);
            return new ConsoAmtAdvantage(montant, amt);
        } else {
            // When montant ≥ nbPoints, only one block applies: 150 with nbPoints 100 gives (100,
            // 5) and the remaining 50 is unused. Below the threshold both values are zero.
            if (montant.compareTo(nbPoints) != -1){
                return new ConsoAmtAdvantage(nbPoints, ratio);
            } else {
                return new ConsoAmtAdvantage(BigDecimal.ZERO, BigDecimal.ZERO);
            }
        }
    }


    /* ===============================================================================================================
                                CREATOR
    =============================================================================================================== */

    protected ConsumptionReduction(Parcel in)
    {
        super(in);
    }

    public static final Parcelable.Creator<ConsumptionReduction> CREATOR = new Parcelable.Creator<ConsumptionReduction>()
    {
        @Override
        public ConsumptionReduction createFromParcel(Parcel in) {
            return new ConsumptionReduction(in);
        }

        @Override
        public ConsumptionReduction[] newArray(int size) {
            return new ConsumptionReduction[size];
        }
    };
}
