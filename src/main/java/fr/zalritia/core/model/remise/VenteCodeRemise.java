/*
 * Models a sale discount code stored in ventes_codes_remises, with every field read from the base
 * model's data map. Enum-valued columns are parsed with a fixed fallback whenever the stored text
 * names no constant. Ceiling and amounts come from a JSON object held in the codec_taux column,
 * and getValues reads the entry keyed by the current discount type's name. Static helpers load the
 * active codes for global or per-unit use, and map the codes a document's marketing lines disable.
 */
package fr.zalritia.core.model.remise;

import android.os.Parcel;
import android.os.Parcelable;

import fr.zalritia.core.database.UIFront;
import fr.zalritia.core.database.query.LMBSimpleSelect;
import fr.zalritia.core.model.LMBMetaModel;
import fr.zalritia.core.model.animationMarketing.AMDocLine;
import fr.zalritia.core.model.animationMarketing.AMEffetType;
import fr.zalritia.core.model.document.LMDocument;
import fr.zalritia.core.remises.Remise;
import fr.zalritia.core.utils.GetterUtil;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;

public class VenteCodeRemise extends LMBMetaModel {

	public static final Parcelable.Creator<VenteCodeRemise> CREATOR = new Parcelable.Creator<VenteCodeRemise>() {
		@Override
		public VenteCodeRemise createFromParcel(Parcel in) {
			return new VenteCodeRemise(in);
		}

		@Override
		public VenteCodeRemise[] newArray(int size) {
			return new VenteCodeRemise[size];
		}
	};

	public static final String SQL_TABLE = "ventes_codes_remises";

	public static final String ACTIF = "actif";
	public static final String CODEC_TAUX = "codec_taux";
	public static final String CODE_REMISE = "code_remise";
	public static final String DATE_ARCHIVAGE = "date_archivage";
	public static final String DATE_CREATION = "date_creation";
	public static final String DATE_MODIFICATION = "date_modification";
	public static final String DISPO_GLOBALE = "dispo_globale";
	public static final String DISPO_UNITAIRE = "dispo_unitaire";
	public static final String LIB = "lib";
	public static final String REGLE = "regle";
	public static final String TYPE_REMISE = "type_remise";
	public static final String VALUE = "value";
	public static final String PLAFOND = "plafond";
	public static final String REGLE_APPLICATION = "regle_application";

	public static final String PRIMARY = "id_code_remise";

	public enum Regle {
		taux,
		montant
	}

	public enum TypeDefaut {
		unitaires,
		ligne
	}
	
	public enum TypeRemise {
		taux_fixe,
		taux_variable,
		taux_liste,
		taux_libre,
		montant_fixe,
		montant_variable,
		montant_liste,
		montant_libre
	};

	public VenteCodeRemise() {
	}

	protected VenteCodeRemise(Parcel in) {
		super(in);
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
		return new String[]{LIB, CODE_REMISE, TYPE_REMISE, CODEC_TAUX, DISPO_UNITAIRE, DISPO_GLOBALE, DATE_CREATION, DATE_MODIFICATION, DATE_ARCHIVAGE, REGLE, ACTIF, PLAFOND, REGLE_APPLICATION};
	}

	@Override
	public String getEvtModelName() {
		return null;
	}

	@Override
	public int getIdRefType() {
		return 68;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		super.writeToParcel(dest, flags);
	}

	public String getCodeRemise() {
		return getDataAsString(CODE_REMISE);
	}

	public String getLib() {
		return getDataAsString(LIB);
	}

	/**
	 * A stored name that matches no RegleApplication constant makes valueOf throw, and the code
	 * then falls back to CASCADE.
	 */
	public Remise.RegleApplication getRegleApplication() {
		try {
			return Remise.RegleApplication.valueOf(getDataAsString(REGLE_APPLICATION));
		} catch (IllegalArgumentException e) {
			return Remise.RegleApplication.CASCADE;
		}
	}

	/**
	 * The ceiling is the "plafond" key inside the codec_taux JSON, not a column of its own, with
	 * 100 passed as the default.
	 */
	public BigDecimal getPlafond() {
		return GetterUtil.getBigDecimal(GetterUtil.getJson(getDataAsString(CODEC_TAUX)), PLAFOND, new BigDecimal(100));
	}

	/**
	 * An unrecognised stored rule falls back to taux.
	 */
	public Regle getRegle() {
		try {
			return Regle.valueOf(getDataAsString(REGLE));
		} catch (IllegalArgumentException e) {
			return Regle.taux;
		}
	}

	/**
	 * An unrecognised stored type falls back to montant_fixe, which getValues then reads as a
	 * single value.
	 */
	public TypeRemise getTypeRemise() {
		try {
			return TypeRemise.valueOf(getDataAsString(TYPE_REMISE));
		} catch (IllegalArgumentException e) {
			return TypeRemise.montant_fixe;
		}
	}

	/**
	 * Looks up the codec_taux entry named after the type, for example "taux_liste". Fixed types
	 * yield a one-element list; every other type parses the entry as a JSON array, and elements
	 * that throw JSONException are logged and skipped.
	 */
	public List<BigDecimal> getValues() {

		String strValues = GetterUtil.getString(GetterUtil.getJson(getDataAsString(CODEC_TAUX)), getTypeRemise().name());
		List<BigDecimal> values;
		if (getTypeRemise() == TypeRemise.montant_fixe || getTypeRemise() == TypeRemise.taux_fixe) {
			values = Collections.singletonList(GetterUtil.getBigDecimal(strValues));
		} else {
			JSONArray jaValues = GetterUtil.getJsonArray(strValues);
			values = new ArrayList<>();
			for (int i = 0; i < jaValues.length(); i++) {
				try {
					// All whitespace is stripped before conversion, so an element "1 000" becomes
					// 1000.
					values.add(GetterUtil.getBigDecimal(GetterUtil.getString(jaValues.get(i)).replaceAll("\\s", "")));
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		}
		return values;
	}

	/**
	 * With inGlobalRemise true the condition reads "dispo_globale = 1 AND actif = 1"; with false
	 * it tests dispo_unitaire instead.
	 */
	public static List<VenteCodeRemise> getAll(boolean inGlobalRemise) {
		String cond = inGlobalRemise ? DISPO_GLOBALE : DISPO_UNITAIRE;
		cond += " = 1";
		cond += " AND " + ACTIF + " = 1";
		return UIFront.getListOf(new LMBSimpleSelect<>(VenteCodeRemise.class, cond));
	}

	/**
	 * Returns discount code id mapped to marketing animation id, taken from code-deactivation
	 * lines whose validating lines include lineId and whose params hold "codes_remise". If two
	 * lines lock the same code, the later line's id overwrites the earlier one.
	 */
	public static HashMap<Long, Long> getCodesLockByAm(LMDocument docs, Long lineId) {
		List<AMDocLine> lines = docs.getAMLines(AMEffetType.EFFETS.DESACTIVATION_CODE_REMISE);
		HashMap<Long, Long> codesLock = new HashMap<>();
		for (AMDocLine line : lines) {
			if(line.getValidatingLines().contains(lineId) && line.getJsonParams().has("codes_remise")) {
				JSONArray codes = GetterUtil.getJsonArray(line.getJsonParams(), "codes_remise");
				for (int i = 0; i < codes.length(); i++) {
					try {
						codesLock.put(codes.getLong(i), line.getIdAM());
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
			}
		}
		return codesLock;
	}
}
