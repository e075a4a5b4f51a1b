/*
 * Builds the "close_terminal" event. Each call to getParams stamps the current local time,
 * formatted for requests, and adds the application version without its build number. The EDI map
 * is a new map holding those same two entries.
 */
package fr.zalritia.core.model.terminalCaisse;

import fr.zalritia.core.CommonsCore;
import fr.zalritia.core.display.LMBDateFormatters;
import fr.zalritia.core.model.LMBEventMaker;

import java.time.LocalDateTime;
import java.util.HashMap;
import java.util.Map;

public class ClotureTerminal implements LMBEventMaker {

    private static final String DATE_CLOSE = "date_close";
    private static final String VERSION = "version";

    @Override
    public String getRefLmb() {
        return "";
    }

    @Override
    public String getEvtModelName() {
        return "close_terminal";
    }

    @Override
    public Map<String, Object> getParams() {
        Map<String, Object> ret = new HashMap<>();
        // The time is read when the method runs, so separate calls to getParams and getMapForEDI
        // can carry close dates that differ by however long passed between the calls.
        ret.put(DATE_CLOSE, LMBDateFormatters.getDateTimeFormatterForRequest().format(LocalDateTime.now()));
        ret.put(VERSION, CommonsCore.getRoverCashVersionWithoutBuildNumber());
        return ret;
    }

    @Override
    public Map<String, Object> getMapForEDI() {
        return getParams();
    }

    @Override
    public int getIdRefType() {
        return 0;
    }
}
