/*
 * Read-side model of annuaire_formes_juridiques rows, keyed by id_forme_juridique. It shows a
 * legal form as its abbreviation plus a label. Its params map is empty and its event model name is
 * null, and parceling goes through LMBMetaModel.
 */
package fr.zalritia.core.model;

import android.os.Parcel;
import android.os.Parcelable;

import fr.zalritia.core.CommonsCore;

import java.util.HashMap;
import java.util.Map;

public class LMBFormeJuridique extends LMBMetaModel implements Parcelable {
	public static final String SQL_TABLE = "annuaire_formes_juridiques";

	public static final String PRIMARY = "id_forme_juridique";

	public static final String REF_FORME_JURIDIQUE = "ref_forme_juridique";
	public static final String LIB_GENERAL = "lib_general";
	public static final String LIB_FORME_JURIDIQUE = "lib_forme_juridique";
	public static final String ABREV = "abrev";
	public static final String ID_PAYS = "id_pays";
	public static final String ACTIF = "actif";

	public LMBFormeJuridique(HashMap<String, Object> objets) {
		super(objets);
	}

	public LMBFormeJuridique() {
	}


	@Override
	public String getSQLTable() {
		return SQL_TABLE;
	}

	@Override
	public String getKeyName() {
		return PRIMARY;
	}

	@Override
	public String[] getDBModel() {
		// Columns read besides the primary key, which getKeyName supplies separately.
		return new String[]{REF_FORME_JURIDIQUE, LIB_GENERAL, LIB_FORME_JURIDIQUE, ABREV, ID_PAYS, ACTIF};
	}

	@Override
	public Map<String, Object> getParams() {
		return new HashMap<>(0);
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		super.writeToParcel(dest, flags);
	}

	private LMBFormeJuridique(Parcel in) {
		super(in);
	}


	public static final Parcelable.Creator<LMBFormeJuridique> CREATOR = new Parcelable.Creator<LMBFormeJuridique>() {
		@Override
		public LMBFormeJuridique createFromParcel(Parcel in) {
			return new LMBFormeJuridique(in);
		}

		@Override
		public LMBFormeJuridique[] newArray(int size) {
			return new LMBFormeJuridique[size];
		}
	};

	public long getIdPays() {
		return getDataAsLong(ID_PAYS);
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public String getEvtModelName() {
		return null;
	}

	@Override
	public int getIdRefType() {
		return 0;
	}

	@Override
	public String toString() {
		// Reads as abrev, " - ", then the label from getLibFormeJuridique, so the second half may
		// be a resource string.
		return getAbrev() + " - " + getLibFormeJuridique();
	}

	public String getLibFormeJuridique() {
		// Only rows whose id_pays is 69 use the stored lib_forme_juridique. For any other country
		// the label is the resource string named annuaire_formes_juridiques_lib_ followed by
		// ref_forme_juridique, e.g. ref SARL looks up annuaire_formes_juridiques_lib_SARL.
		if (getIdPays() == 69L) {
			return getDataAsString(LIB_FORME_JURIDIQUE);
		} else {
			return CommonsCore.getResourceString(SQL_TABLE + "_lib_" + getDataAsString(REF_FORME_JURIDIQUE));
		}
	}

	public String getLibGeneral() {
		return getDataAsString(LIB_GENERAL);
	}

	public String getAbrev() {
		return getDataAsString(ABREV);
	}

}
