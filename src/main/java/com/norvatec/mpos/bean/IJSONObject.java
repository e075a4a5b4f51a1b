/*
 * Contract for beans that can render themselves as an org.json JSONObject.
 */
package com.norvatec.mpos.bean;

import org.json.JSONException;
import org.json.JSONObject;

public interface IJSONObject {
	
	public JSONObject toJSONObject () throws JSONException;
	
}
