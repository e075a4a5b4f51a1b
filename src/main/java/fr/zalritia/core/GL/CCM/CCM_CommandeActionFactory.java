/*
 * Turns an action type plus either a dash-split code or an existing order into the matching
 * CCM_CommandeActionInfos subclass: CCMPA and CCMPB both give a deposit payment, CCMRA a deposit
 * return and CCMRC a refund. Index 0 of the split code holds the type name, so each parser reads
 * its fields from index 1.
 */
package fr.zalritia.core.GL.CCM;

import fr.zalritia.core.model.clients.GLClients.GLClientCommande;
import fr.zalritia.core.utils.GetterUtil;

import java.math.BigDecimal;

public class CCM_CommandeActionFactory {

    public static CCM_CommandeActionInfos build(CCMActionsType actionType, String[] codeSplit) throws CCM_UnknownAction {
        switch (actionType) {
            case CCMPA:
            case CCMPB:return buildCCMPAInfos(actionType, codeSplit);
            case CCMRA:return buildCCMRAInfos(actionType, codeSplit);
            case CCMRC:return buildCCMRCInfos(actionType, codeSplit);
        }
        // Java needs a throw or return after this enum switch even though all four constants have
        // a case.
        throw new CCM_UnknownAction();
    }

    public static CCM_CommandeActionInfos build(CCMActionsType actionType, GLClientCommande commande) throws CCM_UnknownAction {
        switch (actionType) {
            case CCMPA:
            case CCMPB:return new CCM_CommandeActionInfosPaiementAcompte(actionType, commande);
            case CCMRA:return new CCM_CommandeActionInfosRendreAcompte(actionType, commande);
            case CCMRC:return new CCM_CommandeActionInfosRemboursement(actionType, commande);
        }
        throw new CCM_UnknownAction();
    }

    /**
     * Expects ref, amount, socle id and deposit number; a missing field throws
     * ArrayIndexOutOfBoundsException and a non-numeric deposit number NumberFormatException, both
     * caught by CCM_CommandeActionInfos.get.
     */
    private static CCM_CommandeActionInfos buildCCMPAInfos(CCMActionsType actionType, String[] codeSplit) {
        String refCommande = codeSplit[1];
        BigDecimal montant = computeAmount(codeSplit[2]);
        String idSocle = codeSplit[3];
        int idAcompte = Integer.parseInt(codeSplit[4]);

        return new CCM_CommandeActionInfosPaiementAcompte(actionType, refCommande, montant, idAcompte, idSocle);
    }

    /**
     * Field order differs from the deposit payment: ref, socle id, amount, then payment id.
     */
    private static CCM_CommandeActionInfos buildCCMRAInfos(CCMActionsType actionType, String[] codeSplit) {
        String refCommande = codeSplit[1];
        String idSocle = codeSplit[2];
        BigDecimal montant = computeAmount(codeSplit[3]);
        String idPaiement = codeSplit[4];

        return new CCM_CommandeActionInfosRendreAcompte(actionType, refCommande, idSocle, montant, idPaiement);
    }

    /**
     * Same layout as CCMRA; only the built subclass differs.
     */
    private static CCM_CommandeActionInfos buildCCMRCInfos(CCMActionsType actionType, String[] codeSplit) {
        String refCommande = codeSplit[1];
        String idSocle = codeSplit[2];
        String montantString = codeSplit[3];
        String idPaiement = codeSplit[4];

        BigDecimal montant = computeAmount(montantString);

        return new CCM_CommandeActionInfosRemboursement(actionType, refCommande, idSocle, montant, idPaiement);
    }

    /**
     * Amounts arrive in hundredths, e.g. "1250" becomes 12.50.
     */
    static BigDecimal computeAmount(String amountString) {
        return GetterUtil.getBigDecimal(amountString).movePointLeft(2);
    }

    public static class CCM_UnknownAction extends Exception {
        public CCM_UnknownAction() {
            super("Action demandée inconnue !");
        }
    }

}
