/*
 * Represents a built-in printer whose candidates come from a subscription to printer settings.
 * Discovery runs as an AsyncTask on the shared printer pool and keeps only settings whose printer
 * id contains "albert", ignoring case. Each kept entry is reported as a new printer, and onFinish
 * follows once the whole batch is done. The printer serializes itself to JSON, while fromJson
 * yields settings rather than a printer.
 */
package fr.zalritia.core.printer.printers;

import android.content.Context;
import android.os.AsyncTask;

import fr.zalritia.core.printer.PrinterDisplayParams;
import fr.zalritia.core.printer.PrinterModel;
import fr.zalritia.core.printer.PrinterReader;
import fr.zalritia.core.printer.printerServices.Albert.AlbertPrinterService;
import fr.zalritia.core.printer.printerServices.Albert.JsonConverter;
import fr.zalritia.core.printer.printerServices.Albert.Jsonable;
import fr.zalritia.core.printer.printerServices.Albert.PrinterSettings;
import fr.zalritia.core.printer.printerServices.LMBPrinterService;
import fr.zalritia.core.printer.utils.LMBPrinterUtils;

import java.lang.ref.WeakReference;

public class LMBAlbertPrinter extends LMBAbstractPrinter implements Jsonable {

    public LMBAlbertPrinter(PrinterSettings settings){
        super(CONNEXION_TYPE.BUILTIN, DEVICE_MARQUE.AEVI, settings.getPrinterId());
    }

    public LMBAlbertPrinter(PrinterModel printerModel){
        super(DEVICE_MARQUE.AEVI, printerModel.setConnexionType(CONNEXION_TYPE.BUILTIN));
    }

    @Override
    protected PrinterDisplayParams.PrinterDefautParams getDefautParams() {
        return new PrinterDisplayParams.AlbertParams();
    }

    @Override
    public String toJson() {
        return JsonConverter.serialize(this);
    }

    /**
     * Returns the settings, not a printer; pass them to the settings constructor to rebuild one.
     */
    public static PrinterSettings fromJson(String print) {
        return JsonConverter.deserialize(print, PrinterSettings.class);
    }

    public boolean isSameAs(PrinterSettings printerSettings){
        // Two printers match by display name only. Null settings give false, but a null display
        // name inside non-null settings would throw.
        return printerSettings != null && printerSettings.getDisplayName().equals(getDisplayableName());
    }

    @Override
    public String getDisplayableTypeName() {
        return getDisplayableName();
    }

    @Override
    public LMBPrinterService executeGetService() {
        // A new service object is built on each call to this method.
        return new AlbertPrinterService(this);
    }

    @Override
    public PrinterReader getPrinterReader() {
        // This cast holds only while getService hands back what executeGetService built.
        return (AlbertPrinterService)getService();
    }

    public static void getPrinter(Context context, LMBPrinterUtils.DeviceSearchListener listener){
        // Discovery is delegated to the AEVI brand entry rather than started directly here.
        DEVICE_MARQUE.AEVI.searchDevices(context, listener);
    }

    @Override
    public int getBarcodeHeightStep() {
        return 0;
    }

    @Override
    public int getBarcodeWidthStep() {
        return 0;
    }

    /**
     * The built-in printer cannot be removed from the list.
     */
    @Override
    public boolean isDeletable() {
        return false;
    }

    @Override
    public boolean setUtilisable() {
        return false;
    }

    @Override
    public boolean AcceptsDrawer() {
        return false;
    }


    static public class AlbertPrinterUtils extends AbstractPrinterUtils {

        @Override
        public void searchDevices(Context context, LMBPrinterUtils.DeviceSearchListener listener) {
            // Runs on the shared printer pool instead of AsyncTask's default serial executor, so
            // it does not queue behind other tasks.
            new SearchAlbertDeviceTask(context, listener).executeOnExecutor(LMBPrinterUtils.PRINTER_POOL);
        }

        @Override
        public void stopSearchDevices() {

        }
    }
    static public class SearchAlbertDeviceTask extends AsyncTask<Void, Void, Void> {
        /**
         * A weak reference keeps the task from holding the context alive. get() can be null if the
         * context is collected first.
         */
        WeakReference<Context> weakReference;
        private LMBPrinterUtils.DeviceSearchListener listener;

        public SearchAlbertDeviceTask(Context c, LMBPrinterUtils.DeviceSearchListener listener) {
            weakReference = new WeakReference<>(c);
            this.listener = listener;
        }

        @Override
        protected void onPreExecute() {
            if (listener != null) listener.onPreExecute();
        }

        @Override
        protected Void doInBackground(Void... voids) {
            // doInBackground returns right after subscribing. Matches and onFinish arrive later
            // through this callback, not through onPostExecute. For example, ids "Albert-1" and
            // "kitchen" yield one printer and then a single onFinish.
            AlbertPrinterService.subscribeToPrinterSettings(weakReference.get(), new AlbertPrinterService.GetAlbertPrinters() {
                    @Override
                    public void onDone(PrinterSettings[] successors) {
                        for (PrinterSettings printerSettings : successors) {
                            if (printerSettings.getPrinterId().toLowerCase().contains("albert")) {
                                listener.onDeviceFound(new LMBAlbertPrinter(printerSettings));
                            }
                        }
                        listener.onFinish();
                    }
                }
            );
            return null;
        }
    }
}
