/*
 * Exposes a rule's ratio and the JSON key storing it.
 */
package fr.zalritia.core.model.fidelity;

import java.math.BigDecimal;

public interface RatioRule {
    String getRatioKey();
    BigDecimal getRatio();

}
