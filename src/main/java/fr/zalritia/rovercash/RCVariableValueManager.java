/*
 * Empty subclass relying entirely on VariableValueManager's inherited behaviour.
 */
package fr.zalritia.rovercash;

import fr.zalritia.core.config.variable.VariableValueManager;

public class RCVariableValueManager extends VariableValueManager {


}
