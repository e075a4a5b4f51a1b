/*
 * Supplier category rows of fournisseurs_categories, keyed by id_fournisseur_categorie, with a
 * label and an abbreviation; LMBFournisseur resolves its category into this type. Its params map
 * is empty and its event model name is null, while getIdRefType returns a fixed 32. Parceling goes
 * through LMBMetaModel.
 */
package fr.zalritia.core.model;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.HashMap;
import java.util.Map;

public class LMBFournisseurCategorie extends LMBMetaModel {
	public static final String SQL_TABLE = "fournisseurs_categories";

	public static final String PRIMARY = "id_fournisseur_categorie";

	public static final String LIB = "lib";
	public static final String ABREV = "abrev";

	public LMBFournisseurCategorie(HashMap<String, Object> objets) {
		super(objets);
	}

	public LMBFournisseurCategorie() {
		super();
	}


	@Override
	public String[] getDBModel() {
		// Columns besides the primary key, which getKeyName supplies.
		return new String[]{LIB, ABREV};
	}

	@Override
	public String getEvtModelName() {
		return null;
	}

	@Override
	public int getIdRefType() {
		return 32;
	}

	@Override
	public String toString() {
		// The lib column is the text shown for a category, so getLib and toString give the same
		// value.
		return getDataAsString(LIB);
	}

	@Override
	public String getKeyName() {
		return PRIMARY;
	}

	@Override
	public Map<String, Object> getParams() {
		// Always a new empty map, so no column of a category is sent as params.
		return new HashMap<>(0);
	}

	@Override
	public String getSQLTable() {
		return SQL_TABLE;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		super.writeToParcel(dest, flags);
	}

	private LMBFournisseurCategorie(Parcel in) {
		super(in);
	}

	public static final Parcelable.Creator<LMBFournisseurCategorie> CREATOR = new Parcelable.Creator<LMBFournisseurCategorie>() {
		@Override
		public LMBFournisseurCategorie createFromParcel(Parcel in) {
			return new LMBFournisseurCategorie(in);
		}

		@Override
		public LMBFournisseurCategorie[] newArray(int size) {
			return new LMBFournisseurCategorie[size];
		}
	};

	public void setLib(String lib) {
		setData(LIB, lib);
	}

	public String getLib() {
		return getDataAsString(LIB);
	}

	@Override
	public int describeContents() {
		return 0;
	}
}
