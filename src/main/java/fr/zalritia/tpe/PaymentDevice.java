/*
 * Models one payment terminal. It keeps the terminal's identity, connection and persisted JSON
 * record, and runs operations on it by checking the link first and then handing off to
 * per-terminal hooks. executeOperation sets the handler's result listener and amount, then calls
 * checkAppairage. For a physical terminal, checkAppairage runs startCheckAppairage on a new
 * thread, which resolves the USB, Bluetooth or network link, asking the user through the handler
 * when needed. typeCheckAppairage then runs the subclass check and, on success, marks CONNECTED
 * and runs the callback that dispatches on the Operation type to a startExecute hook. The base
 * hooks mostly report an error, so each subclass overrides what its terminal supports. State goes
 * out through toJSON and save into RCTpe, and comes back in through constructJSONObject.
 */
package fr.zalritia.tpe;

import android.app.Activity;
import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.hardware.usb.UsbDevice;
import android.text.InputType;
import android.util.Pair;

import com.alnolix.fr.jc3api.JC3ApiConstants;

import fr.zalritia.tpe.PayCodes.PaymentOperation;
import fr.zalritia.tpe.concert.ConcertProtocol;
import fr.zalritia.tpe.operationResult.OnControleChequeResult;
import fr.zalritia.tpe.operationResult.OperationListener;
import fr.zalritia.tpe.operationResult.OperationResult;
import fr.zalritia.tpe.ui.UIBuiltIn;
import fr.zalritia.tpe.utils.DelayedForceClose;
import fr.zalritia.tpe.utils.Utils;
import fr.zalritia.tpe.utils.Utils.BluetoothUtils;
import fr.zalritia.tpe.utils.Utils.EthernetUtils;
import fr.zalritia.tpe.utils.Utils.JSONUtils;
import fr.zalritia.tpe.utils.Utils.ThreadUtils;
import fr.zalritia.tpe.utils.Utils.USBUtils;
import fr.zalritia.tpe.utils.logging.Log_Dev;

import java.math.BigDecimal;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;

import org.json.JSONObject;

import static fr.zalritia.tpe.utils.Utils.isBlank;

public abstract class PaymentDevice {
    /**
     * Keys of the persisted device JSON. DEVICE_NAME and LAST_INIT_DATE are not top-level keys:
     * toJSON writes them inside the nested CONFIG_SETUP_RC object, and constructJSONObject reads
     * them from there.
     */
    public static final String DATE_LAST_MAJ = "date_last_maj";
    public static final String SOURCE_LAST_MAJ = "source_last_maj";
    public static final String ID_USER_LAST_MAJ = "id_user_last_maj";
    public static final String LAST_INIT_DATE = "last_init_date";
    protected static final String DEVICE_NAME = "device_name";
    protected static final String DEVICE_TYPE_KEY = "device_type";

    public static final String JSON = "json";
    public static final String UUID = "uuid";
    public static final String NAME = "name";
    /**
     * TYPE and DEVICE_TYPE_KEY name the same JSON key, so either constant reads or writes the
     * device type.
     */
    public static final String TYPE = DEVICE_TYPE_KEY;
    public static final String PROTOCOLE = "protocole";
    public static final String CONFIG_SETUP_RC = "config_setup_rc";
    /**
     * Shared format used to write and parse LAST_INIT_DATE. It keeps only minutes, so seconds of
     * the initialisation time are lost when a record is saved and reloaded.
     */
    public static final SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.FRANCE);
    public static final String STATUT_APPAIRAGE = "statut_appairage";
    public static final String ARCHIVE = "archive";
    public static final String FAVORI = "favori";
    public static final String CONFIG_MONETIQUE = "config_monetique";
    public static final String CONTROLER_CHEQUE = "controler_cheque";
    public static final String CONNECTION = "connexion";
    public static final String TPE_CONNECTE = "tpe_connecte";
    public static final String STATUT_ACTIF = "statut_actif";

    /**
     * A message is either literal text, returned as is, or a string resource id resolved with the
     * given context. Any value that is neither a String nor an Integer fails the cast.
     */
    public static String translateMessage(Context context, Object message){
        if(message instanceof String){
            return (String) message;
        }
        return Utils.getString(context, (Integer) message);
    }

    /**
     * Lets the user pick a USB terminal from the paired list. The picked device becomes the
     * device's connection, is saved, and checkAppairage then runs again with it. onChoiceUsbDevice
     * is optional and is told of the pick before the connection is replaced. An empty list marks
     * NOT_CONNECTED and reports an error without asking anything.
     */
    public static void chooseUsbTerminal(PaymentDevice device, String caisse, Runnable onCheckOK, OnChoiceUsbDevice onChoiceUsbDevice){
        log(device, "chooseUsbTerminal");
        // The list is captured once, so the index returned by the picker points into the same list
        // whose labels were shown.
        final List<UsbDevice> devices = device.getUsbDevices();
        if(devices.isEmpty()){
            log(device, "chooseUsbTerminal", "UsbDevice list empty");
            device.setStatutConnexion(StatutConnexion.NOT_CONNECTED);
            device.getHandler().error("Aucun terminal en USB connecté.");
        }
        else {
            log(device, "chooseUsbTerminal", "UsbDevice list size : "+devices.size());
            // A positive answer opens the picker. A negative or null answer only reports
            // "Annulation" and leaves the status as it was, while dismissing the dialog sets
            // NOT_CONNECTED and cancels the handler.
            device.getHandler().question(device.getName()+"\n"+"\r"+"<br/>Sélectionner le terminal USB",  "Continuer", "Annuler", new Result<Boolean>() {
                @Override
                public void run(Boolean b) {
                    if (b != null && b) {
                        List<String> names = new ArrayList<>();
                        for (UsbDevice usb : devices) {
                            String productName = usb.getProductName();
                            String deviceName = usb.getDeviceName();
                            // Some devices report no product name, or the literal text "null";
                            // those show only their device name. Otherwise the label reads
                            // "product : device", for example "Reader : usb1".
                            if(Utils.isBlank(productName) || productName.equals("null")){
                                names.add(deviceName);
                            }
                            else {
                                names.add(productName+" : "+deviceName);
                            }
                        }
                        device.getHandler().choice(names, true, new Result<Integer>() {
                            @Override
                            public void run(Integer choice) {
                                // A null or negative index means the picker was closed without a
                                // choice, and is handled like cancel.
                                if (choice == null || choice < 0) {
                                    log(device, "chooseUsbTerminal", "canceled");
                                    device.setStatutConnexion(StatutConnexion.NOT_CONNECTED);
                                    device.getHandler().error("Annulation");
                                } else {
                                    UsbDevice usbDevice = devices.get(choice);
                                    // Permission is asked asynchronously; the connection is set up
                                    // only from onPermissionGranted, and a refusal marks
                                    // NOT_CONNECTED.
                                    if(!Utils.USBUtils.hasPermission(usbDevice)){
                                        Log_Dev.i(getClass(), "checkUSB", "USB device no permission");
                                        Utils.USBUtils.askPermission(usbDevice, Log_Dev.getInstance(), new Utils.USBUtils.UsbReceiver.USBPermissionListener() {
                                            @Override
                                            public void onPermissionGranted() {
                                                onUsbPermissionGranted(usbDevice);
                                            }

                                            @Override
                                            public void onPermissionDenied() {
                                                log(device, "chooseUsbTerminal", "onPermissionDenied");
                                                device.setStatutConnexion(StatutConnexion.NOT_CONNECTED);
                                                device.getHandler().error("Annulation");
                                            }
                                        });
                                    }
                                    else {
                                        onUsbPermissionGranted(usbDevice);
                                    }
                                }
                            }

                            // setConnection copies the USB connection's device name into
                            // deviceName only when this device's connectionType is already USB.
                            // save persists the new link before checkAppairage re-runs the lookup
                            // against it.
                            private void onUsbPermissionGranted(UsbDevice usbDevice) {
                                log(device, "chooseUsbTerminal", "Selected : " + usbDevice.getProductName());
                                if (onChoiceUsbDevice != null) {
                                    onChoiceUsbDevice.run(usbDevice);
                                }
                                Connection.CheckConnectionUSB ccUsb = new Connection.CheckConnectionUSB(usbDevice);
                                device.setConnection(ccUsb);
                                device.save();
                                device.checkAppairage(caisse, onCheckOK);
                            }

                            @Override
                            public void cancel() {
                                log(device, "chooseUsbTerminal", "canceled");
                                device.setStatutConnexion(StatutConnexion.NOT_CONNECTED);
                                device.getHandler().error("Annulation");
                            }
                        });
                    } else {
                        device.getHandler().error("Annulation");
                    }
                }

                @Override
                public void cancel() {
                    device.setStatutConnexion(StatutConnexion.NOT_CONNECTED);
                    device.getHandler().cancel();
                }
            });
        }
    }

    /**
     * Callback for handler dialogs. cancel does nothing by default, so callers override it when
     * closing the dialog must change state.
     */
    public interface Result<T> {
        void run(T result);

        default void cancel() {
        }
    }

    public interface OnChoiceUsbDevice {
        void run(UsbDevice usbDevice);
    }

    /**
     * Each tender accepts only its own card types: COFINOGA matches CFE or COF, and GAX matches
     * only GAX. For example, GAX.matches(C3_CARDTYPE_COF) returns false.
     */
    public enum TenderType {
        GAX, COFINOGA;

        public boolean matches(JC3ApiConstants.C3CardTypes type) {
            if ((this == COFINOGA) && (type != JC3ApiConstants.C3CardTypes.C3_CARDTYPE_CFE
                    && type != JC3ApiConstants.C3CardTypes.C3_CARDTYPE_COF)) {
                return false;

            }
            if ((this == GAX) && type != JC3ApiConstants.C3CardTypes.C3_CARDTYPE_GAX) {
                return false;
            }
            return true;
        }
    }

    /**
     * Used by setFavori. getContext supplies the UI context for the dialogs shown while pairing is
     * checked.
     */
    public interface SetFavoriListener {
        void onSuccess();

        void onFailure();

        Context getContext();
    }

    /**
     * Key/value pair passed along with a transaction and forwarded to startExecuteTransaction.
     */
    public static class Extra {

        public String key;
        public String value;

        public Extra(String key, String value) {
            this.key = key;
            this.value = value;
        }

        @Override
        public String toString() {
            return "<" + key + ":" + value + ">";
        }

        /**
         * Linear search that returns the value of the first entry whose key equals the given key,
         * or null when none does. The array and every entry's key must be non-null, since both are
         * dereferenced. For example, with <a:1> and <a:2>, get(extras, "a") returns "1".
         */
        public static String get(Extra[] extras, String key) {
            for (Extra extra : extras) {
                if (extra.key.equals(key)) {
                    return extra.value;
                }
            }
            return null;
        }
    }

    /**
     * Persisted record of the device. toJSON rewrites the known keys on a copy of it, so keys this
     * class does not model (archive, or anything merged by updateJSON) survive each save.
     */
    private JSONObject jsonDevice;
    private PaymentDeviceType type;
    protected String deviceName;
    protected long idObject;
    private String uuid;
    protected String name;
    /**
     * Kept apart from connection.getType(). isUSB, isBluetooth and isEthernet read this field, and
     * setConnection does not change it.
     */
    protected Connection.Type connectionType;
    private String protocol;
    protected Connection connection;
    private TpeHandler handler;
    protected boolean controlerCheque;
    /**
     * Stays at the epoch until an initialisation succeeds or a stored date is loaded.
     */
    private Date lastInitialisationDate;
    /**
     * The last-update audit fields stay empty until save(true) stamps them or constructJSONObject
     * finds them in the record.
     */
    private String dateLastMaj = "";
    private String sourceLastMaj = "";
    private String idUserLastMaj = "";
    /**
     * Kept in memory only. toJSON never writes it, so every loaded device starts at NOT_TESTED.
     */
    private StatutConnexion statutConnexion;
    private int statutActif;
    /**
     * When false the terminal is virtual: checkAppairage skips all link checks, and configuration,
     * initialisation and transactions report success without any terminal. It is stored as
     * TPE_CONNECTE 1 or 0.
     */
    private boolean isPhysique = true;
    /**
     * The USB device found by startCheckAppairage, kept so later checks can reuse it without
     * searching again.
     */
    protected UsbDevice usbDevice;

    protected Options options;

    /**
     * construct runs here, so createHandler and createOptions are called before any subclass
     * constructor body; overrides must not rely on subclass fields. The device starts with a
     * direct connection, a fresh UUID and its type's label as name.
     */
    public PaymentDevice(PaymentDeviceType type) {
        jsonDevice = new JSONObject();
        this.controlerCheque = false;
        this.lastInitialisationDate = new Date(0);
        this.statutConnexion = StatutConnexion.NOT_TESTED;
        this.statutActif = 0;
        this.type = type;

        connection = new Connection.ConnectionDirect();

        construct( Connection.Type.DIRECT, type.getLibelle());
    }

    protected void setType(PaymentDeviceType type) {
        this.type = type;
    }

    /**
     * Only the connection type changes to NETWORK; the connection object stays as it was. If that
     * object has no address, startCheckAppairage asks the user for one.
     */
    public void constructEthernet() {
        construct(Connection.Type.NETWORK, type.getLibelle());
        deviceName = getName();
        initUtilisation();
    }

    /**
     * The name, address and device name all come from the Bluetooth device. A blank Bluetooth name
     * keeps the current name, because construct ignores blank names.
     */
    public void constructBluetooth(BluetoothDevice btDevice) {
        construct(Connection.Type.BT, btDevice.getName());
        connection = new Connection.CheckConnectionBluetooth(btDevice.getAddress());
        deviceName = btDevice.getName();
        initUtilisation();
    }

    /**
     * deviceName holds the product name here, which startCheckAppairage later uses to find the
     * device again among paired USB devices.
     */
    public void constructUSB(UsbDevice device) throws Exception {
        construct(Connection.Type.USB, device.getProductName());
        connection = new Connection.CheckConnectionUSB(device.getProductName(), device.getDeviceName());
        deviceName = device.getProductName();
        initUtilisation();
    }

    private void initUtilisation(){
        isFavori();
    }

    /**
     * Rebuilds a device from its persisted record. retroCompatibilite runs before the UUID and
     * connection are read, so older records get both keys first. It writes into the caller's
     * object, since jsonDevice is that same reference.
     */
    public void constructJSONObject(JSONObject jsonObject) {
        jsonDevice = jsonObject;
        JSONObject setupRC = JSONUtils.getJSONObject(jsonObject, CONFIG_SETUP_RC);
        retroCompatibilite(jsonDevice);

        uuid = JSONUtils.getString(jsonObject, UUID);
        name = JSONUtils.getString(jsonObject, NAME);
        if(jsonObject.has(STATUT_ACTIF)){
            statutActif = JSONUtils.getInt(jsonObject, STATUT_ACTIF);
        }
        controlerCheque = JSONUtils.getBoolean(jsonObject, CONTROLER_CHEQUE, false);
        protocol = JSONUtils.getString(jsonObject, PROTOCOLE);

        // The device name lives in the nested setup object, not at the top level.
        deviceName = JSONUtils.getString(setupRC, DEVICE_NAME);

        JSONObject connexionJSONObject = JSONUtils.getJSONObject(jsonObject, CONNECTION);
        // The device name is placed in the connection JSON before parsing, so Connection.fromJSON
        // can see it. If parsing fails for any reason, the device falls back to a direct
        // connection.
        JSONUtils.put(connexionJSONObject, "deviceName", deviceName);
        try {
            connection = Connection.fromJSON(connexionJSONObject);
            connectionType = connection.getType();
        } catch (Exception e) {
            connection = new Connection.ConnectionDirect();
            connectionType = Connection.Type.DIRECT;
        }

        try {
            // A missing or unparsable date is ignored silently, leaving the previous value, which
            // is the epoch for a fresh device.
            String d = JSONUtils.getString(setupRC, LAST_INIT_DATE);
            lastInitialisationDate = formatter.parse(d);
        } catch (Exception ignorable) {
        }
        // Audit fields and statutActif are overwritten only when their key exists, so values
        // absent from the record keep their current contents.
        if(jsonObject.has(DATE_LAST_MAJ)){
            dateLastMaj = JSONUtils.getString(jsonObject, DATE_LAST_MAJ, "");
        }
        if(jsonObject.has(SOURCE_LAST_MAJ)){
            sourceLastMaj = JSONUtils.getString(jsonObject, SOURCE_LAST_MAJ, "");
        }
        if(jsonObject.has(ID_USER_LAST_MAJ)){
            idUserLastMaj = JSONUtils.getString(jsonObject, ID_USER_LAST_MAJ, "");
        }
        
        if(handler == null){
            handler = createHandler();
        }

        if(options == null){
            options = createOptions();
        }

        // The value 1 means physical and any other number virtual. When the key is absent the
        // current value stays, which is true for a new instance.
        if(jsonObject.has(TPE_CONNECTE)){
            isPhysique = JSONUtils.getInt(jsonObject, TPE_CONNECTE) == 1;
        }
    }

    /**
     * construct does not touch the connection field, so it is assigned afterwards; the connection
     * type is taken from the connection itself.
     */
    public void construct(Connection connection,  String name) {
        construct(connection.getType(), name);
        this.connection = connection;
    }

    /**
     * The UUID is generated only when missing, so constructing again keeps the device's identity.
     * A blank name keeps the current one; for example, construct(BT, "") changes the type but not
     * the name.
     */
    public void construct(Connection.Type connectionType,String name) {
        generateUUID();
        this.connectionType = connectionType;
        this.name = Utils.isBlank(name) ? this.name : name;
        if(handler == null){
            handler = createHandler();
        }
        if(options == null){
            options = createOptions();
        }

        initUtilisation();
    }

    public final String getUUID() {
        return uuid;
    }

    public long getIdObject() {
            return idObject;
    }

    public void setIdObject(long idObject) {
            this.idObject = idObject;
    }

    /**
     * Asks the connection object, which is a different thing from the statutConnexion value kept
     * by this class.
     */
    public final boolean isConnected() {
        return getConnection().isConnected();
    }

    public final boolean isFavori() {
        return RCTpe.isFavori(this);
    }

    public final String getName() {
        return name;
    }

    public void updateName(String name){
        this.name = name;
    }

    public final PaymentDeviceType getType() {
        return type;
    }

    public final String getProtocole() {
        return protocol;
    }

    /**
     * A null device name is turned into "" and stored, so callers of this getter never receive
     * null.
     */
    public final String getDeviceName() {
        if (deviceName == null) {
            deviceName = "";
        }
        return deviceName;
    }

    public final void setDeviceName(String deviceName) {
        this.deviceName = deviceName;
    }

    /**
     * All three conditions must hold. hasControleCheque returns false in this class, so only a
     * subclass that overrides it can allow cheque checking.
     */
    public final boolean getAutoriserControleCheque() {
        return hasControleCheque() && controlerCheque && isPhysique();
    }

    public final Date getLastInitialisationDate() {
        return lastInitialisationDate;
    }

    public final boolean isBluetooth() {
        return connectionType == Connection.Type.BT;
    }

    public final boolean isUSB() {
        return connectionType == Connection.Type.USB;
    }

    public final boolean isEthernet() {
        return connectionType == Connection.Type.NETWORK;
    }

    public final String getAddress() {
        return getConnection().getAddress();
    }

    /**
     * The handler is created lazily, so this getter never returns null, even after
     * setHandler(null).
     */
    public TpeHandler getHandler() {
        if (handler == null) {
            handler = createHandler();
        }
        return handler;
    }

    public void setHandler(TpeHandler handler) {
        this.handler = handler;
    }

    /**
     * createConnection is the hook for filling a missing connection. The base version does
     * nothing, so this can still return null unless a subclass assigns connection there.
     */
    public final Connection getConnection() {
        if (connection == null) {
            createConnection();
        }
        return connection;
    }

    protected void createConnection() {
    }

    public boolean isPhysique() {
        return isPhysique;
    }

    public void setPhysique(boolean physique) {
        isPhysique = physique;
    }

    public boolean hasOptions(){
        return hasOptions(false);
    }

    /**
     * Debug options count only when showDebugOptions is true; an Options holding only debug
     * entries reports no options by default.
     */
    public boolean hasOptions(boolean showDebugOptions){
        return getOptions() != null && !getOptions().isEmpty(showDebugOptions);
    }

    public Options getOptions(){
        if(options == null){
            options = createOptions();
        }
        return options;
    }

    /**
     * Assigns the field as well as returning it, so a call from construct or getOptions leaves the
     * same object in both places.
     */
    protected Options createOptions(){
        this.options = new Options();
        return this.options;
    }

    /**
     * Label/value pairs to show for this device. The base version adds the last update date only
     * when one is known; subclasses may add more pairs.
     */
    public List<Pair<String, String>> getInfosToDisplay(){
        List<Pair<String, String>> infos = new ArrayList<>();
        if(!Utils.isBlank(dateLastMaj)){
            infos.add(new Pair<>("Dernière mise à jour", dateLastMaj));
        }
        return infos;
    }

    /**
     * Converts an amount in minor units to a decimal amount by shifting the point by the
     * currency's number of decimals. With 2 decimals, 1234 becomes 12.34. A null currency uses
     * EUR's decimals.
     */
    public static BigDecimal montantFromMontantC3(long montantC3, Currency currency) {
        if (currency == null) {
            return new BigDecimal(montantC3).movePointLeft(Currency.EUR.decimals);
        }
        return new BigDecimal(montantC3).movePointLeft(currency.decimals);
    }

    /**
     * Inverse of montantFromMontantC3. longValue drops any extra fraction digits, so 12.345 with 2
     * decimals gives 1234. Unlike the reverse, currency must not be null here.
     */
    public static long montantC3FromMontant(BigDecimal montant, Currency currency) {
        return montant.movePointRight(currency.decimals).longValue();
    }

    /**
     * Reads the "DF" tag from the given data: two hex digits give the length,
     * followed by the value encoded as hex character codes.
     */
    public static String getDF(String tag, String data) {
        // Example: data "xxDF01034142435" with tag "01" leaves "034142435" after the tag. The
        // length "03" is read as hex, giving 3 bytes, so the substring runs from index 2 to 8,
        // giving "414243". Each hex pair becomes one character, giving "ABC". Only the first
        // occurrence of the tag counts. A missing tag or too short data is caught and yields "".
        // The tag is used in a regex split, so it must not contain regex metacharacters.
        String value = "";
        try {
            String afterTag = data.split("DF" + tag)[1];
            String hexValue = afterTag.substring(2,
                    Integer.parseInt(String.valueOf(afterTag.charAt(0)) + String.valueOf(afterTag.charAt(1)), 16) * 2 + 2);
            for (int i = 0; i < hexValue.length(); i += 2) {
                value = value + Character.toString((char) Integer.parseInt(String.valueOf(hexValue.charAt(i))
                        + String.valueOf(hexValue.charAt(i + 1)), 16));
            }
        } catch (Exception ignored) {
        }
        return value.trim();
    }



    public enum StatutConnexion{
        NOT_TESTED,
        NOT_CONNECTED,
        CONNECTED;

        /**
         * Any unknown name, or null, gives NOT_TESTED instead of throwing.
         */
        static StatutConnexion get(String str){
            StatutConnexion result = NOT_TESTED;

            try{
                result = StatutConnexion.valueOf(str);
            } catch (Exception ignored){}

            return result;
        }
    }

    public StatutConnexion getStatutConnexion() {
        return statutConnexion;
    }

    /**
     * Works on a copy of the stored record, re-parsed from its string form, then overwrites every
     * field this class owns. The copy becomes the new jsonDevice, so later setArchive or
     * updateJSON calls change the object returned here.
     */
    public JSONObject toJSON() {
        jsonDevice = JSONUtils.getJSONObject(jsonDevice.toString());

        JSONUtils.put(jsonDevice, UUID, uuid);
        JSONUtils.put(jsonDevice, NAME, name);
        JSONUtils.put(jsonDevice, TYPE, type.name());
        JSONUtils.put(jsonDevice, CONTROLER_CHEQUE, controlerCheque);
        if (getConnection() != null) {
            JSONUtils.put(jsonDevice, CONNECTION, getConnection().toJSON());
        }
        JSONUtils.put(jsonDevice, PROTOCOLE, protocol);

        // The setup object is rebuilt from scratch, so any other keys in a loaded config_setup_rc
        // are dropped on the next toJSON.
        JSONObject setupRC = new JSONObject();
        JSONUtils.put(setupRC, DEVICE_NAME, deviceName);
        JSONUtils.put(setupRC, LAST_INIT_DATE, formatter.format(lastInitialisationDate));

        JSONUtils.put(jsonDevice, CONFIG_SETUP_RC, setupRC);
        // FAVORI is asked of RCTpe on each call, and STATUT_APPAIRAGE is always written as 1,
        // whatever statutConnexion holds.
        JSONUtils.put(jsonDevice, FAVORI, isFavori() ? 1 : 0);
        JSONUtils.put(jsonDevice, STATUT_ACTIF, statutActif);
        JSONUtils.put(jsonDevice, DATE_LAST_MAJ, dateLastMaj);
        JSONUtils.put(jsonDevice, SOURCE_LAST_MAJ, sourceLastMaj);
        JSONUtils.put(jsonDevice, ID_USER_LAST_MAJ, idUserLastMaj);
        JSONUtils.put(jsonDevice, TPE_CONNECTE, isPhysique ? 1 : 0);
        JSONUtils.put(jsonDevice, STATUT_APPAIRAGE, 1);
        return jsonDevice;
    }

    /**
     * Changes only the in-memory record; nothing here calls save.
     */
    public final void setArchive(boolean archive) {
        JSONUtils.put(jsonDevice, ARCHIVE, archive ? 1 : 0);
    }

    public final void setConnected() {
        getConnection().setConnected();
    }

    /**
     * Saves, stamping the audit fields, only when the value actually changes.
     */
    public final void setAutoriserControleCheque(boolean controlerCheque) {
        if (this.controlerCheque == controlerCheque) {
            return;
        }
        this.controlerCheque = controlerCheque;
        save();
    }
    /**
     * Without a listener the device is marked favourite at once. With one, the device must first
     * pass a pairing check, run with register "0" and a zero amount. Only when that check
     * completes is it marked favourite and onSuccess called, while any non-SUCCESS result sent to
     * the handler calls onFailure.
     */
    public final void setFavori(Context context, SetFavoriListener favoriListener) {
        if(favoriListener == null){
            RCTpe.setFavori(this);
            return;
        }
        statutConnexion = StatutConnexion.NOT_CONNECTED;
        getHandler().set(new OperationListener() {
            @Override
            public void onResult(OperationResult result) {
                if(result.type != OperationResult.Type.SUCCESS)
                    favoriListener.onFailure();
            }
        }, BigDecimal.ZERO);
        getHandler().setListener(new UIBuiltIn(favoriListener.getContext()));
        checkAppairage("0", new Runnable() {
            @Override
            public void run() {
                RCTpe.setFavori(PaymentDevice.this);
                favoriListener.onSuccess();
            }
        });
    }

    public void save(){
        save(true);
    }

    /**
     * A device that RCTpe does not know by UUID is not saved at all, so it must be registered
     * before save has any effect. With updateSource, the date, the source "RC" and the seller id
     * are stamped first. With Log_Dev debug on, the calling stack is logged as well.
     */
    public void save(boolean updateSource) {
        generateUUID();
        if(RCTpe.getByUUID(getUUID()) == null){
            return;
        }
        if(updateSource){
            dateLastMaj = Utils.dateAndTimeFormatter.format(new Date());
            sourceLastMaj = "RC";
            idUserLastMaj = RCTpe.getVendeur().id;

            if(Log_Dev.d()){
                StringBuilder stack = new StringBuilder();
                for (StackTraceElement elem : Thread.currentThread().getStackTrace()) {
                    stack.append(elem.toString()).append("\r\n");
                }
                Log_Dev.d(PaymentDevice.class, "save", dateLastMaj + " - " + idUserLastMaj + "\r\n" + stack);
            }
        }
        RCTpe.savePaymentDevices(this, updateSource);
    }

    /**
     * A new UUID is drawn only when the current one is null or blank, so once set it never
     * changes.
     */
    public final void generateUUID() {
        if (uuid == null || uuid.trim().length() == 0) {
            uuid = java.util.UUID.randomUUID().toString();
        }
    }

    /**
     * Goes through save(), so the audit fields are stamped too.
     */
    public void setLastInitialisationDateNow() {
        lastInitialisationDate = new Date();
        save();
    }

    public final void setUIListener(TpeHandler.UITpeListener listener) {
        getHandler().setListener(listener);
    }

    /**
     * The cast assumes that whenever connectionType is USB, the given connection is a
     * CheckConnectionUSB. The connection type itself is left unchanged.
     */
    public final void setConnection(Connection connection) {
        Log_Dev.i(getClass(), "setConnection", connection.toString());
        this.connection = connection;
        if (this.connection != null && isUSB()) {
            deviceName = ((Connection.CheckConnectionUSB) this.connection).getDeviceName();
        }
    }

    public final void setStatutConnexion(StatutConnexion statutConnexion) {
        setStatutConnexion(statutConnexion, true);
    }

    /**
     * Nothing happens when the status is unchanged. A change is saved with save(false), which
     * persists the device without touching the audit fields, but only when fromUI is true. The
     * one-argument overload passes true.
     */
    public final void setStatutConnexion(StatutConnexion statutConnexion, boolean fromUI) {
        if(this.statutConnexion != statutConnexion){
            Log_Dev.d(getClass(), "setStatutConnexion", statutConnexion.name());
            this.statutConnexion = statutConnexion;
            if(fromUI){
                save(false);
            }
        }
    }

    /**
     * Merges top-level keys into the record, overwriting existing ones. Fields are not reloaded
     * from it, so on the next toJSON any key this class writes from its fields, such as name or
     * uuid, is replaced again.
     */
    public void updateJSON(JSONObject update) {
        Iterator<String> it = update.keys();
        while (it.hasNext()) {
            String str = it.next();
            JSONUtils.put(jsonDevice, str, JSONUtils.get(update, str));
        }
    }

    /**
     * resetOperation runs first so the subclass can clear per-operation state. The handler gets
     * the result listener and the decimal amount; an operation with no currency uses EUR decimals,
     * so a Configuration's 0 becomes zero. The operation itself runs only inside the pairing
     * callback, which for a physical terminal comes from a background thread.
     */
    public final void executeOperation(Activity currentActivity, OperationListener resultListener, Operation operation) {

        resetOperation();

        String intro = "\n==============================\n" +
                "Uptime : " + RCTpe.getManager().getApplication().getUpTime() + "\n";
        String logg = intro + getName() + " - " + getUUID();
        log("executeOperation", logg+"\n"+operation.toString());


        getHandler().set(resultListener, operation.getMontant());

        getHandler().displayMessage(R.string.config_tpe_connexion);
        checkAppairage(operation.getCaisse(), new Runnable() {
            @Override
            public void run() {

                Log_Dev.i(getClass(), "RUN");
                // A physical terminal supports every operation type. A virtual one supports only
                // configuration, initialisation and transaction, and reports any other type as
                // impossible.
                if (isPhysique()) {
                    switch (operation.getType()) {
                        case CONFIGURATION:
                            startConfiguration(currentActivity, operation.getCaisse());
                            break;
                        case INITIALISATION:
                            startInitialisation(currentActivity, resultListener, operation.getCaisse());
                            break;
                        case TRANSACTION:
                            startTransaction(currentActivity, operation.getPaymentOperation(), operation.getMontantC3(), operation.getCurrency(),
                                    operation.getTicketID(), operation.getCaisse(), operation.getExtras());
                            break;
                        // For Alipay and WeChat, the barcode field holds the auth code given to
                        // the factory.
                        case TRANSACTION_ALIPAY:
                            startExecuteAlipay(currentActivity, operation.getPaymentOperation(), operation.getMontantC3(), operation.getCurrency(),
                                    operation.getTicketID(), operation.getCaisse(), operation.getBarcode());
                            break;
                        case TRANSACTION_WECHAT:
                            startExecuteWeChat(currentActivity, operation.getPaymentOperation(), operation.getMontantC3(),
                                    operation.getCurrency(), operation.getTicketID(), operation.getCaisse(), operation.getBarcode());
                            break;
                        case TRANSACTION_PROSODIE:
                            startExecuteProsodie(currentActivity, operation.getPaymentOperation(), operation.getMontantC3(), operation.getTicketID(), operation.getCaisse());
                            break;
                        case ACTIVATION_PROSODIE_CARTE:
                            // getTryCreditAfter unboxes a Boolean; it is set only by the
                            // ActivationProsodie factory, which is the one that builds this type.
                            startExecuteProsodieActivationCarte(currentActivity, operation.getMontantC3(), operation.getTicketID(), operation.getCaisse(), operation.getTryCreditAfter());
                            break;
                        case ACTIVATION_PROSODIE_COFFRET:
                            startExecuteProsodieActivationCoffretCadeau(currentActivity, operation.getMontantC3(), operation.getTicketID(), operation.getCaisse(), operation.getCodeProduit(), operation.getNumeroCoffret());
                            break;
                        case CONSULTATION_PROSODIE:
                            startExecuteProsodieConsultation(currentActivity, operation.getCaisse(), operation.getBarcode());
                            break;
                        case CONTROLE_CHEQUE:
                            startExecuteControleCheque(currentActivity, operation.getCmc7(), operation.getMontantC3(), operation.getCurrency(), operation.getCaisse());
                            break;
                        case PRELECTURE:
                            // getAbordAfter also unboxes a Boolean, which the Prelecture factory
                            // sets.
                            startExecutePrelecture(currentActivity, operation.getCaisse(), operation.getAbordAfter(), operation.getTenderType());
                            break;
                        default:
                            getHandler().error(getString(R.string.error_occur));
                            break;
                    }
                } else {
                    switch (operation.getType()) {
                        case CONFIGURATION:
                            startConfiguration(currentActivity, operation.getCaisse());
                            break;
                        case INITIALISATION:
                            startInitialisation(currentActivity, resultListener, operation.getCaisse());
                            break;
                        case TRANSACTION:
                            startTransaction(currentActivity, operation.getPaymentOperation(), operation.getMontantC3(), operation.getCurrency(),
                                    operation.getTicketID(), operation.getCaisse(), operation.getExtras());
                            break;
                        default:
                            getHandler().error("Impossible avec un terminal non connecté");
                            break;
                    }

                }
            }
        });
    }

    /**
     * A virtual terminal reports configuration success straight away.
     */
    private void startConfiguration(Activity currentActivity, String caisse) {
        if (isPhysique()) {
            startExecuteConfiguration(currentActivity, caisse);
        } else {
            getHandler().successConfiguration();
        }
    }

    protected void startExecuteConfiguration(Activity currentActivity, String caisse) {
        getHandler().successConfiguration();
    }

    /**
     * The listener set by executeOperation is replaced here with a wrapper, using a zero amount. A
     * SUCCESS result stores the initialisation date before the caller's listener hears of it. A
     * virtual terminal records the date and reports success of type CONFIGURATION at once.
     */
    private void startInitialisation(Activity currentActivity, OperationListener onResult, String caisse) {
        if (isPhysique()) {
            getHandler().set(new OperationListener() {
                @Override
                public void onResult(OperationResult result) {
                    if (result.type == OperationResult.Type.SUCCESS) {
                        setLastInitialisationDateNow();
                    }
                    onResult.onResult(result);
                }
            }, BigDecimal.ZERO);
            startExecuteInitialisation(currentActivity, caisse);
        } else {
            setLastInitialisationDateNow();
            getHandler().success(Operation.TypeSuccess.CONFIGURATION);
        }
    }

    /**
     * Base behaviour is an error; terminals that support initialisation override this.
     */
    protected void startExecuteInitialisation(Activity currentActivity, String caisse) {
        handler.error(getString(R.string.error_occur));
    }

    /**
     * Logs the request with a stack trace when info logging is on. A virtual terminal stores the
     * ticket id as the result's operation number and reports success without any terminal
     * exchange.
     */
    protected final void startTransaction(Activity currentActivity, PaymentOperation operation, long montantC3, Currency currency, String ticketID, String caisse, Extra... extras) {
        if(Log_Dev.i()){
            Log_Dev.i(getClass(),"startTransaction", "Operation : "+operation+ " - Montant : "+montantC3+"Ticket : "+ticketID+"\n" + Utils.logStackTrace());
        }
        if (isPhysique()) {
            startExecuteTransaction(currentActivity, operation, montantC3, currency, ticketID, caisse, extras);
        } else {
            getHandler().getResult().setNumeroOperation(ticketID);
            getHandler().success(Operation.TypeSuccess.TRANSACTION);
        }
    }
    protected void startExecuteTransaction(Activity currentActivity, PaymentOperation operation, long montantC3, Currency currency, String ticketID, String caisse, Extra... extras) {
        handler.error(getString(R.string.error_occur));
    }

    /**
     * The optional operations below only report that the terminal isn't compatible; a subclass
     * overrides those it supports. hasAlipay, hasWeChat and hasProsodie also return false in this
     * class.
     */
    protected void startExecuteAlipay(Activity currentActivity, PaymentOperation operation, long montantC3, Currency currency, String ticketID, String caisse, String barcode) {
        handler.error(Utils.getString(currentActivity.getApplicationContext(), R.string.tpe_not_compatbile));
    }

    protected void startExecuteWeChat(Activity currentActivity, PaymentOperation operation, long montantC3, Currency currency, String ticketID, String caisse, String barcode) {
        handler.error(Utils.getString(currentActivity.getApplicationContext(), R.string.tpe_not_compatbile));
    }

    protected void startExecuteProsodie(Activity currentActivity, PaymentOperation operation, long montantC3, String ticketID, String caisse) {
        handler.error(Utils.getString(currentActivity.getApplicationContext(), R.string.tpe_not_compatbile));
    }

    protected void startExecuteProsodieActivationCarte(Activity currentActivity, long montantC3, String ticketID, String caisse, boolean tryCreditAfter) {
        handler.error(Utils.getString(currentActivity.getApplicationContext(), R.string.tpe_not_compatbile));
    }

    protected void startExecuteProsodieActivationCoffretCadeau(Activity currentActivity, long montantC3, String ticketID, String caisse, String codeProduit, String numeroCadeau) {
        handler.error(Utils.getString(currentActivity.getApplicationContext(), R.string.tpe_not_compatbile));
    }

    /**
     * Unlike its siblings, this one reports a fixed message instead of the tpe_not_compatbile
     * resource.
     */
    protected void startExecuteProsodieConsultation(Activity currentActivity, String caisse, String svcid) {
        handler.error("Le terminal n'est pas compatible");
    }

    /**
     * Unlike executeOperation, this path skips resetOperation, the connection message and the
     * pairing check, and calls the hook right after setting the listener. A null currency uses EUR
     * decimals.
     */
    public final void executeProsodieDemat(Activity currentActivity, OperationListener resultListener, PaymentOperation operation, long montantC3, Currency currency, String ticketID, String caisse, String payLoad) {
        handler.set(resultListener, montantFromMontantC3(montantC3, currency));
        startExecuteProsodieDemat(currentActivity, operation, montantC3, ticketID, caisse, payLoad);
    }

    protected void startExecuteProsodieDemat(Activity currentActivity, PaymentOperation operation, long montantC3, String ticketID, String caisse, String payLoad) {
        handler.error(Utils.getString(currentActivity.getApplicationContext(), R.string.tpe_not_compatbile));
    }

    protected void startExecutePrelecture(Activity currentActivity, String caisse, boolean abortAfter, TenderType tenderType) {
        handler.error(Utils.getString(currentActivity.getApplicationContext(), R.string.tpe_not_compatbile));
    }

    /**
     * The base class returns DEGRADE whatever the result says.
     */
    public OnControleChequeResult.ControleCheque getControleCheque(OperationResult result) {
        return OnControleChequeResult.ControleCheque.DEGRADE;
    }

    public final void tryAbortAfterCardAcquisition(String operationID) {
        abortAfterCardAcquisition(operationID);
    }

    protected void abortAfterCardAcquisition(String operationID) {
    }

    public boolean canStopTransaction() {
        return false;
    }

    /**
     * DelayedForceClose is armed with the handler and onFinish before the stop is requested. The
     * base doStopTransaction cancels it right away, and canStopTransaction returns false here.
     */
    public void tryStopTransaction(Runnable onFinish) {
        DelayedForceClose.start(handler, onFinish);
        doStopTransaction();
    }

    protected void doStopTransaction() {
        DelayedForceClose.cancel();
    }

    protected void startExecuteControleCheque(Activity currentActivity,
                                              String msgTyp, long montant, Currency devise, String caisse) {
        handler.error(Utils.getString(currentActivity.getApplicationContext(), R.string.tpe_not_compatbile));
    }

    /**
     * Hook run at the start of every executeOperation, before anything else.
     */
    protected void resetOperation() {

    }

    /**
     * Forwards only to an existing handler; unlike getHandler it never creates one.
     */
    public void onDeleted(){
        if(handler != null){
            handler.onDeleted();
        }
    }

    public final void release() {
        onReleased();
    }

    protected void onReleased() {
    }

    /**
     * A virtual terminal runs onCheckOK at once, on the calling thread. A physical one resolves
     * its link on a new thread, so onCheckOK and any dialogs follow from that thread or from
     * handler callbacks. User choices below call this again, re-running the whole lookup against
     * the updated state.
     */
    public final void checkAppairage(final String caisse, Runnable onCheckOK) {
        if(!isPhysique()) {
            onCheckOK.run();
            return;
        }
        ThreadUtils.createAndStart(getClass(), "checkAppairage", new Runnable() {
            @Override
            public void run() {
                startCheckAppairage(onCheckOK, caisse);
            }
        });
    }

    /**
     * Returns a copy of the paired list, so callers can hold it without sharing USBUtils'
     * collection.
     */
    protected List<UsbDevice> getUsbDevices() {
        return new ArrayList<>(USBUtils.getPairedDevices());
    }

    /**
     * The base version ignores the handler and returns the cached device.
     */
    protected UsbDevice getUsbDevice(TpeHandler handler) {
        return usbDevice;
    }

    public UsbDevice getUsbDevice() {
        return usbDevice;
    }

    protected void startCheckAppairage(Runnable onCheckOK, String caisse) {
        // USB lookup order: the cached device, then a paired device with the stored device name,
        // then one at the stored address confirmed by the user. When all of these fail, the user
        // picks from the list.
        if (isUSB()) {
            UsbDevice usbDevice = getUsbDevice(getHandler());
            // A compatible match by name updates the connection's address to the device's current
            // one. An incompatible match counts as none, so the address lookup below still runs.
            if (usbDevice == null && !isBlank(deviceName)) {
                log("startCheckAppairage.usb", "deviceName : " + deviceName);
                usbDevice = USBUtils.getPairedDeviceByName(deviceName);
                if(usbDevice != null &&  isCompatible(usbDevice)){
                    String newAddress = usbDevice.getDeviceName();
                    getConnection().setAddress(newAddress);
                }
                else {
                    usbDevice = null;
                }
            }

            if (usbDevice == null) {
                String address = getAddress();
                log("startCheckAppairage.usb", "checkAddress : " + address);
                if (!isBlank(address)) {
                    usbDevice = USBUtils.getPairedDeviceByAddress(address);
                    if(usbDevice == null || !isCompatible(usbDevice)){
                        usbDevice = null;
                    }
                    else {
                        // The match is cached, so the re-run below finds it through getUsbDevice
                        // and goes straight to the permission step.
                        this.usbDevice = usbDevice;
                        deviceName = usbDevice.getProductName();
                        log("startCheckAppairage.usb", "deviceName : " + deviceName);
                        // When the product name is blank or "null", the device's own name is used
                        // and no confirmation is asked.
                        if(Utils.isBlank(deviceName) || deviceName.equals("null")){
                            deviceName = name;
                            checkAppairage(caisse, onCheckOK);
                        }
                        else {
                            // Answering NO clears the cached device, the device name and the
                            // address, so the re-run ends in the picker. YES, or a null answer,
                            // keeps the match.
                            getHandler().question("Utiliser le terminal " + deviceName + " ?", "OUI", "NON", new Result<Boolean>() {
                                @Override
                                public void run(Boolean result) {
                                    if (result != null && !result) {
                                        PaymentDevice.this.usbDevice = null;
                                        deviceName = null;
                                        getConnection().setAddress(null);
                                    }
                                    checkAppairage(caisse, onCheckOK);
                                }

                                @Override
                                public void cancel() {
                                    getHandler().cancel();
                                }
                            });
                        }
                        // The re-run or the dialog carries on from here, so this pass stops.
                        return;
                    }
                }
            }

            // With permission already granted the status becomes CONNECTED and the check falls
            // through to typeCheckAppairage. Otherwise the asynchronous grant continues it, and a
            // refusal ends with NOT_CONNECTED and an error.
            if (usbDevice != null) {
                Log_Dev.i(getClass(), "checkUSB permission of [" + deviceName + "]");
                this.usbDevice = usbDevice;
                boolean permission = USBUtils.hasPermission(usbDevice);
                if (permission) {
                    setStatutConnexion(StatutConnexion.CONNECTED);
                }
                else {
                    Log_Dev.i(getClass(), "checkUSB", "USB device no permission");
                    USBUtils.askPermission(usbDevice, Log_Dev.getInstance(), new USBUtils.UsbReceiver.USBPermissionListener() {
                        @Override
                        public void onPermissionGranted() {
                            setStatutConnexion(StatutConnexion.CONNECTED);
                            Log_Dev.i(getClass(), "checkUSB", "onPermissionGranted");
                            typeCheckAppairage(caisse, onCheckOK);
                        }

                        @Override
                        public void onPermissionDenied() {
                            setStatutConnexion(StatutConnexion.NOT_CONNECTED);
                            Log_Dev.i(getClass(), "checkUSB", "onPermissionDenied");
                            getHandler().error(getString(R.string.tpe_usb_not_allowed));
                        }
                    });
                    return;
                }
            }
            else {
                // No usable device was found; the picker sets the connection and re-enters
                // checkAppairage itself.
                chooseUsbTerminal(this, caisse, onCheckOK, null);
                return;
            }
        } else if (isBluetooth()) {
            // Bluetooth lookup order: a paired device with the stored name, whose address then
            // replaces the stored one, then the stored address. Either match marks CONNECTED, and
            // the check falls through to typeCheckAppairage.
            BluetoothDevice btDevice = null;
            if (!isBlank(deviceName)) {
                btDevice = BluetoothUtils.getPairedDeviceByName(deviceName);
                if (btDevice != null) {
                    String address = btDevice.getAddress();
                    getConnection().setAddress(address);
                    setStatutConnexion(StatutConnexion.CONNECTED);
                }
            }
            if (btDevice == null) {
                String address = getAddress();
                if (!isBlank(address)) {
                    btDevice = BluetoothUtils.getPairedDeviceByAddress(address);
                    if (btDevice != null) {
                        deviceName = btDevice.getName();
                        setStatutConnexion(StatutConnexion.CONNECTED);
                    }
                }
            }
            // Nothing matched: with no paired devices this is an error; otherwise the user picks
            // one, it becomes the connection, and the check runs again.
            if (btDevice == null) {
                final List<BluetoothDevice> devices = BluetoothUtils.getPairedDevices();
                if (devices.isEmpty()) {
                    setStatutConnexion(StatutConnexion.NOT_CONNECTED);
                    getHandler().error("Aucun terminal en Bluetooth connecté.");
                } else {
                    getHandler().question(getName()+"\n"+"Vous devez d'abord appairer le terminal en Bluetooth",  "Continuer", "Annuler", new Result<Boolean>() {
                        @Override
                        public void run(Boolean b) {
                            if (b != null && b) {
                                List<String> names = new ArrayList<>();
                                for (BluetoothDevice btDevice : devices) {
                                    names.add(btDevice.getName() + " (" + btDevice.getAddress() + ")");
                                }
                                getHandler().choice(names, true, new Result<Integer>() {
                                    @Override
                                    public void run(Integer choice) {
                                        if (choice == null || choice < 0) {
                                            setStatutConnexion(StatutConnexion.NOT_CONNECTED);
                                            getHandler().error("Annulation");
                                        } else {
                                            BluetoothDevice btDevice = devices.get(choice);
                                            Connection.CheckConnectionBluetooth ccBt = new Connection.CheckConnectionBluetooth(btDevice);
                                            setConnection(ccBt);
                                            setStatutConnexion(StatutConnexion.CONNECTED);
                                            checkAppairage(caisse, onCheckOK);
                                        }
                                    }

                                    @Override
                                    public void cancel() {
                                        setStatutConnexion(StatutConnexion.NOT_CONNECTED);
                                        getHandler().error("Annulation");
                                    }
                                });
                            } else {
                                setStatutConnexion(StatutConnexion.NOT_CONNECTED);
                                getHandler().error("Annulation");
                            }
                        }

                        @Override
                        public void cancel() {
                            setStatutConnexion(StatutConnexion.NOT_CONNECTED);
                            getHandler().cancel();
                        }
                    });
                }
                return;
            }
        } else if (isEthernet() && isBlank(getAddress())) {
            final String[] name = {"IP du terminal"};
            String[] def = {EthernetUtils.getIpPrefix()};
            Integer[] types = {InputType.TYPE_CLASS_TEXT};
            getHandler().input(name, def, types, new Result<String[]>() {
                @Override
                public void run(String[] work) {
                    String ip;
                    try {
                        ip = work[0];
                    } catch (Exception e) {
                        getHandler().error("L'ip est invalide");
                        return;
                    }
                    Connection.CheckConnectionEthernet ccEthernet = new Connection.CheckConnectionEthernet(ip);
                    setConnection(ccEthernet);
                    setStatutConnexion(StatutConnexion.NOT_CONNECTED);
                    checkAppairage(caisse, onCheckOK);
                }

                @Override
                public void cancel() {
                    setStatutConnexion(StatutConnexion.NOT_CONNECTED);
                    getHandler().error(null);
                }
            });
            getHandler().setCancelable(true);
            return;
        }
        // Reached by network terminals with an address, direct connections, and USB or Bluetooth
        // devices resolved above.
        typeCheckAppairage(caisse, onCheckOK);
    }

    /**
     * The base class accepts any USB device; subclasses narrow this to their own hardware.
     */
    protected boolean isCompatible(UsbDevice device){
        return true;
    }

    /**
     * Sets NOT_CONNECTED first, which saves, then runs the subclass check on a new thread. Only
     * its success callback sets CONNECTED and runs onCheckOK, so a failing check must report
     * through the handler itself. A USB device already marked CONNECTED thus goes through
     * NOT_CONNECTED and back.
     */
    protected final void typeCheckAppairage(final String caisse, final Runnable onCheckOK) {
        setStatutConnexion(StatutConnexion.NOT_CONNECTED);
        ThreadUtils.createAndStart(getClass(), "typeCheckAppairage", new Runnable() {
            @Override
            public void run() {
                startTypeCheckAppairage(caisse, new Runnable() {
                    @Override
                    public void run() {
                        setStatutConnexion(StatutConnexion.CONNECTED);
                        onCheckOK.run();
                    }
                });
            }
        });
    }

    /**
     * The base check succeeds at once, on the calling thread.
     */
    protected void startTypeCheckAppairage(String caisse, Runnable onCheckOK) {
        onCheckOK.run();
    }

    /**
     * Capability flags default to unsupported, except hasCashless, which is true; each terminal
     * subclass overrides those it provides.
     */
    public boolean hasControleCheque() {
        return false;
    }

    public boolean isCarteRecuperableApresPaiement(CardType cardType) {
        return false;
    }

    public boolean needInitialisation() {
        return false;
    }

    public boolean hasCashless() {
        return true;
    }

    public boolean hasAlipay() {
        return false;
    }

    public boolean hasWeChat() {
        return false;
    }

    public boolean hasProsodie() {
        return false;
    }

    /**
     * Runs during the base constructor, through construct, before subclass fields are initialised.
     */
    protected TpeHandler createHandler() {
        return new TpeHandler();
    }

    public boolean hasGax() {
        return false;
    }

    public boolean hasCofinoga() {
        return false;
    }

    /**
     * Upgrades older records in place. A missing UUID gets one. A missing connection is built from
     * "terminalIP", else from "ip" (both as network connections), else from "mac_address", which
     * is used only if a paired Bluetooth device has that address right now.
     */
    protected void retroCompatibilite(JSONObject json) {
        if (!json.has(UUID)) {
            generateUUID();
            JSONUtils.put(json, UUID, uuid);
        }
        if (!json.has(CONNECTION)) {
            String terminalIP = JSONUtils.getString(json, "terminalIP");
            if (!Utils.isBlank(terminalIP)) {
                JSONUtils.put(json, CONNECTION, new Connection.CheckConnectionEthernet(terminalIP).toJSON());

            } else {
                String ip = JSONUtils.getString(json, "ip");
                if (!Utils.isBlank(ip)) {
                    JSONUtils.put(json, CONNECTION, new Connection.CheckConnectionEthernet(ip).toJSON());
                } else {
                    String macAddress = JSONUtils.getString(json, "mac_address");
                    if (!Utils.isBlank(macAddress) && BluetoothUtils.getPairedDeviceByAddress(macAddress) != null) {
                        JSONUtils.put(json, CONNECTION, new Connection.CheckConnectionBluetooth(macAddress).toJSON());
                    }
                }
            }

        }
    }

    /**
     * Resolves the resource with the handler's context, creating the handler when needed.
     */
    public final String getString(int resId) {
        if (getHandler() != null) {
            return Utils.getString(getHandler().getContext(), resId);
        } else {
            return Utils.getString(resId);
        }
    }

    /**
     * Four return codes have their own message; every other code gives error_occur. For example,
     * USER_CANCEL gives config_tpe_user_cancel.
     */
    public String getStrError(ConcertProtocol.ReturnCode returnCode) {
        int retId = R.string.error_occur;
        switch (returnCode) {
            case UNABLE_TO_CONNECT:
                retId = R.string.config_tpe_cant_connect;
                break;
            case UNABLE_TO_DIALOG:
                retId = R.string.config_tpe_cant_dialog;
                break;
            case USER_CANCEL:
                retId = R.string.config_tpe_user_cancel;
                break;
            case UNKNOWN_REP:
                retId = R.string.config_tpe_connection_lost;
                break;
        }
        return getString(retId);
    }

    /**
     * The base class has no printer: no printer JSON, and hasPrinter returns false.
     */
    public JSONObject getPrinterJSON() {
        return null;
    }

    public boolean hasPrinter() {
        return false;
    }

    protected void log(String message) {
        log(this, message, "");
    }

    protected void log(String message, Object extra) {
        log(this, message, extra);
    }

    public static void log(PaymentDevice device, String message) {
        log(device, message, "");
    }

    /**
     * A null extra is logged as "null", and a null device as "?" under the PaymentDevice class.
     * The tag is "name.message", so device "TPE1" logging "save" tags as "TPE1.save".
     */
    public static void log(PaymentDevice device, String message, Object extra) {
        if (extra == null) {
            extra = "null";
        }
        String name = "?";
        if (device != null) {
            name = device.getName();
        }
        Log_Dev.i(device != null ? device.getClass() : PaymentDevice.class, name + "." + message, extra);
    }

    @Override
    public String toString() {
        // Returns the name, which may be null for a device that has not been given one.
        return getName();
    }

    /**
     * Describes one request to a terminal. The constructor is private, so instances come only from
     * the static factories, each setting just the fields its type uses. A ticketID of "-1" means
     * none, and toString and toJSON leave it out.
     */
    public static class Operation {

        /**
         * Table and column names for stored operations.
         */
        public static final String SQL_TABLE = "payment_device_operations";

        public static final String PRIMARY = "id_operation";
        public static final String UUID_DEVICE = "uuid_device";
        public static final String NAME = "name";
        public static final String PARAMS = "params";
        public static final String SUCCESS = "success";
        public static final String RESULT = "result";
        public static final String DATE = "date";

        public enum TypeSuccess {
            CONFIGURATION, TRANSACTION, RELEASE;
        }

        public enum OperationType {
            CONFIGURATION, INITIALISATION, TRANSACTION, TRANSACTION_ALIPAY, TRANSACTION_WECHAT,
            TRANSACTION_PROSODIE, ACTIVATION_PROSODIE_CARTE, ACTIVATION_PROSODIE_COFFRET, CONSULTATION_PROSODIE,
            CONTROLE_CHEQUE, PRELECTURE
        }

        private OperationType type;
        private long montantC3 = 0L;
        private Currency currency;
        private PaymentOperation paymentOperation;
        private String ticketID = "-1";
        private String caisse;
        private String barcode;
        private Extra[] extras;
        /**
         * trycreditAfter and abordAfter are boxed so that toString and toJSON can leave them out
         * when unset. Their getters unbox them, so calling a getter on an operation whose factory
         * did not set the field throws a NullPointerException.
         */
        private Boolean trycreditAfter;
        private String cmc7;
        private Boolean abordAfter;
        private TenderType tenderType;
        private String codeProduit;
        private String numeroCoffret;

        private Operation() {
        }

        private long getMontantC3() {
            return montantC3;
        }

        /**
         * A null currency uses EUR decimals, as in montantFromMontantC3.
         */
        private BigDecimal getMontant() {
            return montantFromMontantC3(montantC3, currency);
        }

        private Currency getCurrency() {
            return currency;
        }

        private PaymentOperation getPaymentOperation() {
            return paymentOperation;
        }

        private String getTicketID() {
            return ticketID;
        }

        private String getCaisse() {
            return caisse;
        }

        private String getBarcode() {
            return barcode;
        }

        private Extra[] getExtras() {
            return extras;
        }

        private boolean getTryCreditAfter() {
            return trycreditAfter;
        }

        private String getCmc7() {
            return cmc7;
        }

        private boolean getAbordAfter() {
            return abordAfter;
        }

        private TenderType getTenderType() {
            return tenderType;
        }

        public OperationType getType() {
            return type;
        }

        public String getCodeProduit() {
            return codeProduit;
        }

        public String getNumeroCoffret() {
            return numeroCoffret;
        }

        @Override
        public String toString(){
            // Lists only fields that differ from their defaults; for example, an amount of 0 and a
            // "-1" ticket are left out.
            String log = "________________________\n" + type.name() + "\n";
            if(montantC3 != 0){
                log += "| montantC3 : " + montantC3 + "|\n";
            }
            if(currency != null){
                log += "| currency : " + currency.symbol + "|\n";
            }
            if(paymentOperation != null){
                log += "| paymentOperation : " + paymentOperation.name() + "|\n";
            }
            if(!isBlank(ticketID) && !ticketID.equals("-1")){
                log += "| ticketID : " + ticketID + "|\n";
            }
            if(!isBlank(caisse)){
                log += "| caisse : " + caisse + "|\n";
            }
            if(!isBlank(barcode)){
                log += "| barcode : " + barcode + "|\n";
            }
            if(trycreditAfter != null){
                log += "| tryCreditAfter : " + trycreditAfter + "|\n";
            }
            if(codeProduit != null){
                log += "| codeProduit : " + codeProduit + "|\n";
            }
            if(numeroCoffret != null){
                log += "| numeroCoffret : " + numeroCoffret + "|\n";
            }
            if(abordAfter != null){
                log += "| abordAfter : " + abordAfter + "|\n";
            }
            if(tenderType != null){
                log += "| tenderType : " + tenderType.name() + "|\n";
            }
            if(!isBlank(cmc7)){
                log += "| cmc7 : " + cmc7 + "|\n";
            }
            if(extras != null && extras.length > 0){
                log += "| extras : " + Utils.StringUtils.join(", ", Arrays.asList(extras)) + " |\n";
            }
            log += "________________________";
            return log;
        }

        /**
         * Uses the same filtering as toString. The extras key is written with a trailing space, so
         * readers must look up exactly "extras ".
         */
        public JSONObject toJSON(){
            JSONObject o = new JSONObject();
            JSONUtils.put(o, NAME, type.name());
            if(montantC3 != 0){
                JSONUtils.put(o, "montantC3", montantC3);
            }
            if(currency != null){
                JSONUtils.put(o, "currency", currency.symbol);
            }
            if(paymentOperation != null){
                JSONUtils.put(o, "paymentOperation", paymentOperation.name());
            }
            if(!isBlank(ticketID) && !ticketID.equals("-1")){
                JSONUtils.put(o, "ticketID", ticketID);
            }
            if(!isBlank(caisse)){
                JSONUtils.put(o, "caisse", caisse);
            }
            if(!isBlank(barcode)){
                JSONUtils.put(o, "barcode", barcode);
            }
            if(trycreditAfter != null){
                JSONUtils.put(o, "tryCreditAfter", trycreditAfter);
            }
            if(codeProduit != null){
                JSONUtils.put(o, "codeProduit", codeProduit);
            }
            if(numeroCoffret != null){
                JSONUtils.put(o, "numeroCoffret", numeroCoffret);
            }
            if(abordAfter != null){
                JSONUtils.put(o, "abordAfter", abordAfter);
            }
            if(tenderType != null){
                JSONUtils.put(o, "tenderType", tenderType.name());
            }
            if(!isBlank(cmc7)){
                JSONUtils.put(o, "cmc7", cmc7);
            }
            if(extras != null && extras.length > 0){
                JSONUtils.put(o, "extras ", Utils.StringUtils.join(", ", Arrays.asList(extras)));
            }
            return o;
        }

        /**
         * Configuration and Initialisation carry only the register.
         */
        public static Operation Configuration(String caisse) {
            Operation res = new Operation();
            res.type = OperationType.CONFIGURATION;
            res.caisse = caisse;
            return res;
        }

        public static Operation Initialisation(String caisse) {
            Operation res = new Operation();
            res.type = OperationType.INITIALISATION;
            res.caisse = caisse;
            return res;
        }

        /**
         * The transaction id is stored as ticketID, which the virtual-terminal path in
         * startTransaction reports as the operation number.
         */
        public static Operation Transaction(PaymentOperation paymentOperation, String caisse, long montantC3, Currency currency, String transactionID, Extra[] extras) {
            Operation res = new Operation();
            res.type = OperationType.TRANSACTION;
            res.caisse = caisse;
            res.paymentOperation = paymentOperation;
            res.montantC3 = montantC3;
            res.currency = currency;
            res.ticketID = transactionID;
            res.extras = extras;
            return res;
        }

        /**
         * Built as a plain transaction with no currency and no extras, so getMontant uses EUR
         * decimals, then retyped.
         */
        public static Operation TransactionProsodie(PaymentOperation paymentOperation, String caisse, long montantC3, String transactionID) {
            Operation res = Transaction(paymentOperation, caisse, montantC3, null, transactionID, null);
            res.type = OperationType.TRANSACTION_PROSODIE;
            return res;
        }

        public static Operation ActivationProsodie(long montantC3, String transactionID, String caisse, boolean tryCreditAfter) {
            Operation res = new Operation();
            res.type = OperationType.ACTIVATION_PROSODIE_CARTE;
            res.montantC3 = montantC3;
            res.ticketID = transactionID;
            res.caisse = caisse;
            res.trycreditAfter = tryCreditAfter;

            return res;
        }

        public static Operation ActivationProsodieCoffret(long montantC3, String transactionID, String caisse, String codeProduit, String numeroCoffret) {
            Operation res = new Operation();
            res.type = OperationType.ACTIVATION_PROSODIE_COFFRET;
            res.montantC3 = montantC3;
            res.ticketID = transactionID;
            res.caisse = caisse;
            res.codeProduit = codeProduit;
            res.numeroCoffret = numeroCoffret;
            return res;
        }

        /**
         * The service id is kept in barcode, which the dispatch passes to
         * startExecuteProsodieConsultation as svcid.
         */
        public static Operation ConsultationProsodie(String caisse, String svcid) {
            Operation res = new Operation();
            res.type = OperationType.CONSULTATION_PROSODIE;
            res.caisse = caisse;
            res.barcode = svcid;
            return res;
        }

        /**
         * The cmc7 line is passed to startExecuteControleCheque in its msgTyp parameter.
         */
        public static Operation ControleCheque(String cmc7, long montantC3, Currency currency, String caisse){
            Operation res = new Operation();
            res.type = OperationType.CONTROLE_CHEQUE;
            res.cmc7 = cmc7;
            res.montantC3 = montantC3;
            res.currency = currency;
            res.caisse = caisse;
            return res;
        }

        public static Operation TransactionAlipay(PaymentOperation paymentOperation, String caisse, long montantC3, Currency currency, String transactionID, String authCode){
            return TransactionAlipayWechat(OperationType.TRANSACTION_ALIPAY, paymentOperation, caisse, montantC3, currency, transactionID, authCode);
        }

        public static Operation TransactionWechat(PaymentOperation paymentOperation, String caisse, long montantC3, Currency currency, String transactionID, String authCode){
            return TransactionAlipayWechat(OperationType.TRANSACTION_WECHAT, paymentOperation, caisse, montantC3, currency, transactionID, authCode);
        }

        /**
         * Built as a plain transaction without extras; the auth code goes into barcode.
         */
        private static Operation TransactionAlipayWechat(OperationType type, PaymentOperation paymentOperation, String caisse, long montantC3, Currency currency, String transactionID, String authCode){
            Operation res = Transaction(paymentOperation, caisse, montantC3, currency, transactionID, null);
            res.type = type;
            res.barcode = authCode;
            return res;
        }

        public static Operation Prelecture(String caisse, boolean abordAfter, TenderType tenderType) {
            Operation res = new Operation();
            res.type = OperationType.PRELECTURE;
            res.caisse = caisse;
            res.abordAfter = abordAfter;
            res.tenderType = tenderType;
            return res;
        }
    }

    /**
     * An extra action that belongs to one device instance. The one-argument constructor marks it
     * as debug, so only options built with isDebug false appear in the default lists. execute sets
     * the handler's listener with a zero amount, then runs startExecute on a new thread.
     */
    public abstract class Option {

        private boolean isDebug;
        private String name;

        protected Option(String name) {
            this(true, name);
        }

        protected Option(boolean isDebug, String name) {
            this.isDebug = isDebug;
            this.name = name;
        }

        protected abstract void startExecute(Activity currentActivity, Object... fields);

        public void execute(Activity currentActivity, OperationListener resultListener, Object... fields) {
            handler.set(resultListener, BigDecimal.ZERO);
            ThreadUtils.createAndStart(getClass(), "execute", new Runnable() {
                @Override
                public void run() {
                    startExecute(currentActivity, fields);
                }
            });
        }

        @Override
        public String toString() {
            return name;
        }
    }

    /**
     * Ordered options of this device. get(true) returns the internal list itself, so changes to it
     * change the options. get(false) builds a new filtered list on each call.
     */
    public class Options {
        private List<Option> options;
        private final boolean useDebug;

        public Options(){
            this.useDebug = false;
            this.options = new ArrayList<>();
        }

        public boolean isEmpty(){
            return isEmpty(false);
        }

        public boolean isEmpty(boolean showDebugOptions){
            return get(showDebugOptions).isEmpty();
        }

        public void add(Option option){
            options.add(option);
        }

        public List<Option> get(){
            return get(false);
        }

        public List<Option> get(boolean showDebugOptions){
            if(showDebugOptions){
                return options;
            }
            else {
                List<Option> listNonDebug = new ArrayList<>();
                for(Option option : options){
                    if(!option.isDebug){
                        listNonDebug.add(option);
                    }
                }
                return listNonDebug;
            }

        }
    }
}
