/*
 * Holds one payment taken into a cash count: its UUID, payment and type IDs, currency, amount,
 * barcode and operator label. Only the amount can change after construction. `toJSON` turns the
 * payment into a flat JSON object.
 */
package fr.zalritia.core.caisse;

import fr.zalritia.tpe.utils.Utils;

import java.math.BigDecimal;

import org.json.JSONObject;

public class ControleReglement {

    // ATTRIBUTES :
    private final String uuidReglement;
    private final long idDevise;
    private final long idReglement;
    private final long idReglementType;
    private BigDecimal montant;
    private final String codeBarreReglement;
    private final String operateurReglement;


    /**
     * The amount comes after the two IDs, while the currency ID follows the amount.
     */
    public ControleReglement(String uuidReglement, long idReglement, long idReglementType, BigDecimal montant, long idDevise, String codeBarreReglement, String operateurReglement) {

        this.uuidReglement = uuidReglement;
        this.idDevise = idDevise;
        this.idReglement = idReglement;
        this.idReglementType = idReglementType;
        this.montant = montant;
        this.codeBarreReglement = codeBarreReglement;
        this.operateurReglement = operateurReglement;
    }

    /**
     * Copies each field of the given payment through its getters. Changing the copy's amount with
     * `setMontant` leaves the source as it was.
     */
    public ControleReglement(ControleReglement controleReglement) {
        this.uuidReglement = controleReglement.getUuidReglement();
        this.idDevise = controleReglement.getDeviseID();
        this.idReglement = controleReglement.getReglementID();
        this.idReglementType = controleReglement.getReglementTypeID();
        this.montant = controleReglement.getMontant();
        this.codeBarreReglement = controleReglement.getCodeBarreReglement();
        this.operateurReglement = controleReglement.getOperateurReglement();
    }


    // GETTERS / SETTERS :
    public BigDecimal getMontant() {
        return montant;
    }

    public void setMontant(BigDecimal montant) {
        this.montant = montant;
    }

    public long getDeviseID() {
        return idDevise;
    }

    public long getReglementID() {
        return idReglement;
    }

    public long getReglementTypeID() {
        return idReglementType;
    }

    public String getUuidReglement() {
        return uuidReglement;
    }

    /**
     * Returns the same value as `getReglementID`.
     */
    public long getIdReglement() {
        return idReglement;
    }

    public String getOperateurReglement() {
        return operateurReglement;
    }

    public String getCodeBarreReglement() {
        return codeBarreReglement;
    }

    /**
     * The `long` IDs are boxed with `Long.valueOf` before they are handed to
     * `Utils.JSONUtils.put`.
     */
    public JSONObject toJSON() {
        JSONObject result = new JSONObject();
        Utils.JSONUtils.put(result, "uuid_reglement", uuidReglement);
        Utils.JSONUtils.put(result, "id_devise", Long.valueOf(idDevise));
        Utils.JSONUtils.put(result, "id_reglement", Long.valueOf(idReglement));
        Utils.JSONUtils.put(result, "id_reglement_type", Long.valueOf(idReglementType));
        Utils.JSONUtils.put(result, "montant", montant);
        // The operator label is written under the key `type_reglement`.
        Utils.JSONUtils.put(result, "type_reglement", operateurReglement);
        Utils.JSONUtils.put(result, "code_barre_reglement", codeBarreReglement);

        return result;
    }
}
