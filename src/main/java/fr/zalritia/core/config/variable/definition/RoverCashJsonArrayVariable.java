/*
 * Configuration variable holding a JSON array stored as JSONArrayParcelable: the default is an
 * empty array, a value is consistent when its string form parses as an array, and castValue falls
 * back to an empty array.
 */
package fr.zalritia.core.config.variable.definition;

import fr.zalritia.core.json.parcelable.JSONArrayParcelable;

import org.json.JSONArray;

public class RoverCashJsonArrayVariable extends RoverCashVariable<JSONArray> {

    public RoverCashJsonArrayVariable(String key, RoverCashScope scope) {
        super(key, scope, JSONArray.class);
    }

    @Override
    public JSONArray getDefaultValue() {
        return new JSONArrayParcelable();
    }

    @Override
    public boolean isConsistent(Object testValue) {
        if(super.isConsistent(testValue)){
            return JSONArrayUtils.isConsistent(testValue);
        }
        return false;
    }

    @Override
    public JSONArray castValue(Object value) {
        return JSONArrayUtils.castValue(value);
    }
}
