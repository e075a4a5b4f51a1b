/*
 * Base for rules that spend points. It holds whether a rule is cumulable and whether points earned
 * on the current sale may be used. The constants name the JSON keys that subclasses read and write
 * for these two flags.
 */
package fr.zalritia.core.model.fidelity.FidelityConsumptionRules;

import android.os.Parcel;

import fr.zalritia.core.model.fidelity.FidelityRule;

public abstract class FideliteConsumptionRule extends FidelityRule
{
	public static final String ALLOW_USE_CURRENT_POINTS = "allow_use_current_sale_points";
	public static final String CUMULABLE = "cumulable";

	protected boolean cumulable;

	protected boolean allowUseCurrent;

	public FideliteConsumptionRule(boolean cumulable, boolean allowUseCurrent)
	{
		this.cumulable = cumulable;
		this.allowUseCurrent = allowUseCurrent;
	}

	public boolean isCumulable(){
		return cumulable;
	}

	public boolean pointsCanBeUseOnCurrentSale(){
		return allowUseCurrent;
	}

	/* ===============================================================================================================
								CREATOR
	=============================================================================================================== */

	@Override
	public void writeToParcel(Parcel dest, int flags)
	{
		super.writeToParcel(dest, flags);
		// The flags are written as boxed Booleans and cast back in the same order in the Parcel
		// constructor. Subclass fields follow them, so changing the order on one side alone breaks
		// every subclass's parcel.
		dest.writeSerializable(cumulable);
		dest.writeSerializable(allowUseCurrent);
	}

	protected FideliteConsumptionRule(Parcel in)
	{
		super(in);
		this.cumulable = (Boolean) in.readSerializable();
		this.allowUseCurrent = (Boolean) in.readSerializable();
	}
}
