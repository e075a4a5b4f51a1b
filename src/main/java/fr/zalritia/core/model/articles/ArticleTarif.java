/*
 * Holds one price of an article for a tarif id and a quantity tier: unit prices without and with
 * tax, plus the tax list. The JSON constructor reads both toJSON output and table rows from
 * selectFor, because the column names equal the JSON keys, and save writes the fields back to
 * articles_tarifs. The TVA helpers edit the tax list in place.
 */
package fr.zalritia.core.model.articles;

import android.content.ContentValues;
import android.database.sqlite.SQLiteDatabase;
import android.os.Parcel;
import android.os.Parcelable;

import fr.zalritia.core.database.DatabaseMaster;
import fr.zalritia.core.database.QueryExecutor;
import fr.zalritia.core.json.parcelable.JSONObjectParcelable;
import fr.zalritia.core.utils.GetterUtil;

import java.io.Serializable;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class ArticleTarif implements Parcelable, Serializable {

	public static final String PU_TTC = "pu_ttc";
	public static final String PU_HT = "pu_ht";
	public static final String LISTE_TAXES_VENTE = "liste_taxes_vente";
	public static final String QTE = "qte";
	//	Table SQL
	public static final String PRIMARY = "id_article_tarif";
	public static final String SQL_TABLE = "articles_tarifs";
	public static final String ID_TARIF = "id_tarif";
	public static final String ID_ARTICLE = "id_article";

	private Long idTarif;
	private BigDecimal puHT;
	private BigDecimal puTTC;
	private List<LMBTaxe> taxes;
	private Integer qte;


	/**
	 * The quantity is read with 1 passed as the fallback, the same tier the four-argument
	 * constructor uses; taxes are parsed from their stored string form.
	 */
	public ArticleTarif(JSONObject valObject) {
		this.idTarif = GetterUtil.getLong(valObject, ID_TARIF);
		this.puHT = GetterUtil.getBigDecimal(valObject, PU_HT);
		this.puTTC = GetterUtil.getBigDecimal(valObject, PU_TTC);
		this.taxes = LMBTaxe.fromString(GetterUtil.getString(valObject, LISTE_TAXES_VENTE));
		this.qte = GetterUtil.getInt(valObject, QTE, 1);
	}

	public ArticleTarif(long idTarif, BigDecimal puTTC, BigDecimal puHT, List<LMBTaxe> taxes) {
		this(idTarif, puTTC, puHT, taxes, 1);
	}

	public ArticleTarif(long idTarif, BigDecimal puTTC, BigDecimal puHT, List<LMBTaxe> taxes, int qte) {
		this.idTarif = idTarif;
		this.puTTC = puTTC;
		this.puHT = puHT;
		this.taxes = taxes;
		this.qte = qte;
	}

	/**
	 * Leaves every field null; getIdTarif and getQte unbox theirs, so those fields must be set
	 * before those calls.
	 */
	public ArticleTarif() {

	}

	/**
	 * Quantity is written, so a tarif rebuilt from this JSON keeps its quantity tier.
	 */
	public JSONObjectParcelable toJSON() {
		JSONObjectParcelable json = new JSONObjectParcelable();
		try {
			json.put(ID_TARIF, idTarif);
			json.put(PU_HT, puHT);
			json.put(PU_TTC, puTTC);
			json.put(LISTE_TAXES_VENTE, LMBTaxe.toString(taxes));
			json.put(QTE, qte);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return json;
	}

	public long getIdTarif() {
		return idTarif;
	}

	public BigDecimal getPuHT() {
		return puHT;
	}

	public BigDecimal getPuTTC() {
		return puTTC;
	}

	public void setPuHT(BigDecimal puHT) {
		this.puHT = puHT;
	}

	public void setPuTTC(BigDecimal puTTC) {
		this.puTTC = puTTC;
	}

	public List<LMBTaxe> getTaxes() {
		return taxes;
	}

	public void setTaxes(List<LMBTaxe> taxes) {
		this.taxes = taxes;
	}

	public int getQte() {
		return qte;
	}

	public LMBTaxe getTva(){
		for(LMBTaxe taxe : taxes){
			if(taxe.isTva()){
				return taxe;
			}
		}
		return null;
	}

	/**
	 * Returns right after changing the list, so the for-each iterator never advances over a list
	 * it just modified. With no TVA present, the new one is appended.
	 */
	public void upsertTVA(LMBTaxe newTva) {
		for(LMBTaxe taxe : taxes){
			if(taxe.isTva()){
				taxes.remove(taxe);
				taxes.add(newTva);
				return;
			}
		}
		taxes.add(newTva);
	}

	/**
	 * Removes only the first TVA found, stopping at once for the same reason as upsertTVA.
	 */
	public void removeTva() {
		for(LMBTaxe taxe : taxes){
			if(taxe.isTva()){
				taxes.remove(taxe);
				return;
			}
		}
	}


	/**
	 * CONFLICT_REPLACE replaces a row that collides on a unique constraint instead of failing.
	 * Prices go in as plain strings, e.g. 1E+2 is stored as 100.
	 */
	public void save(Long idArticle) {
		ContentValues values = new ContentValues();
		values.put(ID_ARTICLE, idArticle);
		values.put(ID_TARIF, idTarif);
		values.put(QTE, qte);
		values.put(PU_HT, puHT.toPlainString());
		values.put(PU_TTC, puTTC.toPlainString());
		values.put(LISTE_TAXES_VENTE, LMBTaxe.toString(taxes));

		DatabaseMaster.getInstance().insert(SQL_TABLE, null, values, SQLiteDatabase.CONFLICT_REPLACE);
	}

	/**
	 * Each row map is wrapped in a JSONObject so the JSON constructor parses it; an article with
	 * no rows gives an empty list.
	 */
	public static List<ArticleTarif> selectFor(Long idArticle) {
		List<HashMap<String, Object>> datas = QueryExecutor.rawSelect("SELECT * FROM " + SQL_TABLE + " WHERE " + ID_ARTICLE + " = " + idArticle);
		List<ArticleTarif> tarifs = new ArrayList<>();
		for (HashMap<String, Object> data : datas) {
			tarifs.add(new ArticleTarif(new JSONObject(data)));
		}

		return tarifs;
	}

	// region Implementation Parcelable
	@Override
	public int describeContents() {
		return 0;
	}

	/**
	 * The order must match the Parcel constructor. writeValue keeps a null id readable, the prices
	 * go as Serializable, the taxes as a typed list, and the quantity last.
	 */
	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeValue(this.idTarif);
		dest.writeSerializable(this.puHT);
		dest.writeSerializable(this.puTTC);
		dest.writeTypedList(this.taxes);
		dest.writeInt(this.qte);
	}

	protected ArticleTarif(Parcel in) {
		this.idTarif = (Long) in.readValue(Long.class.getClassLoader());
		this.puHT = (BigDecimal) in.readSerializable();
		this.puTTC = (BigDecimal) in.readSerializable();
		this.taxes = in.createTypedArrayList(LMBTaxe.CREATOR);
		this.qte = in.readInt();
	}

	public static final Creator<ArticleTarif> CREATOR = new Creator<ArticleTarif>() {
		@Override
		public ArticleTarif createFromParcel(Parcel source) {
			return new ArticleTarif(source);
		}

		@Override
		public ArticleTarif[] newArray(int size) {
			return new ArticleTarif[size];
		}
	};
	// endregion
}
