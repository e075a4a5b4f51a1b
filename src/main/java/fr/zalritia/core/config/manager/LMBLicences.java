/*
 * Checks whether the configured LMB licence is one of the five back-office tiers in BO_LMB.
 */
package fr.zalritia.core.config.manager;

import fr.zalritia.core.config.MappingManager;
import fr.zalritia.core.config.variable.instance.RoverCashVariableInstance;

import java.util.Arrays;

import org.apache.commons.lang3.StringUtils;

public class LMBLicences {

    private final static String[] BO_LMB = {"LMB_STARTER", "LMB_ESSENTIEL", "LMB_PROFESSIONNEL", "LMB_ENTREPRISE", "LMB_PERFORMER"};
    private final static String[] BO_RC_AK = {"LMB_ROVERCASH", "LMB_AIRKITCHEN"};

    public static boolean isBoLMB(){
        // The licence is upper-cased before the lookup, so case does not matter, and a null
        // licence matches no tier.
        return Arrays.asList(BO_LMB).contains(StringUtils.upperCase(MappingManager.getInstance().getVariableValue(RoverCashVariableInstance.LICENCE_LMB)));
    }
}
