/*
 * Owns the hardware scanner used by PopupAvoir and resolves a code to an avoir. The lookup first
 * goes through LMBClientAvoir.getAvoirClientFromCode for the current document. If that finds
 * nothing, it falls back to the clients_avoirs table, filtered by the code and by LMBClientAvoir's
 * availability condition. Only the first avoir found is reported, and it counts as valid only if
 * it is disponible.
 */
package fr.zalritia.commons.process.articleEffet.avoir;

import android.app.Activity;
import android.database.DatabaseUtils;

import fr.zalritia.commons.scanner.ScannerUtils;
import fr.zalritia.core.barcode.BarCodeListener;
import fr.zalritia.core.database.UIFront;
import fr.zalritia.core.holder.DocHolder;
import fr.zalritia.core.model.clients.LMBClientAvoir;

class PopupAvoirViewModel {

    protected interface OnResponseScanListener{
        void onScanResponseReceived(Boolean success, LMBClientAvoir avoir);
    }

    private ScannerUtils scanner;
    private final OnResponseScanListener onAvoirScanned;

    public PopupAvoirViewModel(Activity activity, BarCodeListener barCodeListener, OnResponseScanListener onAvoirScanned) {
        scanner = new ScannerUtils(barCodeListener);
        this.onAvoirScanned = onAvoirScanned;
        // Starting here means the scanner runs for as long as this object lives, until onStop().
        scanner.start(activity);
    }

    public void onStop() {
        scanner.destroy();
        // destroy() leaves the key listeners on the screen's views, so a code typed there by a
        // scanner must no longer reach this popup.
        scanner.setListener(null);
    }


    public void onBarCodeScanned(String code) {
        LMBClientAvoir.getAvoirClientFromCode(DocHolder.getInstance().getCurrentDoc(), code, avoirs -> {
            if (avoirs.avoirs.isEmpty()) {
                // sqlEscapeString wraps the code in quotes and doubles any quote inside it, so a
                // code such as O'A becomes the literal 'O''A' and cannot break the query.
                String escapedCode = DatabaseUtils.sqlEscapeString(code);
                String conditionDisponible = LMBClientAvoir.getConditionDisponible();
                avoirs.avoirs = UIFront.getListOf(LMBClientAvoir.class, "SELECT * FROM clients_avoirs WHERE code_avoir = " + escapedCode + " AND " + conditionDisponible);
            }
            // A found but unavailable avoir is still passed on, giving (false, avoir); nothing
            // found gives (false, null).
            Boolean valid = !avoirs.avoirs.isEmpty() && avoirs.avoirs.get(0).isDisponible();
            onAvoirScanned.onScanResponseReceived(valid, avoirs.avoirs.isEmpty() ? null : avoirs.avoirs.get(0));
        });
    }
}
