/*
 * Shows text on a JavaPOS line display opened under the logical name HPLM920Display, with
 * 20-character lines. Each showMessage queues a background task on the shared printer pool. The
 * task opens, claims and enables the device, writes the text, then disables, releases and closes
 * it, so the device is held only for one message. The outcome is reported on the main thread. The
 * class also acts as its own WithDisplayer, handing out a second instance that it builds on
 * demand.
 */
package fr.zalritia.core.printer.displayer.hp;

import android.os.AsyncTask;

import fr.zalritia.core.printer.displayer.LMBDisplayer;
import fr.zalritia.core.printer.displayer.LMBSmallDisplayer;
import fr.zalritia.core.printer.displayer.LineDisplayerCallback;
import fr.zalritia.core.printer.displayer.WithDisplayer;
import fr.zalritia.core.printer.utils.LMBPrinterUtils;

import jpos.JposException;
import jpos.LineDisplay;

public class LMBHPDisplayer extends LMBSmallDisplayer implements WithDisplayer {

    /**
     * Built on the first getDisplayer call and reused afterwards.
     */
    private LMBHPDisplayer displayer;
    private LineDisplay lineDisplay;

    public LMBHPDisplayer() {
        super(20);
        lineDisplay = new LineDisplay();
    }

    @Override
    protected void showMessage(String msg, LineDisplayerCallback callback) {
        new DisplayAsync(callback, msg).executeOnExecutor(LMBPrinterUtils.PRINTER_POOL);
    }

    /**
     * A JposException raised while shutting the device down is swallowed.
     */
    @Override
    public void disconnect() {
        if (lineDisplay != null) {
            try {
                lineDisplay.setDeviceEnabled(false);
                lineDisplay.release();
                lineDisplay.close();
            } catch (JposException e) {
            }
        }
    }

    @Override
    public LMBDisplayer getDisplayer() {
        if(this.displayer == null){
            this.displayer = new LMBHPDisplayer();
        }
        return this.displayer;
    }

    @Override
    public void addDisplayer() {

    }

    @Override
    public boolean haveDisplayer() {
        return true;
    }

    @Override
    public void removeDisplayer() {

    }

    private class DisplayAsync extends AsyncTask<Void, Void, Void> {

        /**
         * Written in doInBackground and read in onPostExecute, which AsyncTask runs on the main
         * thread after the background work ends.
         */
        private boolean isShowed;
        private LineDisplayerCallback callback;
        private String msg;

        private DisplayAsync(final LineDisplayerCallback callback, String msg) {
            this.callback = callback;
            this.msg = msg;
        }

        @Override
        protected Void doInBackground(Void... voids) {
            try {
                openLineDisplay();
                lineDisplay.displayText(msg, 0);
                closeLineDisplay();
                // Reached only when displayText did not throw; opening and closing errors are
                // caught inside their own helpers.
                isShowed = true;
            } catch (JposException e) {
                isShowed = false;
                closeLineDisplay();
            }
            return null;

        }

        @Override
        protected void onPostExecute(Void aVoid) {
            // Turns the flag into one callback call per task.
            if (isShowed) {
                callback.onSuccess();
                isShowed = false;
            }else{
                callback.onFailed();
            }
        }

        /**
         * Claims the device with a 1000 ms timeout before enabling it. Errors are caught here, so
         * a failed open surfaces as an exception from the displayText call that follows.
         */
        private void openLineDisplay() {
            try {
                lineDisplay.open("HPLM920Display");
                lineDisplay.claim(1000);
                lineDisplay.setDeviceEnabled(true);
            } catch (JposException e) {
                isShowed = false;
            }
        }

        private void closeLineDisplay() {
            try {
                // The inner finally runs close() even when disabling or releasing throws; an
                // exception from any of the three reaches the outer catch.
                try {
                    lineDisplay.setDeviceEnabled(false);
                    lineDisplay.release();
                } finally {
                    lineDisplay.close();
                }
            } catch (JposException e) {
                isShowed = false;
                e.printStackTrace();
            }
        }

    }
}
