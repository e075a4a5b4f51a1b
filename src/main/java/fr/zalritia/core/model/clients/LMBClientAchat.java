/*
 * Model for one purchase line in the clients_achats table, keyed by id_client_achat, with the
 * columns listed in getDBModel. Typed getters read document id, article label, article id and
 * total including tax from the row data. It can travel through a Parcel via CREATOR, formats
 * ticket ids with padding, and finds the matching line in ventes_contenu.
 */
package fr.zalritia.core.model.clients;

import android.database.DatabaseUtils;
import android.os.Parcel;
import android.os.Parcelable;

import fr.zalritia.core.database.QueryExecutor;
import fr.zalritia.core.model.LMBMetaModel;
import fr.zalritia.core.utils.GetterUtil;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.HashMap;
import java.util.Map;

public class LMBClientAchat extends LMBMetaModel {

	public static final String PRIMARY = "id_client_achat";
	public static final String SQL_TABLE = "clients_achats";


	public static final String ID_CLIENT = "id_client";
	public static final String DATE = "date";
	public static final String LIB_ARTICLE = "lib_article";
	public static final String QTE = "qte";
	public static final String PU_HT = "pu_ht";
	public static final String PU_TTC = "pu_ttc";
	public static final String MONTANT_HT = "montant_ht";
	public static final String MONTANT_TTC = "montant_ttc";
	public static final String ID_DOC = "id_doc";
	public static final String REF_DOC_ERP = "ref_doc_erp";
	public static final String ID_ARTICLE = "id_article";
	public static final String TYPE_DOC = "type_doc";
	/**
	 * No event model name, a zero ref type and an empty params map are returned.
	 */
	@Override
	public String getEvtModelName() {
		return null;
	}

	@Override
	public int getIdRefType() {
		return 0;
	}

	@Override
	public String getKeyName() {
		return PRIMARY;
	}

	@Override
	public Map<String, Object> getParams() {
		return new HashMap<>(0);
	}

	@Override
	public String getSQLTable() {
		return SQL_TABLE;
	}

	@Override
	public String[] getDBModel() {
		return new String[]{ID_CLIENT, DATE, LIB_ARTICLE, QTE, PU_HT, PU_TTC, MONTANT_HT, MONTANT_TTC, ID_DOC, REF_DOC_ERP, ID_ARTICLE, TYPE_DOC};
	}

	public long getIdDoc(){
		return getDataAsLong(ID_DOC);
	}

	public String getLibArticle(){
		return getDataAsString(LIB_ARTICLE);
	}

	public long getIdArticle(){
		return getDataAsLong(ID_ARTICLE);
	}

	public BigDecimal getMontantTtc(){
		return getDataAsBigDecimal(MONTANT_TTC);
	}


	@Override
	public void writeToParcel(Parcel dest, int flags) {
		super.writeToParcel(dest, flags);
	}

	@Override
	public int describeContents() {
		return 0;
	}

	protected LMBClientAchat(Parcel in) {
		super(in);
	}

	public LMBClientAchat(HashMap<String, Object> data) {
		super(data);
	}

	public LMBClientAchat() {
	}

	public static final Parcelable.Creator<LMBClientAchat> CREATOR = new Parcelable.Creator<LMBClientAchat>() {
		@Override
		public LMBClientAchat createFromParcel(Parcel source) {
			return new LMBClientAchat(source);
		}

		@Override
		public LMBClientAchat[] newArray(int size) {
			return new LMBClientAchat[size];
		}
	};

	/**
	 * Prefixes "TIC-" and pads with zeros up to five digits. For example, 42 has two digits, so
	 * three zeros give "TIC-00042". An id of six or more digits gives a negative count, so the
	 * loop is skipped and 123456 becomes "TIC-123456".
	 */
	public static String generateNiceId(long achatId) {
		String result = "TIC-";

		int nbZero = 5 - String.valueOf(achatId).length();

		for (int i = 0; i < nbZero; i++) {
			result += "0";
		}

		result += achatId;
		return result;
	}

	/**
	 * Looks up the ventes_contenu line with this row's document id as id_vente, the same label and
	 * the same total. The label is quoted through sqlEscapeString. The total is rounded up to
	 * three decimals and compared as a quoted string, so 12.3451 becomes '12.346'.
	 */
	public long getIdVenteContenu() {

		StringBuilder query = new StringBuilder();

		query.append("SELECT ").append("id_vente_contenu");
		query.append(" FROM ").append("ventes_contenu");
		query.append(" WHERE ").append("id_vente").append(" = ").append(getIdDoc());
		query.append(" AND ").append("lib").append(" = ").append(DatabaseUtils.sqlEscapeString(getLibArticle()));
		query.append(" AND ").append("montant_ttc").append(" = ").append("'"+getMontantTtc().setScale(3, RoundingMode.CEILING).toString()+"'");


		return GetterUtil.getLong(QueryExecutor.rawSelectValue(query.toString()));
	}
}
