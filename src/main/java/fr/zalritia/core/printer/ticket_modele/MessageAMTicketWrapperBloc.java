/*
 * Prints the messages attached to the document through its AM table, limited to rows whose effect
 * type reference is IMPRESSION_MESSAGE. It reads the "params" JSON of each matching row and
 * appends every object in that row's "printer_message" array to the wrapper. The block has no
 * settings of its own, so manageParams does nothing and toJson returns an empty object.
 */
package fr.zalritia.core.printer.ticket_modele;

import android.content.Context;
import android.database.DatabaseUtils;

import fr.zalritia.core.database.QueryExecutor;
import fr.zalritia.core.model.animationMarketing.AMEffetType;
import fr.zalritia.core.model.document.LMDocument;
import fr.zalritia.core.printer.ticket_modele.param.LMBModelParam;
import fr.zalritia.core.printer.wrappers.JsonWrapper;
import fr.zalritia.core.utils.GetterUtil;

import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MessageAMTicketWrapperBloc extends TicketWrapperBloc {

    public MessageAMTicketWrapperBloc() {
        super();
    }

    @Override
    public void manageParams() {

    }

    @Override
    public JSONObject toJson() {
        return new JSONObject();
    }

    @Override
    public BlocType getType() {
        return BlocType.MessageAM;
    }

    @Override
    public JsonWrapper manageJSONWrapper(Context c, JsonWrapper jsonWrapper, LMDocument lmDocument, LMBModelParam params) {
        // The document supplies the table name, the key column and the key value, so one document
        // matches only its own rows. The effect reference is passed through sqlEscapeString so
        // that it becomes a quoted SQL literal.
        String queryAM =
                "SELECT amv.params FROM " +
                        lmDocument.getAMTableName() + " amv" +
                        " JOIN am_effets_types ame ON amv.id_am_effet_type = ame.id_am_effet_type" +
                        " AND ame.ref_am_effet_type = " + DatabaseUtils.sqlEscapeString(AMEffetType.EFFETS.IMPRESSION_MESSAGE.name()) +
                        " WHERE amv." + lmDocument.getKeyName() + " = " + lmDocument.getKeyValue()
                ;
        List<HashMap<String, Object>> AMParams = QueryExecutor.rawSelect(queryAM);
        // Rows are handled in the order the query returns them, and so are the array elements
        // within each row, so zero rows simply leave the wrapper as it was.
        for(HashMap<String, Object> map : AMParams){
            JSONObject params_json = GetterUtil.getJson(map.get("params"));
            JSONArray jsonArray = GetterUtil.getJsonArray(params_json, "printer_message");
            for(int i = 0; i < jsonArray.length(); i++){
                // An element that is not a JSON object is printed as a stack trace and skipped,
                // and the elements after it are still added.
                try {
                    jsonWrapper.put(jsonArray.getJSONObject(i));
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }
        return jsonWrapper;
    }
}
