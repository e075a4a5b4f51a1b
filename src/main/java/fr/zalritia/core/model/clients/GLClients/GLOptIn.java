/*
 * Holds one consent flag for a contact channel (email, phone or post) plus an owner code. It is
 * built from a JSON object, written back to JSON by toJson, and carried between Android components
 * as a Parcelable. getOptins maps a JSON array to a list of these, which GLOptinManager then
 * indexes by channel and code. Enum values travel by name in JSON but by ordinal in a Parcel, so
 * renaming a constant breaks JSON input while reordering constants breaks parcelled data.
 */
package fr.zalritia.core.model.clients.GLClients;

import android.os.Parcel;
import android.os.Parcelable;

import fr.zalritia.core.R;
import fr.zalritia.core.utils.GetterUtil;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GLOptIn implements Parcelable {

	private static final String OPTIN = "Optin";
	private static final String ID = "Id";
	private static final String TYPE = "Type";
	private static final String CODE_TYPE_OPTIN = "CodeTypeOptin";

	public enum OptinType {EMAIL, TEL, POSTALE}
	/**
	 * resLib holds the string resource id attached to each owner code.
	 */
	public enum CodeType {ENSG(R.string.gl), PART(R.string.partenaires);
		public int resLib;
		CodeType(int resLib){
			this.resLib = resLib;
		}
	}

	public OptinType type;
	public boolean optin;
	public String id;
	public CodeType codeType;

	public GLOptIn(JSONObject json){
		this.optin = GetterUtil.getBoolean(json, OPTIN);
		this.id = GetterUtil.getString(json, ID);
		// Both enums are parsed inside one try, so a bad value in either resets both:
		// {"Type":"TEL","CodeTypeOptin":"XYZ"} yields EMAIL and ENSG, not TEL.
		try{
			this.type = OptinType.valueOf(GetterUtil.getString(json, TYPE));
			this.codeType = CodeType.valueOf(GetterUtil.getString(json, CODE_TYPE_OPTIN));
		}catch(IllegalArgumentException ex){
			this.type = OptinType.EMAIL;
			this.codeType = CodeType.ENSG;
		}
	}

	/**
	 * Used for consents created locally; id is left null.
	 */
	public GLOptIn(OptinType type, CodeType codeType, boolean optin) {
		this.type = type;
		this.codeType = codeType;
		this.optin = optin;
	}

	public JSONObject toJson(){
		JSONObject object = new JSONObject();
		try {
			object.put(ID, id);
			object.put(TYPE, type.name());
			object.put(CODE_TYPE_OPTIN, codeType.name());
			object.put(OPTIN, optin);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return object;
	}

	public static List<GLOptIn> getOptins(JSONArray optinsJson){
		List<GLOptIn> optins = new ArrayList<>();
		// An element that is not a JSON object is logged and skipped, so the list can be shorter
		// than the array.
		for(int i = 0; i < optinsJson.length(); i++){
			try {
				optins.add(new GLOptIn(optinsJson.getJSONObject(i)));
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		return optins;
	}

	public static final Creator<GLOptIn> CREATOR = new Creator<GLOptIn>() {
		@Override
		public GLOptIn createFromParcel(Parcel in) {
			return new GLOptIn(in);
		}

		@Override
		public GLOptIn[] newArray(int size) {
			return new GLOptIn[size];
		}
	};

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		// Ordinal -1 marks a null enum. GLOptIn(Parcel) must read the fields in exactly this
		// order.
		dest.writeInt(this.type == null ? -1 : this.type.ordinal());
		dest.writeByte(this.optin ? (byte) 1 : (byte) 0);
		dest.writeString(this.id);
		dest.writeInt(this.codeType != null ? this.codeType.ordinal() : -1);
	}

	protected GLOptIn(Parcel in) {
		int tmpType = in.readInt();
		this.type = tmpType == -1 ? null : OptinType.values()[tmpType];
		this.optin = in.readByte() != 0;
		this.id = in.readString();
		int tmpCodeType = in.readInt();
		this.codeType = tmpCodeType == -1 ? null : CodeType.values()[tmpCodeType];
	}
}
