/*
 * Acts as the static entry point of the payment-terminal library. init() takes the host
 * IApplication, which supplies context, logging, storage and the saved device records. A lazily
 * created PaymentDeviceManager holds that application and the device list. The list is loaded on
 * first access from the application's JSON array through instanciate(), and falls back to a
 * built-in terminal when nothing was saved. Lookups by address or UUID, adding, archiving,
 * deleting and favourite handling all act on that list and forward persistence to the application.
 * init must run before any call that reaches the application, since those calls read it from the
 * manager.
 */
package fr.zalritia.tpe;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import fr.zalritia.tpe.concert.ConcertProtocolV3;
import fr.zalritia.tpe.ingenico.IngenicoC3;
import fr.zalritia.tpe.pax.PAXHolder;
import fr.zalritia.tpe.utils.SharedPrefs;
import fr.zalritia.tpe.utils.Utils;
import fr.zalritia.tpe.utils.logging.Log_Dev;
import fr.zalritia.tpe.utils.logging.Log_User;
import fr.zalritia.tpe.virtual.VirtualDevice;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class RCTpe {

    public static final int VERSION = 1;

    private static PaymentDeviceManager manager;

    public static String folderLogs;

    static public void init(IApplication application){
        // The application is stored first because the next line reads it from the manager, as does
        // every forwarded call.
        getManager().application = application;
        folderLogs = getManager().application.getDevicesFolder()+File.separator+"logsTpe";
        SharedPrefs.init();
        Log_Dev.init(application.getLog_Dev());
        Log_User.init(application.getLog_User());
        PAXHolder.getINSTANCE().init(application.getContext());
        // IngenicoC3 file setup runs on a separate thread, so init returns without waiting for it.
        threadInit();
        Log_Dev.i(RCTpe.class, "init", "OK");
    }

    private static void threadInit(){
        Utils.ThreadUtils.createAndStart(RCTpe.class, "threadInit", new Runnable() {
            @Override
            public void run() {
                IngenicoC3.initPairedDevicesFiles();
            }
        });
    }

    /**
     * Blank addresses never match. Otherwise each loaded device is compared with address.equals,
     * so devices whose address is null simply do not match.
     */
    public static boolean alreadyExistsByAddress(String address){
        if (Utils.isBlank(address)){
            return false;
        }
        for(PaymentDevice paymentDevice : getManager().getDevices().get()){
            if(address.equals(paymentDevice.getAddress())){
                return true;
            }
        }
        return false;
    }
    /**
     * Returns the first match in get() order, which puts the favourite first.
     */
    public static PaymentDevice getByAddress(String address){
        if (Utils.isBlank(address)){
            return null;
        }
        for(PaymentDevice paymentDevice : getManager().getDevices().get()){
            if(address.equals(paymentDevice.getAddress())){
                return paymentDevice;
            }
        }
        return null;
    }

    public static void setTheme(Theme theme) {
        getManager().theme = theme;
    }

    public static Theme getTheme() {
        return getManager().theme;
    }

    static public PaymentDevice instanciate(JSONObject jsonObject){
        PaymentDevice paymentDevice = null;
        try {
            // getString throws when "device_type" is absent; that exception is caught below and
            // null is returned.
            String type = jsonObject.getString("device_type");
            PaymentDeviceType paymentDeviceType = PaymentDeviceType.get(type);
            // Types that get cannot resolve but contain "pax" in any case are split by the
            // "protocole" field. A value containing an "e" in any case, such as "Serie E", selects
            // the E series, and "A" selects the A series.
            if(paymentDeviceType == null && type.toLowerCase().contains("pax")){
                String protocole = Utils.JSONUtils.getString(jsonObject, "protocole");
                if(protocole.toLowerCase().contains("e")){
                    paymentDeviceType = PaymentDeviceType.PAXESerie;
                } else {
                    paymentDeviceType = PaymentDeviceType.PAXASerie;
                }
            }
            // When no type was found, paymentDeviceType is still null here, so this line throws;
            // the catch logs it and the method returns null.
            paymentDevice = paymentDeviceType.instanciateJSONObject(jsonObject);
        } catch (Exception e){
            String error = e.getMessage();
            Log_Dev.w(RCTpe.class, "instanciate", "Erreur lors de l'instanciation d'un PaymentDevice : "+error);
            e.printStackTrace();
        }

        return paymentDevice;
    }

    static public PaymentDeviceList getPaymentDevices(){
        return getManager().getDevices();
    }


    /**
     * Cached favourite UUID. Null means it has not been read from the application yet, or the
     * application returned none.
     */
    private static String uuidFavori = null;
    static public PaymentDevice getFavori(){
        return getByUUID(getUuidFavori());
    }

    static public boolean hasFavori(){
        return getFavori() != null;
    }

    /**
     * Goes through get(), so the favourite is returned when one is set, else the first device in
     * stored order.
     */
    static public PaymentDevice getFirst(){
        List<PaymentDevice> liste = getPaymentDevices().get();
        if(!liste.isEmpty()){
            return liste.get(0);
        }
        return null;
    }

    static public PaymentDevice getByUUID(String uuid){
        if (Utils.isBlank(uuid)){
            return null;
        }
        for(PaymentDevice paymentDevice : getManager().getDevices().get()){
            // matches treats uuid as a regular expression over the whole stored UUID. A plain UUID
            // of hex digits and hyphens has no special characters, so this acts as exact equality.
            if(paymentDevice.getUUID().matches(uuid)){
                return paymentDevice;
            }
        }
        return null;
    }


    /**
     * Ajoute un PaymentDevice dans la liste des PaymentDevice et le sauvegarde via l'application
     */
    static public void addPaymentDevice(PaymentDevice paymentDevice){
        addPaymentDevice(paymentDevice, true);
    }

    /**
     * Ajoute un PaymentDevice dans la liste des PaymentDevice (en remplaçant celui de même UUID)
     * et le sauvegarde via l'application
     */
    static public void addPaymentDevice(PaymentDevice paymentDevice, boolean save){
        // The UUID is generated before the search, so the duplicate test uses the value the device
        // will be stored under.
        paymentDevice.generateUUID();

        // get() returns a copy, so removing from the stored list inside this loop does not disturb
        // the iteration. At most one device with the same UUID is replaced, and the new one is
        // appended at the end.
        for(PaymentDevice registeredDevice : getManager().getDevices().get()){
            if(registeredDevice.getUUID().equals(paymentDevice.getUUID())){
                getManager().getDevices().remove(registeredDevice);
                break;
            }
        }
        getManager().getDevices().add(paymentDevice);
        // The save flag is passed on as the synchable argument; virtual devices are not saved
        // either way.
        savePaymentDevices(paymentDevice, save);
    }

    static public void delete(String uuidPaymentDevice, boolean synchable){
        delete(getByUUID(uuidPaymentDevice), synchable);
    }

    static public void delete(PaymentDevice paymentDevice, boolean synchable){
        if(paymentDevice == null){
            return;
        }
        // Delete and archive differ only in this flag, which the application sees when remove
        // passes it the device.
        paymentDevice.setArchive(false);
        remove(paymentDevice, synchable);
    }

    static public void archive(String uuidPaymentDevice, boolean synchable){
        archive(getByUUID(uuidPaymentDevice), synchable);
    }

    static public void archive(PaymentDevice paymentDevice, boolean synchable){
        if(paymentDevice == null){
            return;
        }
        paymentDevice.setArchive(true);
        remove(paymentDevice, synchable);
    }

    static private void remove(PaymentDevice paymentDevice, boolean synchable){
        if(paymentDevice == null){
            return;
        }
        // The device is notified first, then dropped from the list, then the application removes
        // its stored copy.
        paymentDevice.onDeleted();
        getManager().getDevices().remove(paymentDevice);
        getManager().application.removePaymentDevice(paymentDevice, synchable);
    }

    static public String getUuidFavori(){
        // Read from the application only while the cache is null. A null answer leaves the cache
        // empty, so the application is asked again on the next call.
        if(uuidFavori == null){
            uuidFavori = getManager().application.getUuidFavori();
        }
        return uuidFavori;
    }

    static public void setFavori(PaymentDevice paymentDevice){
        if(paymentDevice != null){
            setFavori(paymentDevice.getUUID());
        }
    }

    static public void setFavori(String uuid){
        // The cache is updated before saving, so for a non-null uuid the value persisted is the
        // one just set.
        uuidFavori = uuid;
        getManager().application.savePaymentDeviceFavori(getUuidFavori());
    }

    static public boolean isFavori(PaymentDevice paymentDevice){
        return paymentDevice != null && paymentDevice.getUUID().equals(getUuidFavori());
    }

    /**
     * The mutators are private and synchronized, so only this class changes the list; readers get
     * copies from get().
     */
    public static class PaymentDeviceList {
        private List<PaymentDevice> liste = new ArrayList<>();

        private PaymentDeviceList(){
        }

        private synchronized void add(PaymentDevice paymentDevice){
            liste.add(paymentDevice);
        }

        private synchronized void add(int index, PaymentDevice paymentDevice){
            liste.add(index, paymentDevice);
        }

        private boolean isEmpty(){
            return liste.isEmpty();
        }

        private synchronized boolean remove(PaymentDevice paymentDevice){
            return liste.remove(paymentDevice);
        }

        /**
         * Builds a new list with the first device reporting itself as favourite at the front, then
         * every non-favourite in stored order. Stored [A, B, C] with B as favourite gives [B, A,
         * C]. If two devices report favourite, only the first is included.
         */
        public List<PaymentDevice> get(){
            List<PaymentDevice> result = new ArrayList<>();

            for(PaymentDevice paymentDevice : liste){
                if(paymentDevice.isFavori()){
                    result.add(paymentDevice);
                    break;
                }
            }

            for(PaymentDevice paymentDevice : liste){
                if(!paymentDevice.isFavori()){
                    result.add(paymentDevice);
                }
            }
            return result;
        }

        public synchronized void set(List<PaymentDevice> paymentDeviceList){
            // A fresh list is filled with the elements, so later changes to the argument list do
            // not affect the stored one.
            liste = new ArrayList<>();
            for(PaymentDevice paymentDevice : paymentDeviceList){
                liste.add(paymentDevice);
            }
        }
    }

    static public void savePaymentDevices(PaymentDevice paymentDevice, boolean synchable){
        // Virtual devices stay in memory only and are never passed to the application for storage.
        if(!(paymentDevice instanceof VirtualDevice)) {
            getManager().application.savePaymentDevice(paymentDevice, synchable);
        }
    }

    static public Context getContext(){
        return getManager().application.getContext();
    }

    static public String getPackageName(){
        return getManager().application.getPackageName();
    }

    public static Vendeur getVendeur(){
        return getManager().application.getVendeur();
    }

    public static Vendeur getVendeurByID(String id){
        return getManager().application.getVendeurByID(id);
    }

    public static String getCaisseRefInterne(){
        return getManager().application.getCaisseRefInterne();
    }

    public static Currency getCurrencyBySymbol(String symbol){
        Currency currency = getManager().application.getCurrencyBySymbol(symbol);
        if (currency != null){
            return currency;
        } else {
            // Symbols the application does not know fall back to euros.
            return Currency.EUR;
        }
    }

    static public String printTicket(String path){
        return getManager().application.printTicket(path);
    }

    public static String buildCodeCreditCofinoga(String code, String message){
        return buildCodeCreditCofinoga(code, message, null, null);
    }

    /**
     * Builds a 35-character fixed-width field: 4-character code, 16-character message, "1",
     * 6-character RIB, 6-character date and two spaces. Code "12" becomes "1200" and "12345"
     * becomes "1234". The message is space-padded or cut to 16 characters. A RIB or date that is
     * null or not exactly 6 long becomes six spaces.
     */
    public static String buildCodeCreditCofinoga(String code,  String message, String RIB, String DATE){
        while (code.length() < 4){
            code += "0";
        }
        String merchantId = code.substring(0, 4);

        while (message.length() < 16){
            message += " ";
        }
        String merchantAlphaRef = message.substring(0, 16);

        String conversionID = "1";
        if(RIB == null || RIB.length() != 6){
            RIB = "      ";
        }

        if(DATE == null || DATE.length() != 6){
            DATE = "      ";
        }

        String footerA = "  ";

        return merchantId + merchantAlphaRef + conversionID + RIB + DATE + footerA;

    }

    static public PaymentDeviceManager getManager(){
        // Created on first use; every static accessor in this class goes through it.
        if(manager == null){
            manager = new PaymentDeviceManager();
        }
        return manager;
    }

    static public class Theme {
        public Integer radioOnID;
        public Integer radioOffID;

        public Integer editTextBackgroundID;
        public Integer buttonTextColorID;
        public Integer buttonResourceID;
    }

    static public class PaymentDeviceManager{

        private IApplication application;

        private PaymentDeviceList devices;

        private Theme theme = new Theme();

        private PaymentDeviceList getDevices(){
            if(devices == null){
                devices = new PaymentDeviceList();
                JSONArray jsonArray = application.getPaymentDevices();

                if(jsonArray == null){
                    jsonArray = new JSONArray();
                }
                Log_Dev.i(RCTpe.class, "getDevices", jsonArray.toString());
                long start = System.currentTimeMillis();
                // Each record is built through instanciate. A record that fails is skipped, and
                // its index i is still used up, so object ids follow positions in the saved array
                // and can have gaps.
                for(int i = 0; i < jsonArray.length(); i++){
                    try {
                        PaymentDevice paymentDevice = instanciate(jsonArray.getJSONObject(i));
                        if(paymentDevice != null){
                            paymentDevice.setIdObject(i);
                            devices.add(paymentDevice);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                long end = System.currentTimeMillis();
                Log_Dev.d(RCTpe.class, "getDevices", "took "+(end-start)+"ms");


                // Only when nothing was loaded, a fresh instance of the first available built-in
                // type is added. It is not saved through the application.
                if(devices.isEmpty()){
                    if(PaymentDeviceType.hasBuiltInPaymentAvailable()){
                        PaymentDevice paymentDevice = PaymentDeviceType.getBuiltInAvailable().instanciate();
                        devices.add(paymentDevice);
                    }
                }

            }
            return devices;
        }

        public IApplication getApplication() {
            return application;
        }
    }

    public static class Vendeur {
        public String id;
        public String pseudo;
    }

    /**
     * Contract the host app implements; RCTpe forwards storage, favourite, context, seller,
     * currency and printing calls to it.
     */
    public static interface IApplication{
        long getUpTime();

        Context getContext();

        boolean isDemo();

        JSONArray getPaymentDevices();

        String getUuidFavori();

        void savePaymentDevice(PaymentDevice paymentDevice, boolean synchable);
        void savePaymentDeviceFavori(String uuidFavori);
        void removePaymentDevice(PaymentDevice paymentDevice, boolean synchable);

        String getDevicesFolder();

        String getCaisseRefInterne();
        Vendeur getVendeurByID(String idVendeur);
        Vendeur getVendeur();
        Currency getCurrencyBySymbol(String symbol);

        String getPackageName();

        Log_User.ILog_User getLog_User();

        Log_Dev.ILog_Dev getLog_Dev();

        String printTicket(String urlFile);
    }

    public static class AndroidPayment extends Activity {
        /**
         * Parameters are held in static fields because the intent started in open carries no
         * extras; onCreate copies them into the intent for the external app.
         */
        private static long montant;
        private static String currency;
        private static String mode;
        private static String caisse;

        public static void open(Activity activity, long montant, String currency, String mode, String caisse){
            // Does nothing when the external payment package is not installed.
            if(Utils.appInstalledOnDevice("fr.zalritia.androidpayment")){
                AndroidPayment.montant = montant;
                AndroidPayment.currency = currency;
                AndroidPayment.mode = mode;
                AndroidPayment.caisse = caisse;
                activity.startActivity(new Intent(activity, AndroidPayment.class));
            }
        }

        @Override
        protected void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            Intent intent = new Intent();
            intent.putExtra("montant", montant);
            intent.putExtra("currency", currency);
            intent.putExtra("mode", mode);
            intent.putExtra("caisse", caisse);

            // Targets the external app's main activity explicitly, with request code 1, which
            // onActivityResult checks. If that activity cannot be found, the exception is only
            // printed.
            ComponentName cn = new ComponentName("fr.zalritia.androidpayment", "fr.zalritia.androidpayment.MainActivity");
            intent.setComponent(cn);
            try {
                startActivityForResult(intent, 1);
            } catch (ActivityNotFoundException ex) {
                ex.printStackTrace();
            }
        }

        @Override
        protected void onActivityResult(int requestCode, int resultCode, Intent data) {
            // Both request and result code must be 1 for the result to be read. This relay
            // activity closes in every case.
            if (requestCode == 1 && resultCode == 1 && data != null) {
                // The returned byte array is turned into text and only logged; nothing is passed
                // back to the caller of open.
                String dataValue = ConcertProtocolV3.bytesToChar(data.getByteArrayExtra("data"));
                Utils.debug(RCTpe.class, dataValue);
                finish();
            } else finish();
        }
    }
}
