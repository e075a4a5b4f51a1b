/*
 * Signs a grand-total record from values copied out of a GrandTotalNF at construction. These are
 * the per-VAT TTC string, the TTC total, the real perpetual total, the timestamp and the period
 * id.
 */
package fr.zalritia.core.nf525.modele.fr.signature;

import fr.zalritia.core.nf525.ConstantNF;
import fr.zalritia.core.nf525.modele.fr.grandsTotaux.GrandTotalNF;
import fr.zalritia.core.utils.StringsUtils;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;

public class SignatureGrandsTotaux extends SignatureNF {

    private String strTTCParTVA;
    private BigDecimal montantPerpetuelReel;
    private BigDecimal montantTTC;
    private String idPeriode;

    public SignatureGrandsTotaux(GrandTotalNF grandTotalNF) {
        super(grandTotalNF.getVendeur(), grandTotalNF.getGDH(), grandTotalNF.getLastSignature());
        strTTCParTVA = grandTotalNF.getFormattedTTCTVA();
        montantPerpetuelReel = grandTotalNF.getTotalPerpetuelReel();
        montantTTC = grandTotalNF.getTotalTTC();
        this.idPeriode = grandTotalNF.getIdPeriode();
    }

    @Override
    protected void ajouterContenus() {
        ajouterContenu(strTTCParTVA);
        // Both amounts go through the same NF formatter that NoteNF uses for its TTC amount, not
        // through BigDecimal.toString.
        ajouterContenu(StringsUtils.formatBigDecimalToStringNF(montantTTC));
        ajouterContenu(StringsUtils.formatBigDecimalToStringNF(montantPerpetuelReel));
        ajouterContenu(getFormattedDate());
        ajouterContenu(idPeriode);
    }


    /**
     * Order must match ajouterContenus one for one.
     */
    static List<String> getCompositionSignature() {

        List<String> nomsContenus = new ArrayList<>();

        nomsContenus.add(ConstantNF.MONTANT_TTC_PAR_TVA.toString());
        nomsContenus.add(ConstantNF.CUMUL_GRAND_TOTAL.toString());
        nomsContenus.add(ConstantNF.CUMUL_GRAND_TOTAL_PERPET_REEL.toString());
        nomsContenus.add(ConstantNF.GDH.toString());
        // The period id fills the identification-number slot, matching the last value added in
        // ajouterContenus.
        nomsContenus.add(ConstantNF.NUM_IDENTIFICATION.toString());

        return nomsContenus;
    }
}
