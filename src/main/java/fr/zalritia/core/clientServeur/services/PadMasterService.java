/*
 * Runs the master side of the pad link as a lazily created singleton. It keeps the paired pads,
 * loaded from and saved to PAD_REGISTERED_PADS, and accepts socket connections through the inner
 * ClientServerComm. Each accepted socket gets its own ReaderThread whose decoded messages go to
 * onReceptionMessage, and every reply leaves on a separate SenderThread. A reply that was sent is
 * cached under its internal ID, so a message arriving again with that ID gets the same answer
 * without the exchange running twice. Pads removed locally are recorded in PAD_UNREGISTERED_PADS
 * so they get an unregistration notice rather than a plain refusal, and weakly held
 * PadServiceListener objects hear about start, stop and Wi‑Fi changes.
 */
package fr.zalritia.core.clientServeur.services;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import fr.zalritia.core.CommonsCore;
import fr.zalritia.core.GetResponse;
import fr.zalritia.core.R;
import fr.zalritia.core.clientServeur.ClientServeurUtils;
import fr.zalritia.core.clientServeur.devices.PadInfos;
import fr.zalritia.core.clientServeur.devices.TabletDevice;
import fr.zalritia.core.clientServeur.exchange.CSE_Actions;
import fr.zalritia.core.clientServeur.exchange.ClientServerExchange;
import fr.zalritia.core.clientServeur.exchange.SocketMsg;
import fr.zalritia.core.clientServeur.sockets.RCSocket;
import fr.zalritia.core.clientServeur.threads.ListenerThread;
import fr.zalritia.core.clientServeur.threads.ReaderThread;
import fr.zalritia.core.clientServeur.threads.SenderThread;
import fr.zalritia.core.config.MappingManager;
import fr.zalritia.core.config.variable.instance.RoverCashVariableInstance;
import fr.zalritia.core.internal.RoverCashMessageService;
import fr.zalritia.core.internet.api.utils.ApiUtil;
import fr.zalritia.core.internet.httpRequest.HttpResponseNew;
import fr.zalritia.core.internet.httpRequest.LMBHttpRequestNew;
import fr.zalritia.core.internet.httpRequest.httpResponseListenerNew;
import fr.zalritia.core.logger.Log_Dev;
import fr.zalritia.core.utils.GetterUtil;
import fr.zalritia.tpe.utils.Utils;

import java.lang.ref.WeakReference;
import java.net.HttpURLConnection;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PadMasterService {
    /**
     * Created on first getInstance call with no locking; hasInstance checks for it without
     * creating it.
     */
    private static PadMasterService INSTANCE;

    /**
     * Device type currently allowed to pair. Null makes acceptConnexionFor refuse every device;
     * set by enableConnexion and cleared by disableConnection.
     */
    private TabletDevice.DeviceType connexionDeviceType;
    /**
     * Told about pairing results: onSuccess from register, onFailed when a message arrives with no
     * sender.
     */
    private ConnectionListener connectionListener;

    /**
     * Paired pads keyed by uuid in insertion order; initPads replaces the whole map from
     * configuration.
     */
    private LinkedHashMap<String, TabletDevice> pads;
    /**
     * Pads offered by the web API, keyed by uuid and replaced on each refreshPadAvailable;
     * register removes the entry for the device's getDeviceUuid.
     */
    private LinkedHashMap<String, PadInfos> padsDispo;
    /**
     * Socket layer; null before start and after stop, which is the only thing isActif checks.
     */
    private ClientServerComm comm;
    /**
     * Last known Wi‑Fi name, set when start succeeds and updated by onWifiChanged.
     */
    private String wifi;
    /**
     * Sent replies keyed by their internal ID; guarded by its own monitor because reader and
     * sender threads both touch it.
     */
    private HashMap<String, SocketMsg> messagesTraites;
    /**
     * Static and weakly referenced: a listener no longer held elsewhere is skipped by every loop,
     * but its empty reference stays in the list.
     */
    private static List<WeakReference<PadServiceListener>> listeners = new ArrayList<>();

    /**
     * Ensures the pad-needs-update message is posted once per process when start was given no
     * PadMasterServiceListener.
     */
    private static boolean versionAntiSpam = false;

    private PadMasterService() {
        pads = new LinkedHashMap<>();
        padsDispo = new LinkedHashMap<>();
        messagesTraites = new HashMap<>();
        Log_Dev.pad.i(getClass(), "constr", "new INSTANCE !!!!!!!!");
    }

    public static PadMasterService getInstance() {
        if (INSTANCE == null) {
            INSTANCE = new PadMasterService();
        }
        return INSTANCE;
    }

    public static boolean hasInstance() {
        return INSTANCE != null;
    }

    public void start(Context context) {
        start(context, null);
    }

    /**
     * Does nothing if the current comm is running. Otherwise it reloads pads and starts a new
     * comm. Only if the listener thread came up does it record the Wi‑Fi name, set
     * PAD_MASTER_SERVICE to true, reset pairing and notify listeners. On failure the new comm
     * stays assigned, so isActif still returns true.
     */
    public void start(Context context, final PadMasterServiceListener padMasterServiceListener) {
        if (comm != null && comm.isRunning()) {
            Log_Dev.pad.i(getClass(), "start", "Service allready running");
        } else {
            Log_Dev.pad.i(getClass(), "start", "Service will start ...");
            initPads();
            comm = new ClientServerComm();
            comm.start(padMasterServiceListener);
            if (comm.isRunning()) {
                wifi = ClientServeurUtils.getWifiName(context);
                MappingManager.getInstance().setVariableValue(RoverCashVariableInstance.PAD_MASTER_SERVICE, true);
                // isActif is true here, so enableConnexion does not call start again; with a null
                // type it just closes pairing and drops any pairing listener.
                enableConnexion(context, null, null);
                for (WeakReference<PadServiceListener> pl : listeners) {
                    if (pl != null && pl.get() != null) {
                        pl.get().onStart();
                    }
                }
                Log_Dev.pad.i(getClass(), "start", "PadMaster service is starting");
            } else {
                Log_Dev.pad.i(getClass(), "start", "PadMaster don't start");
            }
        }
    }

    /**
     * Entries that fail to parse or have no device type are skipped. Returns true if at least one
     * pad was kept; start ignores the result.
     */
    private boolean initPads() {
        JSONArray arr = MappingManager.getInstance().getVariableValue(RoverCashVariableInstance.PAD_REGISTERED_PADS);
        pads = new LinkedHashMap<>();
        Log_Dev.pad.d(getClass(), "initPads", arr.toString());
        boolean loaded = false;
        for (int i = 0; i < arr.length(); i++) {
            try {
                TabletDevice td = new TabletDevice(arr.getJSONObject(i));
                if (td.getDeviceType() != null) {
                    pads.put(td.getUuid(), td);
                    loaded = true;
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        Log_Dev.pad.i(getClass(), "initPads", pads.size() + " pads sont appair\u00e9s");
        return loaded;
    }

    /**
     * True as soon as start has assigned comm, even if its listener thread did not come up; false
     * again after stop.
     */
    public static boolean isActif() {
        return hasInstance() && getInstance().comm != null;
    }

    public String getWifi() {
        return wifi;
    }

    /**
     * Linear count by identity of the enum value; e.g. two pads of the given type and one of
     * another type give 2.
     */
    public int getNbPadsForId(TabletDevice.DeviceType key) {
        int cpt = 0;
        for (Map.Entry<String, TabletDevice> padEntry : pads.entrySet()) {
            if (padEntry.getValue().getDeviceType() == key) {
                cpt++;
            }
        }
        return cpt;
    }

    /**
     * Live view of the map, not a copy; stop and onWifiChanged copy it before iterating.
     */
    public Collection<TabletDevice> getPads() {
        return pads.values();
    }

    /**
     * Returns a copy, so a later refreshPadAvailable does not change a list already handed out.
     */
    public List<PadInfos> getPadsDispo() {
        return new ArrayList<>(padsDispo.values());
    }

    public boolean contains(TabletDevice td) {
        return contains(td.getUuid());
    }

    public boolean contains(String uuid) {
        return pads.containsKey(uuid);
    }

    /**
     * Reads the flag that start sets to true and stop sets to false; Rebooter also needs it before
     * restarting.
     */
    public static boolean isConfigActivated() {
        return MappingManager.getInstance().getVariableValue(RoverCashVariableInstance.PAD_MASTER_SERVICE);
    }

    /**
     * A device is accepted only while a pairing type is set and the device's type is that same
     * value.
     */
    public boolean acceptConnexionFor(TabletDevice td) {
        boolean accept = false;
        if (connexionDeviceType != null) {
            accept = (td.getDeviceType() == connexionDeviceType);
        }
        Log_Dev.pad.i(getClass(), "acceptConnexionFor", "accepted for " + (connexionDeviceType == null ? "null" : connexionDeviceType.name()) + " : " + accept);
        return accept;
    }

    /**
     * Starts the service first when it is not active, then opens pairing for deviceType and routes
     * the result to connectionListener; passing a null type closes pairing.
     */
    public void enableConnexion(Context context, ConnectionListener connectionListener, TabletDevice.DeviceType deviceType) {
        if (!isActif()) {
            start(context);
        }
        this.connexionDeviceType = deviceType;
        this.connectionListener = connectionListener;
        if (this.comm == null) {
            this.connexionDeviceType = null;
            this.connectionListener = null;
        }
    }

    public void disableConnection(){
        Log_Dev.pad.i(getClass(), "disableConnection");
        this.connexionDeviceType = null;
        this.connectionListener = null;
    }

    /**
     * Adds or replaces the pad, drops it from the available list, reports success and persists.
     * Pairing is not closed here: connexionDeviceType stays set for further devices.
     */
    public void register(TabletDevice registeredDevice) {
        pads.put(registeredDevice.getUuid(), registeredDevice);
        padsDispo.remove(registeredDevice.getDeviceUuid());
        if (connectionListener != null) {
            connectionListener.onSuccess(registeredDevice);
        }
        savePads();
    }

    /**
     * Rebuilds PAD_REGISTERED_PADS from every pad in memory and takes each of their uuids out of
     * PAD_UNREGISTERED_PADS, so a pad paired again after removal stops being treated as
     * unregistered. For each pad only the first matching uuid is removed, and the list is stored
     * right after that removal.
     */
    public void savePads() {
        JSONArray toRemove = RoverCashVariableInstance.PAD_UNREGISTERED_PADS.get();
        JSONArray registered = new JSONArray();
        for (TabletDevice device : pads.values()) {
            registered.put(device.toJSONObject());
            for (int i = 0; i < toRemove.length(); i++) {
                if (Utils.JSONUtils.getString(toRemove, i).equals(device.getUuid())) {
                    toRemove.remove(i);
                    RoverCashVariableInstance.PAD_UNREGISTERED_PADS.set(toRemove);
                    break;
                }
            }
        }
        RoverCashVariableInstance.PAD_REGISTERED_PADS.set(registered);
    }

    /**
     * Posts statut 0 for this pad's uuid. On success, or on an HTTP 500 failure, the pad is
     * removed locally and the listener gets true. Any other failure passes the error text on and
     * keeps the pad.
     */
    public void unregister(final TabletDevice pad, final GetResponse<Boolean> successListener) {
        JSONObject postData = new JSONObject();
        try {
            postData.put("statut", 0);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        LMBHttpRequestNew request = new LMBHttpRequestNew(ApiUtil.PrefixApi.WS, ApiUtil.APIs.PADS.getURL() + "/" + pad.getUuid(), new httpResponseListenerNew() {
            @Override
            public void onFailed(int statusCode, String error) {
                Log_Dev.pad.w(PadMasterService.class, "initPadsAvailable", "Erreur lors de l'appel API pour r\u00e9cup\u00e9rer les PAD, code : " + statusCode + " message : " + error);
                if (statusCode == HttpURLConnection.HTTP_INTERNAL_ERROR) {
                    removePad(pad.getUuid());
                    successListener.onResponse(true);
                } else {
                    successListener.onFailed(error);
                }
            }

            @Override
            public void onSuccess(HttpResponseNew response) {
                Log_Dev.pad.i(getClass(), "unregister", "Unregister pad " + pad.getIp());
                removePad(pad.getUuid());
                successListener.onResponse(true);
            }
        });

        request.setRefSign(ApiUtil.APIs.PADS.getURL());
        // A 201 reply is also handled as success.
        request.addAcceptedSuccessCode(201);
        request.executePost(postData.toString(), false);
    }

    /**
     * The pad leaves the map before savePads runs; otherwise savePads would find it and strip the
     * uuid just appended to PAD_UNREGISTERED_PADS.
     */
    public void removePad(String uuid) {
        pads.remove(uuid);
        JSONArray toRemove = RoverCashVariableInstance.PAD_UNREGISTERED_PADS.get();
        Utils.JSONUtils.put(toRemove, uuid);
        RoverCashVariableInstance.PAD_UNREGISTERED_PADS.set(toRemove);
        savePads();
    }

    /**
     * Handles one message read from a socket. A missing sender is reported to the pairing
     * listener. Otherwise it updates the stored pad's delay and resends a cached reply for a known
     * ID. It answers -1 when there is no exchange, and lets the exchange build the reply when the
     * sender is paired or the exchange accepts anyone. Any other sender gets an unregistration
     * notice or a -1 refusal.
     */
    private void onReceptionMessage(SocketMsg messageRecu) {
        String ID = messageRecu.getInternalID();
        final TabletDevice emetteur = messageRecu.getTabletDevice();
        if (emetteur == null) {
            Log_Dev.pad.w(getClass(), "onReceptionMessage", "Le pad est null");
            if (connectionListener != null) {
                connectionListener.onFailed();
            }
        } else {
            if (Log_Dev.pad.d()) {
                Log_Dev.pad.d(getClass(), "onReceptionMessage", "Message receive from " + emetteur.toString());
            }
            if (pads.containsKey(emetteur.getUuid())) {
                pads.get(emetteur.getUuid()).setLastDelay(emetteur.getLastDelay());
            }
            SocketMsg dejaTraite;
            // Read under the lock because sender threads add entries from onMessageSent.
            synchronized (messagesTraites) {
                dejaTraite = messagesTraites.get(ID);
            }
            // The cache is looked up with the incoming ID; on a hit the stored reply is sent again
            // and the exchange is not run a second time.
            if (dejaTraite != null) {
                comm.send(emetteur, dejaTraite, null);
            } else {
                final ClientServerExchange cse = messageRecu.getCSE();
                if (cse == null) {
                    final SocketMsg responseMessage = new CSE_Actions.Answer(-1).emetteurCreate();
                    comm.send(emetteur, responseMessage, null);
                } else if (pads.containsKey(emetteur.getUuid()) || cse.alwaysAccept()) {
                    //Connu
                    if (!cse.isPing()) {
                        if (Log_Dev.pad.d()) {
                            Log_Dev.pad.d(getClass(), "onReceptionMessage", "CSE " + cse.toString());
                        }
                        Log_Dev.pad.i(getClass(), "onReceptionMessage", "Reply to " + cse.getClass().getSimpleName() + " from " + emetteur.toString());
                    }
                    // The reply is cached only once SenderThread reports it sent, so after a
                    // failed send a retry with the same ID is processed afresh.
                    cse.recepteurReply(messageRecu, new ClientServerExchange.Repliyer() {
                        @Override
                        public void reponse(final SocketMsg responseMessage) {
                            comm.send(emetteur, responseMessage, new SenderThread.SenderListener() {
                                @Override
                                public void onMessageSent() {
                                    synchronized (messagesTraites) {
                                        messagesTraites.put(responseMessage.getInternalID(), responseMessage);
                                    }
                                }
                            });
                        }
                    });
                } else {
                    // A pad removed earlier gets an UnregisteredMsg; a pad never paired gets a -1
                    // reply for its exchange.
                    if (isUnregistered(emetteur.getUuid())) {
                        Log_Dev.pad.i(getClass(), "onReceptionMessage", "PAD supprim\u00e9 " + emetteur.toString() + " inconnu");
                        final SocketMsg desinscription = new SocketMsg.UnregisteredMsg(cse);
                        comm.send(emetteur, desinscription, null);
                    } else {
                        Log_Dev.pad.i(getClass(), "onReceptionMessage", "PAD inconnu " + emetteur.toString() + " inconnu : on renvoi KO");
                        final SocketMsg responseMessage = new SocketMsg(cse, -1);
                        comm.send(emetteur, responseMessage, null);
                    }
                }
            }
        }
    }

    /**
     * Linear scan of the stored list with exact string equality.
     */
    private boolean isUnregistered(String uuid) {
        JSONArray toRemove = RoverCashVariableInstance.PAD_UNREGISTERED_PADS.get();
        for (int i = 0; i < toRemove.length(); i++) {
            if (Utils.JSONUtils.getString(toRemove, i).equals(uuid)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Returns early when the new name matches the stored one; String.matches is used, so the
     * stored name acts as a regular expression. Otherwise it stores the name and pings each
     * connected pad's IP. A negative ping marks that pad disconnected, and every live listener
     * gets the name with the list of dropped pads, which may be empty.
     */
    public void onWifiChanged(final String currentName) {
        if (wifi == null || !currentName.matches(wifi)) {
            Log_Dev.pad.i(getClass(), "onWifiChanged", currentName);
            wifi = currentName;
        } else {
            return;
        }
        // With no listeners nobody would get the result, so the pings are skipped; the new name is
        // still kept.
        if(listeners.isEmpty()){
            return;
        }
        List<TabletDevice> toTest = new ArrayList<>(getPads());
        List<TabletDevice> disconnected = new ArrayList<>();
        for (TabletDevice padToTest : toTest) {
            if (padToTest.isConnected()) {
                if (ClientServeurUtils.ping(padToTest.getIp()) < 0) {
                    padToTest.setDisconnected();
                    disconnected.add(padToTest);
                }
            }
        }
        for (WeakReference<PadServiceListener> pl : listeners) {
            if (pl != null && pl.get() != null) {
                pl.get().onWifiChanged(currentName, disconnected);
            }
        }
    }

    /**
     * Tags are compared with String.matches; if a live listener's tag matches, the new one is not
     * added.
     */
    public static void addPadServiceListener(PadServiceListener padServiceListener) {
        for (WeakReference<PadServiceListener> pl : listeners) {
            if (pl != null && pl.get() != null && pl.get().getTag().matches(padServiceListener.getTag())) {
                return;
            }
        }
        listeners.add(new WeakReference<>(padServiceListener));
    }

    /**
     * Removes only the first live listener whose tag matches; getInstance creates the singleton if
     * none exists yet.
     */
    public static void removePadServiceListener(String tag) {
        for (WeakReference<PadServiceListener> pl : listeners) {
            if (pl != null && pl.get() != null && pl.get().getTag().matches(tag)) {
                getInstance().listeners.remove(pl);
                return;
            }
        }
    }

    /**
     * Setting PAD_MASTER_SERVICE to false also makes Rebooter refuse further restarts. Clearing
     * comm makes isActif false; every pad is then marked disconnected and listeners get onStop.
     * Calling it while already stopped only repeats the flag, disconnect and notify steps.
     */
    public void stop() {
        Log_Dev.pad.i(getClass(), "stop");
        MappingManager.getInstance().setVariableValue(RoverCashVariableInstance.PAD_MASTER_SERVICE, false);
        if (comm != null) {
            comm.stop();
            comm = null;
        }
        for (TabletDevice padToTest : new ArrayList<>(getInstance().getPads())) {
            padToTest.setDisconnected();
        }
        for (WeakReference<PadServiceListener> pl : listeners) {
            if (pl != null && pl.get() != null) {
                pl.get().onStop();
            }
        }
    }

    /**
     * Fetches the pads offered by the API and replaces padsDispo with them in API order. If a
     * successful reply has no body, neither listener callback is called.
     */
    public void refreshPadAvailable(final GetResponse<List<PadInfos>> listener) {
        LMBHttpRequestNew request = new LMBHttpRequestNew(ApiUtil.PrefixApi.WS, ApiUtil.APIs.PADS.getURL(), new httpResponseListenerNew() {
            @Override
            public void onFailed(int statusCode,String error) {
                Log_Dev.pad.w(PadMasterService.class, "initPadsAvailable", "Erreur lors de l'appel API pour r\u00e9cup\u00e9rer les PAD, code : " + statusCode + " message : " + error);
                listener.onFailed(error);
            }
            @Override
            public void onSuccess(HttpResponseNew response){
                JSONObject bodyResponse = response.body;
                if (bodyResponse != null) {
                    Log_Dev.pad.i(PadMasterService.class, "initPadsAvailable", "Retour de l'appel API pour r\u00e9cup\u00e9rer les PAD : " + bodyResponse.toString());

                    JSONArray jsonPads = GetterUtil.getJsonArray(bodyResponse, "pads");
                    // Replaced rather than merged, so pads the API no longer returns drop out.
                    padsDispo = new LinkedHashMap<>();
                    List<PadInfos> padInfos = PadInfos.fromArray(jsonPads);
                    for (PadInfos infos : padInfos) {
                        padsDispo.put(infos.uuid, infos);
                    }

                    listener.onResponse(padInfos);
                }
            }
        });
        request.executeGet();
    }

    /**
     * getTag identifies a listener for addPadServiceListener and removePadServiceListener.
     */
    public interface PadServiceListener {
        String getTag();

        void onStart();

        void onStop();

        void onWifiChanged(String currentName, List<TabletDevice> disconnected);
    }




    /**
     * Owns the thread that accepts pad sockets, spawns a reader thread per socket and a sender
     * thread per reply, and restarts itself on listener errors under Rebooter's limit.
     */
    private class ClientServerComm {
        private ListenerThread.ListenerThreadAdvanced wifiListenerThread;
        private Rebooter rebooter = new Rebooter();

        /**
         * Each call, including automatic restarts, counts once in rebooter and reports onPending.
         * A listener thread is created only when none exists; if it is not running right after
         * start, the field goes back to null so isRunning is false and a later start can try
         * again.
         */
        private void start(final PadMasterServiceListener padMasterServiceListener) {
            rebooter.increment();
            if (padMasterServiceListener != null) {
                padMasterServiceListener.onPending();
            }
            Log_Dev.pad.i(ClientServerComm.class, "start");


            ListenerThread.SocketListener socketListener = new ListenerThread.SocketListener() {
                @Override
                public void onSocketAccept(final RCSocket socket) {
                    // Each accepted socket is read on its own thread; every decoded message is
                    // passed to onReceptionMessage.
                    Utils.ThreadUtils.createAndStart(ListenerThread.SocketListener.class, "onSocketAccept", new ReaderThread(socket, new ReaderThread.ReaderListener() {
                        @Override
                        public void onMessageRead(final SocketMsg messageRecu) {
                            onReceptionMessage(messageRecu);
                        }

                        @Override
                        public void onError(ConnexionError error, String details) {
                            Log_Dev.pad.i(PadMasterService.class, "ReaderThread#onError", "ReaderThread error: " + details);
                            // Only a version mismatch is acted on; other reader errors are just
                            // logged.
                            if (error == ConnexionError.INCOMPATIBLES_VERSION) {
                                Log_Dev.pad.e(PadMasterService.class, "ReaderThread#onError", error.name(), false);
                                if (padMasterServiceListener != null) {
                                    padMasterServiceListener.fatal(error);
                                } else {
                                    if (!versionAntiSpam) {
                                        RoverCashMessageService.getInstance().postInfo(CommonsCore.getContext().getString(R.string.pad_need_update));
                                        versionAntiSpam = true;
                                    }
                                }
                            }
                        }
                    }));
                }

                @Override
                public void onRunning() {
                    if (padMasterServiceListener != null) {
                        padMasterServiceListener.onRunning();
                    }
                    Log_Dev.pad.i(PadMasterService.class, "onSocketAccept#onRunning", "Master listener thread is running !");
                }

                // stop and start here are this comm's own methods, so the same comm object
                // restarts its listener thread. When Rebooter refuses, fatal goes to the caller's
                // listener if one was given.
                @Override
                public void onError(ConnexionError error, Exception exception) {
                    if (padMasterServiceListener != null) {
                        padMasterServiceListener.onError();
                    }
                    Log_Dev.pad.e(PadMasterService.class, "onSocketAccept#onError", exception);
                    stop();
                    if (rebooter.canReboot()) {
                        rebooter.increment();
                        start(padMasterServiceListener);
                    } else {
                        if (padMasterServiceListener != null) {
                            padMasterServiceListener.fatal(error);
                        }
                    }
                }
            };

            if (wifiListenerThread == null) {
                wifiListenerThread = new ListenerThread.ListenerThreadAdvanced(ListenerThread.getInstance(socketListener, false));
                wifiListenerThread.start();
                if (!wifiListenerThread.isRunning()) {
                    wifiListenerThread = null;
                }
            }
        }

        private boolean isRunning() {
            return wifiListenerThread != null && wifiListenerThread.isRunning();
        }

        private void stop() {
            if (wifiListenerThread != null) {
                wifiListenerThread.kill();
                wifiListenerThread = null;
            }
        }

        /**
         * When the listener thread is gone the message is dropped and neither callback fires.
         */
        private void send(final TabletDevice emetteur, final SocketMsg messageEnvoyer, final SenderThread.SenderListener senderListener) {
            SenderThread.SenderListener sender = new SenderThread.SenderListener() {
                @Override
                public void onMessageSent() {
                    if (senderListener != null) {
                        senderListener.onMessageSent();
                    }
                }

                @Override
                public void onError(ConnexionError error, String message) {
                    if (senderListener != null) {
                        senderListener.onError(error, message);
                    }
                }
            };

            if (wifiListenerThread != null) {
                Utils.ThreadUtils.createAndStart(PadMasterService.class, "send", new SenderThread(emetteur, messageEnvoyer, sender));
            }
        }

        /**
         * Counts restarts that follow each other within a second.
         */
        private class Rebooter {
            private Date lastReboot = new Date(1553680419428L);
            private int nbReboot = 0;

            /**
             * Example: the first start sets the count to 1; each listener error less than a second
             * after the previous start passes the check and raises it, so after nine quick
             * restarts the count is 10 and the next error goes to fatal.
             */
            private boolean canReboot() {
                return nbReboot < 10 && isConfigActivated();
            }

            // The reboot counter is reset when more than a second has passed since the last reboot
            private void increment() {
                Date now = new Date();
                if (lastReboot != null) {
                    long diff = now.getTime() - lastReboot.getTime();
                    if (diff > 1000) {
                        nbReboot = 0;
                    }
                }
                lastReboot = now;
                nbReboot++;
            }
        }

    }


    /**
     * Ignored while the service is off. A non-Wi‑Fi or missing network is reported as a localized
     * placeholder name, so onWifiChanged still sees a change and checks pads.
     */
    public static class WifiReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (!isActif()) {
                return;
            }
            ConnectivityManager connManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo mWifi = connManager.getActiveNetworkInfo();
            if (mWifi != null && mWifi.getType() == ConnectivityManager.TYPE_WIFI) {
                getInstance().onWifiChanged(ClientServeurUtils.getWifiName(context));
            } else {
                getInstance().onWifiChanged(context.getResources().getString(R.string.no_one_masculin));
            }
        }
    }

    /**
     * onPending comes with each start attempt, onRunning once the listener thread runs, onError on
     * each listener failure, and fatal when restarts run out or a pad's version is incompatible.
     */
    public interface PadMasterServiceListener {
        void onRunning();

        void onPending();

        void onError();

        void fatal(ConnexionError error);
    }

    /**
     * This class calls only onSuccess (from register) and onFailed (from onReceptionMessage).
     */
    public interface ConnectionListener {
        void onSuccess(TabletDevice td);

        void onWrongId();

        void onFailed();

        void onPending();
    }
}
