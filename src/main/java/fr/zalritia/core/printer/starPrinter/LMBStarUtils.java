/*
 * Discovers Star printers and maps a printer's port name to its model capabilities. searchDevices
 * starts a background task that searches network, then Bluetooth when it is enabled, then USB. The
 * task wraps each PortInfo found through LMBStarPrinter.create and, in onPostExecute, hands every
 * printer to the listener before a single onFinish. The static getters resolve a port name to a
 * model code by substring match in ModelCapability, then read emulation, port settings, manager
 * type, default values and display flags from per-model SparseArray tables. Those tables are
 * static and filled once when the class is initialised.
 */
package fr.zalritia.core.printer.starPrinter;

import android.content.Context;
import android.util.SparseArray;

import com.starmicronics.stario.PortInfo;
import com.starmicronics.stario.StarIOPort;
import com.starmicronics.stario.StarIOPortException;
import com.starmicronics.starioextension.StarIoExt;
import com.starmicronics.starioextension.StarIoExtManager;

import fr.zalritia.core.printer.printers.LMBAbstractPrinter;
import fr.zalritia.core.printer.utils.LMBPrinterUtils;
import fr.zalritia.core.task.RCAsyncTask;
import fr.zalritia.tpe.utils.Utils;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

/**
 * Star implementation of the printer utilities. Discovery goes through SearchStarDeviceTask, and
 * per-model settings go through the static ModelCapability tables.
 */
public class LMBStarUtils extends LMBAbstractPrinter.AbstractPrinterUtils {

    @Override
    public void searchDevices(Context context, LMBPrinterUtils.DeviceSearchListener searchListener) {
        // Each call builds a new task and runs it on the shared LMBPrinterUtils.PRINTER_POOL
        // executor, so several searches can overlap if this is called again before one finishes.
        new SearchStarDeviceTask(context, searchListener).executeOnExecutor(LMBPrinterUtils.PRINTER_POOL);
    }

    @Override
    public void stopSearchDevices() {

    }

    /**
     * Runs the three port searches off the calling thread and reports results through the
     * DeviceSearchListener in order: onPreExecute, one onDeviceFound per printer, then onFinish.
     */
    public static class SearchStarDeviceTask extends RCAsyncTask<Void, Void, List<LMBAbstractPrinter>> {
        /**
         * Held weakly so a pending search does not keep the Context alive. If it has been
         * collected, get() yields null, and that null is what is passed to each searchPrinter
         * call.
         */
        WeakReference<Context> contextWeakReference;
        private LMBPrinterUtils.DeviceSearchListener listener;

        SearchStarDeviceTask(Context context, LMBPrinterUtils.DeviceSearchListener listener) {
            super("Recherche de device Star");
            this.contextWeakReference = new WeakReference<>(context);
            this.listener = listener;
        }

        @Override
        protected void onPreExecute() {
            // Lets the listener react, for example by showing progress, before any port is
            // searched.
            listener.onPreExecute();
        }

        @Override
        protected List<LMBAbstractPrinter> doInBackground(Void... params) {
            // Collects the PortInfo results of all three searches into one list. Entries are
            // appended, so duplicates across transports are not removed.
            List<PortInfo> mPortList = new ArrayList<>();

            // Each transport has its own try block, so a StarIOPortException from one search is
            // swallowed and the other searches still run. The failing transport simply adds
            // nothing.
            try {
                mPortList.addAll(StarIOPort.searchPrinter(LMBAbstractPrinter.CONNEXION_TYPE.NETWORK.prefix, contextWeakReference.get()));
            } catch (StarIOPortException e) {
            }

            try {
                // The Bluetooth search is skipped entirely when Bluetooth is off, so no Bluetooth
                // printers can be reported in that case.
                if (Utils.BluetoothUtils.isEnabled())
                    mPortList.addAll(StarIOPort.searchPrinter(LMBAbstractPrinter.CONNEXION_TYPE.BT.prefix, contextWeakReference.get()));
            } catch (StarIOPortException e) {
            }

            try {
                mPortList.addAll(StarIOPort.searchPrinter(LMBAbstractPrinter.CONNEXION_TYPE.USB.prefix, contextWeakReference.get()));
            } catch (StarIOPortException e) {
            }
            // Printer order follows search order: network first, then Bluetooth, then USB.
            List<LMBAbstractPrinter> printerList = new ArrayList<>();
            for (PortInfo portInfo : mPortList) {
                printerList.add(LMBStarPrinter.create(portInfo));
            }
            // Never null. When every search fails or finds nothing, the list is empty and only
            // onFinish reaches the listener.
            return printerList;
        }

        @Override
        protected void onPostExecute(List<LMBAbstractPrinter> printerList) {
            // onFinish is called exactly once after all onDeviceFound callbacks, even for an empty
            // list.
            for (LMBAbstractPrinter printer : printerList) {
                listener.onDeviceFound(printer);
            }
            listener.onFinish();
        }
    }

    /**
     * The static accessors below only delegate to ModelCapability, each resolving the model from
     * the port name on every call.
     */
    public static StarIoExt.Emulation getEmulation(String portName) {
        return ModelCapability.getEmulation(portName);
    }

    public static String getPortSettings(String portName) {
        return ModelCapability.getPortSettings(portName);
    }

    public static StarIoExtManager.Type getStarType(String portName) {
        return ModelCapability.getStarType(portName);
    }

    public static Integer[] getDefaultValues(String portName) {
        return ModelCapability.getDefaultValues(portName);
    }

    public static boolean getSymbolDisplayable(String portName) {
        return ModelCapability.isPrintSymbol(portName);
    }

    public static boolean getStyleDisplayable(String portName) {
        return ModelCapability.isDisplayStyle(portName);
    }


    /**
     * Maps a port name to an integer model code, then looks that code up in per-model tables. A
     * code missing from a table gives null for the object lookups, or the documented fallback for
     * flags and default values.
     */
    public static class ModelCapability {
        /**
         * Returned by getModel when no name fragment matches. No table has an entry for it, so
         * lookups give null, false for the symbol flag, true for the style flag, and {24, 400} for
         * default values.
         */
        public static final int NONE = -1;

        public static final int MPOP = 0;
        public static final int FVP10 = 1;
        public static final int TSP100 = 2;
        public static final int TSP650II = 3;
        public static final int TSP700II = 4;
        public static final int TSP800II = 5;
        public static final int SP700 = 6;
        public static final int SM_S210I = 7;
        public static final int SM_S220I = 8;
        public static final int SM_S230I = 9;
        public static final int SM_T300I_T300 = 10;
        public static final int SM_T400I = 11;
        public static final int SM_L200 = 12;
        public static final int SM_L300 = 13;
        public static final int BSC10 = 14;
        public static final int SM_S210I_StarPRNT = 15;
        public static final int SM_S220I_StarPRNT = 16;
        public static final int SM_S230I_StarPRNT = 17;
        public static final int SM_T300I_T300_StarPRNT = 18;
        public static final int SM_T400I_StarPRNT = 19;
        public static final int SM_StarMicronics = 20;
        public static final int ELO = 21;
        public static final int MC_PRINT3 = 22;

        /**
         * Name fragments searched for inside the port name. SparseArray iterates in ascending key
         * order, so lower codes win. For example, "SM-S210i" appears under key 7 and key 15, and
         * getModel returns 7 for any name containing it. SM_L300 has no entry here, so getModel
         * never returns 13.
         */
        private static final SparseArray<String[]> mModelNameArrayMap = new SparseArray<String[]>() {
            { put(MPOP, new String[]{"STAR mPOP-", "mPOP"});                // mPOP
                put(FVP10, new String[]{"FVP10 (STR_T-001)", "Star FVP10"});           // FVP10
                put(TSP100, new String[]{"TSP113", "TSP143", "TSP100-", "Star TSP113", "Star TSP143", "Star TSP143IIIU"});  // TSP100 & TSP143III & TSP143IIIU
                put(TSP650II, new String[]{"TSP654II (STR_T-001)", "TSP654 (STR_T-001)", "TSP651 (STR_T-001)"});                  // TSP650II
                put(TSP700II, new String[]{"TSP743II (STR_T-001)", "TSP743 (STR_T-001)"});                           // TSP700II
                put(TSP800II, new String[]{"TSP847II (STR_T-001)", "TSP847 (STR_T-001)"});                           // TSP800II
                put(SP700, new String[]{"SP712 (STR-001)", "SP717 (STR-001)", "SP742 (STR-001)", "SP747 (STR-001)"});// SP700
                put(SM_S210I, new String[]{"SM-S210i"});                        // SM-S210i
                put(SM_S220I, new String[]{"SM-S220i"});                        // SM-S220i
                put(SM_S230I, new String[]{"SM-S230i"});                        // SM-S230i
                put(SM_T300I_T300, new String[]{"SM-T300i"});                        // SM-T300i
                put(SM_T400I, new String[]{"SM-T400i"});                        // SM-T400i
                put(SM_L200, new String[]{"STAR L200-", "STAR L204-", "Star SM-L200", "Star SM-L204"});            // SM-L200
                put(BSC10, new String[]{"BSC10", "Star BSC10"});                             // BSC10
                put(SM_S210I_StarPRNT, new String[]{"SM-S210i"});                        // SM-S210i StarPRNT
                put(SM_S220I_StarPRNT, new String[]{"SM-S220i"});                        // SM-S220i StarPRNT
                put(SM_S230I_StarPRNT, new String[]{"SM-S230i"});                        // SM-S230i StarPRNT
                put(SM_T300I_T300_StarPRNT, new String[]{"SM-T300i"});                        // SM-T300i StarPRNT
                put(SM_T400I_StarPRNT, new String[]{"SM-T400i"});                        // SM-T400i StarPRNT
                put(SM_StarMicronics, new String[]{"Star Micronics"});                          // Star Micronics
                // ELO is recognised from the port name fragment "USB:1-10" rather than a model
                // name.
                put(ELO, new String[]{"USB:1-10"});                             // ELO

                put(MC_PRINT3, new String[]{"mC-Print3", "MCP31"});                             // mC-Print3

            }
        };

        /**
         * Extra port settings string per model. SM_L300, ELO and MC_PRINT3 have no entry, so
         * getPortSettings returns null for them and for NONE.
         */
        private static final SparseArray<String> mPortSettingsMap = new SparseArray<String>() {
            {
                put(MPOP, "");
                put(FVP10, "");
                put(TSP100, "");
                put(TSP650II, "");
                put(TSP700II, "");
                put(TSP800II, "");
                put(SP700, "");
                put(SM_S210I, "mini");
                put(SM_S220I, "mini");
                put(SM_S230I, "mini");
                put(SM_T300I_T300, "mini");
                put(SM_T400I, "mini");
                put(SM_L200, "Portable");
                put(BSC10, "escpos");
                put(SM_S210I_StarPRNT, "Portable");
                put(SM_S220I_StarPRNT, "Portable");
                put(SM_S230I_StarPRNT, "Portable");
                put(SM_T300I_T300_StarPRNT, "Portable");
                put(SM_T400I_StarPRNT, "Portable");
                put(SM_StarMicronics, "mini");
            }
        };

        /**
         * Command emulation per model. MC_PRINT3 and NONE have no entry, so getEmulation returns
         * null for them.
         */
        private static final SparseArray<StarIoExt.Emulation> mEmulationMap = new SparseArray<StarIoExt.Emulation>() {
            {
                put(MPOP, StarIoExt.Emulation.StarPRNT);
                put(FVP10, StarIoExt.Emulation.StarLine);
                put(TSP100, StarIoExt.Emulation.StarGraphic);
                put(TSP650II, StarIoExt.Emulation.StarLine);
                put(TSP700II, StarIoExt.Emulation.StarLine);
                put(TSP800II, StarIoExt.Emulation.StarLine);
                put(SP700, StarIoExt.Emulation.StarDotImpact);
                put(SM_S210I, StarIoExt.Emulation.EscPosMobile);
                put(SM_S220I, StarIoExt.Emulation.EscPosMobile);
                put(SM_S230I, StarIoExt.Emulation.EscPosMobile);
                put(SM_T300I_T300, StarIoExt.Emulation.EscPosMobile);
                put(SM_T400I, StarIoExt.Emulation.EscPosMobile);
                put(SM_L200, StarIoExt.Emulation.StarPRNT);
                put(SM_L300, StarIoExt.Emulation.StarPRNT);
                put(BSC10, StarIoExt.Emulation.EscPos);
                put(SM_S210I_StarPRNT, StarIoExt.Emulation.StarPRNT);
                put(SM_S220I_StarPRNT, StarIoExt.Emulation.StarPRNT);
                put(SM_S230I_StarPRNT, StarIoExt.Emulation.StarPRNT);
                put(SM_T300I_T300_StarPRNT, StarIoExt.Emulation.StarPRNT);
                put(SM_T400I_StarPRNT, StarIoExt.Emulation.StarPRNT);
                put(SM_StarMicronics, StarIoExt.Emulation.EscPosMobile);

                put(ELO, StarIoExt.Emulation.StarGraphic);
            }
        };

        /**
         * StarIoExtManager type per model. ELO, MC_PRINT3 and NONE have no entry and give null.
         */
        private static final SparseArray<StarIoExtManager.Type> mStarTypeMap = new SparseArray<StarIoExtManager.Type>() {
            {
                put(MPOP, StarIoExtManager.Type.WithBarcodeReader);
                put(FVP10, StarIoExtManager.Type.WithBarcodeReader);
                put(TSP100, StarIoExtManager.Type.WithBarcodeReader);
                put(TSP650II, StarIoExtManager.Type.WithBarcodeReader);
                put(TSP700II, StarIoExtManager.Type.WithBarcodeReader);
                put(TSP800II, StarIoExtManager.Type.WithBarcodeReader);
                put(SP700, StarIoExtManager.Type.WithBarcodeReader);
                put(SM_S210I, StarIoExtManager.Type.Standard);
                put(SM_S220I, StarIoExtManager.Type.Standard);
                put(SM_S230I, StarIoExtManager.Type.Standard);
                put(SM_T300I_T300, StarIoExtManager.Type.Standard);
                put(SM_T400I, StarIoExtManager.Type.Standard);
                put(SM_L200, StarIoExtManager.Type.Standard);
                put(SM_L300, StarIoExtManager.Type.Standard);
                put(BSC10, StarIoExtManager.Type.Standard);
                put(SM_S210I_StarPRNT, StarIoExtManager.Type.Standard);
                put(SM_S220I_StarPRNT, StarIoExtManager.Type.Standard);
                put(SM_S230I_StarPRNT, StarIoExtManager.Type.Standard);
                put(SM_T300I_T300_StarPRNT, StarIoExtManager.Type.Standard);
                put(SM_T400I_StarPRNT, StarIoExtManager.Type.Standard);
                put(SM_StarMicronics, StarIoExtManager.Type.Standard);
            }
        };

        /**
         * Per-model integer defaults. TSP100 carries four values, and the others carry two. Models
         * not listed fall back to {24, 400} in getDefaultValues.
         */
        private static final SparseArray<Integer[]> mStarDefaultValues = new SparseArray<Integer[]>() {
            {
                put(TSP100, new Integer[]{38, 550, 28, 380});
                put(TSP650II, new Integer[]{48, 550});
                put(SM_L200, new Integer[]{32, 400});
                put(SM_StarMicronics, new Integer[]{32, 400});
                put(MPOP, new Integer[]{30, 400});
                put(ELO, new Integer[]{32, 550});
                put(MC_PRINT3, new Integer[]{48, 400});
            }
        };

        /**
         * Symbol-printing flag. Models not listed, including NONE, are treated as false by
         * isPrintSymbol.
         */
        private static final SparseArray<Boolean> mSymbolDisplayMap = new SparseArray<Boolean>() {
            {
                put(MPOP, true);
                put(TSP650II, false);
                put(TSP100, true);
                put(MC_PRINT3, true);
            }
        };
        /**
         * Style-display flag. Models not listed default to true in isDisplayStyle, so only TSP100
         * yields false.
         */
        private static final SparseArray<Boolean> mStyleDisplayMap = new SparseArray<Boolean>() {
            {
                put(TSP100, false);
                put(MC_PRINT3, true);
            }
        };

        public static String getPortSettings(String portName) {
            return mPortSettingsMap.get(ModelCapability.getModel(portName));
        }

        public static StarIoExt.Emulation getEmulation(String portName) {
            return mEmulationMap.get(ModelCapability.getModel(portName));
        }

        public static StarIoExtManager.Type getStarType(String portName) {
            return mStarTypeMap.get(ModelCapability.getModel(portName));
        }

        public static boolean isPrintSymbol(String portName) {
            int model = ModelCapability.getModel(portName);
            // Uses the two-argument get so an absent model gives false instead of a null Boolean
            // that would fail on unboxing.
            return mSymbolDisplayMap.get(model, false);
        }

        public static boolean isDisplayStyle(String portName) {
            int model = ModelCapability.getModel(portName);
            // Absent models give true. For example, a name matching TSP650II (3) is not in the map
            // and returns true, while TSP100 (2) returns false.
            return mStyleDisplayMap.get(model, true);
        }

        public static Integer[] getDefaultValues(String portName) {
            int model = ModelCapability.getModel(portName);
            // The SparseArray returns null for unlisted models, which triggers the fallback below.
            Integer[] voidDraw = mStarDefaultValues.get(model);
            if (voidDraw == null)
                voidDraw = new Integer[]{24, 400};
            return voidDraw;
        }

        /**
         * Scans models in ascending code order and returns the first whose fragments occur in
         * portName, using a case-sensitive String.contains. For example, a name containing
         * "TSP143" returns TSP100 (2). A null portName throws NullPointerException at contains.
         */
        public static int getModel(String portName) {
            for (int i = 0; i < mModelNameArrayMap.size(); i++) {
                String[] keys = mModelNameArrayMap.valueAt(i);
                for (String key : keys) {
                    if (portName.contains(key)) {
                        return mModelNameArrayMap.keyAt(i);
                    }
                }
            }
            return NONE;
        }
    }
}
