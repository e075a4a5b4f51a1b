/*
 * Selects hardware behaviour per manufacturer at runtime: get() uppercases Build.BRAND, looks it
 * up among the Fabricants constant names and caches that constant's DeviceModel, falling back to
 * NoModel. The base class supplies a default for every hook (no-op services, a null printer and
 * MSR path, no barcode reader, an AndroidKeyStore), and each nested subclass overrides only the
 * hooks its hardware supports. Scanner hooks work in pairs: startBarcodeReader keeps reader state
 * in the instance for the matching stopScanner to release. For Sunmi the scan result arrives as an
 * activity result that must be passed to getDataFromScanIntent.
 */
package fr.zalritia.core.device;

import android.app.Activity;
import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;

import com.brivetor.device.DeviceManager;
import com.brivetor.device.enums.EloPlatform;
import com.brivetor.device.exceptions.UnsupportedEloPlatform;
import com.brivetor.device.peripherals.BarCodeReader;
import com.hp.android.possdk.IJPOSInitCompleteCallBack;

import fr.zalritia.core.barcode.BarCodeListener;
import fr.zalritia.core.nf525.modele.fr.ModelNF;
import fr.zalritia.core.printer.LMBDisplayerManager;
import fr.zalritia.core.printer.displayer.hp.LMBHPDisplayer;
import fr.zalritia.core.printer.hp.LMBHPPrinter;
import fr.zalritia.core.printer.printers.LMBAbstractPrinter;
import fr.zalritia.core.printer.printers.LMBSunmiPrinter;
import fr.zalritia.core.printer.printers.LMBSunmiT2MiniPrinter;
import fr.zalritia.core.printer.printers.LMBSunmiT2Printer;
import fr.zalritia.core.printer.printers.LMBSunmiTPrinter;
import fr.zalritia.core.printer.printers.LMBSunmiVPrinter;
import fr.zalritia.core.printer.utils.LMBPrinterUtils;

import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.cert.CertificateException;
import java.util.ArrayList;
import java.util.HashMap;

import jpos.JPOSApp;
import jpos.JposException;
import jpos.Scanner;
import jpos.events.DataEvent;
import jpos.events.DataListener;

public abstract class DeviceModel {

    /**
     * Keeps its keystore in a file under ModelNF.NF_PATH instead of the platform AndroidKeyStore,
     * so it overrides both load and save.
     */
    public static class Albert extends DeviceModel {
        private static final String KEYSTORE_PATH = ModelNF.NF_PATH + "/ks";

        private Albert() {
            super();
        }

        @Override
        public KeyStore initKeyStore() throws KeyStoreException, CertificateException, NoSuchAlgorithmException, IOException {
            KeyStore keyStore = KeyStore.getInstance(KeyStore.getDefaultType());
            try {
                FileInputStream fis = new FileInputStream(KEYSTORE_PATH);
                keyStore.load(fis, null);
                fis.close();
            } catch (FileNotFoundException e) {
                keyStore.load(null, null);
                saveKeyStore(keyStore);
            }
            return keyStore;
        }

        @Override
        public void saveKeyStore(KeyStore keyStore) throws CertificateException, NoSuchAlgorithmException, KeyStoreException, IOException {
            // Overwrites the whole file with the current content, also without a password,
            // matching how initKeyStore reads it.
            FileOutputStream fos = new FileOutputStream(KEYSTORE_PATH);
            keyStore.store(fos, null);
            fos.close();
        }
    }

    public static class Sunmi extends DeviceModel {
        /**
         * Request code handed to startActivityForResult and checked by getDataFromScanIntent to
         * recognise the scanner's reply.
         */
        public static final int START_SCAN_SUNMI = 461;
        public static final String SUNMI_T2_MINI = "T2MINI";

        private Sunmi() {
            super();
        }

        @Override
        public void initDevice(Context context) {
            new LMBSunmiPrinter.SunmiPrinterUtils().searchDevices(context, new LMBPrinterUtils.DeviceSearchListener() {
                @Override
                public Object getParams() {
                    return "";
                }

                @Override
                public void onDeviceFound(LMBAbstractPrinter printer) {

                }
            });
        }

        @Override
        public boolean startBarcodeReader(Activity activity, BarCodeListener barCodeListener) {
            if (Build.MODEL.toUpperCase().contains(SUNMI_T2_MINI)) {
                Intent scan = new Intent("com.summi.scan");
                scan.setPackage("com.sunmi.sunmiqrcodescanner");
                activity.startActivityForResult(scan, START_SCAN_SUNMI);
                return true;
            }
            return false;
        }

        @Override
        public String getDataFromScanIntent(int requestCode, Intent data) {
            // Takes the first map of the serialized data list and returns its VALUE entry; another
            // request code or a null intent gives null, and an empty list makes next() throw.
            if (requestCode == START_SCAN_SUNMI && data != null) {
                Bundle bundle = data.getExtras();
                ArrayList<HashMap<String, String>> list = (ArrayList<HashMap<String, String>>) bundle.getSerializable("data");
                HashMap<String, String> hashMap = list.iterator().next();
                return hashMap.get("VALUE");
            }
            return null;
        }

        /**
         * Chooses by Build.MODEL prefix, and the case-sensitive mini test comes before the T2 test
         * because a name like T2mini also starts with T2. For example T2mini gives the T2 mini
         * printer, T2 the T2 printer, T1 the T printer and V2 the V printer; the T branches return
         * null when getSunmiBluetoothDevice finds nothing, as does any other prefix.
         */
        public LMBAbstractPrinter getPrinter() {
            if (Build.MODEL.startsWith("T")) {
                if (Build.MODEL.contains("mini")) {
                    BluetoothDevice bluetoothDevice = LMBSunmiT2MiniPrinter.getSunmiBluetoothDevice();
                    if (bluetoothDevice != null) {
                        return new LMBSunmiT2MiniPrinter(bluetoothDevice);
                    }
                } else if (Build.MODEL.startsWith("T2")) {
                    BluetoothDevice bluetoothDevice = LMBSunmiT2Printer.getSunmiBluetoothDevice();
                    if (bluetoothDevice != null) {
                        return new LMBSunmiT2Printer(bluetoothDevice);
                    }
                } else {
                    BluetoothDevice bluetoothDevice = LMBSunmiTPrinter.getSunmiBluetoothDevice();
                    if (bluetoothDevice != null) {
                        return new LMBSunmiTPrinter(bluetoothDevice);
                    }
                }
            } else if (Build.MODEL.startsWith("V")) {
                return new LMBSunmiVPrinter();
            }

            return null;
        }
    }

    public static class HP extends DeviceModel {
        private static String HPMSR = "HPSinglenoSRDMSR";

        private HP() {
            super();
        }

        @Override
        public void startServices(Context context) {
            JPOSApp.start(context, new IJPOSInitCompleteCallBack() {
                @Override
                public void onComplete() {
                    LMBDisplayerManager.setDisplayer(new LMBHPDisplayer());
                }
            });
        }

        @Override
        public String getMSRPath() {
            return HPMSR;
        }

        @Override
        public LMBAbstractPrinter getPrinterForCashDrawer() {
            return new LMBHPPrinter(LMBHPPrinter.HPCashDrawer.INNER_CASH_DRAWER);
        }

        /**
         * Set by startBarcodeReader and used by stopScanner; isUsed is the debounce flag checked
         * by the data listener.
         */
        private Scanner scangun;
        private Boolean isUsed;

        @Override
        public boolean startBarcodeReader(Activity activity, BarCodeListener barCodeListener) {
            scangun = new Scanner();
            isUsed = false;
            try {
                scangun.open("HR2150-HP");
                DataListener dataListener = new DataListener() {
                    @Override
                    public void dataOccurred(DataEvent dataEvent) {
                        try {
                            // After a delivered scan, isUsed stays true for 1000 ms, so further
                            // events in that window are dropped.
                            if (!isUsed) {
                                byte[] scanData = scangun.getScanData();
                                activity.runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        isUsed = true;
                                        // A Handler built without a Looper binds to the current
                                        // thread, which is the UI thread inside runOnUiThread, so
                                        // the reset also runs there.
                                        new Handler().postDelayed(new Runnable() {
                                            @Override
                                            public void run() {
                                                isUsed = false;
                                            }
                                        }, 1000);
                                        try {
                                            String finalOutput = new String(scanData, "US-ASCII");
                                            // Drops the first character before delivery, e.g.
                                            // seven decoded characters reach the listener as the
                                            // last six; an empty string is passed on unchanged.
                                            if (finalOutput.length() > 0) {
                                                finalOutput = finalOutput.substring(1);
                                            }
                                            barCodeListener.onBarCodeScanned(finalOutput);
                                        } catch (UnsupportedEncodingException e) {
                                            e.printStackTrace();
                                        }
                                    }
                                });
                            }
                        } catch (JposException e) {
                            e.printStackTrace();
                        }
                    }
                };
                scangun.addDataListener(dataListener);
                scangun.claim(300);
                scangun.setDeviceEnabled(true);
                scangun.setDataEventEnabled(true);
                scangun.clearInput();
                return true;
            } catch (JposException jposException) {
                jposException.getMessage();
                return false;
            }
        }

        @Override
        public void stopScanner() {
            if (this.scangun == null) {
                return;
            }
            try {
                this.scangun.setDeviceEnabled(false);
                this.scangun.release();
                this.scangun.close();
            } catch (JposException jposException) {
            }
        }

    }

    public static class PAX extends DeviceModel {
        private PAX() {
            super();
        }
    }

    public static class Elo extends DeviceModel {
        static class Models {
            static final String PP_15 = "Elo-PP-15";
            static final String SERIE4 = "15in-I-Series-4";
        }

        /**
         * Held so stopScanner can disable the reader; null until startBarcodeReader obtains one.
         */
        private BarCodeReader barCodeReader = null;

        private Elo() {
            super();
        }

        @Override
        public boolean startBarcodeReader(Activity activity, BarCodeListener barCodeListener) {
            try {
                DeviceManager deviceManager = DeviceManager.getInstance(EloPlatform.PAYPOINT_2, activity);

                barCodeReader = deviceManager.getBarCodeReader();
                barCodeReader.setBarcodeReadCallback(new BarCodeReader.BarcodeReadCallback() {
                    @Override
                    public void onBarcodeRead(byte[] barcodeBytes) {
                        try {
                            final String finalOutput = new String(barcodeBytes, "US-ASCII");
                            activity.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    barCodeListener.onBarCodeScanned(finalOutput);
                                }
                            });
                        } catch (UnsupportedEncodingException e) {
                        }
                    }
                });
                return true;
            } catch (UnsupportedEloPlatform | NoSuchMethodError e) {
                e.printStackTrace();
                return false;
            }
        }

        @Override
        public void stopScanner() {
            if (barCodeReader != null) {
                barCodeReader.setEnabled(false);
            }
        }
    }

    /**
     * Filled by the first get() call and reused by every later call.
     */
    private static DeviceModel MODELE;

    public static DeviceModel get() {
        if (MODELE == null) {
            MODELE = initInstance();
        }
        return MODELE;
    }

    /**
     * For example the brand Sunmi becomes SUNMI and yields the Sunmi instance, while a brand with
     * no matching constant makes valueOf throw IllegalArgumentException and falls back to noModel.
     * Because the brand is uppercased, it can never match the lowercase noModel name itself.
     */
    private static DeviceModel initInstance() {
        Fabricants fabricants;
        try {
            fabricants = Fabricants.valueOf(Build.BRAND.toUpperCase());
        } catch (IllegalArgumentException e) {
            fabricants = Fabricants.noModel;
        }
        return fabricants.deviceModel;
    }

    private DeviceModel() {

    }

    public void initDevice(Context context) {

    }

    public void startServices(Context context) {

    }

    public String getMSRPath() {
        return null;
    }

    public LMBAbstractPrinter getPrinterForCashDrawer() {
        return null;
    }

    public boolean startBarcodeReader(Activity activity, BarCodeListener barCodeListener) {
        return false;
    }

    public void stopScanner() {
    }

    /**
     * Default uses the platform AndroidKeyStore provider, loaded with no parameter; Albert
     * replaces it with a file-backed store.
     */
    public KeyStore initKeyStore() throws KeyStoreException, CertificateException, NoSuchAlgorithmException, IOException {
        KeyStore keyStore = KeyStore.getInstance("AndroidKeyStore");
        keyStore.load(null);
        return keyStore;
    }

    //Uniquement Albert à priori
    public void saveKeyStore(KeyStore keyStore) throws CertificateException, NoSuchAlgorithmException, KeyStoreException, IOException {
    }

    public String getDataFromScanIntent(int requestCode, Intent data) {
        return null;
    }

    /**
     * Constant names are what the uppercased Build.BRAND is matched against; each constant builds
     * its DeviceModel when the enum is initialised, so all six instances are created together.
     */
    public enum Fabricants {
        SUNMI(new Sunmi()),
        PAX(new PAX()),
        HP(new HP()),
        ELO(new Elo()),
        ALBERT(new Albert()),
        noModel(new NoModel());

        DeviceModel deviceModel;

        Fabricants(DeviceModel deviceModel) {
            this.deviceModel = deviceModel;
        }
    }

    /**
     * Fallback for unrecognised brands; relies on every default.
     */
    public static class NoModel extends DeviceModel {
        private NoModel() {
            super();
        }
    }

}
