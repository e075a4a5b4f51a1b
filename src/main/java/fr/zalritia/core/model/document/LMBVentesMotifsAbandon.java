/*
 * Wraps a row of ventes_motifs_abandon, whose data comes from the base model either empty or from
 * a JSON object. Static helpers query the table directly for active rows tagged with a given
 * ref_interne value.
 */
package fr.zalritia.core.model.document;

import fr.zalritia.core.database.QueryExecutor;
import fr.zalritia.core.model.LMBMetaModel;
import fr.zalritia.core.utils.GetterUtil;

import java.util.List;

import org.json.JSONObject;

public class LMBVentesMotifsAbandon extends LMBMetaModel {
	public static final String SQL_TABLE = "ventes_motifs_abandon";
	public static final String PRIMARY = "id_vente_motif_abandon";
	public static final String UUID_LM = "uuid_lm";
	public static final String LIB = "lib";
	public static final String SYSTEME = "systeme";

	public static final String REF_INTERNE = "ref_interne";
	public static final String ACTIF = "actif";
	public static final String REF_TRANSFORMATION = "TRANSFORMATION";
	public static final String REF_NON_REPRIS = "NON_REPRIS";
	public static final String TRANSFERT = "TRANSFERT";


	/**
	 * True only when ref_interne equals TRANSFERT; the comparison is case-sensitive.
	 */
	public boolean isTransfert(){
		return getDataAsString(REF_INTERNE).equals(TRANSFERT);
	}

	public LMBVentesMotifsAbandon() {}

	public LMBVentesMotifsAbandon(JSONObject jsonMotifRetour) {
		super(jsonMotifRetour);
	}

	@Override
	public String getKeyName() {
		return PRIMARY;
	}

	@Override
	public String getSQLTable() {
		return SQL_TABLE;
	}

	@Override
	public String[] getDBModel() {
		return new String[] { PRIMARY, UUID_LM, LIB, SYSTEME, ACTIF, REF_INTERNE };
	}

	@Override
	public String toString() {
		return getDataAsString(LIB);
	}

    /**
     * Returns the id of every active matching row as a string, or an empty list when none match.
     */
    public static List<String> getIdMotifTransfert(){
		return QueryExecutor.rawSelectValues("SELECT " + PRIMARY + " FROM "+SQL_TABLE+" WHERE " + ACTIF + " = 1 AND " + REF_INTERNE + "='"+TRANSFERT+"'");
    }

	public static Long getIdMotifTransformation(){
		List<String> motifsTransformation = QueryExecutor.rawSelectValues("SELECT " + PRIMARY + " FROM ventes_motifs_abandon WHERE "
				+ ACTIF + " = 1 AND " + REF_INTERNE + "='"+REF_TRANSFORMATION+"'");
		// Gives -1L when no active row is tagged TRANSFORMATION; when several are, only the first
		// id the query returns is used.
		return motifsTransformation.isEmpty() ? -1L : GetterUtil.getLong(motifsTransformation.get(0));
	}
}
