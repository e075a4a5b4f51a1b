/*
 * Builds the JSON body sent for a GL client from a GLClient. Name, first name, brand reference
 * and, when present, civility code, birth date and opt-ins go at the top level. Mail, postal
 * address and phones go into a nested PersonalInfo object, each only when the client marks that
 * field as changed. The employee flag is written as OUI or NON.
 */
package fr.zalritia.core.model.clients;

import fr.zalritia.core.config.variable.datas.InformationEnseigne;
import fr.zalritia.core.display.LMBDateFormatters;
import fr.zalritia.core.model.LMBCivilite;
import fr.zalritia.core.model.clients.GLClients.GLAddress;
import fr.zalritia.core.model.clients.GLClients.GLMail;
import fr.zalritia.core.model.clients.GLClients.GLPhone;

import org.apache.commons.lang3.StringUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GLClientsMapper {

	public static final String FIRST_NAME = "Firstname";
	public static final String NAME = "Name";
	public static final String CIVILITY_CODE = "CivilityCode";
	public static final String MAIL = "Mail";
	public static final String PHONE = "Phone";
	public static final String POSTAL = "Postal";
	public static final String PERSONAL_INFO = "PersonalInfo";
	public static final String EMPLOYEE_TYPE = "EmployeeType";

	public enum EmployeeType{
		OUI,
		NON
	}

	public static JSONObject format(GLClient client){
		JSONObject jsonObject = new JSONObject();
		try {
			jsonObject.put(FIRST_NAME, client.getPrenom());
			jsonObject.put(NAME, client.getNom());
			jsonObject.put("Brand", InformationEnseigne.get().getRefInterne());
			LMBCivilite civilite = client.getCivilite();
			if(civilite != null){
				jsonObject.put(CIVILITY_CODE, civilite.getRef());
			}

			JSONObject infoPerso = new JSONObject();

			// Mail is sent as a one-element array, and only when its text is not blank and the
			// email is flagged as changed.
			GLMail mail = client.getGlMail();
			if(mail != null && StringUtils.isNotBlank(mail.getMail())) {
				if(client.isEmailChange()) {
					JSONArray mails = new JSONArray();
					mails.put(mail.toJson());
					infoPerso.put(MAIL, mails);
				}
			}

			GLAddress address = client.getGlAddres();
			if(address != null && client.isAdressChange()){
				JSONArray adresses = new JSONArray();
				adresses.put(address.toJson());
				infoPerso.put(POSTAL, adresses);
			}

			// Phones with a blank number are dropped. The array, even when empty, is sent only
			// when the phone flag is set.
			JSONArray phones = new JSONArray();
			for (GLPhone phone : client.getPhones()) {
				if(StringUtils.isNotBlank(phone.number)) {
					phones.put(phone.toJson());
				}
			}
			if(client.isTelChange()) {
				infoPerso.put(PHONE, phones);
			}

			if(client.getBirthDay() != null){
				jsonObject.put("BirthDate",
					LMBDateFormatters.getSimpleDateRequestFormatter().format(client.getBirthDay()));
			}


			jsonObject.put(PERSONAL_INFO, infoPerso);

			if(client.getOptIns() != null) {
				jsonObject.put("Optins", client.getOptIns().toJSONArray());
			}
			jsonObject.put(EMPLOYEE_TYPE, client.getEmployeeType() ? EmployeeType.OUI : EmployeeType.NON);

		} catch (JSONException e) {
			e.printStackTrace();
		}
		return jsonObject;
	}
}
