/*
 * Wraps one JSON API reply: each constructor stores the reply object, sets empty defaults, then
 * runs parseResponse, which reads three message ids and copies the entries of the "messages" array
 * into the data list. Callers then read the results through the getters. Warnings, errors, HTTP
 * code and message keep the defaults set in the constructors, since parsing fills none of them.
 */
package fr.zalritia.core.json;

import fr.zalritia.core.json.parcelable.JSONObjectParcelable;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class APIJsonResponseParser {

    public static final String DATAS_KEY                        = "datas";

    private static final String MESS_KEY                        = "messages";
    private static final String LAST_ID_MESSAGE_1               = "last_id_message_1";
    private static final String LAST_ID_MESSAGE_2               = "last_id_message_2";
    private static final String LAST_ID_MESSAGE_3               = "last_id_message_3";
    private static final String HCODE_KEY                       = "code";

    private List<JSONObject> datas;
    private Long last_id_message_1;
    private Long last_id_message_2;
    private Long last_id_message_3;
    private List<LMBJsonObject> warnings;
    private List<LMBJsonObject> errors;
    private int httpCode;
    private String message;
    private JSONObject response;

    public APIJsonResponseParser(String data) throws Exception
    {
        // The text is parsed into a JSONObjectParcelable, so malformed JSON makes the constructor
        // throw before any other field is set.
        this.response = new JSONObjectParcelable(data);
        this.httpCode = 0;
        this.message = "";
        this.datas = new ArrayList<JSONObject>(0);
        this.warnings = new ArrayList<LMBJsonObject>(0);
        this.errors = new ArrayList<LMBJsonObject>(0);
        parseResponse();

    }

    public APIJsonResponseParser(JSONObject response) throws Exception
    {
        // The given object is kept as is, not copied.
        this.response = response;
        this.httpCode = 0;
        this.message = "";
        this.datas = new ArrayList<JSONObject>(0);
        this.warnings = new ArrayList<LMBJsonObject>(0);
        this.errors = new ArrayList<LMBJsonObject>(0);
        parseResponse();
    }

    public List<JSONObject> getDatas() {
        return datas;
    }

    public Long getLast_id_message_1() {
        return last_id_message_1;
    }

    public Long getLast_id_message_2() {
        return last_id_message_2;
    }

    public Long getLast_id_message_3() {
        return last_id_message_3;
    }

    public List<LMBJsonObject> getWarnings() {
        return warnings;
    }

    public List<LMBJsonObject> getErrors() {
        return errors;
    }

    public int getHttpCode() {
        return httpCode;
    }

    public String getMessage() {
        return message;
    }

    /**
     * Each lookup throws if its key is missing or not a number, so a reply lacking any of the
     * three ids or the array fails the whole construction.
     */
    private void parseResponse() throws Exception
    {
        last_id_message_1 = response.getLong(LAST_ID_MESSAGE_1);
        last_id_message_2 = response.getLong(LAST_ID_MESSAGE_2);
        last_id_message_3 = response.getLong(LAST_ID_MESSAGE_3);
        JSONArray messages = response.getJSONArray(MESS_KEY);
        for(int i = 0 ; i<messages.length() ; i ++){
            // Every element must be an object; getJSONObject throws on a bare string or number
            // entry.
            datas.add(messages.getJSONObject(i));
        }
    }
}
