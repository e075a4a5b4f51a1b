/*
 * Abstract base for rules that award loyalty points from a document. On top of FidelityRule it
 * requires two operations: the points a document earns, and a ResumeAcquisition summary of them.
 * Parcel construction is passed straight to FidelityRule.
 */
package fr.zalritia.core.model.fidelity.FidelityAcquisitionRules;

import android.os.Parcel;

import fr.zalritia.core.model.document.LMDocument;
import fr.zalritia.core.model.fidelity.FidelityRule;
import fr.zalritia.core.model.fidelity.fidelityDetails.ResumeAcquisition;

import java.math.BigDecimal;

public abstract class FideliteAcquisitionRule extends FidelityRule
{
	public FideliteAcquisitionRule(){}

	public abstract BigDecimal getNbPointsToWin(LMDocument doc);

	public abstract ResumeAcquisition getAcquisitionResumeFor(LMDocument doc);

	/* ===============================================================================================================
								CREATOR
	=============================================================================================================== */

	protected FideliteAcquisitionRule(Parcel in)
	{
		super(in);
	}

}
