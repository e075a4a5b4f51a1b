/*
 * Holds the amounts produced when a remise is applied: the applied amount, the TTC and HT totals,
 * and the TTC and HT unit amounts. Remise keeps one instance, writes it through updateJSON as five
 * flat keys of its own JSON object, and reads them back with the JSON constructor from that same
 * object. Among the methods, only updateMontantHT changes a value after construction, and getCopie
 * gives Remise.getCopie a separate holder.
 */
package fr.zalritia.core.remises;

import fr.zalritia.core.utils.GetterUtil;

import java.math.BigDecimal;

import org.json.JSONException;
import org.json.JSONObject;

public class RemiseApplicationDetails {

	private static final String MONTANT_APPLIQUE = "montant_applique";
	private static final String MONTANT_TTC = "montant_ttc";
	private static final String MONTANT_HT = "montant_ht";
	private static final String MONTANT_UNITAIRE_TTC = "montant_unitaire_ttc";
	private static final String MONTANT_UNITAIRE_HT = "montant_unitaire_ht";

	BigDecimal montantApplique;
	BigDecimal montantTTC = BigDecimal.ZERO;
	BigDecimal montantHT = BigDecimal.ZERO;

	BigDecimal montantUnitaireTTC = BigDecimal.ZERO;
	BigDecimal montantUnitaireHT = BigDecimal.ZERO;

	public RemiseApplicationDetails(BigDecimal montantApplique, BigDecimal montantTTC, BigDecimal montantHT,
									BigDecimal montantUnitaireTTC, BigDecimal montantUnitaireHT) {

		this.montantApplique = montantApplique;
		this.montantTTC = montantTTC;
		this.montantHT = montantHT;
		this.montantUnitaireTTC = montantUnitaireTTC;
		this.montantUnitaireHT = montantUnitaireHT;
	}

	public RemiseApplicationDetails(JSONObject json){
		montantApplique = GetterUtil.getBigDecimal(json, MONTANT_APPLIQUE);
		montantHT = GetterUtil.getBigDecimal(json, MONTANT_HT);
		montantTTC = GetterUtil.getBigDecimal(json, MONTANT_TTC);
		montantUnitaireTTC = GetterUtil.getBigDecimal(json, MONTANT_UNITAIRE_TTC);
		montantUnitaireHT = GetterUtil.getBigDecimal(json, MONTANT_UNITAIRE_HT);
	}

	/**
	 * Leaves the four other amounts at zero from the field initializers.
	 */
	public RemiseApplicationDetails(BigDecimal montantApplique) {
		this.montantApplique = montantApplique;
	}

	public BigDecimal getMontantApplique() {
		return montantApplique;
	}

	public BigDecimal getMontantTTC() {
		return montantTTC;
	}

	public BigDecimal getMontantHT() {
		return montantHT;
	}

	public void updateMontantHT(BigDecimal newHT){
		montantHT = newHT;
	}

	public BigDecimal getMontantUnitaireTTC() {
		return montantUnitaireTTC;
	}

	public BigDecimal getMontantUnitaireHT() {
		return montantUnitaireHT;
	}

	/**
	 * Package-visible for Remise.toJson; a null amount removes its key instead of writing null.
	 */
	void updateJSON(JSONObject json){
		try {
			json.put(MONTANT_APPLIQUE, montantApplique);
			json.put(MONTANT_TTC, montantTTC);
			json.put(MONTANT_HT, montantHT);
			json.put(MONTANT_UNITAIRE_TTC, montantUnitaireTTC);
			json.put(MONTANT_UNITAIRE_HT, montantUnitaireHT);
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/**
	 * BigDecimal is immutable, so sharing the values keeps the copy independent of the original.
	 */
	public RemiseApplicationDetails getCopie() {
		return new RemiseApplicationDetails(montantApplique, montantTTC, montantHT, montantUnitaireTTC, montantUnitaireHT);
	}
}
