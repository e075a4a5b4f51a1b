/*
 * Lazily created singleton that mirrors the LyfPay settings held in RoverCashVariableInstance
 * variables. The constructor registers one shared listener on six variables, so setting any of
 * them reloads every field, and then it loads them once. Every static accessor goes through get(),
 * which creates the instance on first use. It is not an LMBModule and is not built from a
 * marketplace config.
 */
package fr.zalritia.core.marketPlace.modules;

import fr.zalritia.core.config.variable.instance.RoverCashVariableInstance;
import fr.zalritia.core.logger.Log_Dev;

import org.apache.commons.lang3.StringUtils;

public class ModuleLyfPay {

    /**
     * Assigned by the first get() call and reused afterwards.
     */
    private static ModuleLyfPay INSTANCE;

    public static final String REF_TIERS = "LYFPAY";

    private String uuid;
    private String shared_key;
    private boolean actif;
    private boolean gestionClient;
    private boolean acceptTRD;
    private boolean acceptAlipay;

    public ModuleLyfPay(){
        // One listener serves all six variables and reloads everything, not just the variable that
        // changed.
        Runnable listener = new Runnable() {
            @Override
            public void run() {
                load();
            }
        };
        RoverCashVariableInstance.LYFPAY_ACTIF.addVariableSetListener(listener);
        RoverCashVariableInstance.LYFPAY_UUID.addVariableSetListener(listener);
        RoverCashVariableInstance.LYFPAY_SHARED_KEY.addVariableSetListener(listener);
        RoverCashVariableInstance.LYFPAY_GESTION_CLIENT.addVariableSetListener(listener);
        RoverCashVariableInstance.LYFPAY_ACCEPT_TRD.addVariableSetListener(listener);
        RoverCashVariableInstance.LYFPAY_ACCEPT_ALIPAY.addVariableSetListener(listener);

        load();

    }

    private void load() {
        actif = RoverCashVariableInstance.LYFPAY_ACTIF.get();
        uuid = RoverCashVariableInstance.LYFPAY_UUID.get();
        shared_key = RoverCashVariableInstance.LYFPAY_SHARED_KEY.get();
        gestionClient = RoverCashVariableInstance.LYFPAY_GESTION_CLIENT.get();
        acceptTRD = RoverCashVariableInstance.LYFPAY_ACCEPT_TRD.get();
        acceptAlipay = RoverCashVariableInstance.LYFPAY_ACCEPT_ALIPAY.get();

        // The shared key is logged only as "****" when set, or as an empty string when blank.
        Log_Dev.reglement.i(ModuleLyfPay.class, "load", "Actif : "+actif+"\n" +
                "UUID : "+uuid+"\n" +
                "SharedKey : "+(StringUtils.isBlank(shared_key) ? "" : "****"));
    }

    public static boolean isActif() {
        // Active only when the flag is on and both uuid and shared key are non-blank; for example,
        // actif true with a blank uuid gives false.
        return get().actif && StringUtils.isNotBlank(get().uuid) && StringUtils.isNotBlank(get().shared_key);
    }

    public static String getUuid() {
        return get().uuid;
    }

    public static String getSharedKey() {
        return get().shared_key;
    }

    public static boolean gestionClient() {
        return get().gestionClient;
    }

    public static boolean acceptTRD() {
        return get().acceptTRD;
    }

    public static boolean acceptAlipay() {
        return get().acceptAlipay;
    }

    public static ModuleLyfPay get(){
        if(INSTANCE==null){
            INSTANCE = new ModuleLyfPay();
        }

        if(INSTANCE.actif) {
        }
        return INSTANCE;
    }

}
