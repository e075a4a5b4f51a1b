/*
 * Runs a cheque control in the background on the shared printer pool and passes its boolean result
 * to a callback. Subclasses implement execute, and the constructor itself starts the task.
 */
package fr.zalritia.core.printer.printers;

import fr.zalritia.core.printer.CheckControlCallback;
import fr.zalritia.core.printer.utils.LMBPrinterUtils;
import fr.zalritia.core.task.RCAsyncTask;

/**
 * Permet d'effectuer la manipulation hors du handler principal
 *
 */
public abstract class PrinterControlCheque extends RCAsyncTask<Void, Boolean, Boolean> {

    protected CheckControlCallback checkControlCallback;
    protected PrinterControlCheque(CheckControlCallback checkControlCallback){
        super("Controle de cheque");
        this.checkControlCallback = checkControlCallback;
        // Execution is queued as soon as this base constructor runs, before any subclass
        // constructor body has run.
        this.executeOnExecutor(LMBPrinterUtils.PRINTER_POOL);
    }


    @Override
    protected final Boolean doInBackground(Void... voids) {
        return execute();
    }

    protected abstract boolean execute();

    @Override
    protected final void onPostExecute(Boolean aBoolean) {
        checkControlCallback.onEnd(aBoolean);
        // The callback is released after its single delivery.
        checkControlCallback = null;
    }

}
