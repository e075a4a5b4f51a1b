/*
 * Consumption rule that turns points into a percentage discount: ratio holds the percent and
 * nbPoints the points cost. fromParams reads "pourcent_remise" and "nb_points" from JSON; the two
 * flag keys are optional. getConsoAdvantageFor converts a montant into a ConsoPercentAdvantage,
 * either in proportion or as one fixed block, depending on isCumulable.
 */
package fr.zalritia.core.model.fidelity.FidelityConsumptionRules;

import android.os.Parcel;
import android.os.Parcelable;

import fr.zalritia.core.model.fidelity.fideliteConsoAdvantage.ConsoAdvantage;
import fr.zalritia.core.model.fidelity.fideliteConsoAdvantage.ConsoPercentAdvantage;

import java.math.BigDecimal;

import org.json.JSONException;
import org.json.JSONObject;

public class ConsumptionPercent extends FideliteConsumptionRatio
{
    public static final String REF_POURCENT = "reduction_pourcent";

    /**
     * Key under which toJsonArray writes the ratio, the same key fromParams reads.
     */
    public static final String pourcentremise = "pourcent_remise";

    public ConsumptionPercent(BigDecimal ratio, BigDecimal nbPoints, boolean cumulable, boolean allowUseCurrent)
    {
        super(ratio, nbPoints, cumulable, allowUseCurrent);
    }

    /**
     * Returns null if pourcent_remise or nb_points is missing. A missing cumulable defaults to
     * true and a missing allow_use_current_sale_points to false.
     */
    public static ConsumptionPercent fromParams(JSONObject params)
    {
        ConsumptionPercent consumptionPercent = null;
        try {
            BigDecimal pourcentremise = new BigDecimal(params.get("pourcent_remise").toString());
            BigDecimal nbPoints = new BigDecimal(params.get("nb_points").toString());
            boolean cumulable;
            try {
                cumulable = Integer.valueOf(params.get("cumulable").toString()) == 1;
            } catch (JSONException ignore) {
                cumulable = true;
            }
            boolean allow_use_current_sale_points;
            try {
                allow_use_current_sale_points = Integer.valueOf(params.get("allow_use_current_sale_points").toString()) == 1;
            } catch (JSONException ignore) {
                allow_use_current_sale_points = false;
            }
            consumptionPercent = new ConsumptionPercent(pourcentremise, nbPoints, cumulable, allow_use_current_sale_points);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return consumptionPercent;
    }

    @Override
    protected String getRefKey()
    {
        return REF_POURCENT;
    }

    @Override
    public String getRatioKey()
    {
        return pourcentremise;
    }

    @Override
    public boolean isPercent()
    {
        return true;
    }

    @Override
    public ConsoAdvantage getConsoAdvantageFor(BigDecimal montant)
    {
        if (isCumulable()) {
            // Proportional case: montant 250, ratio 10, nbPoints 100 gives 250 × 10 / 100 = 25.00,
            // rounded HALF_UP to two decimals. A zero nbPoints throws ArithmeticException.
            BigDecimal amt = montant.multiply(ratio).divide(nbPoints, 2, BigDecimal.ROUND_HALF_UP);
            return new ConsoPercentAdvantage(montant, amt);
        } else {
            // compareTo != -1 means montant ≥ nbPoints. In that case exactly one block applies:
            // nbPoints consumed for the plain ratio, so 250 with nbPoints 100 gives (100, 10) and
            // the surplus is unused. Below the threshold both values are zero.
            if (montant.compareTo(nbPoints) != -1) {
                return new ConsoPercentAdvantage(nbPoints, ratio);
            } else {
                return new ConsoPercentAdvantage(BigDecimal.ZERO, BigDecimal.ZERO);
            }
        }
    }

    /* ===============================================================================================================
                                CREATOR
    =============================================================================================================== */

    protected ConsumptionPercent(Parcel in)
    {
        super(in);
    }

    public static final Parcelable.Creator<ConsumptionPercent> CREATOR = new Parcelable.Creator<ConsumptionPercent>()
    {
        @Override
        public ConsumptionPercent createFromParcel(Parcel in) {
            return new ConsumptionPercent(in);
        }

        @Override
        public ConsumptionPercent[] newArray(int size) {
            return new ConsumptionPercent[size];
        }
    };
}
