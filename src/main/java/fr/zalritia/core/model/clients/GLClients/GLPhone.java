/*
 * Models a phone number (dial prefix, number, mobile or landline, two-letter country code) on top
 * of the fields shared through GLClientData. It is built either from a JSON object, with fromSocle
 * mapping a whole array, or from a CapHttpRequest phone result via fromCap. fromCap also looks up
 * the country code in the local pays table. toJson extends the parent's JSON output. The Parcel
 * pair writes and reads the parent's fields first, then this class's fields, in the same order.
 */
package fr.zalritia.core.model.clients.GLClients;

import android.database.DatabaseUtils;
import android.os.Parcel;
import android.os.Parcelable;

import fr.zalritia.core.capIntegration.CapQuality;
import fr.zalritia.core.database.QueryExecutor;
import fr.zalritia.core.internet.httpRequest.CapHttpRequest;
import fr.zalritia.core.utils.GetterUtil;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GLPhone extends GLClientData {

	private static final String AREA_CODE = "AreaCode";
	private static final String NUMBER = "Number";
	private static final String COUNTRY_CODE = "CountryCode";
	private static final String CATEGORIE_CODE = "CategoryCode";

	public enum Categorie {MOBILE, FIXE;}

	public String areaCode;
	public String number;
	public Categorie categorie;
	public String codeIso2;

	public GLPhone(CapQuality capQuality, String areaCode, String number, Categorie categorie, String codeIso2) {
		super(capQuality);
		this.number = number;
		this.areaCode = areaCode;
		this.categorie = categorie;
		this.codeIso2 = codeIso2;
	}

	public GLPhone(JSONObject dataJson){
		super(dataJson);
		this.areaCode = GetterUtil.getString(dataJson, AREA_CODE);
		this.number = GetterUtil.getString(dataJson, NUMBER);
		// The CountryCode value from JSON is kept as codeIso2 and written back under the same key.
		this.codeIso2 = GetterUtil.getString(dataJson, COUNTRY_CODE);
		// An unknown category name falls back to MOBILE instead of failing.
		try {
			this.categorie = Categorie.valueOf(GetterUtil.getString(dataJson, CATEGORIE_CODE));
		} catch (IllegalArgumentException ex){
			this.categorie = Categorie.MOBILE;
		}
	}

	public boolean isFixe(){
		return categorie == Categorie.FIXE;
	}

	@Override
	public JSONObject toJson(){
		JSONObject toReturn = super.toJson();
		try {
			toReturn.put(AREA_CODE, this.areaCode);
			toReturn.put(NUMBER, this.number);
			toReturn.put(COUNTRY_CODE, this.codeIso2);
			toReturn.put(CATEGORIE_CODE, this.categorie.name());
			// Type is always written as "PRIN", whatever the phone.
			toReturn.put("Type", "PRIN");
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return toReturn;
	}

	public static List<GLPhone> fromSocle(JSONArray phonesJson){
		List<GLPhone> phones = new ArrayList<>();
		// Elements that are not JSON objects are logged and skipped, so the list can be shorter
		// than the array.
		for(int i = 0; i < phonesJson.length(); i++){
			try {
				JSONObject currentPhoneJson = phonesJson.getJSONObject(i);
				phones.add(new GLPhone(currentPhoneJson));

			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		return phones;
	}

	public static GLPhone fromCap(CapHttpRequest.CapPhoneObject capPhoneObject) {
		JSONObject json = capPhoneObject.getJson();
		String tel = GetterUtil.getString(json, "sTel");
		// The dial prefix gets a leading plus, so an sIndicatifOut of "33" gives "+33".
		String areaCode = "+" + GetterUtil.getString(json,"sIndicatifOut");
		Categorie categorie = capPhoneObject.isFixe() ? Categorie.FIXE : Categorie.MOBILE;
		// The three-letter code from sIsoPays is quoted with sqlEscapeString, then mapped to its
		// two-letter code through the pays table.
		String codeIso2 = QueryExecutor.rawSelectValue("SELECT code_iso2 FROM pays WHERE code_iso3 = "+ DatabaseUtils.sqlEscapeString(GetterUtil.getString(json, "sIsoPays")));
		// The response's sCodeRet becomes the quality object handed to GLClientData.
		CapQuality capQuality = new CapQuality(GetterUtil.getString(json, "sCodeRet"));
		return new GLPhone(capQuality, areaCode, tel, categorie, codeIso2);
	}

	public static final Creator<GLPhone> CREATOR = new Creator<GLPhone>() {
		@Override
		public GLPhone createFromParcel(Parcel in) {
			return new GLPhone(in);
		}

		@Override
		public GLPhone[] newArray(int size) {
			return new GLPhone[size];
		}
	};

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		// Parent fields go first because GLPhone(Parcel) calls super(in) before reading its own
		// fields. The category is sent as its ordinal, with -1 for null, so reordering Categorie
		// changes the meaning of parcelled values.
		super.writeToParcel(dest, flags);
		dest.writeString(this.areaCode);
		dest.writeString(this.number);
		dest.writeInt(this.categorie == null ? -1 : this.categorie.ordinal());
		dest.writeString(this.codeIso2);
	}

	protected GLPhone(Parcel in) {
		super(in);
		this.areaCode = in.readString();
		this.number = in.readString();
		int tmpCategorie = in.readInt();
		this.categorie = tmpCategorie == -1 ? null : Categorie.values()[tmpCategorie];
		this.codeIso2 = in.readString();
	}
}
