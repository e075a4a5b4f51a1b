/*
 * Holds synchronisation progress and timing for the whole process. It is created lazily by
 * getInstance and replaced by newInstance, which drops all counters and the listener. Progress is
 * kept both as one value/max pair and as per-key pairs that getProgression sums. Every inject call
 * refreshes the last update time; this also moves the mode from synchronised back to not-blocking
 * and notifies the listener. The get daemon reads this time to decide when synchronised may be
 * restored.
 */
package fr.zalritia.core.connecteurs.esb2.state;

import android.util.Pair;

import fr.zalritia.core.config.MappingManager;
import fr.zalritia.core.config.variable.instance.RoverCashVariableInstance;
import fr.zalritia.core.logger.Log_Dev;
import fr.zalritia.core.model.LMBEventMaker;

import java.util.HashMap;
import java.util.Map;

public class LMBSynchronisator implements LMBEventMaker {

    private static LMBSynchronisator SINGLETON;
    /**
     * Zero means never stamped; getLastTimeSynchroUpdated stamps it on first read.
     */
    private long lastTimeSynchroUpdated = 0;
    private boolean canBeUnblocked = true;
    private int value = 0;
    private int maxValue = 1;
    /**
     * Maps each key to a pair of (value reached, maximum).
     */
    private HashMap<String, Pair<Integer, Integer>> valuesMap = new HashMap<>();
    private SynchroListener synchroListener;

    public interface SynchroListener{
        void onValueChange();
        void onSyncFinished();
    }

    private LMBSynchronisator() {}

    public static LMBSynchronisator getInstance(){
        if(SINGLETON == null){
            newInstance();
        }
        return SINGLETON;
    }

    public void setSynchroListener(SynchroListener listener){
        synchroListener = listener;
    }

    /**
     * Replacing the singleton discards the progress, timing and listener; callers holding the old
     * reference keep the old object.
     */
    public static void newInstance(){
        SINGLETON = new LMBSynchronisator();
    }

    public void injectValue(int value){
        this.value = value;
        updateLastTimeSynchro();
    }

    public void injectMaxValues(int maxValue) {
        Log_Dev.init.i(LMBSynchronisator.class, "injectMaxValues", " : "+maxValue);
        this.maxValue = maxValue;
        updateLastTimeSynchro();
    }

    /**
     * Adds to the key's existing value and keeps its maximum; a new key starts with a maximum of
     * 0. For example, ("a",3) then ("a",2) gives (5,0).
     */
    public void injectValues(String key, int value){
        Pair<Integer, Integer> oldValues;
        if(valuesMap.containsKey(key)) {
            oldValues = valuesMap.get(key);
            valuesMap.put(key, new Pair<>(oldValues.first + value, oldValues.second));
        }else{
            valuesMap.put(key, new Pair<>(value, 0));
        }
        updateLastTimeSynchro();
    }

    /**
     * Negative maximums are clamped to 0 before being added, so ("a",-4) leaves the maximum
     * unchanged.
     */
    public void injectMaxValues(String key, int value){
        Pair<Integer, Integer> oldValues;
        value = Math.max(value, 0);
        if(valuesMap.containsKey(key)) {
            oldValues = valuesMap.get(key);
            valuesMap.put(key, new Pair<>(oldValues.first, value + oldValues.second));
        }else{
            valuesMap.put(key, new Pair<>(0, value));
        }
        updateLastTimeSynchro();
    }

    /**
     * @return Values in Pair<Value, Max>
     */
    public Pair<Integer, Integer> getProgression(){
        Integer value = 0;
        Integer max = 0;
        for (Map.Entry<String, Pair<Integer, Integer>> entry : valuesMap.entrySet()) {
            value+=entry.getValue().first;
            max+=entry.getValue().second;
        }
        return new Pair<>(value, max);
    }

    /**
     * Skips keys starting with "am_": {"am_x":(1,2), "y":(3,4)} gives (3,4).
     */
    public Pair<Integer, Integer> getProgressionWithoutAM(){
        Integer value = 0;
        Integer max = 0;
        if(valuesMap != null && !valuesMap.isEmpty()) {
            try {
                for (Map.Entry<String, Pair<Integer, Integer>> entry : valuesMap.entrySet()) {
                    if(!entry.getKey().startsWith("am_")) {
                        value += entry.getValue().first;
                        max += entry.getValue().second;
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return new Pair<>(value, max);
    }

    public long getLastTimeSynchroUpdated(){
        if(lastTimeSynchroUpdated == 0){
            // Stamping here also runs the mode switch and the listener notification.
            updateLastTimeSynchro();
        }
        return lastTimeSynchroUpdated;
    }

    public void updateLastTimeSynchro(){
        lastTimeSynchroUpdated = System.currentTimeMillis();
        // The stored mode is used as the pattern that the synchronised value must match.
        if("app_sync_mode_synchronised".matches(MappingManager.getInstance().getVariableValue(RoverCashVariableInstance.APP_SYNC_MODE))){
            MappingManager.getInstance().setVariableValue(RoverCashVariableInstance.APP_SYNC_MODE, "app_sync_mode_synchronising_not_blocking");
        }
        if(synchroListener != null){
            synchroListener.onValueChange();
        }
    }

    /**
     * Stamps the time without touching the sync mode, then notifies the listener if one is set.
     */
    public void setSynchroFinished(){
        lastTimeSynchroUpdated = System.currentTimeMillis();
        if(synchroListener != null){
            Log_Dev.init.d(LMBSynchronisator.class, "setSynchroFinished", "Appel de la fin de synchro.");
            synchroListener.onSyncFinished();
        }else{
            Log_Dev.init.d(LMBSynchronisator.class, "setSynchroFinished", "Pas de listener");
        }
    }

    /**
     * Unlike injectValue, this does not refresh the last update time or notify the listener.
     */
    public void incrementValue(int value){
        this.value += value;
    }

    public int getValue(){
        return value;
    }

    public int getMax() {
        return maxValue;
    }


    public boolean canBeUnblocked(){
        return canBeUnblocked;
    }

    @Override
    public String getEvtModelName() {
        return "reporting_initialisation";
    }

    @Override
    public Map<String, Object> getParams() {
        return new HashMap<>();
    }

    @Override
    public Map<String, Object> getMapForEDI() {
        // Returns the same content as getParams, as a new empty map on each call.
        return getParams();
    }

    @Override
    public int getIdRefType() {
        return 0;
    }

    @Override
    public String getRefLmb() {
        return null;
    }
}
