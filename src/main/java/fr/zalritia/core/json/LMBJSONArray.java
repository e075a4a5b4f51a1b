/*
 * JSONArray whose remove returns a new array without the given index and leaves this one
 * unchanged.
 */
package fr.zalritia.core.json;

import org.json.JSONArray;
import org.json.JSONException;

public class LMBJSONArray extends JSONArray {

    /** Empty constructor */
    private LMBJSONArray(){};
    public LMBJSONArray(String json) throws JSONException {
        super(json);
    }

    @Override
    public JSONArray remove(int index) {
        LMBJSONArray copy = null;
        try {
            // Elements are put in their original order, so an index outside 0 to length-1 yields a
            // full copy.
            copy = new LMBJSONArray();
            int len = length();
            for (int i = 0; i < len; i++) {
                if (i != index) {
                    copy.put(get(i));
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return copy;
    }
}
