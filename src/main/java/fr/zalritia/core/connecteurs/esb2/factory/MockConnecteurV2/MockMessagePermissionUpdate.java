/*
 * Builds a "permission.update" payload with a random reference, a random integer as the label and
 * a random description. The payload carries no id field. The static counter, seeded from the
 * permissions count plus one, is incremented on each call.
 */
package fr.zalritia.core.connecteurs.esb2.factory.MockConnecteurV2;

import fr.zalritia.core.database.QueryExecutor;

import org.json.JSONException;
import org.json.JSONObject;

public class MockMessagePermissionUpdate extends MockMessage
{

	public static long number = QueryExecutor.getCountOf("permissions", "") + 1;

	@Override
	public JSONObject getMessage() throws JSONException {
		JSONObject lmbPermission = new JSONObject();
		
		lmbPermission.put("ref_permission", generateRandomAlphaNumeric(10, false));
		lmbPermission.put("lib",  generateRandomInt());
		lmbPermission.put("description", generateRandomAlphaNumeric());

		number++;
		return lmbPermission;
	}

	@Override
	public String getRefTypeMessage() {
		return "permission.update";
	}
}
