/*
 * Base for acquisition rules that award points per article line rather than per document total.
 * getNbPointsToWin walks the document's lines and asks the subclass's selectFideliteModelRule for
 * the rule matching each standard line's article key. It then sums ratio times quantity for the
 * matching lines. The program id travels alongside and is written to the parcel after the parent's
 * fields, so the parcel constructor must read it in that same position.
 */
package fr.zalritia.core.model.fidelity.FidelityAcquisitionRules;

import android.os.Parcel;

import fr.zalritia.core.json.parcelable.JSONArrayParcelable;
import fr.zalritia.core.json.parcelable.JSONObjectParcelable;
import fr.zalritia.core.model.document.LMBDocLine;
import fr.zalritia.core.model.document.LMBDocLineStandard;
import fr.zalritia.core.model.document.LMDocument;
import fr.zalritia.core.model.fidelity.fideliteModel.LMBFideliteModelRule;

import java.math.BigDecimal;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;

public abstract class FideliteAcquisitionByObject<Rule extends LMBFideliteModelRule> extends FideliteAcquisitionRule
{
	private long idProgramme;

	public FideliteAcquisitionByObject(long idProgramme)
	{
		this.idProgramme = idProgramme;
	}

	public long getIdProgramme()
	{
		return idProgramme;
	}

	@Override
	public BigDecimal getNbPointsToWin(LMDocument doc)
	{
		BigDecimal total = BigDecimal.ZERO;
		// Only LMBDocLineStandard lines count; other line types are skipped. A line whose article
		// has no matching rule (null) adds nothing.
		for(LMBDocLine line : (List<LMBDocLine>) doc.getContentList()){
			if(line instanceof LMBDocLineStandard){
				LMBDocLineStandard standardLine = (LMBDocLineStandard) line;
				LMBFideliteModelRule LMBFideliteModelRule = selectFideliteModelRule(standardLine.getArticle().getKeyValue());
				if(LMBFideliteModelRule != null){
					// Each line is rounded to two decimals before summing: ratio 1.5 × quantity 3
					// gives 4.50. Because rounding is per line, the total can differ from rounding
					// the overall sum.
					BigDecimal nbPt = LMBFideliteModelRule.getAcquisitionRatio()
						.multiply(standardLine.getQuantity())
						.setScale(2, BigDecimal.ROUND_HALF_UP);
					total = total.add(nbPt);
				}
			}
		}
		return total;
	}

	/**
	 * Returns the model rule for an article key, or null when that article earns no points.
	 */
	public abstract Rule selectFideliteModelRule(long idArticle);

	/**
	 * Emits the rule reference with a single empty params object; per-article ratios are not
	 * included in this JSON.
	 */
	@Override
	public JSONArray toJsonArray()
	{
		JSONArrayParcelable rules = new JSONArrayParcelable();
		JSONObjectParcelable rule = new JSONObjectParcelable();
		try {
			rule.put("ref_regle",getRefKey());
			JSONObjectParcelable param = new JSONObjectParcelable();
			JSONArrayParcelable params = new JSONArrayParcelable();
			params.put(param);
			rule.put("params",params);
			rules.put(rule);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return rules;
	}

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
		// Written after super's fields; the Parcel constructor below reads it in the same
		// position.
		dest.writeLong(this.idProgramme);
	}

	protected FideliteAcquisitionByObject(Parcel in)
	{
		super(in);
		this.idProgramme = in.readLong();
	}
}
