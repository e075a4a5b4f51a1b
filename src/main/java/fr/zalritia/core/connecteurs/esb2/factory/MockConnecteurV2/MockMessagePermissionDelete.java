/*
 * Builds a "permission.delete" payload whose only field, "id_permission", comes from getRandomId
 * on LMBPermission.
 */
package fr.zalritia.core.connecteurs.esb2.factory.MockConnecteurV2;

import fr.zalritia.core.model.LMBPermission;

import org.json.JSONException;
import org.json.JSONObject;

public class MockMessagePermissionDelete extends MockMessage
{

	@Override
	public JSONObject getMessage() throws JSONException {

		Long permissionId = getRandomId(LMBPermission.class);

		JSONObject deletePermission = new JSONObject();
		deletePermission.put("id_permission" , permissionId);

		return deletePermission;
	}

	@Override
	public String getRefTypeMessage() {
		return "permission.delete";
	}
}
