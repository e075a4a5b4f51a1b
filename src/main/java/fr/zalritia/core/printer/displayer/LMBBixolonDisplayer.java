/*
 * Drives a customer display attached to a Bixolon printer. showMessage runs a background task on
 * the shared printer pool that cleans the text and writes it to the printer's display, then
 * reports the outcome to the callback once the task completes. The isShowed flag carries the
 * result from the background step to the completion step.
 */
package fr.zalritia.core.printer.displayer;

import android.os.AsyncTask;

import fr.zalritia.core.printer.printerServices.LMBBixolonPrinterService;
import fr.zalritia.core.printer.printers.bixolon.BixolonPrinter;
import fr.zalritia.core.printer.printers.bixolon.LMBBixolonPrinter;
import fr.zalritia.core.printer.utils.LMBPrinterUtils;

import org.apache.commons.lang3.StringUtils;

public class LMBBixolonDisplayer extends LMBSmallDisplayer {

    private static final int lineLength = 20;
    private BixolonPrinter posPrinter;
    private LMBBixolonPrinterService service;
    private boolean isShowed = false;

    /**
     * Sets no printer; displayText and displayClear need the instance built from an
     * LMBBixolonPrinter.
     */
    public LMBBixolonDisplayer() {
        super(lineLength);
    }

    public LMBBixolonDisplayer(LMBBixolonPrinter printer) {
        super(lineLength);
        service = printer.getService();
        posPrinter = service.getPosPrinter();
    }

    @Override
    public void disconnect() {
        displayClear();
    }

    @Override
    protected void showMessage(String msg, final LineDisplayerCallback callback) {

        new DisplayAsync(callback, msg).executeOnExecutor(LMBPrinterUtils.PRINTER_POOL);
    }

    private class DisplayAsync extends AsyncTask<Void, Void, Void> {

        private LineDisplayerCallback callback;
        private String msg;

        private DisplayAsync(LineDisplayerCallback callback, String msg) {
            this.callback = callback;
            this.msg = msg;
        }

        @Override
        protected Void doInBackground(Void... params) {
            String cleanMsg = msg;
            displayText(cleanMsg);
            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            // Resetting the flag makes each message report its own result instead of a success
            // left over from a previous one.
            if (isShowed) {
                callback.onSuccess();
                isShowed = false;
            } else {
                callback.onFailed();
            }
        }
    }

    /**
     * Trims and strips accents before sending, so "Café" is sent as "Cafe"; a null string is
     * passed to the printer unchanged.
     */
    public void displayText(String data) {
        String convertData = data;
        if (data != null) {
            convertData = data.trim();
            if (convertData.contains("")) {
                convertData = convertData.replace("", "");
            }
            convertData = StringUtils.stripAccents(convertData);
        }
        posPrinter.displayString(convertData);
        isShowed = true;
    }

    public void displayClear() {
        posPrinter.clearScreen();
    }
}
