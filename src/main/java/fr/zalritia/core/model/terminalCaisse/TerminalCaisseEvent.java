/*
 * Records an open or close event of the point of sale. The current caisse state decides the event
 * type, the event is stamped with the current date and vendor, and it gathers the uuids of drawer
 * apports, prelevements and controles recorded since the previous event whose type mentions that
 * state. The uuids are stored in the params JSON, and the event is saved and sent.
 */
package fr.zalritia.core.model.terminalCaisse;

import fr.zalritia.core.config.variable.instance.RoverCashVariableInstance;
import fr.zalritia.core.database.QueryExecutor;
import fr.zalritia.core.display.LMBDateFormatters;
import fr.zalritia.core.holder.VendeurHolder;
import fr.zalritia.core.model.LMBMetaModel;
import fr.zalritia.core.model.document.DetailObject;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import org.apache.commons.lang3.StringUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class TerminalCaisseEvent extends LMBMetaModel {
    enum TerminalState{
        ouverture, fermeture
    }

    public static final String SQL_TABLE = "tpv_openclose_events";
    private static final String PRIMARY = "id_tpv_event";

    public static final String DATE = "date";
    public static final String PARAMS = "params";
    public static final String ID_VENDEUR = "id_vendeur";
    public static final String REF_TYPE_EVENT = "ref_type_event";

    @Override
    public String getSQLTable() {
        return SQL_TABLE;
    }

    @Override
    public String getKeyName() {
        return PRIMARY;
    }

    @Override
    public String[] getDBModel() {
        return new String[]{
                DATE,
                ID_VENDEUR,
                REF_TYPE_EVENT,
                PARAMS
        };
    }

    @Override
    public String getEvtModelName() {
        return SQL_TABLE;
    }

    public static final void create() {
        TerminalState state;
        // matches("1") requires the whole value to be exactly "1". Any other value, such as "0" or
        // "", records a fermeture.
        if(RoverCashVariableInstance.CAISSE_STATE.get().matches("1")) state = TerminalState.ouverture;
        else state = TerminalState.fermeture;

        TerminalCaisseEvent event = new TerminalCaisseEvent();
        event.setData(DATE, LMBDateFormatters.getFormatterForRequest().format(Calendar.getInstance().getTime()));
        event.setData(ID_VENDEUR, VendeurHolder.getCurrentId());
        event.setData(REF_TYPE_EVENT, state.name());

        List<String> opUuids = new ArrayList<>();
        // Takes the date of the event with the highest id. It is read before this event is saved,
        // so it is the previous event. If there is none, the date is blank, no operations are
        // gathered, and the uuid list stays empty.
        String lastDateEvent = QueryExecutor.rawSelectValue("SELECT date FROM tpv_openclose_events ORDER BY id_tpv_event DESC limit 1");
        if(StringUtils.isNoneBlank(lastDateEvent)){
            opUuids.addAll(getOperations("tiroir_caisses_apports", "uuid_tiroir_caisse_apport", "apport_type", "apport", "date", lastDateEvent, state));
            opUuids.addAll(getOperations("tiroir_caisses_prelevements", "uuid_tiroir_caisse_prelevement", "prelevement_type", "prelevement", "date", lastDateEvent, state));
            opUuids.addAll(getOperations("tiroir_caisses_controles", new TiroirCaisseControle().getUuidCol(), "type_controle", "controle", "date_controle", lastDateEvent, state));
        }

        JSONObject details = new JSONObject();
        try {
            // Produces params of the form {"details_operations_tc": {...base detail fields,
            // "uuid_operations": [...]}}.
            details.put("details_operations_tc", new DetaisOperationObject(opUuids).toJson());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        event.setData(PARAMS, details);
        event.saveAndSend();
    }

    /**
     * Returns the uuids of rows dated strictly after datetimeParam whose type column contains the
     * state name. For fermeture, this builds "... WHERE Datetime('<last date>') < Datetime(date)
     * AND apport_type like '%fermeture%'".
     */
    private static List<String> getOperations(String table, String uuidSQLCol, String operationTypeCol, String operationTypeLibStart, String dateCol, String datetimeParam, TerminalCaisseEvent.TerminalState state){
        String selectUuidOperation = "SELECT "+uuidSQLCol+" FROM "+table;

        return QueryExecutor.rawSelectValues(selectUuidOperation+" WHERE Datetime('"+ datetimeParam +"') < Datetime("+ dateCol +") AND "+operationTypeCol+" like '%"+ state.name() +"%'");
    }

    /**
     * Detail payload at version 1 that wraps the collected operation uuids as a JSON array.
     */
    private static class DetaisOperationObject extends DetailObject{

        JSONArray operationUuids;

        public DetaisOperationObject(List<String> opUuids){
            this.operationUuids = new JSONArray(opUuids);
        }

        @Override
        protected int getCurrentVersion() {
            return 1;
        }

        @Override
        public JSONObject toJson() {
            // Adds the uuid array to the base JSON built by DetailObject. A JSONException is
            // printed and the base object is still returned.
            JSONObject objectToJson = super.toJson();
            try {
                objectToJson.put("uuid_operations", operationUuids);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            return objectToJson;
        }
    }
}
