/*
 * Picks a printer and reports it to the listener; the constructor starts the choice at once. An
 * empty usable list reports null. A single printer, or a null activity, reports the first printer
 * without asking. Otherwise a popup lets the user choose.
 */
package fr.zalritia.commons.process;

import android.app.Activity;

import fr.zalritia.commons.R;
import fr.zalritia.commons.popup.SelectDevicePopup;
import fr.zalritia.core.CommonsCore;
import fr.zalritia.core.printer.printers.LMBAbstractPrinter;
import fr.zalritia.core.printer.utils.LMBPrinterUtils;

import java.util.List;

import nfc.NFC;

public class SelectPrinterProcess {

    private List<LMBAbstractPrinter> printers = null;
    private Activity activity;
    private OnPrinterSelectedListener listener;

    public SelectPrinterProcess(Activity activity, OnPrinterSelectedListener listener){
        this.activity = activity;
        this.listener = listener;
        start();
    }

    public interface OnPrinterSelectedListener{
        void onPrinterSelected(LMBAbstractPrinter choice);
    }

    private void start(){
        List<LMBAbstractPrinter> printers = this.printers != null ? this.printers : LMBPrinterUtils.getUsablePrinterDevices();
        if(printers.isEmpty()){
            listener.onPrinterSelected(null);
        }else if(printers.size() == 1 || activity == null){
            listener.onPrinterSelected(printers.get(0));
        }else{
            askChoose(printers);
        }
    }

    private void askChoose(List<LMBAbstractPrinter> printers){
        // The activity must implement NFC.ActivityListenable or this cast throws
        // ClassCastException. The popup forwards the selected printer to the listener.
        SelectDevicePopup<LMBAbstractPrinter> devicePopup = new SelectDevicePopup<>((NFC.ActivityListenable) activity,
                CommonsCore.getResourceString(activity, R.string.chose_printer),
                printers,
                true,
                (SelectDevicePopup.OnDeviceSelectedListener<LMBAbstractPrinter>) lmbAbstractPrinter -> listener.onPrinterSelected(lmbAbstractPrinter));
        devicePopup.show();
    }
}
