/*
 * Configuration variable holding a JSON object, with a new empty object as its default.
 */
package fr.zalritia.core.config.variable.definition;

import org.json.JSONObject;

public class RoverCashJsonObjectVariable extends RoverCashVariable<JSONObject> {

    public RoverCashJsonObjectVariable(String key, RoverCashScope scope) {
        super(key, scope, JSONObject.class);
    }

    @Override
    public JSONObject getDefaultValue() {
        return new JSONObject();
    }

    @Override
    public boolean isConsistent(Object o) {
        if(o instanceof JSONObject){
            return true;
        }
        return false;
    }

    @Override
    public JSONObject castValue(Object o) {
        // A String is parsed and gives null when the JSON is invalid; a JSONObject passes through
        // and any other type gives null. isConsistent accepts only JSONObject instances, not
        // strings.
        if(o instanceof String){
            try{
                return new JSONObject((String)o);
            }catch (Exception e){
                return null;
            }
        }
        if(o instanceof JSONObject){
            return (JSONObject)o;
        }
        return null;
    }
}
