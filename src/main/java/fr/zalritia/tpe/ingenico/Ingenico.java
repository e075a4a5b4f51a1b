/*
 * Base for Ingenico terminal drivers: it keeps the IngenicoDevice it serves and a cached
 * UsbDevice, gives do-nothing defaults for pairing checks, stopping, release and JSON, and leaves
 * configuration, initialisation, execution and type to subclasses. Its main work is finding the
 * USB terminal whose companion name matches: first among the listed companions, then by asking for
 * Android USB permission, then by asking the user about each companion. One PclUtilities instance
 * and one log buffer are static, so every Ingenico instance in the process shares them.
 */
package fr.zalritia.tpe.ingenico;

import android.hardware.usb.UsbDevice;
import android.util.Pair;

import com.alnolix.pclutilities.PclUtilities;

import fr.zalritia.tpe.Connection;
import fr.zalritia.tpe.Currency;
import fr.zalritia.tpe.PayCodes;
import fr.zalritia.tpe.PaymentDevice;
import fr.zalritia.tpe.RCTpe;
import fr.zalritia.tpe.TpeHandler;
import fr.zalritia.tpe.utils.LockableObject;
import fr.zalritia.tpe.utils.Utils;
import fr.zalritia.tpe.utils.logging.Log_Dev;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import org.json.JSONObject;

public abstract class Ingenico {

    public static final String PAIRED_DEVICES_FILENAME = "paired_device.txt";

    protected IngenicoDevice device;
    protected UsbDevice usbDevice;
    /**
     * Stays empty unless a subclass sets it; a blank name makes the USB lookup return null at
     * once.
     */
    protected String companionName = "";

    // region constructeur & getters
    protected Ingenico(IngenicoDevice device) {
        this.device = device;
        this.usbDevice = device.getUsbDevice();
    }

    /**
     * A null lookup result is not cached, so each later call searches again and may prompt the
     * user again.
     */
    public final UsbDevice getUsbDevice(TpeHandler handler) {
        if (usbDevice == null) {
            usbDevice = getUsbDevice(handler, companionName);
        }
        return usbDevice;
    }

    public List<Pair<String, String>> getInfosToDisplay() {
        return new ArrayList<>();
    }
    // endregion

    // region appairage & init

    public boolean needInitialisation() {
        return false;
    }

    public abstract void startConfiguration(TpeHandler handler, String appairageId);

    public abstract void startInitialisation(TpeHandler handler, String numCaisse);

    public abstract void startExecute(TpeHandler handler,
                                      PayCodes.PaymentOperation paymentOperation,
                                      long montant,
                                      Currency currency,
                                      String numeroTpe,
                                      String numCaisse,
                                      PaymentDevice.Extra... extra);


    /**
     * Runs successRunnable synchronously with no check, so the caller goes on as if the terminal
     * were paired.
     */
    protected void typeCheckAppairage(TpeHandler handler, Runnable successRunnable) {
        // pas de vérification d'appairage de base
        successRunnable.run();
    }

    /**
     * Same default as typeCheckAppairage: companionName is ignored and successRunnable runs at
     * once.
     */
    protected void checkAppairage(TpeHandler handler, String companionName, Runnable successRunnable) {
        // pas de vérification d'appairage de base
        successRunnable.run();
    }
    // endregion

    // region other
    public void onDeleted() {

    }

    public void release() {

    }

    public void abortAfterCardAcquisition(String reason){

    }

    public void tryStopTransaction() {

    }

    public boolean canStopTransaction() {
        return false;
    }
    // endregion


    // region convert

    public abstract String getType();

    public void updateJSON(JSONObject jsonObject) {

    }

    public JSONObject toJSON(JSONObject jsonObject) {
        return jsonObject;
    }
    // endregion

    // region usb & utils

    /**
     * Recupère l'objet UsbDevice associé à un nom de "companion".
     *
     * @param pCompanionName le nom de "companion" à chercher.
     * @return l'objet UsbDevice trouvé ou null si pas trouvé.
     */
    protected final UsbDevice getUsbDevice(TpeHandler handler, String pCompanionName) {
        log("getUsbDevice", pCompanionName);

        // A blank name returns null before any message is shown or any companion is listed.
        if (Utils.isBlank(pCompanionName)) {
            return null;
        }

        UsbDevice device = null;

        handler.displayMessage("Connexion au terminal " + pCompanionName + "...");
        //récuperation d'un objet companion avec le bon nom
        try {
            // The companion list is copied once, so all three passes below walk the same snapshot.
            List<PclUtilities.UsbCompanion> usbCompanionList = new ArrayList<>(getPclUtils().getUsbCompanions());
            for (PclUtilities.UsbCompanion usbCompanion : usbCompanionList) {
                UsbDevice tmpDevice = usbCompanion.getUsbDevice();
                String companionName = usbCompanion.getName();
                // Companions with no reported name get a name read from the device itself. Only
                // this first pass picks a device without a permission request or a user answer.
                if(Utils.isBlank(companionName)){
                    companionName = IngenicoDevice.getCompanionName(tmpDevice);
                }
                log("getUsbDevice.found", "companionName : " + companionName);
                if (companionName.equals(pCompanionName)) {
                    log("getUsbDevice.found", "SUCCESS");
                    device = tmpDevice;
                    break;
                }
            }

            // Second pass: only companions whose name is blank or equals the target are tried,
            // each by requesting USB permission and then rereading its name.
            if (device == null) {
                //si non trouvé on demande la permission
                log("getUsbDevice.searchNotGranted", "Companions size : " + usbCompanionList.size());
                for (PclUtilities.UsbCompanion usbCompanion : usbCompanionList) {
                    String name = usbCompanion.getName();
                    if(!Utils.isBlank(name) && !name.equals(pCompanionName)){
                        continue;
                    }
                    final UsbDevice tmpDevice = usbCompanion.getUsbDevice();
                    log("getUsbDevice.foundNotGranted", "Ask permission...");
                    handler.displayMessage("Vérification du device " + tmpDevice.getProductName() + "...");
                    Utils.sleep(1000);
                    // device takes what LockableObject.start returns; the callbacks release
                    // tmpDevice only when permission is granted and the name read afterwards
                    // matches, while denial, a mismatch or an exception release null.
                    device = (UsbDevice) LockableObject.start(new LockableObject.ILocked() {
                        @Override
                        public void run(final LockableObject lockTask) {
                            Utils.USBUtils.askPermission(tmpDevice, Log_Dev.getInstance(), new Utils.USBUtils.UsbReceiver.USBPermissionListener() {
                                @Override
                                public void onPermissionGranted() {
                                    try{
                                        log("getUsbDevice.foundNotGranted", "onPermissionGranted");
                                        String companionName = IngenicoDevice.getCompanionName(tmpDevice);
                                        if (companionName.equals(pCompanionName)) {
                                            log("getUsbDevice.foundNotGranted", "SUCCESS");
                                            lockTask.release(tmpDevice);
                                        } else {
                                            // On a mismatch the user is shown the expected and
                                            // found names; either answer releases null, so the
                                            // loop moves on to the next companion.
                                            String message = "Ce terminal connecté ne correspond pas à " + Ingenico.this.device.getName() + ".\r\n<br/>Attendu : " + pCompanionName + " - Trouvé : " + companionName;
                                            handler.question(message, "Continuer la recherche", null, new PaymentDevice.Result<Boolean>() {
                                                @Override
                                                public void run(Boolean result) {
                                                    lockTask.release(null);
                                                }

                                                @Override
                                                public void cancel() {
                                                    lockTask.release(null);
                                                }
                                            });
                                        }
                                    } catch (Exception e){
                                        log("getUsbDevice.foundNotGranted.error", e.getMessage());
                                        lockTask.release(null);
                                    }
                                }

                                @Override
                                public void onPermissionDenied() {
                                    log("getUsbDevice.foundNotGranted", "onPermissionDenied");
                                    lockTask.release(null);
                                }
                            });
                        }
                    });
                    if (device != null) {
                        break;
                    }
                    handler.displayMessage("Recherche de " + pCompanionName + "...");
                }
            }
            // Last pass: every companion, whatever its name, is offered to the user. A yes leads
            // to the same permission and name check as the second pass, so a terminal the user
            // accepts is still rejected when its name differs.
            if (device == null) {
                //si non trouvé On demande la permission sur tous les autres
                log("getUsbDevice.lastChance", "Companions size : " + usbCompanionList.size());
                for (PclUtilities.UsbCompanion usbCompanion : usbCompanionList) {
                    String usbCompanionName = usbCompanion.getName();
                    final UsbDevice tmpDevice = usbCompanion.getUsbDevice();
                    device = (UsbDevice) LockableObject.start(new LockableObject.ILocked() {
                        @Override
                        public void run(final LockableObject lockTask) {
                            handler.question("Le terminal " + tmpDevice.getProductName() + " (" + usbCompanionName + ") a été détecté.\r\n<br/>Utiliser ce terminal ?", "OUI", "NON", new PaymentDevice.Result<Boolean>() {
                                @Override
                                public void run(Boolean result) {
                                    // A null answer counts as no.
                                    if (result != null && result) {
                                        lockTask.release(tmpDevice);
                                    } else {
                                        lockTask.release(null);
                                    }
                                }

                                @Override
                                public void cancel() {
                                    lockTask.release(null);
                                }
                            });
                        }
                    });
                    // The device the user accepted is only a candidate here; the permission result
                    // below replaces it.
                    if (device != null) {
                        log("getUsbDevice.foundNotGranted", "Ask permission...");
                        handler.displayMessage("Vérification du device " + tmpDevice.getProductName() + "...");
                        Utils.sleep(1000);
                        device = (UsbDevice) LockableObject.start(new LockableObject.ILocked() {
                            @Override
                            public void run(final LockableObject lockTask) {
                                Utils.USBUtils.askPermission(tmpDevice, Log_Dev.getInstance(), new Utils.USBUtils.UsbReceiver.USBPermissionListener() {
                                    @Override
                                    public void onPermissionGranted() {
                                        try{
                                            log("getUsbDevice.foundNotGranted", "onPermissionGranted");
                                            String companionName = IngenicoDevice.getCompanionName(tmpDevice);
                                            if (companionName.equals(pCompanionName)) {
                                                log("getUsbDevice.foundNotGranted", "SUCCESS");
                                                lockTask.release(tmpDevice);
                                            } else {
                                                String message = "Ce terminal connecté ne correspond pas à " + Ingenico.this.device.getName() + ".\r\n<br/>Attendu : " + pCompanionName + " - Trouvé : " + companionName;
                                                handler.question(message, "Continuer la recherche", null, new PaymentDevice.Result<Boolean>() {
                                                    @Override
                                                    public void run(Boolean result) {
                                                        lockTask.release(null);
                                                    }

                                                    @Override
                                                    public void cancel() {
                                                        lockTask.release(null);
                                                    }
                                                });
                                            }
                                        } catch (Exception e){
                                            log("getUsbDevice.foundNotGranted.error", e.getMessage());
                                            lockTask.release(null);
                                        }
                                    }

                                    @Override
                                    public void onPermissionDenied() {
                                        log("getUsbDevice.foundNotGranted", "onPermissionDenied");
                                        lockTask.release(null);
                                    }
                                });
                            }
                        });
                    }
                    if (device != null) {
                        break;
                    }
                    handler.displayMessage("Recherche de " + pCompanionName + "...");
                }
            }
        } catch (Exception e) {
            // Any exception ends the search, and whatever device was assigned so far, possibly
            // null, is returned.
            log("getUsbDevice", e.getMessage());
        }
        return device;
    }

    /**
     * Renvoie les UsbDevice de tous les "companions" USB trouvés.
     *
     * @return la liste des UsbDevice.
     */
    protected final List<UsbDevice> getUsbDevices() {
        // Unlike getUsbDevice, this does no name filtering and requests no permission.
        List<UsbDevice> devices = new ArrayList<>();
        java.util.Collection<PclUtilities.UsbCompanion> usbCompanionList = getPclUtils().getUsbCompanions();
        for (PclUtilities.UsbCompanion usbCompanion : usbCompanionList) {
            devices.add(usbCompanion.getUsbDevice());
        }
        return devices;
    }



    private static PclUtilities pclUtils;


    /**
     * Created on first use from the app context, the package name and the paired-device file name,
     * then shared by all instances.
     */
    public static PclUtilities getPclUtils() {
        if (pclUtils == null) {
            pclUtils = new PclUtilities(RCTpe.getContext(), RCTpe.getPackageName(), PAIRED_DEVICES_FILENAME);
        }
        return pclUtils;
    }

    // endregion


    // region connexion

    protected boolean isCompatible(UsbDevice otherDevice) {
        return true;
    }

    public Connection createConnection() {
        return null;
    }

    // endregion

    // region logs
    protected static SimpleDateFormat dateFormatter = new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.FRANCE);
    /**
     * Shared by all instances; every static log call adds to it, and only sendLogsToELK empties
     * it.
     */
    protected static List<String> logsELK = new ArrayList<>();

    protected void log(String classe) {
        log(device, classe, "");
    }

    protected void log(String classe, Object message) {
        log(device, classe, message);
    }

    protected static void log(PaymentDevice paymentDevice, String classe) {
        log(paymentDevice, classe, "");
    }

    /**
     * Forwards to PaymentDevice.log and also buffers the message text alone, without the class
     * label; a null message is buffered as the text null.
     */
    protected static void log(PaymentDevice paymentDevice, String classe, Object message) {
        PaymentDevice.log(paymentDevice, classe, message);
        addLogELK(String.valueOf(message));
    }

    protected static void addLogELK(String log) {
        // Each entry gets a bracketed timestamp prefix, so the message ok is stored as [time] ok.
        log = "[" + Utils.timeMillisFormatter.format(new Date()) + "] " + log;
        logsELK.add(log);
    }

    /**
     * Does nothing when the buffer is empty. Otherwise it joins the entries, each followed by
     * CRLF, and logs them under logs_c3.success or logs_c3.error plus the error text; for example,
     * a failure with error timeout is logged under logs_c3.error.timeout.
     */
    protected void sendLogsToELK(boolean success, String error) {
        if (logsELK.isEmpty()) {
            return;
        }
        List<String> send = new ArrayList<>(logsELK);
        String logs = "";
        for (String log : send) {
            logs += log + "\r\n";
        }
        // This log call also appends the joined text to logsELK; replacing the list right after
        // drops that entry along with the ones just sent.
        log("logs_c3." + (success ? "success" : "error." + error), logs);
        logsELK = new ArrayList<>();
    }

    // endregion
}
