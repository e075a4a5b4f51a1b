/*
 * Shows a dialog for viewing and editing one printer's configuration. The view comes from a
 * ConfigDeviceViewGenerator, built either from a live LMBAbstractPrinter or from a bare
 * PrinterModel, depending on which constructor was used. createAlertDialog must run first, because
 * it creates both the generator and the dialog that refresh then fills and wires. Validation saves
 * the configuration and notifies the listener only for a non-null live printer, so any listener
 * should be set before the dialog is created.
 */
package fr.zalritia.commons.popup.ticket;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.view.View;

import fr.zalritia.commons.R;
import fr.zalritia.commons.activities.configurationsNew.adapters.PrinterAdapter;
import fr.zalritia.commons.activities.configurationsNew.windows.commons.ConfigDeviceViewGenerator;
import fr.zalritia.commons.popup.communication.IPopup;
import fr.zalritia.core.printer.PrinterModel;
import fr.zalritia.core.printer.printers.LMBAbstractPrinter;

public class PrinterDetailsPopup extends IPopup
{

    /**
     * Filled only by the PrinterModel constructor; the generator reads it when isInstantiatedMode
     * is false.
     */
    protected PrinterModel printerModel;        //Pour les imprimantes non instanciées
    protected LMBAbstractPrinter printer;

    protected ConfigDeviceViewGenerator generator;

    protected PrinterAdapter.dataSetChangedListener listener;

    protected Activity activity;

    /**
     * Fixed by the constructor; decides whether printer or printerModel feeds the generator and
     * whether validation saves anything.
     */
    private boolean isInstantiatedMode;

    public PrinterDetailsPopup(Activity activity, LMBAbstractPrinter printer) {
        super();
        this.activity = activity;
        this.printer = printer;
        isInstantiatedMode = true;
    }

    public PrinterDetailsPopup(Activity activity, PrinterModel printerModel) {
        super();
        this.activity = activity;
        this.printerModel = printerModel;
        isInstantiatedMode = false;
    }

    /**
     * Read in createAlertDialog, where it is passed to the generator, and again in validatePopup,
     * so it must be set before createAlertDialog is called.
     */
    public void setListener(PrinterAdapter.dataSetChangedListener listener) {
        this.listener = listener;
    }

    protected View generatePopupPrinterView()
    {
        return generator.generatePopupPrinterView();
    }

    @Override
    public AlertDialog createAlertDialog(Context context)
    {
        this.context = context;
        if(isInstantiatedMode){
            generator = new ConfigDeviceViewGenerator(printer, activity, null, true);
        } else {
            generator = new ConfigDeviceViewGenerator(printerModel, activity, null, true);
        }
        generator.setRemoveListener(listener);

        alertDialog = new AlertDialog.Builder(context).create();
        // With both disabled, the dialog closes only through the cancel and validate buttons wired
        // in refresh.
        alertDialog.setCancelable(false);
        alertDialog.setCanceledOnTouchOutside(false);

        refresh();

        return alertDialog;
    }

    /**
     * Asks the generator for a new view on each call and swaps it into the dialog; this needs the
     * generator and alertDialog that createAlertDialog sets.
     */
    protected void refresh(){
        final View view = generatePopupPrinterView();

        alertDialog.setView(view, 0, 0, 0, 0);

        view.findViewById(R.id.cancel)
                .setOnClickListener(v -> {
                    if(isInstantiatedMode){
                        printer.setPrinterModel(printer.getPrinterModel());
                    }
                    alertDialog.dismiss();
                });
        view.findViewById(R.id.btnValider)
                .setOnClickListener(v -> {
                    // The configuration is saved before the dialog is dismissed.
                    validatePopup();
                    alertDialog.dismiss();
                });
    }

    /**
     * In PrinterModel mode the validate button only closes the dialog; nothing is saved.
     */
    protected void validatePopup(){
        if(isInstantiatedMode){
            if(printer != null){
                generator.saveConfig();
                listener.notifyDataSetChanged(printer);
            }
        }
    }

}
