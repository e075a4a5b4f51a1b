/*
 * Appends messages taken from the block's own configuration, not from the document. manageParams
 * reads the "printer_message" array from params, and manageJSONWrapper puts each object in it into
 * the wrapper in array order.
 */
package fr.zalritia.core.printer.ticket_modele;

import android.content.Context;

import fr.zalritia.core.model.document.LMDocument;
import fr.zalritia.core.printer.ticket_modele.param.LMBModelParam;
import fr.zalritia.core.printer.wrappers.JsonWrapper;
import fr.zalritia.core.utils.GetterUtil;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MessageTicketWrapperBloc extends TicketWrapperBloc {

    private JSONArray arrayMessage;

    @Override
    public void manageParams() {
        arrayMessage = GetterUtil.getJsonArray(params, "printer_message");
    }

    @Override
    public JSONObject toJson() {
        return new JSONObject();
    }

    @Override
    public BlocType getType() {
        return BlocType.Message;
    }

    @Override
    public JsonWrapper manageJSONWrapper(Context c, JsonWrapper jsonWrapper, LMDocument lmDocument, LMBModelParam params) {
        // arrayMessage is assigned only in manageParams, so that method must run before this one.
        // An element that is not a JSON object is printed as a stack trace and skipped.
        for (int i = 0; i< arrayMessage.length(); i++){
            try {
                jsonWrapper.put(arrayMessage.getJSONObject(i));
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return jsonWrapper;
    }
}
