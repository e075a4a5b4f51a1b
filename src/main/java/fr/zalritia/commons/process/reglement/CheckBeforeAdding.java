/*
 * Checks whether a payment of a given mode and amount may be added to the document, wraps that
 * verdict with the amount and mode, and starts the follow-up process that asks for whatever the
 * verdict requires before reporting to the listener.
 */
package fr.zalritia.commons.process.reglement;

import android.app.Activity;

import fr.zalritia.core.model.document.LMDocument;
import fr.zalritia.core.model.payment.ReglementMode;
import fr.zalritia.core.model.payment.Reglements;

import java.math.BigDecimal;

public class CheckBeforeAdding {

    public static void checkAddReglement(Activity activity, LMDocument document, ReglementMode mode, BigDecimal montant, final CompleteNeedingAfterReglementProcess.OnCompleteNeedingListener onCompleteNeedingListener){
        // The document's refund flag is part of the check, and the returned verdict decides which
        // branch start() takes.
        Reglements.ResultAddReglement result = document.getReglements().canAddReglement(mode, montant, document.isRefund());
        ReglementsNeedingInfos reglementsNeedingInfos = new ReglementsNeedingInfos();
        reglementsNeedingInfos.add(result, montant, mode);
        CompleteNeedingAfterReglementProcess completeNeedingAfterReglementProcess = new CompleteNeedingAfterReglementProcess(activity, document, reglementsNeedingInfos, onCompleteNeedingListener);
        completeNeedingAfterReglementProcess.start();
    }

}
