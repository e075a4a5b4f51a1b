/*
 * Supplies every user preference as a "user_preferences" event for the LMB connector, keyed by
 * each variable's key with its value resolved through MappingManager. sendToLmb queues the lazily
 * created shared instance as a CUSTOM event, only while the active profile is an LMB one.
 * getMapForEDI returns the same map as getParams.
 */
package fr.zalritia.core.config;

import fr.zalritia.core.config.variable.definition.RoverCashVariable;
import fr.zalritia.core.config.variable.instance.RoverCashVariableInstance;
import fr.zalritia.core.connecteurs.ConnecteurManager;
import fr.zalritia.core.model.LMBEvent;
import fr.zalritia.core.model.LMBEventMaker;
import fr.zalritia.core.profile.ProfileHolder;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Object retourné par le coeur pour LMB contenant toutes les préférences de l'utilisateur.
 */
public class ListPreferences implements LMBEventMaker {

    private static ListPreferences SINGLETON;
    private static final String EVT_PREFERENCE_NAME = "user_preferences";

    private List<RoverCashVariable> preferences;

    private ListPreferences() {
        // The variable list is taken once, when the singleton is first built; values are still
        // read fresh in each getParams call.
        preferences = RoverCashVariableInstance.getRoverCashVariables();
    }

    public static void sendToLmb() {
        if (ProfileHolder.isActiveProfileLMB()) {
            ConnecteurManager.queueIn(ListPreferences.getInstance(), LMBEvent.Type.CUSTOM);
        }
    }

    public static ListPreferences getInstance() {
        if (SINGLETON == null) {
            SINGLETON = new ListPreferences();
        }
        return SINGLETON;
    }

    @Override
    public String getRefLmb() {
        return "";
    }

    @Override
    public String getEvtModelName() {
        return EVT_PREFERENCE_NAME;
    }

    @Override
    public int getIdRefType() {
        return -1;
    }

    @Override
    public Map<String, Object> getParams() {
        Map<String, Object> result = new HashMap<>();
        MappingManager mappingManager = MappingManager.getInstance();
        for (RoverCashVariable variable : preferences) {
            // Two variables sharing a key would leave only the later one's value in the map.
            result.put(variable.getKey(), mappingManager.getVariableValue(variable));
        }
        return result;
    }

    @Override
    public Map<String, Object> getMapForEDI() {
        return getParams();
    }
}
