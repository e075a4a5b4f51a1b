/*
 * Callbacks that report messages, a no-match or finished outcome, pole and device selection
 * results, and a payment to add back to the caller.
 */
package fr.zalritia.core.config.variable.datas;

import fr.zalritia.core.model.payment.reglements.Reglement;
import fr.zalritia.core.model.terminalCaisse.LMBPolePeripherique;
import fr.zalritia.core.printer.WithIdentification;

public interface UniversalSearchEncaissementListener {
    void afficheMessage(int msgResId, Object... params);

    void afficheMessage(String title, String msg);

    void onNothingFound();

    void onDone();

    void onPoleSelected(LMBPolePeripherique.PoleSelectionResult poleSelectionResult);

    void onNeedPaymentDevice();

    void onDeviceSelected(WithIdentification device);

    void onDeviceFailedToSelect(WithIdentification device);

    void onPaymentToAdd(Reglement payment);
}
