/*
 * Base for acquisition rules defined by a ratio and a point count. Subclasses turn a document into
 * a quotient via applyFidelityRule, and points are quotient × nbPoints. getNbPointsToWin awards
 * those points only when the document has no validation date and a strictly positive TTC total.
 * getAcquisitionResumeFor builds the same figure plus a "(quotient*nbPoints)" text, without that
 * check. toJsonArray writes nb_points and the ratio under the subclass's getRatioKey, and the
 * parcel stores both as plain strings after the parent's fields.
 */
package fr.zalritia.core.model.fidelity.FidelityAcquisitionRules;

import android.os.Parcel;

import fr.zalritia.core.json.parcelable.JSONArrayParcelable;
import fr.zalritia.core.json.parcelable.JSONObjectParcelable;
import fr.zalritia.core.model.document.LMDocument;
import fr.zalritia.core.model.fidelity.RatioRule;
import fr.zalritia.core.model.fidelity.fidelityDetails.ResumeAcquisition;

import java.math.BigDecimal;

import org.apache.commons.lang3.StringUtils;
import org.json.JSONArray;
import org.json.JSONException;

public abstract class FideliteAcquisitionRatio extends FideliteAcquisitionRule implements RatioRule {

	/**
	 * Points awarded per unit of quotient.
	 */
	protected BigDecimal nbPoints;
    /**
     * Divisor applied to the document by the subclass; AcquisitionSeuil treats it as the threshold
     * amount.
     */
    protected BigDecimal ratio;

    public FideliteAcquisitionRatio(BigDecimal ratio, BigDecimal nbPoints){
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

    @Override
	public BigDecimal getNbPointsToWin(LMDocument doc)
	{
		BigDecimal nbPointToWin;

		/*
          Condition d'attribution :
			- pas de date de validation
			- le montant TTC doit etre positif
		 */

		if (StringUtils.isNotBlank(doc.getDataAsString("date_validation")) || doc.getMontantTTC().compareTo(BigDecimal.ZERO) != 1) {
			nbPointToWin = BigDecimal.ZERO;
		} else {
			nbPointToWin = applyFidelityRule(doc).getNbPointsToWin();
		}
		return nbPointToWin;
	}

	@Override
	public JSONArray toJsonArray()
	{
		JSONArrayParcelable rules = new JSONArrayParcelable();
		JSONObjectParcelable rule = new JSONObjectParcelable();
		try {
			rule.put("ref_regle",getRefKey());
			JSONObjectParcelable param = new JSONObjectParcelable();
			param.put("nb_points",nbPoints);
			param.put(getRatioKey(),ratio);
			JSONArrayParcelable params = new JSONArrayParcelable();
			params.put(param);
			rule.put("params",params);
			rules.put(rule);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return rules;
	}

	@Override
	public ResumeAcquisition getAcquisitionResumeFor(LMDocument doc)
	{
		// No validation-date or positive-amount check is applied here, so this summary can show
		// points for a document where getNbPointsToWin returns zero.
		FideliteAcquisitionRatio.RatioAcquisitionDetails details = applyFidelityRule(doc);
		String detailsStr = "("+details.quotient.toPlainString()+"*"+details.nbPoints.toPlainString()+")";

		return new ResumeAcquisition(details.getNbPointsToWin(), detailsStr);
	}

	/**
	 * Non-static inner class, so instances are created through a rule instance; pairs the quotient
	 * with the points per unit.
	 */
	public class RatioAcquisitionDetails
	{
		BigDecimal quotient;
		BigDecimal nbPoints;

		public RatioAcquisitionDetails(BigDecimal quotient, BigDecimal nbPoints)
		{
			this.quotient = quotient;
			this.nbPoints = nbPoints;
		}

		public BigDecimal getNbPointsToWin(){
			// Quotient 2 with nbPoints 10 gives 20.
			return quotient.multiply(nbPoints);
		}
	}
	public abstract RatioAcquisitionDetails applyFidelityRule(LMDocument doc);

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
		// toPlainString avoids exponent notation and keeps the scale. The Parcel constructor reads
		// ratio then nbPoints in this same order.
		dest.writeString(this.ratio.toPlainString());
		dest.writeString(this.nbPoints.toPlainString());
	}

	protected FideliteAcquisitionRatio(Parcel in)
	{
		super(in);
		this.ratio = new BigDecimal(in.readString());
		this.nbPoints = new BigDecimal(in.readString());
	}
}
