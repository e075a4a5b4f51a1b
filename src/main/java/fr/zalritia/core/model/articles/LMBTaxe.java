/*
 * Models a tax row, mostly VAT rates, whose ref_taxe holds the rate after the three-letter "TVA"
 * prefix, for example "TVA20" or "TVA5.5". getParams, getTaux, toString, getTvaValue and
 * checkParams read the rate with substring(3). Static helpers load VAT rows sorted by numeric
 * rate, find one by its rate, and turn lists into a JSON array and back; that JSON carries only
 * ref_taxe and mt_taxe. save calls checkParams first to fill in the VAT fields derived from the
 * reference. Rate comparison and hashing use the rate rounded to the currency's number of
 * decimals.
 */
package fr.zalritia.core.model.articles;

import android.os.Parcel;
import android.os.Parcelable;

import fr.zalritia.core.CommonsCore;
import fr.zalritia.core.database.QueryExecutor;
import fr.zalritia.core.database.UIFront;
import fr.zalritia.core.database.query.LMBSimpleSelect;
import fr.zalritia.core.holder.DeviseHolder;
import fr.zalritia.core.json.parcelable.JSONArrayParcelable;
import fr.zalritia.core.json.parcelable.JSONObjectParcelable;
import fr.zalritia.core.model.LMBEvent;
import fr.zalritia.core.model.LMBMetaModel;
import fr.zalritia.core.model.utils.TvaUtils;
import fr.zalritia.core.query.AlikeValuable;
import fr.zalritia.core.query.ColumnFilter;
import fr.zalritia.core.query.SearchEngine;
import fr.zalritia.core.query.UniqueValuable;
import fr.zalritia.core.utils.GetterUtil;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.apache.commons.lang3.StringUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class LMBTaxe extends LMBMetaModel implements Comparator<LMBTaxe> {

	public final static String PRIMARY = "id_taxe";
	public final static String SQL_TABLE = "taxes";

	public final static String REF_TAXE = "ref_taxe";
	public final static String LIB = "lib";
	public final static String ABREVIATION = "abreviation";
	public final static String FAMILLE = "famille";
	public final static String MT_TAXE = "mt_taxe";
	public final static String CODEC_CALCUL = "codec_calcul";
	public final static String ORDRE_CALCUL = "ordre_calcul";
	public final static String ACTIVE = "active";

	public final static String TVA = "TVA";

	@Override
	public String getKeyName() {
		return PRIMARY;
	}

	@Override
	public String getSQLTable() {
		return SQL_TABLE;
	}

	@Override
	public String getEvtModelName() {
		return "taxe";
	}

	 public String getLibelle() {
		 return getDataAsString(LIB);
	 }

	@Override 
	public String[] getDBModel() {
		// Neither the key column nor mt_taxe is in this column list.
		return  (new String[] { REF_TAXE, LIB, ABREVIATION, FAMILLE, CODEC_CALCUL, ORDRE_CALCUL, ACTIVE });
	}

	@Override
	public Map<String, Object> getParams() {
		HashMap<String, Object> params = getAllDatas();
		if(isTva()){
			// Adds the rate without its prefix as "taux", for example "TVA20" gives "20".
			params.put("taux", getDataAsString(REF_TAXE).substring(3));
		}
		return params;
	}

	public String getTaux(boolean affichePourcentage){
		// For example, "TVA5.5" with true gives "5.5 %", and with false gives "5.5".
		return getDataAsString(REF_TAXE).substring(3) + (affichePourcentage ? " %" : "") ;
	}

	@Override
	public int getIdRefType() {
		return 41;
	}

	public LMBTaxe() {
		super();
	}

	public LMBTaxe(HashMap<String, Object> datas){
		super(datas);
	}

	public void updateAmt(float amt){
		// A whole rate is written without decimals: 20.0f gives "TVA20" and 5.5f gives "TVA5.5".
		// The abbreviation and label use String.valueOf, so 20.0f gives "20.0" and "TVA 20.0%".
		setData(REF_TAXE, TVA + (amt == ((int) amt) ? String.format(Locale.getDefault(), "%d", (int)amt) : String.format(Locale.getDefault(), "%s", amt)));
		setData(ABREVIATION, String.valueOf(amt));
		setData(LIB, TVA + " " + String.valueOf(amt) + "%");
	}

	public String toString() {
		String tva = getDataAsString(REF_TAXE);

		if (tva.startsWith(TVA)) {
			// Trailing zeros are removed, so "TVA20.00" shows as "20" and "TVA5.50" as "5.5".
			String tauxSigne = new BigDecimal(getDataAsString(REF_TAXE).substring(3)).stripTrailingZeros().toPlainString();
			String tvaRound = CommonsCore.getResourceString(TVA.toLowerCase());
			// Falls back to the plain "TVA" prefix when the localized "tva" resource string is
			// empty.
			if(tvaRound.isEmpty()){
				return TVA + " " + tauxSigne + "%";
			}
			return tvaRound + " " + tauxSigne + "%";
		}
		// A tax that is not VAT shows its reference followed by its amount.
		return getDataAsString(REF_TAXE) + " " + getDataAsString(MT_TAXE);
	}

	public static LMBTaxe newTVA(float taux){
		LMBTaxe taxe = new LMBTaxe();
		taxe.setData(REF_TAXE, TVA + (taux == ((int) taux) ? String.format(Locale.getDefault(), "%d", (int)taux) : String.format(Locale.getDefault(), "%s", taux)));
		taxe.setData(ABREVIATION, String.valueOf(taux));
		taxe.setData(FAMILLE, TVA);
		// Uses the same calculation order (10) and active flag that checkParams sets on save.
		taxe.setData(ORDRE_CALCUL, 10);
		taxe.setData(ACTIVE, 1);
		taxe.setData(LIB, TVA + " " + String.valueOf(taux) + "%");
		return taxe;
	}

	public static List<LMBTaxe> getTVAS(){
		SearchEngine searchEngine = new SearchEngine();
		searchEngine.addFilter(new ColumnFilter(SQL_TABLE, FAMILLE, new AlikeValuable("TVA")));
		searchEngine.addFilter(new ColumnFilter(SQL_TABLE, ACTIVE, new UniqueValuable(1L)));
		LMBSimpleSelect req = new LMBSimpleSelect(LMBTaxe.class, searchEngine.generateWhereClause());
		// SQL substr counts from 1, so position 4 skips "TVA". Sorting by the numeric value puts
		// "TVA5.5" before "TVA20", which plain text order would reverse.
		req.setOrderByClause(" CAST (substr( ref_taxe, 4) AS REAL ) ASC");
		List<LMBTaxe> listTva = UIFront.getListOf(req);
		// The result is never empty; when no active VAT row exists, it holds the default VAT from
		// TvaUtils.
		if(listTva.isEmpty()) {
			listTva.add(TvaUtils.getDefaultTva());
		}
		return listTva;
	}

	public static List<LMBTaxe> getAllTVAS(boolean createDefaultIfEmpty){
		SearchEngine searchEngine = new SearchEngine();
		searchEngine.addFilter(new ColumnFilter(SQL_TABLE, FAMILLE, new AlikeValuable("TVA")));
		LMBSimpleSelect req = new LMBSimpleSelect(LMBTaxe.class, searchEngine.generateWhereClause());
		req.setOrderByClause(" CAST (substr( ref_taxe, 4) AS REAL ) ASC");
		List<LMBTaxe> listTva = UIFront.getListOf(req);
		// Unlike getTVAS, this method keeps inactive rows and adds the default only when asked to.
		if(listTva.isEmpty() && createDefaultIfEmpty) {
			listTva.add(TvaUtils.getDefaultTva());
		}
		return listTva;
	}

	public static LMBTaxe getTVAFromTaux(String taux){
		LMBTaxe tva = null;
		// "5.5%" becomes 5.5. compareTo ignores scale, so it matches a stored rate of 5.50. The
		// last match wins, and null is returned when no rate matches.
		taux = taux.replaceAll("%", "");
		BigDecimal tauxBigDec = GetterUtil.getBigDecimal(taux);
		for(LMBTaxe taxe : getAllTVAS(true)){
			if(tauxBigDec.compareTo(taxe.getTvaValue()) == 0){
				tva = taxe;
			}
		}
		return tva;
	}


	/**
	 * Builds the same array as toJSONArray.
	 */
	public static JSONArray toJSON(List<LMBTaxe> taxes) {
		JSONArray array = new JSONArrayParcelable();
		for (LMBTaxe taxe : taxes) {
			array.put(LMBTaxe.toJSONObject(taxe));
		}
		return array;
	}

	@Override
	public int compare(LMBTaxe a, LMBTaxe b) {
		// Sorts by ascending calculation order, for example 10 before 20.
		return (a.getDataAsInt(ORDRE_CALCUL) - b.getDataAsInt(ORDRE_CALCUL));
	}

	public static List<LMBTaxe> fromString(String listTaxesString) {
		List<LMBTaxe> listTaxe;
		// Blank input and malformed JSON both give an empty list instead of an error.
		if (StringUtils.isBlank(listTaxesString)) {
			listTaxe = new ArrayList<>(0);
		} else {
			try {
				listTaxe = fromJSONArray(new JSONArrayParcelable(listTaxesString));
			} catch (JSONException je) {
				listTaxe = new ArrayList<>(0);
			}
		}
		return listTaxe;
	}

	public static List<LMBTaxe> fromJSONArray(JSONArray taxes) {
		List<LMBTaxe> listTaxe = new ArrayList<>(taxes.length());
		for (int i = 0; i < taxes.length(); i++) {
			try {
				// Entries that are not JSON objects are skipped, so the result can be shorter than
				// the array.
				listTaxe.add(LMBTaxe.fromJSONObject(taxes.getJSONObject(i)));
			} catch (JSONException je) {

			}
		}
		return listTaxe;
	}

	public String getRefTaxe(){
		return getDataAsString(REF_TAXE);
	}

	public boolean isTva() {
		return getDataAsString(REF_TAXE).startsWith(TVA);
	}

	public static LMBTaxe fromJSONObject(JSONObject plTax) {
		LMBTaxe taxe = new LMBTaxe();
		// Only the reference and amount are carried over; the other columns stay unset.
		taxe.setData(REF_TAXE, GetterUtil.getString(plTax, REF_TAXE));
		taxe.setData(MT_TAXE, GetterUtil.getString(plTax, MT_TAXE));
		return taxe;
	}

	public BigDecimal getTvaValue(){
		// A blank reference gives zero. Otherwise the rate is rounded half-up to the currency's
		// decimals, for example "TVA5.5" with 2 decimals gives 5.50.
		if(StringUtils.isBlank(getRefTaxe())){
			return BigDecimal.ZERO;
		}
		else
			return GetterUtil.getBigDecimal(getRefTaxe().substring(3)).setScale(DeviseHolder.getNbDeviseDecimals(), BigDecimal.ROUND_HALF_UP);
	}

	public static JSONObject toJSONObject(LMBTaxe taxe) {
		JSONObject json = new JSONObjectParcelable();
		try {
			json.put(REF_TAXE, taxe.getDataAsString(REF_TAXE));
			json.put(MT_TAXE, taxe.getDataAsString(MT_TAXE));
		} catch (JSONException je) {
		}
		return json;
	}

	public static JSONArray toJSONArray(List<LMBTaxe> taxes) {
		JSONArray array = new JSONArrayParcelable();
		for (LMBTaxe taxe : taxes) {
			array.put(LMBTaxe.toJSONObject(taxe));
		}
		return array;
	}

	public static String toString(List<LMBTaxe> taxes) {
		return LMBTaxe.toJSONArray(taxes).toString();
	}

	public boolean isSameAs(LMBTaxe otherTaxe) {
		// Two taxes are the same when their rounded rates are equal; reference text and label are
		// not compared.
		if (otherTaxe.getTvaValue().compareTo(getTvaValue()) == 0) {
			return true;
		}
		return false;
	}

	@Override
	public LMBEvent.Type save(boolean distant) {
		checkParams();
		return super.save(distant);
	}

	public void checkParams(){
		String refTaxe = getRefTaxe();
		// For VAT, the abbreviation becomes the full reference (for example "TVA20"), unlike
		// newTVA, which stores only the number. The label becomes "TVA 20%".
		if(refTaxe.startsWith(TVA)){
			setData(ABREVIATION, refTaxe);
			setData(FAMILLE, TVA);
			setData(ORDRE_CALCUL, 10);
			setData(ACTIVE, 1);
			setData(LIB, TVA + " " + refTaxe.substring(3) + "%");
		}
	}

	public static LMBTaxe getTva(String listTaxesString) {
		List<LMBTaxe> listTaxes = LMBTaxe.fromString(listTaxesString);
		for(LMBTaxe taxe : listTaxes){
			// Returns the first VAT entry in the JSON. If there is none, a new unsaved "TVA0" tax
			// is returned.
			if(taxe.getDataAsString(REF_TAXE).startsWith(TVA)){
				return taxe;
			}
		}
		return LMBTaxe.newTVA(0);
	}

	public void delete() {
		// The delete event is sent before the row is removed from the database.
		send(LMBEvent.Type.DELETE);
		QueryExecutor.delete(this);
	}

	public boolean hasRefTaxe(String refTaxe){
		return getRefTaxe().equals(refTaxe);
	}

	@Override
	public void writeToParcel(Parcel out, int flags) {
		super.writeToParcel(out, flags);
	}

	private LMBTaxe(Parcel in) {
		super(in);
	}

	public static final Parcelable.Creator<LMBTaxe> CREATOR = new Parcelable.Creator<LMBTaxe>() {
		@Override
		public LMBTaxe createFromParcel(Parcel in) {
			return new LMBTaxe(in);
		}

		@Override
		public LMBTaxe[] newArray(int size) {
			return new LMBTaxe[size];
		}
	};


	@Override
	public int hashCode() {
		// The hash is the integer part of the rounded rate, so 5.5 and 5 share a hash. Taxes that
		// isSameAs treats as equal therefore always share one.
		return getTvaValue().intValue();
	}
}
