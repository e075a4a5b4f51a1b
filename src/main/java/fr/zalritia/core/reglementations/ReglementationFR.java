/*
 * Produces a localized warning when the current document amount exceeds payment thresholds, either
 * for cash or for electronic money. Each public method passes its own three-threshold array and a
 * payment label to getAlertMessage. That method reads the settings from MappingManager and the
 * amount from DocHolder, both singletons. An empty string means no warning applies.
 */
package fr.zalritia.core.reglementations;

import android.content.Context;

import fr.zalritia.core.CommonsCore;
import fr.zalritia.core.R;
import fr.zalritia.core.config.MappingManager;
import fr.zalritia.core.config.variable.instance.RoverCashVariableInstance;
import fr.zalritia.core.holder.DocHolder;

public class ReglementationFR {

    private static final int ESPECES_SUP_1000 = 1000;
    private static final int DEMAT_SUP_1000 = 3000;

    private static final int ESPECES_SUP_10000 = 10000;
    private static final int DEMAT_SUP_10000 = 10000;

    private static final int ESPECES_SUP_ANTI_BLANCHIMENT = 15000;
    private static final int DEMAT_SUP_ANTI_BLANCHIMENT = 15000;

    /**
     * Each array is ordered as low, intermediate and anti-laundering threshold. getAlertMessage
     * always checks index 0, and checks index 2 or index 1 depending on the subject flag.
     */
    private static int[] especesAmt = new int[]{ESPECES_SUP_1000, ESPECES_SUP_10000, ESPECES_SUP_ANTI_BLANCHIMENT};

    private static int[] dematAmt = new int[]{DEMAT_SUP_1000, DEMAT_SUP_10000, DEMAT_SUP_ANTI_BLANCHIMENT};


    private static String getAlertMessage(Context context, int[] seuilsAmt, String reglementLabel){

        // The rules apply only when the setting is enabled and the configured country id equals
        // 77L.
        boolean appliquerReglementation = MappingManager.getInstance().getVariableValue(RoverCashVariableInstance.COMPTA_APPLIQUER_REGLEMENTATION_FR_REGLEMENT).booleanValue()
                                            && MappingManager.getInstance().getVariableValue(RoverCashVariableInstance.ROVERCASH_ID_COUNTRY).longValue()==77L;
        if(appliquerReglementation){
            // intValue drops the fractional part, so a total of 1000.99 counts as 1000 and does
            // not exceed the 1000 threshold.
            int total = DocHolder.getInstance().getMontant().intValue();
            boolean isAssujetti = MappingManager.getInstance().getVariableValue(RoverCashVariableInstance.COMPTA_ASSUJETTIE_ANTI_BLANCHIMENT).booleanValue();
            // Subject entities are checked against index 2, others against index 1, and both then
            // fall back to index 0. For cash, a 12000 total gives the plain message at 1000 when
            // subject, but the anti-laundering message at 10000 when not. All comparisons are
            // strict, so a total equal to a threshold does not trigger that level.
            if(isAssujetti){
                if(total>seuilsAmt[2]){
                    return CommonsCore.getResourceString(context, R.string.reglementation_antiblanchiment, seuilsAmt[2], reglementLabel);
                }
                else if(total>seuilsAmt[0]){
                    return CommonsCore.getResourceString(context, R.string.reglementation_message, seuilsAmt[0], reglementLabel);
                }
            }
            else {
                if(total>seuilsAmt[1]){
                    return CommonsCore.getResourceString(context, R.string.reglementation_antiblanchiment, seuilsAmt[1], reglementLabel);
                }
                else if(total>seuilsAmt[0]){
                    return CommonsCore.getResourceString(context, R.string.reglementation_message, seuilsAmt[0], reglementLabel);
                }
            }
        }
        // Returned when the rules are off or no threshold is exceeded, which includes zero and
        // negative totals.
        return "";
    }

    public static String getAlertEspeces(Context context){
        return getAlertMessage(context, especesAmt, context.getString(R.string.pay_especes));
    }

    public static String getAlertDemat(Context context){
        return getAlertMessage(context, dematAmt, context.getString(R.string.monnaie_electronique));
    }
}
