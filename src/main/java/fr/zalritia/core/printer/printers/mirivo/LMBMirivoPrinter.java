/*
 * Represents a Mirivo receipt printer reached over Bluetooth, and finds candidates among the
 * paired devices. A paired device's reported type decides its connector: LE devices get a
 * BluetoothLeConnector and the rest a BluetoothSppConnector. One static helper builds that
 * connector both when a saved model is loaded and when a search runs. Searching runs
 * SearchMirivoDeviceTask on a shared executor and keeps it in a static field so stopSearchDevices
 * can cancel it. MirivoPrinterUtils always cancels any running search before starting a new one.
 */
package fr.zalritia.core.printer.printers.mirivo;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.Context;

import fr.zalritia.core.AndroidUtils;
import fr.zalritia.core.CommonsCore;
import fr.zalritia.core.LMBLog;
import fr.zalritia.core.ThreadPoolsManager;
import fr.zalritia.core.bluetooth.BluetoothUtils;
import fr.zalritia.core.logger.Log_Dev;
import fr.zalritia.core.printer.PrinterDisplayParams;
import fr.zalritia.core.printer.PrinterModel;
import fr.zalritia.core.printer.PrinterReader;
import fr.zalritia.core.printer.printerServices.mirivo.LMBMirivoPrinterService;
import fr.zalritia.core.printer.printerServices.mirivo.connectivity.AbstractConnector;
import fr.zalritia.core.printer.printerServices.mirivo.connectivity.BluetoothLeConnector;
import fr.zalritia.core.printer.printerServices.mirivo.connectivity.BluetoothSppConnector;
import fr.zalritia.core.printer.printers.LMBAbstractPrinter;
import fr.zalritia.core.printer.printers.LMBEpsonPrinter;
import fr.zalritia.core.printer.utils.LMBPrinterUtils;
import fr.zalritia.core.task.RCAsyncTask;
import fr.zalritia.tpe.utils.Utils;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

/**
 * Mirivo printer whose connector is chosen from the paired Bluetooth device type; the service is
 * created lazily and kept for the life of this instance.
 */
public class LMBMirivoPrinter extends LMBAbstractPrinter<LMBMirivoPrinterService> {

    private LMBMirivoPrinterService service;
    /**
     * Static and shared by all instances, so only the most recently started search can be reached
     * for cancellation.
     */
    private static SearchMirivoDeviceTask searchMirivoDeviceTask;

    private final static String PRINTER_TYPE_MIRIVO = "MIRIVO";

    private AbstractConnector abstractConnector;

    /**
     * Used by the search task with a connector already chosen; the address goes into the field
     * inherited from the superclass.
     */
    public LMBMirivoPrinter(CONNEXION_TYPE connexion_type, String model_name, String address, AbstractConnector abstractConnector) {
        super(connexion_type, DEVICE_MARQUE.MIRIVO, model_name);
        this.address = address;
        this.abstractConnector = abstractConnector;
    }

    @Override
    protected PrinterDisplayParams.PrinterDefautParams getDefautParams() {
        return new PrinterDisplayParams.Mirivo();
    }

    /**
     * When restoring a saved model, a connector is built only for BT connections, from the address
     * held once the superclass constructor has run; other connection types leave the connector
     * null.
     */
    public LMBMirivoPrinter(PrinterModel printerModel) {
        super(DEVICE_MARQUE.MIRIVO, printerModel);
        if(CONNEXION_TYPE.BT.equals(printerModel.getConnexionType())){
            // If no paired device has that address, generateAbstractConnector receives null and
            // returns null, so the connector stays null.
            this.abstractConnector = generateAbstractConnector(CommonsCore.getContext(), BluetoothUtils.getPairedDeviceByAddress(address));
        }
    }

    @Override
    public String getDisplayableTypeName() {
        return PRINTER_TYPE_MIRIVO;
    }

    @Override
    public PrinterReader getPrinterReader() {
        return getService();
    }

    @Override
    protected LMBMirivoPrinterService executeGetService() {
        if (service == null) {
            service = new LMBMirivoPrinterService(this);
        }
        return service;
    }

    @Override
    public int getBarcodeHeightStep() {
        return 25;
    }

    @Override
    public int getBarcodeWidthStep() {
        return 0;
    }


    public AbstractConnector getAbstractConnector() {
        return abstractConnector;
    }

    /**
     * Each call starts a new background task on the shared executor; callers should stop any
     * previous search first, as MirivoPrinterUtils does.
     */
    public static void searchDevices(Context context, LMBPrinterUtils.DeviceSearchListener listener){
        searchMirivoDeviceTask = new SearchMirivoDeviceTask(context, listener);
        searchMirivoDeviceTask.executeOnExecutor(ThreadPoolsManager.SAFE_THREAD_POOL_EXECUTOR);
    }

    /**
     * Clearing the listener inside cancel means a task that still completes reports nothing;
     * resetting the field lets the next search start fresh.
     */
    public static void stopSearchDevices(){
        if(searchMirivoDeviceTask != null){
            searchMirivoDeviceTask.cancel();
            searchMirivoDeviceTask = null;
        }
        AndroidUtils.isEmulator();
    }

    /**
     * The task collects results in its own printers list, which doInBackground returns and
     * onPostExecute reads straight from the field rather than from its argument.
     */
    public static class SearchMirivoDeviceTask extends RCAsyncTask {

        /**
         * Held weakly so a pending search does not keep the Context alive; the value may therefore
         * be null when it is later passed on to a connector.
         */
        private WeakReference<Context> weakReference;
        private LMBPrinterUtils.DeviceSearchListener listener;
        private List<LMBAbstractPrinter> printers = new ArrayList<>();

        public SearchMirivoDeviceTask(Context c, LMBPrinterUtils.DeviceSearchListener listener) {
            super("Recherche device Mirivo");
            weakReference = new WeakReference<>(c);
            this.listener = listener;
        }

        @Override
        protected void onPreExecute() {
            if(listener != null){
                listener.onPreExecute();
            }
        }

        @Override
        protected List<LMBAbstractPrinter> doInBackground(Object[] objects) {

            // On an emulator nothing is searched, but onPostExecute still runs over the empty
            // printers field and calls onFinish.
            if(AndroidUtils.isEmulator()){
                return null;
            }

            Log_Dev.printers.i(SearchMirivoDeviceTask.class, "doInBackground", "");

            // With Bluetooth off, the empty list is returned and the listener only receives
            // onFinish.
            if(Utils.BluetoothUtils.isEnabled()) {
                for (BluetoothDevice pairedDevice : BluetoothUtils.getPairedDevices()) {
                    AbstractConnector abstractConnector;
                    String deviceName = pairedDevice.getName();
                    // Only devices whose name contains "dpp", in any letter case, are treated as
                    // Mirivo printers; unnamed devices are skipped.
                    if(deviceName != null && deviceName.toLowerCase().contains("dpp")) {
                        abstractConnector = generateAbstractConnector(weakReference.get(), pairedDevice);
                        String address = pairedDevice.getAddress();
                        LMBAbstractPrinter printer = new LMBMirivoPrinter(CONNEXION_TYPE.BT, deviceName, address, abstractConnector);
                        printers.add(printer);
                    }
                }
            }
            return printers;
        }

        @Override
        protected void onPostExecute(Object o) {
            Log_Dev.printers.i(LMBEpsonPrinter.SearchEpsonDeviceTask.class, "onPostExecute", (printers != null ? printers.size()+"" : "0"));
            if(printers != null) {
                // Each found printer is reported on its own, and onFinish follows once at the end;
                // after cancel the listener is null, so no calls reach it.
                for (LMBAbstractPrinter printer : printers){
                    if(listener != null){
                        listener.onDeviceFound(printer);
                    }
                }
            }
            if(listener != null){
                listener.onFinish();
            }
        }

        public void cancel(){
            listener = null;
            super.cancel(true);
        }
    }

    /**
     * Only DEVICE_TYPE_LE selects the BLE connector; classic, dual-mode and unknown types all fall
     * to SPP. A null device yields a null connector, which callers store as is.
     */
    private static AbstractConnector generateAbstractConnector(Context context, BluetoothDevice device) {
        if(device != null) {
            BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
            return (device.getType() == BluetoothDevice.DEVICE_TYPE_LE) ?
                    new BluetoothLeConnector(context, adapter, device):
                    new BluetoothSppConnector(context, adapter, device);
        }
        return null;
    }

    /**
     * Each search request first cancels the previous task so its listener gets no more callbacks,
     * then starts a new one. An UnsatisfiedLinkError from either call is logged instead of being
     * thrown to the caller.
     */
    public static class MirivoPrinterUtils extends LMBAbstractPrinter.AbstractPrinterUtils{

        @Override
        public void searchDevices(Context context, LMBPrinterUtils.DeviceSearchListener listener) {
            try {
                LMBMirivoPrinter.stopSearchDevices();
                LMBMirivoPrinter.searchDevices(context, listener);
            } catch (UnsatisfiedLinkError e) {
                LMBLog.e("LMBEpsonPrinter", e.getMessage());
                e.printStackTrace();
            }
        }

        @Override
        public void stopSearchDevices() {
        }
    }
}
