/*
 * Sends text to a Star customer display through a Star printer service, using 20-character lines.
 * showMessage queues a background task on the shared printer pool. That task turns the message
 * into Star display command bytes with createTextPattern and passes them, with the target printer,
 * to the service's displayText. The service's printing callback is then mapped onto the caller's
 * LineDisplayerCallback.
 */
package fr.zalritia.core.printer.displayer;

import android.os.AsyncTask;
import android.os.Handler;

import com.starmicronics.starioextension.IDisplayCommandBuilder;
import com.starmicronics.starioextension.StarIoExt;

import fr.zalritia.core.CommonsCore;
import fr.zalritia.core.printer.printerServices.LMBPrintingCallback;
import fr.zalritia.core.printer.starPrinter.LMBStarPrinter;
import fr.zalritia.core.printer.starPrinter.LMBStarPrinterService;
import fr.zalritia.core.printer.utils.LMBPrinterUtils;

public class LMBStarDisplayer extends LMBSmallDisplayer {

    private static final String TAG = "LMBStarDisplayer";
    private static final int STAR_DISPLAYER_LINE_LENGTH = 20;

    private LMBStarPrinter printer;
    private LMBStarPrinterService printerService;

    private Handler handler;

    public LMBStarDisplayer(LMBStarPrinter printer, LMBStarPrinterService printerService){
        super(STAR_DISPLAYER_LINE_LENGTH);
        this.printer = printer;
        this.handler = new Handler(CommonsCore.getContext().getMainLooper());
        this.printerService = printerService;
    }

    @Override
    public void showMessage(String msg, LineDisplayerCallback callback) {
        // Runs on LMBPrinterUtils.PRINTER_POOL, so this returns before the display is written; the
        // outcome arrives only through callback.
        new DisplayAsync(callback, msg).executeOnExecutor(LMBPrinterUtils.PRINTER_POOL);
    }

    @Override
    public void disconnect() {

    }

    private class DisplayAsync extends AsyncTask<Void, Void, Void> {

        private LineDisplayerCallback callback;
        private String msg;

        private DisplayAsync(final LineDisplayerCallback callback, String msg){
            this.callback = callback;
            this.msg = msg;
        }

        @Override
        protected Void doInBackground(Void... voids) {
            // Success or failure comes from the printer service's callback, not from this task's
            // return; the failure message is dropped and the caller only gets onFailed().
            printerService.displayText(printer, createTextPattern(this.msg), new LMBPrintingCallback() {
                @Override
                public void onFailed(String failMessage) {
                    callback.onFailed();
                }

                @Override
                public void onDone() {
                    callback.onSuccess();
                }
            });
            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
        }
    }

    /**
     * Builds an SCD222 command stream in this order: clear screen, USA international character
     * set, then the text bytes, so each message replaces what was shown before.
     */
    public byte[] createTextPattern(String msg) {
        IDisplayCommandBuilder builder = StarIoExt.createDisplayCommandBuilder(StarIoExt.DisplayModel.SCD222);
        builder.appendClearScreen();

        // Swaps the euro sign for the word Euro and é, è, à for plain letters, then trims; " Total
        // 5€ " becomes "Total 5Euro". Other accented characters pass through, and getBytes() uses
        // the platform default charset.
        String s = msg.replace("\u20AC", "Euro").replace("é", "e").replace("è", "e").replace("à", "a").trim();
        byte[] result = s.getBytes();

        builder.appendInternational(IDisplayCommandBuilder.InternationalType.USA);
        byte[] send = result;
        builder.append(send);

        return builder.getPassThroughCommands();
    }
}
