/*
 * Models one backup row in the sauvegardes table, adding the app version to the shared archive
 * columns. It also serves as an event queued to the connector, carrying its id, date, status,
 * version and type. Instances are built fresh from a status and type, read back from a database
 * map, or built by LMBSave from a JSON object.
 */
package fr.zalritia.core.appHealth.archives.backup;

import android.content.ContentValues;

import fr.zalritia.core.AndroidUtils;
import fr.zalritia.core.appHealth.archives.AppArchiveManager;
import fr.zalritia.core.appHealth.archives.ArchivesTables;
import fr.zalritia.core.display.LMBDateFormatters;
import fr.zalritia.core.model.LMBEventMaker;
import fr.zalritia.core.profile.RoverCashProfile;
import fr.zalritia.core.utils.GetterUtil;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import org.json.JSONObject;

public class Sauvegardes extends ArchivesTables<Sauvegardes.SaveType> implements LMBEventMaker {


	public static final String ID_RC_SAUVEGARDE_EXTERNE = "id_rc_sauvegarde_externe";
	public static final String NOM_SAUVEGARDE = "nom_sauvegarde";
	public static final String NORME = "norme";







	public static final String VERSION_RC = "version_rc";
	public static final String VERSION = "version";


	public enum SaveType implements AppArchiveManager.InfoSup {
		automatic, manual, cloture;

		@Override
		public SaveType getType() {
			return this;
		}

	}

	public static final String SQL_TABLE = "sauvegardes";
	public static final String PRIMARY = "id_sauvegarde";

	/**
	 * A new backup records the version name of the running app.
	 */
	public Sauvegardes(ArchiveStatut status, SaveType type) {
		super(status, type);
		version = AndroidUtils.getAppVersionName();
	}

	/**
	 * Only the version column is read here; the rest of the map is passed to the parent
	 * constructor.
	 */
	public Sauvegardes(HashMap<String, Object> stmt) {
		super(stmt);
		this.version = GetterUtil.getString(stmt.get(VERSION));
	}

	@Override
	public String getSqlTable() {
		return SQL_TABLE;
	}

	@Override
	public String getKeyName() {
		return PRIMARY;
	}

	@Override
	public String getUploadType() {
		// The type name doubles as the upload type, so a manual backup uploads as "manual".
		return type.name();
	}

	@Override
	public SaveType getTypeValueOf(String saveTypeName) {
		// Unlike the NF type lookup, an unknown or null name throws here instead of falling back.
		return SaveType.valueOf(saveTypeName);
	}

    @Override
    public AppArchiveManager getArchiveManager() {
        return SaveManager.getInstance();
    }


	private String version;

	@Override
	public ContentValues getContentValues() {
		// Adds the version column to the parent's values, so inserts and updates store it.
		ContentValues values = super.getContentValues();
		values.put(VERSION, version);
		return values;
	}

	@Override
	public String getRefLmb() {
		return "";
	}




	private static final String EVT_SAUVEGARDE = "sauvegarde";

	@Override
	public String getEvtModelName() {
		return EVT_SAUVEGARDE;
	}

	@Override
	public Map<String, Object> getParams() {
		// The EDI map is this same map: the id under id_rc_sauvegarde_externe, the date in request
		// format, the status, the version under version_rc, and the type name.
		HashMap<String, Object> params = new HashMap<>();
		params.put(ID_RC_SAUVEGARDE_EXTERNE, getId());
		params.put("date", LMBDateFormatters.getFormatterForRequest(true).format(getDate()));
		params.put("statut", statut.toString());
		params.put(VERSION_RC, version);
		params.put("type", type.name());
		return params;
	}

	@Override
	public Map<String, Object> getMapForEDI() {
		return getParams();
	}

	@Override
	public int getIdRefType() {
		return -1;
	}


	public String getNomForce() {
		// Joins three parts with " - ": the date in yyyyMMdd HH:mm form, the active profile's
		// display label, and the suffix rcv3, which comes from concatenating 3.
		return new SimpleDateFormat("yyyyMMdd HH:mm", Locale.FRANCE).format(date) + " - " + RoverCashProfile.getActiveProfile().getDisplayableLabel() + " - rcv" + 3;
	}

	public String getInfosLog(){
		return "ID = " + getId()
				+ " DATE = " + LMBDateFormatters.getFormatterForRequest(true).format(getDate())
				+ " STATUT = " + statut.toString()
				+ " VERSION_RC = " + version
				;
	}





	/**
	 * A backup described by a JSON object. Its own version field holds app_version, while the
	 * inherited field keeps the running app's version, set by the parent constructor.
	 */
	public static class LMBSave extends Sauvegardes{

		private String version;
		private long size = 0;
		private Integer controle;

		public boolean isAuto(){
			return type.equals(SaveType.automatic);
		}

		public boolean isManuelle(){
			return type.equals(SaveType.manual);
		}

		public Integer getControle() {
			return controle;
		}

		public long getSize() {
			return size;
		}

		public String getVersion() {
			return version;
		}

		public LMBSave(JSONObject jsonObject) {
			// Status and type start null and are filled from the JSON below; if the date fails to
			// parse, the stack trace is printed and date stays as the parent set it.
			super(null, null);

			id = GetterUtil.getLong(jsonObject, PRIMARY);
			try {
				date = LMBDateFormatters.getFormatterForRequest().parse(GetterUtil.getString(jsonObject, "date"));
			} catch (ParseException e) {
				e.printStackTrace();
			}
			// A missing statut counts as ok.
			if(jsonObject.has("statut")){
				statut = ArchiveStatut.get(GetterUtil.getString(jsonObject, "statut"));
			}
			else{
				statut = ArchiveStatut.ok;
			}
			this.version = GetterUtil.getString(jsonObject, "app_version");
			// A missing type means automatic, while an unknown name throws.
			type = SaveType.valueOf(GetterUtil.getString(jsonObject, "type", SaveType.automatic.toString()));
			size = GetterUtil.getLong(jsonObject, "filesize");
			controle = GetterUtil.getInt(jsonObject, "controle");
		}
	}


}
