package fr.zalritia.rovercash.roverCashUtils;

import fr.zalritia.core.model.payment.ReglementUtils;

/**
 * The app's payment rules, installed at start through ReglementUtils.init (see
 * AbstractApplication): RoverCash keeps the shared rules (which payment modes start activated,
 * how their configuration is built) as ReglementUtils defines them.
 */
public class RCReglementUtils extends ReglementUtils {
}
