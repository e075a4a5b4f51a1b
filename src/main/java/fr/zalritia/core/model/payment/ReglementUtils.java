/*
 * Static payment helpers: they gather the reglements of a sale's source sales, detect change and
 * tip modes, build ticket reglements, total regulated amounts and list incompatible modes. Two
 * behaviours, config creation and default activation, go through a replaceable INSTANCE. init()
 * can install a subclass, and the static wrappers CreateReglementModeConfigActivated and
 * getDefaultActivated then forward to it.
 */
package fr.zalritia.core.model.payment;

import fr.zalritia.core.config.MappingManager;
import fr.zalritia.core.config.variable.instance.RoverCashVariableInstance;
import fr.zalritia.core.model.document.LMBVente;
import fr.zalritia.core.model.payment.reglements.Reglement;
import fr.zalritia.core.model.payment.reglements.ReglementChequeCadeau;
import fr.zalritia.core.model.payment.reglements.ReglementTicket;
import fr.zalritia.core.model.payment.reglements.ReglementTitreRestau;
import fr.zalritia.core.model.payment.reglements.ReglementTitreVacances;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;

public class ReglementUtils {
    private static ReglementUtils INSTANCE = new ReglementUtils();
    /**
     * Read once when the class initialises; a later change to the variable is not seen unless this
     * field is reassigned.
     */
    public static boolean currentModeGroupFromRC = MappingManager.getInstance().getVariableValue(RoverCashVariableInstance.MODES_GROUP_FROM_RC);

    public static void init(ReglementUtils utils){
        INSTANCE = utils;
    }

    /**
     * Uses the remote source sales when there are any, otherwise the local ones. It flattens each
     * source's reglement list with no deduplication.
     */
    public static List<fr.zalritia.core.model.payment.reglements.Reglement> getAllRelatedReglements(LMBVente vente) {
        List<fr.zalritia.core.model.payment.reglements.Reglement> reglements = new ArrayList<>();

        for (LMBVente element : vente.getVentesSources().size() > 0 ? vente.getVentesSources() : vente.getVentesSourcesLocal()) {
            reglements.addAll(element.getReglementList());
        }
        return reglements;
    }


    /**
     * True at the first mode whose ref is r_mn or pourboire; an empty list gives false. Calling
     * equals on the constant makes a null ref compare false.
     */
    public static boolean containsRenduMonnaie(List<ReglementMode> reglementModesUtilises) {
        boolean monnaieRenduFound = false;
        for (ReglementMode reglementModeUtilise : reglementModesUtilises) {
            if(ReglementMode.RefModesSystem.r_mn.equals(reglementModeUtilise.getRefReglementMode()) || ReglementMode.RefModesSystem.pourboire.equals(reglementModeUtilise.getRefReglementMode())){
                monnaieRenduFound = true;
                break;
            }
        }
        return monnaieRenduFound;
    }

    public static ReglementMode.ConfigActivated CreateReglementModeConfigActivated(ReglementMode reglementMode){
        return INSTANCE.createReglementModeConfigActivated(reglementMode);
    }

    public ReglementMode.ConfigActivated createReglementModeConfigActivated(ReglementMode reglementMode){
        return new ReglementMode.ConfigActivated(reglementMode);
    }

    /**
     * Four types start deactivated; every other type starts activated.
     */
    protected boolean isDefaultActivated(ReglementMode reglementMode) {
        switch (reglementMode.getReglementTypes()){
            case tv_entrant:
            case cl_entrant:
            case nrb_sortant:
            case kdo_chq_entrant:
                return false;
            default:
                return true;
        }
    }

    public static ReglementTicket getCheqValFrom(String codeBarre, ReglementMode reglementMode){
        // The amount stays at zero and the barcode is set through its setter. getCheqFromVal
        // instead sets the amount and stores the barcode as the "code_barre_ticket" extra.
        ReglementTicket reglement = intanciatePaymeth(reglementMode);
        reglement.setCodeBarreTicket(codeBarre);
        return reglement;
    }

    public static ReglementTicket getCheqFromVal(BigDecimal montant , String codeBarre, ReglementMode reglementMode){
        ReglementTicket reglement = intanciatePaymeth(reglementMode);
        reglement.setAmount(montant);
        reglement.setExtra("code_barre_ticket", codeBarre);
        return reglement;
    }

    /**
     * kdo_chq_entrant gives a gift cheque and a holiday-voucher type gives a
     * ReglementTitreVacances. Any other type, including ones that are not tickets, gives a
     * ReglementTitreRestau. Each starts at a zero amount.
     */
    private static ReglementTicket intanciatePaymeth(ReglementMode reglementMode){
        ReglementTicket reglement;
        ReglementsTypes ref = reglementMode.getReglementType().getReglementTypes();
        if(ref == ReglementsTypes.kdo_chq_entrant ){
            reglement = new ReglementChequeCadeau(reglementMode, BigDecimal.ZERO);
        } else if (ref.isTitreVacances()){
            reglement = new ReglementTitreVacances(reglementMode,BigDecimal.ZERO);
        } else {
            reglement = new ReglementTitreRestau(reglementMode, BigDecimal.ZERO);
        }
        return reglement;
    }

    /**
     * Adds only the reglements whose type isReglementationGL; an empty list returns ZERO.
     */
    public static BigDecimal getAmountModesReglementationGL(List<Reglement> reglements) {
        BigDecimal total = BigDecimal.ZERO;
        for (Reglement reglement : reglements) {
            if(reglement.getReglementMode().getReglementTypes().isReglementationGL()){
                total = total.add(reglement.getAmount());
            }
        }

        return total;    }

    public static boolean getDefaultActivated(ReglementMode reglementMode) {
        return INSTANCE.isDefaultActivated(reglementMode);
    }

    /**
     * Liste les modes de paiement incompatibles avec ceux des règlements donnés.
     */
    public static List<ModeIncompatible> getReglementsModesIncompatibles(List<Reglement> reglements) {
        // Adds one entry per pair of an excluded mode and the used mode that excludes it, so a
        // mode excluded by two used modes appears twice.
        List<ModeIncompatible> modesIncompatibles = new ArrayList<>();

        for (Reglement reglement : reglements) {
            ReglementMode reglementModeUtilise = reglement.getReglementMode();

            for (ReglementMode reglementModeAIgnorer : reglementModeUtilise.getModesReglementsIncompatibles()) {
                modesIncompatibles.add(new ModeIncompatible(reglementModeAIgnorer, reglementModeUtilise));
            }
        }
        return modesIncompatibles;
    }

    public static class ModeIncompatible {
        /**
         * Both lookups use the first entry whose mode equals the given one.
         * getReglementIncompatible returns the used mode that caused the exclusion, or null.
         */
        public static boolean containsReglementMode(List<ModeIncompatible> modesIncompatibles, ReglementMode reglementMode){
            for (ModeIncompatible modeIncompatible : modesIncompatibles) {
                if(modeIncompatible.getMode().equals(reglementMode)){
                    return true;
                }
            }
            return false;
        }
        public static ReglementMode getReglementIncompatible(List<ModeIncompatible> modesIncompatibles, ReglementMode reglementMode){
            for (ModeIncompatible modeIncompatible : modesIncompatibles) {
                if(modeIncompatible.getMode().equals(reglementMode)){
                    return modeIncompatible.getModeOrigineIncompatibilite();
                }
            }
            return null;
        }

        private ReglementMode mode;
        private ReglementMode modeOrigineIncompatibilite;

        ModeIncompatible(ReglementMode mode, ReglementMode modeOrigineIncompatibilite){
            this.mode = mode;
            this.modeOrigineIncompatibilite = modeOrigineIncompatibilite;
        }

        public ReglementMode getMode(){
            return mode;
        }
        public ReglementMode getModeOrigineIncompatibilite() {
            return modeOrigineIncompatibilite;
        }
    }
}
