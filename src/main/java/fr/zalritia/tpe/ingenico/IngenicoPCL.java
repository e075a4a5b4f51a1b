/*
 * Drives payment terminals through a PCL service over Bluetooth, Ethernet or USB. Configuration
 * chooses or finds a terminal, activates it, starts a PCLConnection and stores a Connection
 * checker on the device. Execution activates the terminal again and restarts the connection. It
 * then waits for the service binding and a CONNECTED broadcast, and runs the transaction on a
 * worker thread, reporting through TpeHandler. PCLConnection.current is static, so only one
 * connection is active across every instance. Ethernet terminals are found by listening for UDP
 * broadcasts.
 */
package fr.zalritia.tpe.ingenico;

import android.bluetooth.BluetoothDevice;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.hardware.usb.UsbDevice;
import android.os.IBinder;

import com.alnolix.pclservice.PclBinder;
import com.alnolix.pclservice.PclService;
import com.alnolix.pclservice.TransactionIn;
import com.alnolix.pclservice.TransactionOut;
import com.alnolix.pclutilities.PclUtilities;

import fr.zalritia.tpe.Connection;
import fr.zalritia.tpe.Currency;
import fr.zalritia.tpe.PayCodes;
import fr.zalritia.tpe.PaymentDevice;
import fr.zalritia.tpe.R;
import fr.zalritia.tpe.RCTpe;
import fr.zalritia.tpe.TpeHandler;
import fr.zalritia.tpe.utils.LockableObject;
import fr.zalritia.tpe.utils.Utils;
import fr.zalritia.tpe.utils.logging.Log_Dev;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class IngenicoPCL extends Ingenico {

    /**
     * JSON key under which toJSON stores the chosen IP terminal's MAC; retroCompatibilite copies
     * the older "mac_address" value to it.
     */
    private static final String MAC_ADDRESS = "macAddress";

    /**
     * Created lazily by startConnexion and reused by later calls, so one instance keeps a single
     * connection object; onDeleted stops it.
     */
    private PCLConnection myPclConnection;
    /**
     * Set only when an Ethernet terminal is chosen during configuration or found by name in
     * startExecute; toJSON and createConnection read it and skip their work while it is null.
     */
    private PclUtilities.IpTerminal terminal;

    protected IngenicoPCL(IngenicoDevice device) {
        super(device);
    }

    /**
     * Logs the stored JSON, then rewrites the legacy MAC key in that same object; nothing from it
     * is read into terminal here.
     */
    protected IngenicoPCL(IngenicoDevice device, JSONObject json){
        super(device);
        log("construct", json.toString());
        retroCompatibilite(json);
    }

    /**
     * Reports success at once; the real work for this type happens in startConfiguration and
     * startExecute.
     */
    @Override
    public void startInitialisation(TpeHandler handler, String address) {
        log("startInitialisation");
        handler.successConfiguration();
    }

    @Override
    public String getType() {
        return "PCL";
    }

    /**
     * Adds the MAC only when an Ethernet terminal has been chosen; for Bluetooth and USB the
     * object comes back unchanged.
     */
    @Override
    public JSONObject toJSON(JSONObject json) {
        if(terminal != null) {
            Utils.JSONUtils.put(json, MAC_ADDRESS, terminal.getMac());
        }
        return json;
    }

    /**
     * Nothing is stopped when no connection was ever created; stop itself ignores repeated calls.
     */
    @Override
    public void onDeleted() {
        log("onDeleted");
        if(myPclConnection != null)
            myPclConnection.stop();
    }

    /**
     * Returns the outcome of PCLConnection.start, which first stops whichever other connection is
     * current, so calling this from another instance ends that instance's session.
     */
    private boolean startConnexion() {
        if (myPclConnection == null) {
            myPclConnection = new PCLConnection(device);
        }
        return myPclConnection.start();
    }

    /**
     * Branches on transport. Each successful path activates the terminal, starts the connection
     * and stores a Connection checker on the device before calling successConfiguration. Each
     * failure goes to handler.error.
     */
    @Override
    public void startConfiguration(final TpeHandler handler, String address) {
        // Bluetooth needs a paired device with the stored name; without one, configuration ends
        // with an error.
        if (device.isBluetooth()) {
            BluetoothDevice btDevice = Utils.BluetoothUtils.getPairedDeviceByName(device.getName());
            if (btDevice == null) {
                handler.error(Utils.getString(handler.getContext(), R.string.no_tpe_detected));
                return;
            }
            // Only a status of 0 counts as activated; any other value ends with an error before
            // the connection is started.
            int status = getPclUtils().ActivateCompanion(btDevice.getAddress());
            if (status != 0) {
                handler.error(Utils.getString(handler.getContext(), R.string.no_activate_tpe));
            } else if (startConnexion()) {
                device.setConnection(new Connection.CheckConnectionBluetooth(btDevice));
                handler.successConfiguration();
            } else {
                handler.error(Utils.getString(handler.getContext(), R.string.no_activate_tpe) + "(PCL Service)");
            }
        } else if (device.isEthernet()) {
            handler.displayMessage(R.string.searching);
            // Discovery runs on a background thread, so onResult and the handler calls inside it
            // run off the caller's thread.
            getTerminalsIP(new ResultTerminalsIP() {
                @Override
                public void onResult(final List<PclUtilities.IpTerminal> terminals) {
                    if (!terminals.isEmpty()) {
                        List<String> choices = new ArrayList<>();
                        for (PclUtilities.IpTerminal terminal : terminals) {
                            choices.add(terminal.getName() + " (" + terminal.getIp() + ")");
                        }
                        // The chosen index points into terminals, so choices must keep the same
                        // order; a null index is treated like cancel.
                        handler.choice(choices, true, new PaymentDevice.Result<Integer>() {
                            @Override
                            public void run(Integer index) {
                                if (index != null) {
                                    onChooseTerminal(terminals.get(index));
                                } else {
                                    cancel();
                                }
                            }

                            @Override
                            public void cancel() {
                                handler.error("Annulation");
                            }
                        });
                    } else {
                        handler.error(Utils.getString(handler.getContext(), R.string.no_tpe_detected));
                    }
                }

                // The terminal is remembered before the connection starts because toJSON and
                // createConnection read it later. Activation is attempted only when the library
                // reports the terminal inactive, and its result is not checked here.
                private void onChooseTerminal(PclUtilities.IpTerminal terminal) {
                    IngenicoPCL.this.terminal = terminal;
                    if (!IngenicoPCL.this.terminal.isActivated()) {
                        getPclUtils().activateIpTerminal(IngenicoPCL.this.terminal);
                    }
                    device.updateName(IngenicoPCL.this.terminal.getName());
                    device.setDeviceName(IngenicoPCL.this.terminal.getName());
                    if (startConnexion()) {
                        Log_Dev.i(getClass(), "successConfiguration");
                        // The Ethernet checker here is keyed by the terminal's MAC, whereas
                        // createConnection builds one from its IP.
                        device.setConnection(new Connection.CheckConnectionEthernet(IngenicoPCL.this.terminal.getMac()));
                        handler.successConfiguration();
                    } else {
                        handler.error(Utils.getString(handler.getContext(), R.string.no_activate_tpe) + "(PCL Service)");
                    }
                }
            });
        } else if (device.isUSB()) {
            // A USB device kept from an earlier choice is reused directly. Otherwise the stored
            // address is tried, and only then a full search with a user choice.
            if (usbDevice != null)
                onChooseTerminal(handler, usbDevice);
            else {
                String storedAddress = device.getAddress();
                if (!Utils.isBlank(storedAddress)) {
                    UsbDevice existingDevice = Utils.USBUtils.getPairedDeviceByAddress(storedAddress);
                    if (existingDevice != null) {
                        onChooseTerminal(handler, existingDevice);
                        return;
                    }
                }
                handler.displayMessage(R.string.searching);
                // As with IP discovery, the device list is fetched on a worker thread and onResult
                // fires there.
                getTerminalsUSB(new ResultTerminalsUSB() {
                    @Override
                    public void onResult(final List<UsbDevice> terminals) {
                        if (!terminals.isEmpty()) {
                            List<String> choices = new ArrayList<>();
                            for (UsbDevice device : terminals) {
                                getPclUtils().getUsbCompanion(device);
                                choices.add(device.getDeviceName());
                            }
                            handler.choice(choices, true, new PaymentDevice.Result<Integer>() {
                                @Override
                                public void run(Integer index) {
                                    if (index != null) {
                                        onChooseTerminal(handler, terminals.get(index));
                                    } else {
                                        cancel();
                                    }
                                }

                                @Override
                                public void cancel() {
                                    handler.error("Annulation");
                                }
                            });
                        } else {
                            handler.error(Utils.getString(handler.getContext(), R.string.no_tpe_detected));
                        }
                    }
                });
            }
        }
    }

    /**
     * Keeps the device and its companion name in fields because startExecute later activates by
     * companionName. A null companion or a failed activate ends in an error without starting the
     * connection.
     */
    private void onChooseTerminal(TpeHandler handler, UsbDevice usbDevice) {
        this.usbDevice = usbDevice;
        PclUtilities.UsbCompanion usbCompanion = getPclUtils().getUsbCompanion(this.usbDevice);
        if (usbCompanion == null) {
            handler.error(Utils.getString(handler.getContext(), R.string.no_activate_tpe) + "(PCL Service)");
        } else {
            companionName = usbCompanion.getName();
            if (usbCompanion.activate()) {
                device.updateName(usbCompanion.getName());
                device.setDeviceName(usbCompanion.getName());
                if (startConnexion()) {
                    Log_Dev.i(getClass(), "successConfiguration", "USB");
                    // The USB checker uses the name just taken from the companion together with
                    // the stored address.
                    device.setConnection(new Connection.CheckConnectionUSB(device.getName(), device.getAddress()));
                    handler.successConfiguration();
                } else {
                    handler.error(Utils.getString(handler.getContext(), R.string.no_activate_tpe) + "(PCL Service)");
                }
            } else {
                handler.error("Erreur");
            }
        }
    }

    /**
     * Runs in three phases. First it activates the terminal for its transport. Next it starts the
     * connection, pausing if another connection is current. Once the service is bound, it runs the
     * transaction on a worker thread. A failed activation returns after handler.error without
     * touching the connection.
     */
    @Override
    public void startExecute(final TpeHandler handler, final PayCodes.PaymentOperation paymentOperation, final long montantC3, final Currency currency, String title, String messageError, PaymentDevice.Extra... extras) {

        handler.displayMessage(R.string.config_tpe_connexion);
        final String operationName = paymentOperation.name();

        // Stays -1 when the device matches none of the three transports; no activation is then
        // tried before the connection starts.
        int activation = -1;
        if (device.isEthernet()) {
            String deviceName = device.getDeviceName();
            // Repeats the UDP search until the named terminal is heard. After each miss the user
            // is asked: only a true answer (retry) released to the lock keeps looping, while
            // cancel or no answer gives the error.
            while (terminal == null) {
                if ((terminal = findTerminal(deviceName)) == null) {
                    if (!(boolean) LockableObject.start(new LockableObject.ILocked() {
                        @Override
                        public void run(final LockableObject lockTask) {
                            handler.question("Le terminal ne semble pas connecté.", "Réessayer", "Annuler", new PaymentDevice.Result<Boolean>() {
                                @Override
                                public void run(Boolean response) {
                                    lockTask.release(response != null && response);
                                }
                            });
                        }
                    })) {
                        handler.error("Connexion impossible");
                        return;
                    }
                }
            }
            log("Activate " + device.getDeviceName() + "...");
            // Activation is repeated on every execution, not only at configuration; as for the
            // other transports, 0 means success.
            activation = getPclUtils().activateIpTerminal(terminal);
            if (activation != 0) {
                handler.error("Le terminal n'a pas pu être activé en PCL.");
                return;
            } else {
                log(device.getDeviceName() + " activated");
            }
        } else if (device.isBluetooth()) {
            String address = device.getAddress();
            log("Activate " + device.getDeviceName() + "...");
            activation = getPclUtils().ActivateCompanion(address);
            if (activation != 0) {
                handler.error("Le terminal n'a pas pu être activé en PCL.");
                return;
            } else {
                log(device.getDeviceName() + " activated");
            }
        } else if (device.isUSB()) {
            log("Activate " + companionName + "...");
            // Relies on companionName having been set by the USB branch of configuration in this
            // same object.
            activation = getPclUtils().activateUsbCompanion(companionName);
            if (activation != 0) {
                handler.error("Le terminal n'a pas pu être activé en PCL.");
                return;
            } else {
                log(device.getDeviceName() + " activated");
            }
        }

        // Another instance's connection is current. The 3 second pause happens before
        // startConnexion, whose start call stops that other connection.
        if (PCLConnection.current != null && PCLConnection.current != myPclConnection) {
            handler.displayMessage("Changement de terminal..");
            Utils.sleep(3000);
        }
        if (!startConnexion()) {
            handler.error(Utils.getString(handler.getContext(), R.string.no_activate_tpe) + "(PCL Service)");
            return;
        }

        log("Activated companion", getPclUtils().getActivatedCompanion());
        // The runnable fires at once if the service is already bound, otherwise from
        // onServiceConnected. The transaction goes to a new thread, so the waiting below never
        // blocks the binding callback.
        myPclConnection.onConnected(new Runnable() {
            @Override
            public void run() {
                Utils.ThreadUtils.createAndStart(IngenicoPCL.class, "start." + operationName, new Runnable() {
                    @Override
                    public void run() {
                        final TransactionIn tIn = new TransactionIn();
                        TransactionOut tOut = new TransactionOut();
                        // The sign is dropped, so -1250 and 1250 both send "1250"; the direction
                        // comes only from the operation type.
                        tIn.setAmount(String.valueOf(Math.abs(montantC3)));
                        tIn.setCurrencyCode(currency.code);
                        // Only DEBIT maps to a debit; every other operation value is sent as a
                        // credit.
                        tIn.setOperation(paymentOperation == PayCodes.PaymentOperation.DEBIT ? TransactionIn.OperationType.OPERATION_DEBIT.toString() : TransactionIn.OperationType.OPERATION_CREDIT.toString());
                        long timeout = 20000;
                        long now = System.currentTimeMillis();
                        long waitEnd = now + timeout;
                        // Polls every 200 ms for the CONNECTED broadcast that sets inited. After
                        // 20 s the user is asked what to do. Wait, or no answer, releases false,
                        // so the first branch extends the deadline by 5 s. Cancel releases true
                        // and falls to the next check.
                        while (!myPclConnection.inited) {
                            Utils.sleep(200);
                            if (System.currentTimeMillis() > waitEnd) {
                                if (!(boolean) LockableObject.start(new LockableObject.ILocked() {
                                    @Override
                                    public void run(final LockableObject lockTask) {
                                        handler.question("Le terminal ne semble pas répondre.", "Attendre", "Annuler", new PaymentDevice.Result<Boolean>() {
                                            @Override
                                            public void run(Boolean response) {
                                                lockTask.release(response != null && !response);
                                            }
                                        });
                                    }
                                })) {
                                    timeout = 5000;
                                    waitEnd = System.currentTimeMillis() + timeout;
                                } else if(!myPclConnection.inited || (boolean) LockableObject.start(new LockableObject.ILocked() {
                                        @Override
                                        public void run(final LockableObject lockTask) {
                                            handler.question("La connexion a été établie. Continuer la transaction ?", "OUI", "NON", new PaymentDevice.Result<Boolean>() {
                                                @Override
                                                public void run(Boolean response) {
                                                    lockTask.release(response != null && !response);
                                                }
                                            });
                                        }
                                    })) {
                                    handler.error("Connexion impossible");
                                    return;
                                } else {
                                    break;
                                }
                            }
                        }
                        handler.displayMessage(R.string.config_tpe_instructions);
                        // Blocks this worker thread until the service has filled tOut.
                        myPclConnection.pclService.doTransaction(tIn, tOut);
                        String sC3Error = tOut.getC3Error();
                        String errorResult;
                        // "0000" is the only success code. "0001" is shown as a cancellation, a
                        // blank code as a PCL connection error, and any other code as "Error : "
                        // followed by that code.
                        if (sC3Error.equals("0000")) {
                            System.err.println("FFU : " + tOut.getFFU());
                            System.err.println("UserData : " + tOut.getUserData());
                            System.err.println("cardType : " + getCardType(tOut));
                            handler.success(PaymentDevice.Operation.TypeSuccess.TRANSACTION);
                        } else {
                            errorResult = "Error : " + sC3Error;

                            //retour terminal définitif (code erreur connu)
                            if (sC3Error.equals("0001")) {
                                errorResult = Utils.getString(handler.getContext(), R.string.sys_canceled);
                            }
                            if (Utils.isBlank(sC3Error)) {
                                errorResult = "Erreur de connexion PCL";
                            }
                            handler.error(errorResult);
                        }
                    }
                });

            }
        });
    }

    /**
     * Returns null unless an Ethernet terminal has been chosen in this object; the checker is
     * built from the terminal's IP.
     */
    @Override
    public Connection createConnection() {
        if(terminal != null)
            return new Connection.CheckConnectionEthernet(terminal.getIp());
        else return null;
    }

    /**
     * Wraps the binding to the PCL service and its state broadcasts. inited turns true only on a
     * CONNECTED broadcast, and stop resets it. stopped is false from start until stop runs.
     */
    public static class PCLConnection
    {

        /**
         * Shared by all instances. start replaces it, a DISCONNECTED broadcast clears it, and
         * startExecute reads it to detect a change of terminal.
         */
        private static PCLConnection current;
        /**
         * Values of 0 or below mean no dynamic bridge is added when the service connects.
         */
        private int dynamicBridge = -1;
        public boolean inited = false;
        public boolean stopped = true;
        private PaymentDevice device;
        private PclService pclService;
        private StateReceiver stateReceiver;
        private PclServiceConnection pclServiceConnection;

        public PCLConnection(PaymentDevice device) {
            this.device = device;
        }
        public PCLConnection(PaymentDevice idevice2Connect, int dynamicBridge) {
            this(idevice2Connect);
            this.dynamicBridge = dynamicBridge;
        }

        public void onConnected(Runnable runnable) {
            pclServiceConnection.setListener(runnable);
        }

        /**
         * When the service is already held, it only registers the receiver and asks the service to
         * reconnect. Otherwise it starts the service with its options, binds to it and registers
         * the receiver. A null ComponentName or a failed bind returns false, with current still
         * pointing at this object and stopped false.
         */
        public boolean start() {
            if (current != null && current != this) {
                current.stop();
                current = null;
            }

            current = this;
            stopped = false;
            log("PCLConnection.start");

            if (pclService != null) { //DANS LE CAS OU ON A DÉJÀ LANCÉ PCLSERVICE.
                initStateReceiver();
                pclService.connectPcl();
                return true;
            }

            Intent service2start = new Intent(RCTpe.getContext(), PclService.class);
            service2start.putExtra("PACKAGE_NAME", RCTpe.getPackageName());
            service2start.putExtra("FILE_NAME", "paired_device.txt");
            service2start.putExtra("ENABLE_LOG", true);
            // Tells the service whether the terminal is reached over IP; Bluetooth and USB devices
            // both send false.
            boolean isIp = device.isEthernet();
            service2start.putExtra("IS_IP_TERMINAL", isIp);
            service2start.putExtra("IS_SSL", true);
            ComponentName cn = RCTpe.getContext().startService(service2start);
            if (cn != null) {
                pclServiceConnection = new PclServiceConnection();
                boolean bound = RCTpe.getContext().bindService(service2start, pclServiceConnection, Context.BIND_AUTO_CREATE);
                log("PCLConnection.start.startService", bound ? "OK" : "KO");
                if (bound) {
                    initStateReceiver();
                    return true;
                }
            }
            return false;
        }

        /**
         * Idempotent through the stopped flag, which start() clears, so a connection whose service
         * never reported CONNECTED is still stopped and unbound.
         */
        public synchronized void stop() {
            if (stopped) {
                Log_Dev.w(PCLConnection.class, "stop", "Already stopped");
                return;
            }
            try {
                // The flags are reset first, so inited reads false even if a later step throws;
                // any exception is only logged.
                stopped = true;
                inited = false;
                log("PCLConnection", "stop");
                if (pclService != null) {
                    log("pclService.disconnectPcl()", pclService.disconnectPcl());
                    pclService = null;
                }
                releaseStateReceiver();
                Intent service2stop = new Intent(RCTpe.getContext(), PclService.class);
                // The service was both started and bound in start, so it is stopped and unbound
                // here; on Android a service that is started and bound keeps running until both
                // are done.
                log("pclService.stopService()", RCTpe.getContext().stopService(service2stop));
                if(pclServiceConnection != null){
                    RCTpe.getContext().unbindService(pclServiceConnection);
                    pclServiceConnection = null;
                }
            } catch (Exception e) {
                Log_Dev.w(PCLConnection.class, "stop", e.getMessage());
            }
        }

        /**
         * Registering only when no receiver is held keeps repeated start calls from adding
         * duplicates. releaseStateReceiver must clear the field before another registration can
         * happen.
         */
        protected void initStateReceiver() {
            log("initStateReceiver", stateReceiver != null ? "Already registered" : "Start register");
            if (stateReceiver == null) {
                stateReceiver = new StateReceiver();
                IntentFilter intentFilter = new IntentFilter("com.alnolix.pclservice.intent.action.STATE_CHANGED");
                RCTpe.getContext().registerReceiver(stateReceiver, intentFilter);
                log("initStateReceiver", "OK");
            }
        }

        private void releaseStateReceiver() {
            log("releaseStateReceiver", stateReceiver != null);
            if (stateReceiver != null) {
                RCTpe.getContext().unregisterReceiver(stateReceiver);
                stateReceiver = null;
            }
        }

        /**
         * Handles each STATE_CHANGED broadcast while registered. CONNECTED acts only once per
         * session because inited guards it. DISCONNECTED stops this connection and clears current
         * only if it still points here.
         */
        private class StateReceiver extends BroadcastReceiver {
            @Override
            public void onReceive(Context context, Intent intent) {
                String state = intent.getStringExtra("state");
                log("StateReceiver", "onReceived : "+state);
                if (state.equals("CONNECTED")) {
                    if (!inited) {
                        device.setStatutConnexion(PaymentDevice.StatutConnexion.CONNECTED);
                        log("onStateReceiver.Connected");
                        inited = true;
                        stopped = false;
                    }
                } else if (state.equals("DISCONNECTED")) {
                    device.setStatutConnexion(PaymentDevice.StatutConnexion.NOT_CONNECTED);
                    log("onStateReceiver.Disconnected");
                    stop();
                    if (current == PCLConnection.this) {
                        current = null;
                    }
                }
            }
        }

        /**
         * Links the bind result to a pending callback. onStarted holds at most one runnable, so a
         * second setListener before binding replaces the first.
         */
        private class PclServiceConnection implements ServiceConnection {

            private Runnable onStarted;

            @Override
            public void onServiceConnected(ComponentName name, IBinder service) {
                log("PclServiceConnecion", "onServiceConnected : "+name+" - DynamicBridge : "+dynamicBridge);
                PclBinder binder = (PclBinder) service;
                pclService = binder.getService();
                // Adds the bridge twice, with second argument 1 and then 0, and only when a
                // positive value was given to the two-argument constructor.
                if (dynamicBridge > 0) {
                    pclService.addDynamicBridge(dynamicBridge, 1);
                    pclService.addDynamicBridge(dynamicBridge, 0);
                }
                // The callback is cleared after running, so a later rebind does not start the
                // transaction again.
                if(onStarted != null){
                    onStarted.run();
                    onStarted = null;
                }
            }

            @Override
            public void onServiceDisconnected(ComponentName name) {
                log("PclServiceConnecion", "onServiceDisconnected : "+name);
            }

            /**
             * When the service is already bound, the callback runs immediately on the caller's
             * thread.
             */
            private void setListener(Runnable onConnected) {
                if(pclService != null){
                    onConnected.run();
                } else {
                    this.onStarted = onConnected;
                }
            }
        }

        private void log(String message) {
            log(message, "");
        }

        /**
         * Routes through the outer class's static log, passing this connection's device along.
         */
        private void log(String message, Object o) {
            IngenicoPCL.log(device, message, o);
        }
    }

    /**
     * The predicate stops the broadcast scan as soon as the matching name arrives. The list is
     * still searched because it may also hold terminals heard earlier. Returns null if the name
     * never arrived during the scan.
     */
    private static PclUtilities.IpTerminal findTerminal(String deviceName) {
        List<PclUtilities.IpTerminal> terminals = getTerminalsIP(new OnFindTerminal() {
            @Override
            public boolean onFind(PclUtilities.IpTerminal ipTerminal) {
                return ipTerminal.getName().equals(deviceName);
            }
        });
        for (PclUtilities.IpTerminal terminal : terminals) {
            if (terminal.getName().equals(deviceName)) {
                return terminal;
            }
        }
        return null;
    }

    private interface OnFindTerminal {
        boolean onFind(PclUtilities.IpTerminal ipTerminal);
    }

    // Listens for terminal UDP broadcasts and decodes them with the library's private decoder
    private static List<PclUtilities.IpTerminal> getTerminalsIP(OnFindTerminal onFind) {

        // When the decoder method cannot be found, the library's own getIPTerminals result is
        // returned instead, or an empty list if that also throws.
        List<PclUtilities.IpTerminal> terminals = new ArrayList<>();
        Method m = null;
        try {
            m = getPclUtils().getClass().getDeclaredMethod("decodeBroadcastNetworkResponse", new Class[]{
                    byte[].class, int.class, byte[].class, int.class, byte[].class, int.class
            });
            m.setAccessible(true);
        } catch (final Exception e) {
            e.printStackTrace();
            Log_Dev.e(IngenicoPCL.class, "getTerminalsIP", e.getMessage());
            try {
                getPclUtils().setLogCat(true);
                terminals.addAll(getPclUtils().getIPTerminals());
            } catch (Exception e2) {
            }
            return terminals;
        }

        DatagramSocket dataSocket = null;
        DatagramPacket packet;

        try {
            byte[] buffer = new byte[512];
            packet = new DatagramPacket(buffer, buffer.length);

            // Binds UDP port 65003 with a 4 s receive timeout, so with no traffic the ten attempts
            // take about 40 s.
            dataSocket = new DatagramSocket(65003);
            dataSocket.setSoTimeout(4000);

            // Each new terminal subtracts the current list size from i, so the nth new terminal
            // grants n extra attempts. A first terminal at i=3 sets i to 2, making the next pass
            // i=3 again; a second at i=5 sets i to 3. Timeouts and repeats still use up attempts.
            for (int i = 0; i < 10; i++) {
                try {
                    dataSocket.receive(packet);
                } catch (Exception e) {
                    Log_Dev.i(IngenicoPCL.class, "getTerminalsIP", "[" + i + "] Time Out : " + e.getMessage());
                    continue;
                }

                byte[] buf1 = new byte[128];
                byte[] buf2 = new byte[6];
                // The decoder fills a 128-byte name buffer and a 6-byte MAC buffer, and a false
                // result skips the packet. The packet and its buffer are reused, so only the first
                // getLength bytes are current.
                boolean res = (Boolean) m.invoke(getPclUtils(), new Object[]{packet.getData(), packet.getLength(), buf1, 128, buf2, 6});
                if (res) {
                    String deviceName = new String(buf1, "UTF-8").trim();
                    String deviceMac = byteArrayToStringMacAddress(buf2);
                    String ip = packet.getAddress().toString().substring(1);
                    PclUtilities.IpTerminal terminal = getPclUtils().new IpTerminal(deviceName, deviceMac, ip, 0);
                    // Repeats are filtered with contains, which relies on IpTerminal's equals.
                    if (!terminals.contains(terminal)) {
                        Log_Dev.i(IngenicoPCL.class, "getTerminalsIP", "[" + i + "] Nouveau terminal détecté : " + deviceName + "(" + ip + " - " + deviceMac + ")");
                        terminals.add(terminal);
                        i -= terminals.size();

                        if (onFind != null && onFind.onFind(terminal)) {
                            break;
                        }
                    }
                }
            }

        } catch (Exception e) {
            // Any other failure, such as the port already being bound, ends the scan and returns
            // what was collected so far.
            e.printStackTrace();
        } finally {
            if (dataSocket != null)
                dataSocket.close();
        }
        return terminals;
    }

    public interface ResultTerminalsIP {
        void onResult(List<PclUtilities.IpTerminal> terminals);
    }

    /**
     * Runs the full scan, with no early stop, on a new thread and delivers the list on that
     * thread.
     */
    public static void getTerminalsIP(final ResultTerminalsIP listener) {
        Utils.ThreadUtils.createAndStart(IngenicoPCL.class, "getTerminalsIP", new Runnable() {
            @Override
            public void run() {
                listener.onResult(getTerminalsIP((OnFindTerminal) null));
            }
        });
    }

    public interface ResultTerminalsUSB {
        void onResult(List<UsbDevice> terminals);
    }

    /**
     * Same pattern for USB: lists the devices reported by the device object and delivers them on
     * the worker thread.
     */
    private void getTerminalsUSB(final ResultTerminalsUSB listener) {
        Utils.ThreadUtils.createAndStart(IngenicoPCL.class, "getTerminalsUSB", new Runnable() {
            @Override
            public void run() {
                listener.onResult(device.getUsbDevices());
            }
        });
    }

    /**
     * Works on the same JSON object it is given, overwriting any existing "macAddress" value.
     */
    private void retroCompatibilite(JSONObject json){
        if(json.has("mac_address"))
            Utils.JSONUtils.put(json,  MAC_ADDRESS, Utils.JSONUtils.get(json, "mac_address"));
    }

    /**
     * Writes each byte as two uppercase hex digits and a colon, then drops the last colon: {0x0A,
     * 0xFF} gives "0A:FF:" and then "0A:FF". Callers pass the 6-byte MAC buffer, so the builder is
     * never empty.
     */
    private static String byteArrayToStringMacAddress(byte[] a) {
        StringBuilder sb = new StringBuilder();
        for (byte b : a) {
            sb.append(String.format("%02X:", b));
        }
        sb.deleteCharAt(sb.length() - 1);
        return sb.toString();
    }

    /**
     * Reads the private cCardType bytes through reflection and decodes them with the platform's
     * default charset; any failure, such as the field being absent, returns null.
     */
    private static String getCardType(TransactionOut tOut) {
        try {
            Field field = TransactionOut.class.getDeclaredField("cCardType");
            field.setAccessible(true);

            byte[] cCardType = (byte[]) field.get(tOut);
            return new String(cCardType);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }
}
