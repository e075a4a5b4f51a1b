/*
 * One counted payment movement: currency id, payment-type id, quantity, unit amount, and an
 * optional barcode and operator. It can be built from fields, in which case the amount is rounded
 * to the currency's decimals, from a cash-drawer move, or from versioned JSON. getTotal is amount
 * × quantity, which DeviseDetail sums per payment type. toJson writes the same keys that
 * initForVersion1 reads.
 */
package fr.zalritia.core.model.caisseControle;

import fr.zalritia.core.logger.Log_Dev;
import fr.zalritia.core.model.LMBDevise;
import fr.zalritia.core.model.LMBMetaModel;
import fr.zalritia.core.model.document.DetailObject;
import fr.zalritia.core.model.payment.ReglementType;
import fr.zalritia.core.model.terminalCaisse.TiroirCaisseMove;
import fr.zalritia.core.utils.GetterUtil;

import java.math.BigDecimal;
import java.math.RoundingMode;

import org.json.JSONException;
import org.json.JSONObject;

public class MouvementDetail extends DetailObject {

    static final String QUANTITE = "quantite";
    public static final String CODE_BARRE_REGLEMENT = "code_barre_reglement";
    public static final String OPERATEUR_REGLEMENT = "operateur_reglement";
    public Long idDevise;
    public Long idReglementType;
    public int qte;
    public BigDecimal amt;
    private String codeBarre;
    public String operateurReglement;

    public MouvementDetail(JSONObject json) {
        super(json);
    }

    public MouvementDetail(long idDevise, long idModeReglement, int qte, BigDecimal amt){
        this(idDevise, idModeReglement, qte, amt, null, null);
    }

    public MouvementDetail(long idDevise, long idModeReglement, int qte, BigDecimal amt, String codeBarre, String operateurReglement) {
        super();
        this.idDevise = idDevise;
        this.idReglementType = idModeReglement;
        this.qte = qte;
        this.codeBarre = codeBarre;
        // The currency must be present in MetaModelCache, since its decimal count sets the scale.
        // Example: with 2 decimals and HALF_UP, 1.005 becomes 1.01.
        LMBDevise devise = LMBMetaModel.MetaModelCache.getByID(LMBDevise.class, idDevise);
        this.amt = amt.setScale(devise.getNbDecimals(), RoundingMode.HALF_UP);
        this.operateurReglement = operateurReglement;
    }


    /**
     * Quantity is fixed at 1 and the drawer's currency amount is kept without rounding; barcode
     * and operator stay null.
     */
    public MouvementDetail(TiroirCaisseMove tiroirCaisseMove) {
        super();
        this.idDevise = tiroirCaisseMove.getIdDevise();
        this.idReglementType = tiroirCaisseMove.getIdReglementType();
        this.qte = 1;
        this.amt = tiroirCaisseMove.getMontantDevise();
    }

    @Override
    protected void initDatasForVersion(JSONObject json, int version) {
        // Versions -1, 0 and 1 are read the same way; any other version is logged and leaves every
        // field unset.
        switch (version){
            case -1:
            case 0:
            case 1:
                initForVersion1(json);
                break;
            default:
                Log_Dev.general.e(getClass(), "initDatasForVersion", "Erreur de version du json: " + json.toString());
                break;
        }
    }

    /**
     * Example: 20.00 × 3 gives 60.00; the scale of amt carries over into the result.
     */
    public BigDecimal getTotal() {
        return amt.multiply(new BigDecimal(qte));
    }

    private void initForVersion1(JSONObject json) {
        idDevise = GetterUtil.getLong(json, "id_devise");
        idReglementType = GetterUtil.getLong(json, "id_reglement_type");
        qte = GetterUtil.getInt(json, QUANTITE);
        amt = GetterUtil.getBigDecimal(json, "montant");
        operateurReglement = GetterUtil.getString(json, OPERATEUR_REGLEMENT);
        codeBarre = GetterUtil.getString(json, CODE_BARRE_REGLEMENT);
    }

    @Override
    public JSONObject toJson() {
        JSONObject json = super.toJson();
        try {
            json.put("id_devise", idDevise);
            json.put("id_reglement_type", idReglementType);
            json.put(QUANTITE, qte);
            // toPlainString keeps the amount in exponent-free text, which initForVersion1 reads
            // back as montant.
            json.put("montant", amt.toPlainString());
            json.put(OPERATEUR_REGLEMENT, operateurReglement);
            json.put(CODE_BARRE_REGLEMENT, codeBarre);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return json;
    }

    /**
     * The movement is always of the incoming cash type, whatever the sign of the amount.
     */
    public static MouvementDetail generateEspeceMouv(Long idDevise, BigDecimal montant, int qte) {
        return new MouvementDetail(idDevise, ReglementType.getEspeceEntrantID(), qte, montant);
    }

    @Override
    protected int getCurrentVersion() {
        return 1;
    }

}
