/*
 * Supplies the terminal's status as an "infos_terminal" event for the LMB connector. The payload
 * holds the last open and login dates read through MappingManager, the app version without its
 * build number and the external terminal id. sendToLmb queues the shared instance as an UPDATE
 * event, but only while the active profile is an LMB one. The map is built when getParams runs, so
 * it carries the values current at that moment, and getMapForEDI returns the same content.
 */
package fr.zalritia.core.config;

import fr.zalritia.core.CommonsCore;
import fr.zalritia.core.config.variable.instance.RoverCashVariableInstance;
import fr.zalritia.core.connecteurs.ConnecteurManager;
import fr.zalritia.core.model.LMBEvent;
import fr.zalritia.core.model.LMBEventMaker;
import fr.zalritia.core.profile.ProfileHolder;

import java.util.HashMap;
import java.util.Map;

public class InfosTerminal implements LMBEventMaker {

    /**
     * Created lazily on the first getInstance call; the null check is not synchronized.
     */
    private static InfosTerminal SINGLETON;
    public static InfosTerminal getInstance(){
        if(SINGLETON == null){
            SINGLETON = new InfosTerminal();
        }
        return SINGLETON;
    }

    private static final String EVT_INFOS_TERMINAL = "infos_terminal";
    private static final String DATE_LAST_OPEN = "date_last_open";
    private static final String DATE_LAST_LOGIN = "date_last_login";
    private static final String VERSION = "version";

    private InfosTerminal(){}

    @Override
    public String getRefLmb() {
        return "";
    }

    @Override
    public String getEvtModelName() {
        return EVT_INFOS_TERMINAL;
    }

    @Override
    public int getIdRefType() {
        return -1;
    }

    @Override
    public Map<String, Object> getParams() {
        // A new map is built on every call, keyed by the constants above plus
        // "id_terminal_externe".
        HashMap<String, Object> result = new HashMap<>();
        MappingManager mapping = MappingManager.getInstance();
        result.put(DATE_LAST_OPEN, mapping.getVariableValue(RoverCashVariableInstance.DATE_LAST_OPEN));
        result.put(DATE_LAST_LOGIN, mapping.getVariableValue(RoverCashVariableInstance.DATE_LAST_LOGIN));
        result.put(VERSION, CommonsCore.getRoverCashVersionWithoutBuildNumber());
        result.put("id_terminal_externe", RoverCashVariableInstance.ID_TERMINAL.get());
        return result;
    }

    @Override
    public Map<String, Object> getMapForEDI() {
        return getParams();
    }

    public static void sendToLmb(){
        if(ProfileHolder.isActiveProfileLMB()) {
            ConnecteurManager.queueIn(InfosTerminal.getInstance(), LMBEvent.Type.UPDATE);
        }
    }
}
