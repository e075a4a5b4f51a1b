/*
 * Base for consumption rules defined by a ratio and a point cost. Subclasses decide whether the
 * ratio is a percentage and how a montant becomes a ConsoAdvantage. toJsonArray writes the
 * reference key and one params object holding nb_points, the ratio under getRatioKey, and both
 * flags as 1 or 0; this is the shape the subclasses' fromParams read back. The parcel appends
 * ratio and nbPoints as plain strings after the parent's flags.
 */
package fr.zalritia.core.model.fidelity.FidelityConsumptionRules;

import android.os.Parcel;

import fr.zalritia.core.json.parcelable.JSONArrayParcelable;
import fr.zalritia.core.json.parcelable.JSONObjectParcelable;
import fr.zalritia.core.model.fidelity.RatioRule;
import fr.zalritia.core.model.fidelity.fideliteConsoAdvantage.ConsoAdvantage;

import java.math.BigDecimal;

import org.json.JSONArray;
import org.json.JSONException;

public abstract class FideliteConsumptionRatio extends FideliteConsumptionRule implements RatioRule{

	/**
	 * Discount value, read as a percent or an amount according to isPercent.
	 */
	protected BigDecimal ratio;

	/**
	 * Points that buy one full ratio; also the divisor in the proportional calculation.
	 */
	protected BigDecimal nbPoints;

	public FideliteConsumptionRatio(BigDecimal ratio, BigDecimal nbPoints, boolean cumulable, boolean allowUseCurrent){
		super(cumulable, allowUseCurrent);
		this.ratio = ratio;
		this.nbPoints = nbPoints;
	}

	@Override
	public BigDecimal getRatio()
	{
		return ratio;
	}

	public BigDecimal getNbPoints()
	{
		return nbPoints;
	}

	public void setNbPoints(BigDecimal nbPoints)
	{
		this.nbPoints = nbPoints;
	}

	public abstract boolean isPercent();

	@Override
	public JSONArray toJsonArray()
	{
        JSONArrayParcelable rules = new JSONArrayParcelable();
        JSONObjectParcelable rule = new JSONObjectParcelable();
        try {
            rule.put("ref_regle", getRefKey());
            JSONObjectParcelable param = new JSONObjectParcelable();
            param.put("nb_points", nbPoints);
            param.put(getRatioKey(), ratio);
            // Flags are written as 1 or 0 because fromParams treats exactly 1 as true.
            param.put("cumulable", cumulable ? 1 : 0);
            param.put("allow_use_current_sale_points", allowUseCurrent ? 1 : 0);
            JSONArrayParcelable params = new JSONArrayParcelable();
            params.put(param);
            rule.put("params", params);
            rules.put(rule);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return rules;
	}

	public abstract ConsoAdvantage getConsoAdvantageFor(BigDecimal montant);

	/* ===============================================================================================================
								CREATOR
	=============================================================================================================== */

	@Override
	public int describeContents()
	{
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags)
	{
		super.writeToParcel(dest, flags);
		// Plain strings avoid exponent notation; the Parcel constructor reads ratio then nbPoints
		// in this same order.
		dest.writeString(ratio.toPlainString());
		dest.writeString(nbPoints.toPlainString());
	}

	protected FideliteConsumptionRatio(Parcel in)
	{
		super(in);
		this.ratio = new BigDecimal(in.readString());
		this.nbPoints = new BigDecimal(in.readString());
	}
}
