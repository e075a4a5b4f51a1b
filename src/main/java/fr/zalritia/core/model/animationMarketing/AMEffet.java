/*
 * Holds one effect definition stored in am_effets: its type, group, raw params string, position
 * and uuid. The JSON constructor takes the position from the caller rather than from the JSON. It
 * reads the uuid under uuid_am_effet, while getMapForPersistency writes it to the uuid column. The
 * Parcel constructor reads the fields in exactly the order writeToParcel writes them, after the
 * parent's share.
 */
package fr.zalritia.core.model.animationMarketing;

import android.os.Parcel;
import android.os.Parcelable;

import fr.zalritia.core.model.LMBMetaContent;
import fr.zalritia.core.utils.GetterUtil;

import java.util.Map;

import org.json.JSONObject;

public class AMEffet extends LMBMetaContent {

	public static final String SQL_TABLE = "am_effets";
	public static final String PRIMARY = "id_am_effet";
	public static final String UUID = "uuid";
	public static final String ORDRE = "ordre";

	public static final String PARAMS = "params";
	public static final String ID_AM_EFFET_TYPE = "id_am_effet_type";
	public static final String ID_AM_EFFET_GROUPE = "id_am_effet_groupe";

	private long idEffetType;
	private long idEffetGroupe;
	private String params;
	private int ordre;
	private String uuid;

	public AMEffet(){
		super();
	}

	/**
	 * ordre is the position given by the caller, not a JSON field. params is kept as text rather
	 * than parsed, and the key comes from the parent constructor.
	 */
	public AMEffet(JSONObject jsonContent, int ordre){
		super(jsonContent);
		idEffetType = GetterUtil.getLong(jsonContent, ID_AM_EFFET_TYPE);
		params = GetterUtil.getString(jsonContent, PARAMS);
		uuid = GetterUtil.getString(jsonContent, "uuid_am_effet");
		idEffetGroupe = GetterUtil.getLong(jsonContent, ID_AM_EFFET_GROUPE);
		this.ordre = ordre;
	}

	@Override
	public String getSqlTableName() {
		return SQL_TABLE;
	}

	@Override
	public String getKeyName() {
		return PRIMARY;
	}

	@Override
	public Map<String, Object> getMapForPersistency() {
		// Starts from the parent's getMap, then adds or overwrites the primary key and each of
		// this class's own columns.
		Map<String, Object> map = getMap();
		map.put(PRIMARY, getKeyValue());
		map.put(ID_AM_EFFET_TYPE, idEffetType );
		map.put(ID_AM_EFFET_GROUPE, idEffetGroupe );
		map.put(PARAMS,  params);
		map.put(ORDRE,  ordre);
		map.put(UUID,  uuid);
		return map;
	}

	public void onSave() {

	}



	//<editor-fold desc="CREATOR">
	@Override
	public void writeToParcel(Parcel dest, int flags) {
		// This order (type, group, params, ordre, uuid) must match the reads in AMEffet(Parcel);
		// changing one without the other shifts every later field.
		super.writeToParcel(dest, flags);
		dest.writeLong(idEffetType);
		dest.writeLong(idEffetGroupe);
		dest.writeString(params);
		dest.writeInt(ordre);
		dest.writeString(uuid);
	}

	protected AMEffet(Parcel in) {
		super(in);
		idEffetType = in.readLong();
		idEffetGroupe = in.readLong();
		params = in.readString();
		ordre = in.readInt();
		uuid = in.readString();
	}

	public static final Parcelable.Creator<AMEffet> CREATOR = new Parcelable.Creator<AMEffet>() {
		@Override
		public AMEffet createFromParcel(Parcel in) {
			return new AMEffet(in);
		}

		@Override
		public AMEffet[] newArray(int size) {
			return new AMEffet[size];
		}
	};
	//</editor-fold>
}
