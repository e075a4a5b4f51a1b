/*
 * Keeps the pad's known masters, keyed by uuid and stored in PAD_REGISTERED_MASTERS, and tracks
 * which one is current. init reloads the list, picks the current master, pings it and starts
 * PadCommunicationDaemon once the ping succeeds. saveMaster and removeMaster change the current
 * master and persist the whole list at once.
 */
package fr.zalritia.core.clientServeur.services;

import fr.zalritia.core.BridgeListener;
import fr.zalritia.core.clientServeur.devices.TabletDevice;
import fr.zalritia.core.clientServeur.exchange.CSE_Actions;
import fr.zalritia.core.config.MappingManager;
import fr.zalritia.core.config.variable.instance.RoverCashVariableInstance;

import java.util.LinkedHashMap;

import org.json.JSONArray;
import org.json.JSONException;

public class PadSlaveService {
    private static PadSlaveService INSTANCE;

    /**
     * Replaced as a whole by init; getLstMasters hands out this same map.
     */
    private LinkedHashMap<String, TabletDevice> lstMasters;
    private TabletDevice currentMaster;

    private PadSlaveService() {
        lstMasters = new LinkedHashMap<>();
    }

    public static PadSlaveService getInstance() {
        if (INSTANCE == null) {
            INSTANCE = new PadSlaveService();
        }
        return INSTANCE;
    }

    public TabletDevice getActifMaster(){
        return currentMaster;
    }

    public LinkedHashMap<String, TabletDevice> getLstMasters() {
        return lstMasters;
    }

    /**
     * Makes the master current, adds or replaces it by uuid, and saves so the actif flag moves to
     * it.
     */
    public void saveMaster(TabletDevice master) {
        currentMaster = master;
        lstMasters.put(master.getUuid(), master);
        save();
    }

    /**
     * Precondition: a current master must be set, since its uuid is read first.
     */
    public void removeMaster() {
        lstMasters.remove(currentMaster.getUuid());
        currentMaster = null;
        save();
    }

    public void updateDelay(long delay){
        if(currentMaster != null){
            currentMaster.setLastDelay(delay);
        }
    }

    /**
     * Rewrites the stored list, setting actif only on the current master; uuids are compared with
     * String.matches.
     */
    private void save() {
        JSONArray registered = new JSONArray();
        for (TabletDevice device : lstMasters.values()) {
            device.setActif(currentMaster != null && device.getUuid().matches(currentMaster.getUuid()));
            registered.put(device.toJSONObject());
        }
        MappingManager.getInstance().setVariableValue(RoverCashVariableInstance.PAD_REGISTERED_MASTERS, registered);
    }

    /**
     * The entry at index 0 becomes current if it has a device type, and each later entry flagged
     * actif replaces it, so the last actif one wins. currentMaster is not reset first, so one set
     * earlier stays if nothing qualifies.
     */
    public void init(final InitListener listener) {
        JSONArray arr = MappingManager.getInstance().getVariableValue(RoverCashVariableInstance.PAD_REGISTERED_MASTERS);
        lstMasters = new LinkedHashMap<>();
        TabletDevice master;
        for (int i = 0; i < arr.length(); i++) {
            try {
                master = new TabletDevice(arr.getJSONObject(i));

                if (master.getDeviceType() != null) {
                    if (master.isActif() || i == 0) {
                        currentMaster = master;
                    }
                    lstMasters.put(master.getUuid(), master);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        if (currentMaster == null) {
            listener.onNoMaster();
        } else {
            listener.connecting();
            ping(new BridgeListener<Boolean>() {
                @Override
                public void result(Boolean response) {
                    // The daemon starts only after a ping reply; an error only reaches the
                    // listener.
                    listener.onSuccess(response);
                    PadCommunicationDaemon.getInstance().start();
                }

                @Override
                public void onError(ConnexionError error, Object err) {
                    listener.onError(error);
                }
            });
        }
    }

    public void ping(BridgeListener<Boolean> listener){
        new CSE_Actions.Ping(listener).execute();
    }

    public interface InitListener{
        void connecting();
        void onSuccess(boolean inSameRoom);
        void onNoMaster();
        void onError(ConnexionError error);
    }
}
