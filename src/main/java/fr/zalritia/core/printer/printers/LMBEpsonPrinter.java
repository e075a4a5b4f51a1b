/*
 * Describes an Epson receipt printer for the printing layer and discovers such printers. An
 * instance keeps an address, a model id from the EpsonModels table and a print name held in
 * EpsonSDKParams, which init rebuilds from stored JSON; the getters derive the target, the print
 * names and the model label from these. The service and the displayer are created on first request
 * and then reused. Discovery runs through one static SearchEpsonDeviceTask at a time:
 * searchDevices starts it on a thread pool, it probes the network, then USB, then paired Bluetooth
 * devices in the background, and it hands the results to the listener when it completes;
 * stopSearchDevices cancels it and stops the Finder.
 */
package fr.zalritia.core.printer.printers;

import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.hardware.usb.UsbDevice;

import com.epson.epsonio.DeviceInfo;
import com.epson.epsonio.EpsonIoException;
import com.epson.epsonio.Finder;

import fr.zalritia.core.AndroidUtils;
import fr.zalritia.core.LMBLog;
import fr.zalritia.core.ThreadPoolsManager;
import fr.zalritia.core.bluetooth.BluetoothUtils;
import fr.zalritia.core.logger.Log_Dev;
import fr.zalritia.core.printer.PrinterDisplayParams;
import fr.zalritia.core.printer.PrinterModel;
import fr.zalritia.core.printer.PrinterReader;
import fr.zalritia.core.printer.displayer.LMBDisplayer;
import fr.zalritia.core.printer.displayer.LMBEpsonDisplayer;
import fr.zalritia.core.printer.displayer.WithDisplayer;
import fr.zalritia.core.printer.printerServices.epson.LMBEpsonPrinterService;
import fr.zalritia.core.printer.utils.LMBPrinterUtils;
import fr.zalritia.core.task.RCAsyncTask;
import fr.zalritia.core.utils.GetterUtil;
import fr.zalritia.tpe.utils.Utils;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

import org.apache.commons.lang3.StringUtils;
import org.json.JSONException;
import org.json.JSONObject;

public class LMBEpsonPrinter extends LMBAbstractPrinter<LMBEpsonPrinterService> implements WithDisplayer {

    /**
     * Label returned by getDisplayableTypeName.
     */
    private static final String PRINTER_TYPE_EPSON = "Epson";

    private LMBEpsonPrinterService service;
    private LMBEpsonDisplayer displayer;
    /**
     * Search started most recently by searchDevices, shared by all instances; stopSearchDevices
     * reads it into a local, cancels it and clears it.
     */
    private static SearchEpsonDeviceTask searchEpsonDeviceTask;
    /**
     * Step sizes returned by getBarcodeHeightStep and getBarcodeWidthStep.
     */
    private static final int barcodeHeightStep = 25;
    private static final int barcodeWidthStep = 1;



    /**
     * Builds a printer found by discovery. The model id is matched from the inherited model field,
     * and nameForPrint goes into the SDK params. For hybrid models (only TM_H6000 in the table)
     * cheque reading and cheque printing are switched on.
     */
    public LMBEpsonPrinter(CONNEXION_TYPE typeConnexion, String name, String address, String nameForPrint) {
        super(typeConnexion, DEVICE_MARQUE.EPSON, name);
        this.address = address;
        modelId = EpsonModels.getIdFor(model);
        sdkParams = new EpsonSDKParams(nameForPrint);
        if(isHybridModel()){
            setLectureCheque(true);
            setImpressionCheque(true);
        }
    }

    /**
     * Rebuilds a printer from a stored model; the SDK params come through init rather than from
     * here.
     */
    public LMBEpsonPrinter(PrinterModel model) {
        super(DEVICE_MARQUE.EPSON, model);
        modelId = EpsonModels.getIdFor(this.model);
    }

    /**
     * Rebuilds the Epson-specific parameters from stored JSON, which hold only the print name
     * under the "name_for_print" key.
     */
    @Override
    public LMBAbstractPrinter.SDKParams init(JSONObject jsonParams) {
        return new EpsonSDKParams(jsonParams);
    }

    /**
     * Ordinal of an EpsonModels constant; 1 (TM_M30) when no name matched.
     */
    private int modelId;

    /**
     * Uses the address when no print name is set or the link is Bluetooth, and the print name
     * otherwise; in both cases the USB prefix is removed. For a USB printer found by discovery
     * this yields the device name, because discovery stores the device name as the print name.
     */
    public String getNameForPrint() {
        if (StringUtils.isBlank(((EpsonSDKParams) sdkParams).nameForPrint) || getTypeConnexion() == CONNEXION_TYPE.BT) {
            return getAddress().replace(CONNEXION_TYPE.USB.prefix, "");
        } else {
            return ((EpsonSDKParams) sdkParams).nameForPrint.replace(CONNEXION_TYPE.USB.prefix, "");
        }
    }

    @Override
    protected PrinterDisplayParams.PrinterDefautParams getDefautParams() {
        return new PrinterDisplayParams.Epson(getModelId());
    }

    /**
     * Makes the same choice as getNameForPrint but keeps the USB prefix. When a USB printer's
     * print name lacks the prefix, the prefix is added and written back into the SDK params, so it
     * persists in later calls and in toJSON.
     */
    public String getNameForPrintCheque() {
        if (StringUtils.isBlank(((EpsonSDKParams) sdkParams).nameForPrint) || getTypeConnexion() == CONNEXION_TYPE.BT) {
            return getAddress();
        } else {
            if (getTypeConnexion() == CONNEXION_TYPE.USB && !((EpsonSDKParams) sdkParams).nameForPrint.contains(CONNEXION_TYPE.USB.prefix)) {
                ((EpsonSDKParams) sdkParams).nameForPrint = CONNEXION_TYPE.USB.prefix + ((EpsonSDKParams) sdkParams).nameForPrint;
            }
            return ((EpsonSDKParams) sdkParams).nameForPrint;
        }
    }

    @Override
    public boolean hasFonctionnaliteCheque() {
        return false;
    }

    @Override
    public String getDisplayableTypeName() {
        return PRINTER_TYPE_EPSON;
    }

    /**
     * Connection prefix followed by the address, e.g. the network prefix plus the IP address for a
     * network printer.
     */
    public String getTarget() {
        return getTypeConnexion().prefix + getAddress();
    }

    public int getModelId() {
        return modelId;
    }

    @Override
    public String getModelName() {
        return EpsonModels.getModelName(modelId);
    }

    public boolean isHybridModel(){
        return EpsonModels.isHybrid(modelId);
    }

    /**
     * Created on the first call and reused, so all callers share one displayer bound to this
     * printer.
     */
    @Override
    public LMBDisplayer getDisplayer() {
        if(displayer == null ){
            displayer = new LMBEpsonDisplayer(this);
        }
        return displayer;
    }

    /**
     * Replaces the stored print name; getNameForPrint and getNameForPrintCheque read the new value
     * on their next call.
     */
    public void majNameForPrint(String nameForPrint) {
        ((EpsonSDKParams) sdkParams).nameForPrint = nameForPrint;
    }

    /**
     * Chooses the USB variant when the printer is USB at the first call. The instance is then
     * cached, so the choice is not made again.
     */
    @Override
    public LMBEpsonPrinterService executeGetService() {
        if (service == null) {
            service = isUSB() ?
                    new LMBEpsonPrinterService.USBService(this) :
                    new LMBEpsonPrinterService(this);
        }
        return service;
    }

    /**
     * The service doubles as the reader, so reading and printing go through the same cached
     * object.
     */
    @Override
    public PrinterReader getPrinterReader() {
        return getService();
    }

    /**
     * Table of supported models. Each constant's id is its ordinal, so reordering or inserting
     * constants changes the ids of all later ones, including ids already stored or computed from
     * them.
     */
    public enum EpsonModels {
        TM_M10("TM-m10"),
        TM_M30("TM-m30"),
        TM_P20("TM-P20"),
        TM_P60("TM-P60"),
        TM_P60II("TM-P60II"),
        TM_P80("TM-P80"),
        TM_T20("TM-T20"),
        TM_T60("TM-T60"),
        TM_T70("TM-T70"),
        TM_T81("TM-T81"),
        TM_T82("TM-T82"),
        TM_T83("TM-T83"),
        TM_T88("TM-T88", "V"),
        TM_T90("TM-T90"),
        TM_T90KP("TM-T90KP"),
        TM_U220("TM-U220"),
        TM_U330("TM-U330"),
        TM_L90("TM-L90"),
        TM_H6000("TM-H6000", "V", true),
        TM_T83III("TM-T83III"),
        TM_T100("TM-T100");

        public int modelId;
        private String modelName;
        private String suffix;
        private boolean isHybrid;

        /**
         * The shorter constructors chain to the full one, defaulting to an empty suffix and not
         * hybrid.
         */
        EpsonModels(String modelName) {
            this(modelName, false);
        }

        EpsonModels(String modelName, boolean isHybrid) {
            this(modelName, "", isHybrid);
        }

        EpsonModels(String modelName, String suffix) {
            this(modelName, suffix, false);
        }

        EpsonModels(String modelName, String suffix, boolean isHybrid) {
            this.modelName = modelName;
            this.suffix = suffix;
            this.modelId = this.ordinal();
            this.isHybrid = isHybrid;
        }

        /**
         * Both sides are upper-cased and have '-' replaced by '_', so "tm-t88v" matches TM_T88.
         * Matching is by substring and the longest matching model name wins, so "TM-T83III"
         * returns TM_T83III rather than TM_T83 and "TM-P60II" returns TM_P60II. A null or
         * unmatched name gives 1 (TM_M30).
         */
        public static int getIdFor(String modelName) {
            int res = 1;
            if (modelName != null) {
                modelName = StringUtils.upperCase(modelName.replace("-","_"));
                int bestLength = 0;
                for (EpsonModels model : EpsonModels.values()) {
                    String candidate = StringUtils.upperCase(model.modelName.replace("-","_"));
                    if (modelName.contains(candidate) && candidate.length() > bestLength) {
                        res = model.modelId;
                        bestLength = candidate.length();
                    }
                }
            }
            return res;
        }

        /**
         * Returns the name plus the suffix: TM_T88 gives "TM-T88V" and TM_H6000 gives "TM-H6000V".
         * An unknown id gives "TM-M30" without a suffix.
         */
        public static String getModelName(int modelId) {
            for (EpsonModels model : EpsonModels.values()) {
                if (model.modelId == modelId) {
                    return model.modelName + StringUtils.defaultIfBlank(model.suffix, "");
                }
            }
            return TM_M30.modelName;
        }

        /**
         * Unknown ids count as not hybrid.
         */
        static boolean isHybrid(int modelId) {
            for (EpsonModels model : EpsonModels.values()) {
                if (model.modelId == modelId) {
                    return model.isHybrid;
                }
            }
            return false;
        }

        public int getModelId() {
            return modelId;
        }
    }

    /**
     * Inner, non-static class holding the print name; toJSON writes it and the JSON constructor
     * reads it back under the same key.
     */
    public class EpsonSDKParams extends LMBAbstractPrinter.SDKParams {
        static final String NAME_FOR_PRINT = "name_for_print";
        String nameForPrint;

        EpsonSDKParams(JSONObject jsonParams) {
            nameForPrint = GetterUtil.getString(jsonParams, NAME_FOR_PRINT);
        }

        EpsonSDKParams(String nameForPrint) {
            this.nameForPrint = nameForPrint;
        }

        @Override
        protected JSONObject toJSON() {
            JSONObject jsonParams = new JSONObject();
            try {
                jsonParams.put(NAME_FOR_PRINT, nameForPrint);
            } catch (JSONException e) {
            }
            return jsonParams;
        }
    }

    @Override
    public int getBarcodeHeightStep(){
        return barcodeHeightStep;
    }

    @Override
    public int getBarcodeWidthStep() {
        return barcodeWidthStep;
    }

    /**
     * Overwrites the stored task with a new one without stopping the previous one;
     * EpsonPrinterUtils calls stopSearchDevices first so that two searches do not run at once.
     */
    public static void searchDevices(Context context, LMBPrinterUtils.DeviceSearchListener listener) {
        searchEpsonDeviceTask = new SearchEpsonDeviceTask(context, listener);
        searchEpsonDeviceTask.executeOnExecutor(ThreadPoolsManager.SAFE_THREAD_POOL_EXECUTOR);
    }

    /**
     * Nulls the task's listener before clearing the field, so a search that still finishes
     * delivers nothing. Finder.stop is skipped on the emulator, where doInBackground returns
     * before starting the Finder, and linkage errors are caught for devices without the native
     * library.
     */
    public static void stopSearchDevices() {

        SearchEpsonDeviceTask thisTask = searchEpsonDeviceTask;
        if (thisTask != null) {
            thisTask.cancel();
            searchEpsonDeviceTask = null;
        }
        if(AndroidUtils.isEmulator()){
         return;
        }
        try {
            Finder.stop();
        }catch (Exception | NoClassDefFoundError | UnsatisfiedLinkError e){

        }

    }

    /**
     * Turns an EpsonIoException status into a labelled log entry; statuses other than the five
     * listed are not logged.
     */
    private static void logError(EpsonIoException e) {
        if (e.getStatus() == 6) {
            LMBLog.exception("LMBEpsonPrinter", "SEARCH ALREADY IN PROGRESS", e);
        } else if (e.getStatus() == 7) {
            LMBLog.exception("LMBEpsonPrinter", "COULD NOT EXECUTE PROCESS", e);
        } else if (e.getStatus() == 1) {
            LMBLog.exception("LMBEpsonPrinter", "INVALID PARAMETER PASSED", e);
        } else if (e.getStatus() == 5) {
            LMBLog.exception("LMBEpsonPrinter", "COULD NOT ALLOCATE MEMORY", e);
        } else if (e.getStatus() == 255) {
            LMBLog.exception("LMBEpsonPrinter", "UNSPECIFIED ERROR", e);
        }
    }

    /**
     * searchDevices stops any running search before it starts a new one. An UnsatisfiedLinkError
     * from the native layer is logged instead of propagating.
     */
    public static class EpsonPrinterUtils extends LMBAbstractPrinter.AbstractPrinterUtils {
        @Override
        public void searchDevices(Context context, LMBPrinterUtils.DeviceSearchListener listener) {
            try {
                LMBEpsonPrinter.stopSearchDevices();
                LMBEpsonPrinter.searchDevices(context, listener);
            } catch (java.lang.UnsatisfiedLinkError e) {
                LMBLog.e("LMBEpsonPrinter", e.getMessage());
                e.printStackTrace();
            }
        }
        @Override
        public void stopSearchDevices() {
            LMBEpsonPrinter.stopSearchDevices();
        }
    }

    /**
     * Collects printers into the printers list in the background and hands them to the listener in
     * onPostExecute.
     */
    public static class SearchEpsonDeviceTask extends RCAsyncTask {

        private WeakReference<Context> weakReference;
        private LMBPrinterUtils.DeviceSearchListener listener;

        /**
         * Filled by doInBackground and checkDevice; onPostExecute reports this list, not the value
         * doInBackground returns.
         */
        private List<LMBAbstractPrinter> printers = new ArrayList<>();

        public SearchEpsonDeviceTask(Context context, LMBPrinterUtils.DeviceSearchListener listener) {
            super("Recherche device Epson");
            weakReference = new WeakReference<>(context);
            this.listener = listener;
        }

        @Override
        protected void onPreExecute() {
            if (this.listener != null)
                listener.onPreExecute();
        }

        /**
         * Searches the network through the Finder, then USB, then paired Bluetooth. The first two
         * each have their own try, so a failure in one still lets the next run. A USB failure is
         * wrapped in an EpsonIoException with status 255 so that it is logged as unspecified. On
         * the emulator nothing is searched and the list stays empty, so the listener gets only
         * onFinish.
         */
        @Override
        protected List<LMBAbstractPrinter> doInBackground(Object[] params) {
            if (AndroidUtils.isEmulator()) {
                return null;
            }

            Log_Dev.printers.i(SearchEpsonDeviceTask.class, "doInBackground", "");
            try {
                Finder.start(weakReference.get(), 257, "255.255.255.255");
                checkDevice(CONNEXION_TYPE.NETWORK);
            }catch (Exception e){
                Log_Dev.printers.i(SearchEpsonDeviceTask.class, "doInBackground", e.getMessage());
            }
            try {
                checkDevice(CONNEXION_TYPE.USB);
            } catch (Exception e) {
                Log_Dev.printers.i(SearchEpsonDeviceTask.class, "doInBackground.startUSB", "SupportUsb.exception : " + e.getMessage());
                EpsonIoException epsonIoException = new EpsonIoException(null, e);
                epsonIoException.setStatus(255);
                logError(epsonIoException);
            }

            // Bluetooth printers are paired devices whose name contains "tm" in any case; the MAC
            // address serves as both the address and the print name.
            if (Utils.BluetoothUtils.isEnabled()) {
                for (BluetoothDevice bluetoothDevice : BluetoothUtils.getPairedDevices()) {
                    if (bluetoothDevice.getName() != null && bluetoothDevice.getName().toLowerCase().contains("tm")) {
                        String displayName = bluetoothDevice.getName();
                        String addr = bluetoothDevice.getAddress();
                        String name = bluetoothDevice.getAddress();
                        printers.add(new LMBEpsonPrinter(CONNEXION_TYPE.BT, displayName, addr, name));
                    }
                }
            }

            return printers;
        }

        /**
         * Retries apply only to the Finder path: up to 5 attempts, with a 1500 ms sleep after an
         * empty list or an EpsonIoException, so about 7.5 s of waiting at most. The first
         * non-empty list ends the loop. Devices are kept only while a listener is set, so a
         * cancelled search stops collecting. The log string grows at each step and is written once
         * at the end.
         */
        private void checkDevice(CONNEXION_TYPE connexionType) {

            int tryNb = 5;
            int wait = 1500;

            String log = connexionType.name() + " : start\n\r";

            if (connexionType == CONNEXION_TYPE.USB) {
                List<UsbDevice> deviceList = Utils.USBUtils.getPairedDevices();
                if (deviceList != null && deviceList.size() != 0) {
                    // For USB the product name is the display name, the serial number is the
                    // address and the device name is the print name.
                    for (UsbDevice usbDevice : deviceList) {
                        String name = usbDevice.getProductName();
                        if (name != null && name.toLowerCase().contains("tm")) {
                            if (listener != null) {
                                String address = usbDevice.getSerialNumber();
                                String addr = usbDevice.getDeviceName();
                                log += connexionType.name() + " : printer found : '" + name + "' "+address + "\n\r";
                                printers.add(new LMBEpsonPrinter(connexionType, name, address, addr));
                            }
                        } else {
                            log += connexionType.name() + " : device '"+name+"' is not 'tm'\n\r";
                        }
                    }
                } else {
                    log += connexionType.name() + " : devices empty\n\r";
                }
            } else {
                for (int i = 0; i < tryNb; i++) {
                    log += "__________________________\n\r";
                    log += connexionType.name() + " : essai " + (i + 1) + "\n\r";
                    try {
                        // -2 : use the cached device list
                        DeviceInfo[] deviceInfoList = Finder.getDeviceInfoList(-2);
                        if (deviceInfoList != null && deviceInfoList.length != 0) {
                            for (DeviceInfo deviceInfo : deviceInfoList) {
                                String pName = deviceInfo.getPrinterName() == null ? "" : deviceInfo.getPrinterName();
                                if (pName.toLowerCase().contains("tm")) {
                                    if (listener != null) {
                                        String displayName = deviceInfo.getPrinterName();
                                        // For a network printer the address is the IP and the MAC
                                        // becomes the print name.
                                        String address = connexionType == CONNEXION_TYPE.NETWORK ? deviceInfo.getIpAddress() : deviceInfo.getMacAddress();
                                        String addr = deviceInfo.getMacAddress();
                                        log += connexionType.name() + " : printer found : '" + displayName + "' " + address + "\n\r";
                                        printers.add(new LMBEpsonPrinter(connexionType, displayName, address, addr));
                                    }
                                } else {
                                    log += connexionType.name() + " : device '"+ pName +"' is not 'tm'\n\r";
                                }
                            }
                            break;
                        } else {
                            log += connexionType.name() + " : devices empty\n\r";
                            Utils.sleep(wait);
                        }
                    } catch (EpsonIoException e) {
                        logError(e);
                        Utils.sleep(wait);
                    }
                }
            }

            log += connexionType.name() + " : end";
            Log_Dev.printers.i(SearchEpsonDeviceTask.class, "checkDevice", log);
        }

        /**
         * Delivers each collected printer and then onFinish. The listener is checked again before
         * each call because cancel can null it.
         */
        @Override
        protected void onPostExecute(Object o) {
            Log_Dev.printers.i(SearchEpsonDeviceTask.class, "onPostExecute", printers != null ? String.valueOf(printers.size()) : "0" );
            if (printers != null) {
                for (LMBAbstractPrinter printer : printers) {
                    if (this.listener != null) listener.onDeviceFound(printer);
                }
            }
            if (this.listener != null) listener.onFinish();
        }

        /**
         * Clearing the listener first stops both device collection and callbacks, even when the
         * background work has already finished or does not respond to interruption.
         */
        public void cancel() {
            listener = null;
            super.cancel(true);
        }

    }


}
