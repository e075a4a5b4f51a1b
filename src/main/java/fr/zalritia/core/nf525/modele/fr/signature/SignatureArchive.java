/*
 * Signs an archive record from its per-VAT TTC string, the period's grand total, the timestamp,
 * the till code and the fixed operation type "Archive". The static composition names those values
 * in the same order.
 */
package fr.zalritia.core.nf525.modele.fr.signature;

import fr.zalritia.core.model.LMBVendeur;
import fr.zalritia.core.nf525.ConstantNF;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;

public class SignatureArchive extends SignatureNF {

    private String strTTCParTVA;
    private BigDecimal grandTotalTTCPeriode;

    public SignatureArchive(LMBVendeur vendeur, String gdh, String strTTCParTVA, BigDecimal grandTotalTTCPeriode, String lastSignature) {
        super(vendeur, gdh, lastSignature);
        this.strTTCParTVA = strTTCParTVA;
        this.grandTotalTTCPeriode = grandTotalTTCPeriode;
    }

    @Override
    protected void ajouterContenus() {
        ajouterContenu(strTTCParTVA);
        // The grand total is added through BigDecimal.toString, not through the NF formatter that
        // the grand-total signature uses.
        ajouterContenu(grandTotalTTCPeriode);
        ajouterContenu(getFormattedDate());
        ajouterContenu(getCodeCaisse());
        ajouterContenu(getTypeOperation());
    }

    public String getTypeOperation() {
        return "Archive";
    }


    /**
     * Must stay in step with ajouterContenus: the nth name here labels the nth value added there.
     */
    static List<String> getCompositionSignature() {

        List<String> nomsContenus = new ArrayList<>();

        nomsContenus.add(ConstantNF.MONTANT_TTC_PAR_TVA.toString());
        nomsContenus.add(ConstantNF.GRAND_TOTAL_PERIODE_ARCHIVE.toString());
        nomsContenus.add(ConstantNF.GDH.toString());
        nomsContenus.add(ConstantNF.CODE_CAISSE.toString());
        nomsContenus.add(ConstantNF.TYPE_OP.toString());

        return nomsContenus;
    }
}
