/*
 * Sums amounts for payments that need more information and keeps the last mode added. The first
 * result is kept unless a later add brings one of the two MAX_AMOUNT outcomes, which replaces it.
 */
package fr.zalritia.commons.process.reglement;

import fr.zalritia.core.model.payment.ReglementMode;
import fr.zalritia.core.model.payment.Reglements;

import java.math.BigDecimal;

public class ReglementsNeedingInfos
{
	private ReglementMode mode;
	private Reglements.ResultAddReglement resultAddReglement;
	private BigDecimal amount = BigDecimal.ZERO;

	public ReglementsNeedingInfos() {

	}

	public ReglementsNeedingInfos add(Reglements.ResultAddReglement resultAddReglement, BigDecimal amount, ReglementMode mode){
		this.amount = this.amount.add(amount);
		if (this.resultAddReglement == null){
			this.resultAddReglement = resultAddReglement;
		}
		else if (resultAddReglement == Reglements.ResultAddReglement.MAX_AMOUNT_REMBOURSABLE_OUT || resultAddReglement == Reglements.ResultAddReglement.MAX_AMOUNT_LIMTE_OUT){
			this.resultAddReglement = resultAddReglement;
		}
		this.mode = mode;
		return this;
	}

	public Reglements.ResultAddReglement getResultAddReglement() {
		return resultAddReglement;
	}

	public ReglementMode getReglementMode() {
		return mode;
	}

	public BigDecimal getAmount() {
		return amount;
	}

	/**
	 * BigDecimal.equals compares scale, so after ZERO.add(0.00) the amount is 0.00 and this
	 * returns false.
	 */
	public boolean isEmpty(){
		return amount.equals(BigDecimal.ZERO);
	}

}
