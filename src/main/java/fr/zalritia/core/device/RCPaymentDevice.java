/*
 * Wraps a payment terminal from the tpe library as a Device, so the app can list, pick, save and
 * serialise terminals through one type. Most members forward to the wrapped PaymentDevice.
 * Identification changes are pushed back into that device by re-serialising the base-class JSON.
 * executeOperation records each operation in the payment_device_operations table before running
 * it, and updates that row when the result arrives. Utils builds new wrappers from RCTpe's device
 * list on each call. FirstInitOfDay initialises the favourite terminal, and skips the work when
 * the day-of-year stored in shared preferences equals today's.
 */
package fr.zalritia.core.device;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Context;
import android.database.DatabaseUtils;
import android.util.Pair;

import fr.zalritia.core.database.DatabaseMaster;
import fr.zalritia.core.database.QueryExecutor;
import fr.zalritia.core.holder.DebugHolder;
import fr.zalritia.core.holder.VendeurHolder;
import fr.zalritia.core.logger.Log_Dev;
import fr.zalritia.core.printer.PrinterModel;
import fr.zalritia.core.printer.printers.LMBAbstractPrinter;
import fr.zalritia.core.utils.JsonUtils;
import fr.zalritia.tpe.Connection;
import fr.zalritia.tpe.Currency;
import fr.zalritia.tpe.PayCodes;
import fr.zalritia.tpe.PaymentDevice;
import fr.zalritia.tpe.PaymentDeviceType;
import fr.zalritia.tpe.RCTpe;
import fr.zalritia.tpe.TpeHandler;
import fr.zalritia.tpe.operationResult.OperationListener;
import fr.zalritia.tpe.operationResult.OperationResult;
import fr.zalritia.tpe.utils.SharedPrefs;
import fr.zalritia.tpe.virtual.VirtualDevice;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Iterator;
import java.util.List;

import org.json.JSONObject;

/**
 * Adapter between the generic Device model and a tpe PaymentDevice; state lives in two places, the
 * base Device fields and the wrapped device, and the overrides below keep them in step.
 */
public class RCPaymentDevice extends Device implements DeviceWithStatut {

    public static final String SQL_TABLE = "peripheriques_tpe";
    /**
     * Assigned only in the constructor; every delegating method reads from it.
     */
    private PaymentDevice device;

    /**
     * The base Device is built from the device's JSON, so base fields reflect the device as it was
     * when the wrapper was created.
     */
    public RCPaymentDevice(PaymentDevice device) {
        super(device.toJSON());
        this.device = device;
    }

    public PaymentDevice get(){
        return device;
    }

    /**
     * The base JSON is re-serialised and handed to the wrapped device so both copies carry the new
     * identification; without this, saving the device would keep the old value.
     */
    @Override
    public void setIdentification(DeviceIdentification identification) {
        super.setIdentification(identification);
        JSONObject json= super.toJSONObject();
        device.updateJSON(json);
    }

    /**
     * Same sync as setIdentification, for a change of identification type only.
     */
    @Override
    public void setIdentificationType(DeviceIdentification.DeviceIdentificationType type) {
        super.setIdentificationType(type);
        JSONObject json= super.toJSONObject();
        device.updateJSON(json);
    }

    public void setAutoriserControleCheque(boolean autoriserControleCheque){
        device.setAutoriserControleCheque(autoriserControleCheque);
    }


    public boolean getAutoriserControleCheque() {
        return device.getAutoriserControleCheque();
    }

    public boolean hasControleCheque() {
        return device.hasControleCheque();
    }

    public boolean isConnected() {
        return device.isConnected();
    }

    public PaymentDeviceType getType() {
        return device.getType();
    }

    public Connection getConnection() {
        return device.getConnection();
    }

    public boolean isPhysique() {
        return device.isPhysique();
    }

    @Override
    public String getName() {
        return device.getName();
    }

    public PaymentDevice.StatutConnexion getStatutConnexion() {
        return device.getStatutConnexion();
    }

    /**
     * Any exception from the base getter is swallowed and turned into an empty string, so callers
     * never see it.
     */
    @Override
    public String getIdentificationValue() {
        try {
            return getIdentification();
        } catch (Exception e){
            return "";
        }
    }

    @Override
    public String getUUID() {
        return getUuid();
    }

    @Override
    public String getDeviceName() {
        return getName();
    }

    /**
     * Virtual only when the wrapped object is a VirtualDevice instance; physical and other kinds
     * return false here.
     */
    public boolean isVirtual(){
        return device instanceof VirtualDevice;
    }

    public Date getLastInitialisationDate() {
        return device.getLastInitialisationDate();
    }

    public boolean needInitialisation() {
        return device.needInitialisation();
    }

    public void setUIListener(TpeHandler.UITpeListener uiListener){
        device.setUIListener(uiListener);
    }

    /**
     * Runs an operation on the terminal and records it in payment_device_operations. A UI-capable
     * listener is first installed on the device so it receives prompts during the operation.
     */
    public void executeOperation(final Activity activity, final OperationListener operationListener,PaymentDevice.Operation operation){
        if(operationListener instanceof TpeHandler.UITpeListener){
            setUIListener((TpeHandler.UITpeListener) operationListener);
        }

        // The anonymous listener needs an effectively final id, hence the auxiliary variable
        // assigned inside try; it stays -1 when the insert throws.
        final long idOperationFinal;
        long idOperAux = -1;
        try {
            ContentValues values = new ContentValues();
            values.put("name", operation.getType().name());
            values.put("uuid_device", device.getUUID());
            values.put("params", operation.toJSON().toString());
            values.put("date", new Date().toString());
            // The row starts with result "0"; it is replaced by the result JSON only when the
            // device reports back.
            values.put("result", "0");
            idOperAux = DatabaseMaster.getInstance().insert("payment_device_operations", null, values);
        } catch (Exception e) {
            e.printStackTrace();
        }
        idOperationFinal = idOperAux;


        // The caller's listener is wrapped so the outcome can be written to the row created above.
        device.executeOperation(activity, new OperationListener() {
            @Override
            public void onResult(OperationResult result) {
                // The caller is notified before the database update, so a failing update cannot
                // delay or suppress the callback.
                operationListener.onResult(result);
                // When the insert failed (id -1), the operation still ran but nothing is updated.
                // Example: insert returned 42 and the result is SUCCESS, so the row with
                // id_operation 42 gets the escaped result JSON and success = 1.
                if(idOperationFinal> 0){
                    try {
                        int savedResult = (result.type == OperationResult.Type.SUCCESS)?1:0;
                        // The result JSON is quoted with sqlEscapeString because it is
                        // concatenated into the raw SQL text.
                        QueryExecutor.rawQuery("UPDATE payment_device_operations SET result = "+ DatabaseUtils.sqlEscapeString(result.toJSON().toString())+", success = "+savedResult+" WHERE id_operation = "+idOperationFinal);
                    } catch (Exception e) {
                        Log_Dev.tpe.e(RCPaymentDevice.class, "saveOperation", e);
                    }
                }
            }
        }, operation);
    }

    /**
     * Builds a new PrinterModel on each call from the device's printer JSON converted to a map,
     * then returns the printer it produces.
     */
    public LMBAbstractPrinter getPrinter(){
        PrinterModel model = new PrinterModel();
        model.setDatas(JsonUtils.jsonToMap(device.getPrinterJSON()));
        return model.get();
    }

    public boolean hasOptions() {
        return device.hasOptions();
    }

    public PaymentDevice.Options getOptions(){
        return device.getOptions();
    }

    public List<Pair<String, String>> getInfosToDisplay() {
        return device.getInfosToDisplay();
    }

    public boolean canStopTransaction(){
        return device.canStopTransaction();
    }

    public void tryStopTransaction(Runnable stopCallback){
        device.tryStopTransaction(stopCallback);
    }

    /**
     * getUUID above delegates here, so both names return the wrapped device's UUID.
     */
    @Override
    public String getUuid() {
        return device.getUUID();
    }

    @Override
    public long getIdObject() {
        return device.getIdObject();
    }

    @Override
    public String getLabel() {
        return getName();
    }

    /**
     * Persists the base Device record first, then the wrapped device.
     */
    @Override
    public void saveDevice() {
        super.save();
        device.save();
    }

    /**
     * Same order as saveDevice; newEntry is passed only to the wrapped device's save.
     */
    public void save(boolean newEntry){
        super.save();
        device.save(newEntry);
    }


    /**
     * Only the wrapped device is renamed; the base Device fields are not touched here.
     */
    public void setName(String name){
        device.updateName(name);
    }

    /**
     * Starts from the device JSON and copies every base key into it, so a key present in both ends
     * up written from the base JSON, and the merged device object is returned.
     */
    @Override
    public JSONObject toJSONObject() {
        JSONObject fromSuper = super.toJSONObject();
        JSONObject fromChild = device.toJSON();
        Iterator<String> it = fromSuper.keys();
        while (it.hasNext()){
            String key = it.next();
            fr.zalritia.tpe.utils.Utils.JSONUtils.put(fromChild, key, fr.zalritia.tpe.utils.Utils.JSONUtils.get(fromSuper, key));
        }
        return fromChild;
    }

    @Override
    public boolean isFavori() {
        return device.isFavori();
    }

    public void setFavori(Context context, PaymentDevice.SetFavoriListener listener){
        device.setFavori(context, listener);
    }


    public boolean hasAlipay(){
        return device.hasAlipay();
    }

    public boolean hasWeChat(){
        return device.hasWeChat();
    }

    public boolean hasProsodie(){
        return device.hasProsodie();
    }

    public boolean hasCashless(){ return device.hasCashless(); }

    /**
     * Installs the UI listener like executeOperation, but hands the caller's listener straight to
     * the device, so no row is written to payment_device_operations.
     */
    public void executeProsodieDemat(final Activity activity, final OperationListener operationListener, PayCodes.PaymentOperation operation, long idOperationDemat, Currency currency, String callbackMode, String callbackActionData, String callbackUserData){
        if(operationListener instanceof TpeHandler.UITpeListener){
            setUIListener((TpeHandler.UITpeListener) operationListener);
        }

        device.executeProsodieDemat(activity, operationListener, operation, idOperationDemat, currency, callbackMode, callbackActionData, callbackUserData);

    }

    public boolean hasCofinoga(){
        return device.hasCofinoga();
    }

    public boolean hasGax() {
        return device.hasGax();
    }

    /**
     * Always reports false.
     */
    @Override
    public boolean setUtilisable() {
        return false;
    }

    /**
     * Static lookups over RCTpe's device list; each call wraps the devices again, so two calls
     * never return the same wrapper objects.
     */
    public static class Utils {

        /**
         * Linear scan that returns the first device whose identification matches the string form
         * of the given one, or null. Devices without an identification are skipped, and
         * identification is dereferenced only for the others.
         */
        public static RCPaymentDevice get(DeviceIdentification identification) {
            for (RCPaymentDevice device : getPaymentDevices()) {
                if (device.getIdentification() != null && device.getIdentification().matches(identification.toString())) {
                    return device;
                }
            }
            return null;
        }

        /**
         * Reads RCTpe's list directly, without building wrappers.
         */
        public static boolean isEmpty() {
            return RCTpe.getPaymentDevices().get().isEmpty();
        }

        public static List<RCPaymentDevice> getPaymentDevices() {
            List<RCPaymentDevice> result = new ArrayList<>();
            for (PaymentDevice device : RCTpe.getPaymentDevices().get()) {
                result.add(new RCPaymentDevice(device));
            }
            return result;
        }

        /**
         * Every device counts as usable here, and the disabled list below is always empty.
         */
        public static List<RCPaymentDevice> getPaymentDevicesUtilisables() {
            return getPaymentDevices();
        }

        public static List<RCPaymentDevice> getPaymentDevicesDisabled() {
            return new ArrayList<>();
        }

        public static void setFavori(RCPaymentDevice device) {
            RCTpe.setFavori(device.device);
        }

        public static void setFavori(String uuid) {
            RCTpe.setFavori(uuid);
        }

        public static RCPaymentDevice getFavori() {
            PaymentDevice device = RCTpe.getFavori();
            if (device != null) {
                return new RCPaymentDevice(device);
            }
            return null;
        }

        public static boolean hasFavori() {
            return RCTpe.hasFavori();
        }

        /**
         * Returns the first element of the usable list, or null when it is empty.
         */
        public static RCPaymentDevice getFirstUtilisable() {
            for (RCPaymentDevice device : getPaymentDevicesUtilisables()) {
                return device;
            }
            return null;
        }

        public static RCPaymentDevice getFirst() {
            PaymentDevice device = RCTpe.getFirst();
            if (device != null) {
                return new RCPaymentDevice(device);
            }
            return null;
        }

        public static RCPaymentDevice getByUUID(String uuid) {
            PaymentDevice device = RCTpe.getByUUID(uuid);
            if (device != null) {
                return new RCPaymentDevice(device);
            }
            return null;
        }

        public static boolean alreadyExistsByAddress(String address) {
            return RCTpe.alreadyExistsByAddress(address);
        }

        /**
         * The favourite comes first, then the other devices in RCTpe order; the isFavori check
         * keeps the favourite from appearing twice. Example: A (favourite, Gax), B (Gax), C (no
         * Gax) gives [A, B].
         */
        public static List<RCPaymentDevice> getPaymentDevicesUtilisablesWithGax() {
            List<RCPaymentDevice> resultats = new ArrayList<>();
            RCPaymentDevice favori = RCPaymentDevice.Utils.getFavori();
            // le favori passe en premier
            if(favori != null && favori.hasGax()){
                resultats.add(favori);
            }
            // On en cherche tous
            for (RCPaymentDevice device : RCPaymentDevice.Utils.getPaymentDevicesUtilisables()) {
                if (device.hasGax() && !device.isFavori()) {
                    resultats.add(device);
                }
            }
            return resultats;
        }

        /**
         * Same ordering rule as the Gax list, filtered on Cofinoga support.
         */
        public static List<RCPaymentDevice> getPaymentDeviceUtilisableWithCofinoga(){
            List<RCPaymentDevice> resultats = new ArrayList<>();
            RCPaymentDevice favori = RCPaymentDevice.Utils.getFavori();
            // le favori passe en premier
            if(favori != null && favori.hasCofinoga()){
                resultats.add(favori);
            }
            // On en cherche tous
            for (RCPaymentDevice device : RCPaymentDevice.Utils.getPaymentDevicesUtilisables()) {
                if (device.hasCofinoga() && !device.isFavori()) {
                    resultats.add(device);
                }
            }
            return resultats;
        }

        /**
         * Asks every device, not only the favourite, to abort after card acquisition, passing the
         * current vendeur ID.
         */
        public static void stopOperationOnActivePaymentDevice(){
            for (RCPaymentDevice device : getPaymentDevices()) {
                device.get().tryAbortAfterCardAcquisition(VendeurHolder.getCurrentID());
            }
        }

    }

    /**
     * Daily initialisation of the favourite terminal, guarded by a day-of-year value in shared
     * preferences under "last_day_init".
     */
    public static class FirstInitOfDay {

        /**
         * Returns at once when DebugHolder.AF.isMyTablette() is true; otherwise execute runs on a
         * new thread. The listener is cast to OperationListener and UITpeListener, so a non-null
         * argument must implement both; null passes the casts.
         */
        public static void start(final Activity activity, final InitialisationListener listener){
            if(DebugHolder.AF.isMyTablette()) {
                return;
            }
            Log_Dev.tpe.d(FirstInitOfDay.class, "", "start");
            fr.zalritia.tpe.utils.Utils.ThreadUtils.createAndStart(FirstInitOfDay.class, "start", new Runnable(){
                @Override
                public void run() {
                    FirstInitOfDay.execute(activity, (OperationListener) listener, (TpeHandler.UITpeListener) listener, VendeurHolder.getCurrentID(), listener);
                }
            });
        };

        /**
         * Checks run in order: stored day, favourite presence, favourite's last initialisation
         * date, then needInitialisation. Every branch after the first records today through doEnd;
         * the initialisation branch does so only once the result arrives.
         */
        private static void execute(final Activity activity, final OperationListener operationListener, final TpeHandler.UITpeListener uiListener, final String caisse, final InitialisationListener listener){
            Log_Dev.tpe.i(FirstInitOfDay.class, "", "execute");
            // Defaults to -1, which DAY_OF_YEAR (1 to 366) never equals, so a first run always
            // continues.
            int lastInitSaved = (Integer) SharedPrefs.getPref(activity, "last_day_init", -1);
            int currentDay = getDayOfYear(new Date());
            // Only day numbers are compared: a stored 45 and a current 45 stop here whatever the
            // year.
            if(lastInitSaved == currentDay) {
                Log_Dev.tpe.i(FirstInitOfDay.class, "", "start : L'init a déjà été faite aujourdhui. " + lastInitSaved + " - " + currentDay);
                return;
            }

            final RCPaymentDevice favori = RCPaymentDevice.Utils.getFavori();
            // With no favourite there is nothing to initialise, and today is still recorded so
            // later calls today stop at the first check.
            if(favori == null){
                Log_Dev.tpe.i(FirstInitOfDay.class, "", "start : Aucun device favori - "+ RCTpe.getUuidFavori());
                doEnd(activity);
            } else {
                Date lastInit = favori.getLastInitialisationDate();
                // Also compares day numbers only, against the terminal's own last initialisation
                // date.
                if(isSameDay(new Date(), lastInit)) {
                    Log_Dev.tpe.i(FirstInitOfDay.class, "", "start : Le terminal " + favori.getName()+" a déjà été initialisé aujourdhui : "+lastInit);
                    doEnd(activity);
                } else if(favori.needInitialisation()){
                    Log_Dev.tpe.d(FirstInitOfDay.class, "", "start : lancement de la tache (operationListener ? "+(operationListener != null)+"  -  uiListener ? "+(uiListener != null)+")");
                    // The initialisation runs on yet another thread, so execute returns before the
                    // result is known.
                    Runnable task = new Runnable() {

                        @Override
                        public void run() {
                            Log_Dev.tpe.i(FirstInitOfDay.class, "", "start : Lancement initialisation du terminal "+favori.getName());
                            // onNext is called with the favourite before the operation starts.
                            if(listener != null){
                                listener.onNext(favori);
                            }
                            if(uiListener != null) {
                                favori.setUIListener(uiListener);
                            }
                            OperationListener resultListener = new OperationListener() {
                                @Override
                                public void onResult(final OperationResult result) {
                                    // On failure the error label is shown through
                                    // uiListener.onQuestion; today is recorded and the result
                                    // forwarded only once the user answers.
                                    if(result.type != OperationResult.Type.SUCCESS){
                                        Log_Dev.tpe.i(FirstInitOfDay.class, "", "start : Initialisation du terminal "+favori.getName()+" : ERROR > "+result.errorLabel);
                                        uiListener.onQuestion(result.errorLabel, "OK" ,null, new PaymentDevice.Result<Boolean>() {
                                            @Override
                                            public void run(Boolean param) {
                                                doEnd(activity);
                                                operationListener.onResult(result);
                                            }
                                        });
                                    } else {
                                        Log_Dev.tpe.i(FirstInitOfDay.class, "", "start : Initialisation du terminal "+favori.getName()+" : SUCCESS");
                                        // On success today is recorded first, then the result is
                                        // forwarded.
                                        doEnd(activity);
                                        operationListener.onResult(result);
                                    }
                                }
                            };
                            // Goes through executeOperation, so the initialisation is also written
                            // to payment_device_operations; caisse is the vendeur ID read when
                            // start was called.
                            favori.executeOperation(activity, resultListener, PaymentDevice.Operation.Initialisation(caisse));
                        }
                    };
                    fr.zalritia.tpe.utils.Utils.ThreadUtils.createAndStart(FirstInitOfDay.class, "execute", task);
                } else {
                    Log_Dev.tpe.i(FirstInitOfDay.class, "", "start : Le terminal "+favori.getName()+" n'a pas besoin d'initialisation");
                    doEnd(activity);
                }
            }
        }

        /**
         * Stores today's day-of-year, which makes the first check in execute stop any later run on
         * the same day number.
         */
        private static void doEnd(Activity activity){
            Log_Dev.tpe.i(FirstInitOfDay.class, "", "doEnd : Fin de l'init");
            SharedPrefs.savePref(activity, "last_day_init", getDayOfYear(new Date()));
        }

        private static boolean isSameDay(Date date1, Date date2){
            return (getDayOfYear(date1) == getDayOfYear(date2));
        }

        /**
         * Uses the default Calendar for the device's locale and time zone; 1 February gives 32.
         */
        public static int getDayOfYear(Date date){
            Calendar cal = Calendar.getInstance();
            cal.setTime(date);
            return cal.get(Calendar.DAY_OF_YEAR);
        }

        /**
         * Receives the terminal about to be initialised, before its operation starts.
         */
        public interface InitialisationListener {
            void onNext(RCPaymentDevice currentDevice);
        }
    }
}
