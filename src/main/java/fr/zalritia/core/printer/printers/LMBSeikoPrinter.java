/*
 * Describes Seiko thermal printers, each identified by a numeric model id that a static table maps
 * to a display name, and discovers them over Bluetooth and the network through the vendor
 * PrinterManager. SeikoPrinterUtils.searchDevices starts both searches. Each search's finishEvent
 * sets its own flag and passes the found PrinterInfo list to searchFinished. searchFinished turns
 * each known model into an LMBSeikoPrinter and reports it, then calls onFinish once both flags are
 * set. A nested helper turns digit strings into two-character codes framed by a start code, and
 * the printer's reader is its lazily created Seiko service.
 */
package fr.zalritia.core.printer.printers;

import android.content.Context;

import com.brilavik.sdk.thermalprinter.PrinterEvent;
import com.brilavik.sdk.thermalprinter.PrinterException;
import com.brilavik.sdk.thermalprinter.PrinterInfo;
import com.brilavik.sdk.thermalprinter.PrinterListener;
import com.brilavik.sdk.thermalprinter.PrinterManager;

import fr.zalritia.core.AndroidUtils;
import fr.zalritia.core.printer.PrinterDisplayParams;
import fr.zalritia.core.printer.PrinterModel;
import fr.zalritia.core.printer.PrinterReader;
import fr.zalritia.core.printer.printerServices.LMBPrinterService;
import fr.zalritia.core.printer.printerServices.LMBSeikoPrinterService;
import fr.zalritia.core.printer.utils.LMBPrinterUtils;
import fr.zalritia.tpe.utils.Utils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class LMBSeikoPrinter extends LMBAbstractPrinter {
    private static final String PRINTER_TYPE_SEIKO = "Seiko";
    private static final String NAME_RP_D10 = "RP-D10";
    private static final String NAME_DPU_S245 = "DPU-S245";
    private static final String NAME_DPU_S445 = "DPU-S445";
    private static final String NAME_RE_E10_11 = "RP-E10/11";
    private static final String NAME_MP_B20 = "MP-B20";
    private static final int MODEL_RP_D10 = 295;
    private static final int MODEL_DPU_S245 = 284;
    private static final int MODEL_DPU_S445 = 281;
    private static final int MODEL_RE_E10_11 = 291;
    private static final int MODEL_MP_B20 = 298;
    /**
     * Shared by getNameFromModel, which looks up by id, and getModelFromName, which scans the
     * values case-insensitively, so each id/name pair must stay unique.
     */
    private static final Map<Integer,String> models = new HashMap<>();
    static {
        models.put(MODEL_DPU_S245, NAME_DPU_S245);
        models.put(MODEL_DPU_S445, NAME_DPU_S445);
        models.put(MODEL_RE_E10_11, NAME_RE_E10_11);
        models.put(MODEL_RP_D10, NAME_RP_D10);
        models.put(MODEL_MP_B20, NAME_MP_B20);
    }

    // Resolved from the model name set by the super constructor
    private int modelId = getModelFromName(model);
    private LMBSeikoPrinterService service;

    /**
     * The model id is turned into a name here, and the modelId field is resolved back from that
     * name. For example, 291 gives "RP-E10/11" and then 291 again, while an unknown id such as 999
     * gives "Seiko Printer" and then -1.
     */
    public LMBSeikoPrinter(CONNEXION_TYPE type, int modelId, String address){
        super(type, DEVICE_MARQUE.SEIKO, getNameFromModel(modelId));
        this.address = address;
    }

    public LMBSeikoPrinter(PrinterModel savedModel) {
        super(DEVICE_MARQUE.SEIKO, savedModel);
    }

    @Override
    protected PrinterDisplayParams.PrinterDefautParams getDefautParams() {
        return new PrinterDisplayParams.Seiko();
    }

    @Override
    public String getDisplayableTypeName() {
        return PRINTER_TYPE_SEIKO;
    }

    @Override
    public LMBPrinterService executeGetService() {
        if(service == null){
            service = new LMBSeikoPrinterService(this);
        }
        return service;
    }

    @Override
    public PrinterReader getPrinterReader() {
        // Casts whatever getService returns to LMBSeikoPrinterService, matching what
        // executeGetService creates.
        return (LMBSeikoPrinterService)getService();
    }

    private static String getNameFromModel(int id){
        if(models.containsKey(id)) return models.get(id);
        else return "Seiko Printer";
    }

    private static int getModelFromName(String name){
        for(Map.Entry<Integer,String> o : models.entrySet()){
            // Compares case-insensitively, so "rp-d10" matches 295. A null name throws
            // NullPointerException at toLowerCase.
            if(o.getValue().toLowerCase().equals(name.toLowerCase())){
                return o.getKey();
            }
        }
        // -1 marks an unknown name. searchFinished keeps only results whose value is above 0, so
        // these are dropped.
        return -1;
    }

    public int getModelId(){
        return modelId;
    }

    @Override
    public boolean setUtilisable() {
        return false;
    }

    public static class LMBSeikoCode128CodeSetB {
        final static String START = "68";
        final static String ZERO = "10";
        final static String UN = "11";
        final static String DEUX = "12";
        final static String TROIS = "13";
        final static String QUATRE = "14";
        final static String CINQ = "15";
        final static String SIX = "16";
        final static String SEPT = "17";
        final static String HUIT = "18";
        final static String NEUF = "19";

        /**
         * Each digit c becomes "1" followed by c, any other character is skipped, and START is
         * added at both ends. For example, "407" gives "68" + "14" + "10" + "17" + "68" =
         * "6814101768", and an empty or digit-free string gives "6868".
         */
        public static String convertToCode128CodeSetB(String str) {
            StringBuilder strBuild = new StringBuilder();
            strBuild.append(START);
            for (int i = 0; i < str.length(); i++) {
                switch (String.valueOf(str.charAt(i))) {
                    case "0":
                        strBuild.append(ZERO);
                        break;
                    case "1":
                        strBuild.append(UN);
                        break;
                    case "2":
                        strBuild.append(DEUX);
                        break;
                    case "3":
                        strBuild.append(TROIS);
                        break;
                    case "4":
                        strBuild.append(QUATRE);
                        break;
                    case "5":
                        strBuild.append(CINQ);
                        break;
                    case "6":
                        strBuild.append(SIX);
                        break;
                    case "7":
                        strBuild.append(SEPT);
                        break;
                    case "8":
                        strBuild.append(HUIT);
                        break;
                    case "9":
                        strBuild.append(NEUF);
                        break;
                    default:
                        break;
                }
            }
            strBuild.append(START);
            return strBuild.toString();
        }
    }


    @Override
    public int getBarcodeHeightStep() {
        // Both barcode steps are 0 for Seiko, while the Sunmi printers use 25 and 1.
        return 0;
    }

    @Override
    public int getBarcodeWidthStep() {
        return 0;
    }


    /**
     * The two flags are shared by the Bluetooth and IP listener inner classes. Both start false
     * and are only ever set to true, so onFinish waits until both searches have reported.
     */
    public static class SeikoPrinterUtils extends AbstractPrinterUtils {
        private LMBPrinterUtils.DeviceSearchListener deviceSearchListener;
        private boolean btFinished = false;
        private boolean ipFinished = false;

        @Override
        public void searchDevices(Context context, LMBPrinterUtils.DeviceSearchListener deviceSearchListener) {
            this.deviceSearchListener = deviceSearchListener;
            // Either search can complete synchronously through its emulator early return, which
            // calls searchFinished before the other search has even started.
            new SeikoPrinterBluetoothUtils().searchDevices(context);
            new SeikoPrinterIPUtils().searchDevices();
        }

        @Override
        public void stopSearchDevices() {

        }

        private void searchFinished(ArrayList<PrinterInfo> printers){
            List<LMBAbstractPrinter> printersToReturn = new ArrayList<>();
            // An empty list skips straight to the completion check, and that check still has to
            // run for the early-return paths.
            if(printers.size() > 0){

                for(PrinterInfo info : printers){
                    // The model name reported by the SDK is mapped to an id, and unrecognised
                    // models (-1) are discarded.
                    int type = getModelFromName(info.getPrinterModelName());

                    if(type > 0){
                        // Bluetooth wins when both addresses are present. An entry with both
                        // addresses empty is dropped.
                        if(!info.getBluetoothAddress().isEmpty()){
                            printersToReturn.add(new LMBSeikoPrinter(CONNEXION_TYPE.BT, type, info.getBluetoothAddress()));
                        }else if(!info.getIpAddress().isEmpty()){
                            printersToReturn.add(new LMBSeikoPrinter(CONNEXION_TYPE.NETWORK, type, info.getIpAddress()));
                        }
                    }
                }

                // Printers are reported only after the whole list is converted, and always before
                // the onFinish check below.
                for(LMBAbstractPrinter printer : printersToReturn){
                    deviceSearchListener.onDeviceFound(printer);
                }
            }

            // Whichever search finishes second triggers onFinish. A search that returns early
            // (emulator or Bluetooth off) sets its flag and reports no printers.
            if(btFinished && ipFinished) deviceSearchListener.onFinish();
        }

        private class SeikoPrinterBluetoothUtils implements PrinterListener{

            private PrinterManager seikoPrinterManger;
            public void searchDevices(Context context){

                // Returning here means finishEvent never runs for Bluetooth, so the Bluetooth
                // search is marked finished with no printers.
                if(AndroidUtils.isEmulator() || !Utils.BluetoothUtils.isEnabled()){
                    btFinished = true;
                    searchFinished(new ArrayList<PrinterInfo>());
                    return;
                }

                // Kept in a field so finishEvent can read getFoundPrinter from the same manager
                // that ran the discovery.
                seikoPrinterManger = new PrinterManager();
                try{
                    seikoPrinterManger.startDiscoveryPrinter(this, context);
                }catch (PrinterException e){
                    // btFinished is set only by the early return above or by finishEvent, not on
                    // this path.
                    e.printStackTrace();
                }
            }

            @Override
            public void finishEvent(PrinterEvent printerEvent) {
                btFinished = true;
                searchFinished(seikoPrinterManger.getFoundPrinter());
            }
        }

        private class SeikoPrinterIPUtils implements PrinterListener{
            private PrinterManager seikoPrinterManger;

            public void searchDevices(){
                // Unlike the Bluetooth search, this one is skipped only on an emulator, whatever
                // the Bluetooth state.
                if(AndroidUtils.isEmulator()){
                    ipFinished = true;
                    searchFinished(new ArrayList<PrinterInfo>());
                    return;
                }

                seikoPrinterManger = new PrinterManager();
                try{
                    // The start and stop timestamps printed to stderr bracket the network
                    // discovery so its duration can be read from the logs.
                    System.err.println("Start : " + System.currentTimeMillis());
                    seikoPrinterManger.startDiscoveryPrinter(this, 1, 60001);
                }catch (PrinterException e){
                    e.printStackTrace();
                }
            }

            @Override
            public void finishEvent(PrinterEvent printerEvent) {
                // Marks the network half done before reporting, so if Bluetooth already finished,
                // this call triggers onFinish.
                ipFinished = true;
                System.err.println("Stop : " + System.currentTimeMillis());
                searchFinished(seikoPrinterManger.getFoundPrinter());
            }
        }
    }
}
