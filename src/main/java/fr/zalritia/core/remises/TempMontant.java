/*
 * Holds an applied amount and a discount amount together as a mutable pair of BigDecimal values.
 */
package fr.zalritia.core.remises;

import java.math.BigDecimal;

class TempMontant {
    BigDecimal montantApplique;
    BigDecimal remiseAmt;

    public TempMontant(BigDecimal montantApplique, BigDecimal remiseAmt) {
        this.montantApplique = montantApplique;
        this.remiseAmt = remiseAmt;
    }
}
