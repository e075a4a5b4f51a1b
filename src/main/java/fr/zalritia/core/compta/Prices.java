/*
 * Pairs an HT amount with a TTC amount in two public, mutable fields.
 */
package fr.zalritia.core.compta;

import java.math.BigDecimal;

public class Prices {

    public BigDecimal ht;
    public BigDecimal ttc;

    public Prices(BigDecimal ht, BigDecimal ttc) {
        this.ht = ht;
        this.ttc = ttc;
    }
}
