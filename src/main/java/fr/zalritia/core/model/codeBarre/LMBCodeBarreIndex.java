/*
 * Persists one counter row per barcode type in the code_barre_index table and turns that counter
 * into barcodes. generateBarCode finds the row whose ref_cab_type equals the object's barcode
 * type, increments and saves it, then createBarcodeString assembles the type id, terminal id, a
 * check value, a year part and the zero-padded counter. getCodeBarreNumber reads the counter back
 * as the last eight characters. updateLastIndex sets a row's counter directly. Column values are
 * read and written through the LMBMetaModel data map, keyed by column name.
 */
package fr.zalritia.core.model.codeBarre;

import android.os.Parcel;
import android.os.Parcelable;

import fr.zalritia.core.config.MappingManager;
import fr.zalritia.core.config.variable.instance.RoverCashVariableInstance;
import fr.zalritia.core.database.UIFront;
import fr.zalritia.core.database.query.LMBSimpleSelect;
import fr.zalritia.core.display.LMBDateFormatters;
import fr.zalritia.core.model.LMBMetaModel;
import fr.zalritia.core.model.WithBarCode;
import fr.zalritia.core.query.ColumnFilter;
import fr.zalritia.core.query.SearchEngine;
import fr.zalritia.core.query.UniqueValuable;
import fr.zalritia.core.utils.DateUtils;
import fr.zalritia.core.utils.GetterUtil;

import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

public class LMBCodeBarreIndex extends LMBMetaModel implements Parcelable{

	public static final String 	PRIMARY = "id_cab_index";
	public static final String 	SQL_TABLE = "code_barre_index";

	//Définition des types
	public static final String 	TYPE_VENTE = "vente";
	public static final String 	TYPE_AVOIR = "avoir";
	public static final String 	TYPE_ARTICLE = "article";
	public static final String 	TYPE_COMMANDE = "commande";
	public static final String 	TYPE_BLC = "blc";
	public static final String 	TYPE_FAC = "fac";
	public static final String 	TYPE_RGM = "rgm";

	//Définition des id_type
	public static final String 	ID_TYPE_VENTE = "01";
	public static final String 	ID_TYPE_AVOIR = "02";
	public static final String 	ID_TYPE_ARTICLE = "03";
	public static final String 	ID_TYPE_COMMANDE = "04";
	public static final String 	ID_TYPE_BLC = "05";
	public static final String 	ID_TYPE_RGM = "06";
	public static final String	ID_TYPE_FAC = "19";

	public static final String  ID_TERMINAL_DEFAULT = "002";

	/**
	 * Pairs each type name with its two-digit id.
	 */
	public enum CodeBarreTypes{

		vente(TYPE_VENTE, ID_TYPE_VENTE)
		, avoirs(TYPE_AVOIR, ID_TYPE_AVOIR)
		, article(TYPE_ARTICLE, ID_TYPE_ARTICLE)
		, commande(TYPE_COMMANDE, ID_TYPE_COMMANDE)
		, blc(TYPE_BLC, ID_TYPE_BLC)
		, fac(TYPE_FAC, ID_TYPE_FAC)
		, rgm(TYPE_RGM, ID_TYPE_RGM);

		public String type;
		public String id;

		CodeBarreTypes(String type, String idBarCode){
			this.type = type;
			this.id = idBarCode;
		}

	}

	/**
	 * Column names, which are also the keys used in the data map.
	 */
	public static String REFERENCE_CAB_TYPE	= "ref_cab_type";
	public static String LAST_INDEX 		= "last_index";
	public static String DATE_LAST_MAJ 		= "date_last_maj";

	/**
	 * Matches the eight-digit width used for the counter in createBarcodeString; this is how
	 * getCodeBarreNumber finds the counter at the end of a code.
	 */
	private static final int INDEX_LENGHT = 8;

	public LMBCodeBarreIndex(){
		super();
	}

	public LMBCodeBarreIndex(HashMap<String, Object> datas) {
		super(datas);
	}

	@Override
	public String getSQLTable() {
		return SQL_TABLE;
	}

	@Override
	public String[] getDBModel() {
		return new String[]{REFERENCE_CAB_TYPE, LAST_INDEX, DATE_LAST_MAJ};
	}

	@Override
	public String getEvtModelName() {
		return SQL_TABLE;
	}

	@Override
	public String getKeyName() {
		return PRIMARY;
	}

	@Override
	public Map<String, Object> getParams() {
		// Every column is returned, including the key; the three data columns are returned as
		// strings.
		Map<String, Object> params = new HashMap<>();
		params.put(getKeyName(), getKeyValue());
		params.put(REFERENCE_CAB_TYPE, getDataAsString(REFERENCE_CAB_TYPE));
		params.put(LAST_INDEX, getDataAsString(LAST_INDEX));
		params.put(DATE_LAST_MAJ, getDataAsString(DATE_LAST_MAJ));
		return params;
	}

	@Override
	public int getIdRefType() {
		return 0;
	}

	/**
	 * Incrément de la valeur de l'index
	 */
	public void incrementIndex(){

		// A negative stored value restarts at 1 instead of counting up from below zero; 0 becomes
		// 1 and 41 becomes 42.
		if(getLastIndex() >= 0){
			setLastIndex(getLastIndex() + 1);
		}
		else{
			setLastIndex(1);
		}
	}

	/**
	 * Mise à jour de la valeur de l'index
	 * @param object dont le type de code barre désigne l'index à mettre à jour
	 */
	public static <T extends LMBMetaModel & WithBarCode> void updateLastIndex(T object, long barCodeIndex) {
		// Unlike generateBarCode, this writes the given value as is, leaves date_last_maj
		// untouched, and does nothing when no row exists for the type.
		SearchEngine monSearchEngine = new SearchEngine();
		ColumnFilter codeBarreTypeFilter = new ColumnFilter(SQL_TABLE, REFERENCE_CAB_TYPE, new UniqueValuable(object.getBarCodeType()));
		monSearchEngine.addFilter(codeBarreTypeFilter);
		List<LMBCodeBarreIndex> mesListeCabIndex = UIFront.getListOf(new LMBSimpleSelect(LMBCodeBarreIndex.class, monSearchEngine.generateWhereClause()));
		// Only the first matching row is updated if several exist.
		if (mesListeCabIndex != null && mesListeCabIndex.size()>0) {
			mesListeCabIndex.get(0).setLastIndex(barCodeIndex);
			mesListeCabIndex.get(0).save();
		}

	}

	/**
	 * Générarion du code barre
	 * @return code_barre généré
	 */

	static <T extends WithBarCode> String generateBarCode(T object){

		SearchEngine monSearchEngine = new SearchEngine();
		ColumnFilter codeBarreTypeFilter = new ColumnFilter(SQL_TABLE, REFERENCE_CAB_TYPE, new UniqueValuable(object.getBarCodeType()));
		monSearchEngine.addFilter(codeBarreTypeFilter);
		// This is the same lookup as in updateLastIndex.
		List<LMBCodeBarreIndex> mesListeCabIndex = UIFront.getListOf(new LMBSimpleSelect(LMBCodeBarreIndex.class, monSearchEngine.generateWhereClause()));

		if (mesListeCabIndex != null && mesListeCabIndex.size()>0) {

			LMBCodeBarreIndex dataCabIndex = mesListeCabIndex.get(0);
			// The increment, timestamp and save happen before the string is built, so each call
			// consumes a counter value even if the caller never uses the barcode.
			dataCabIndex.incrementIndex();
			dataCabIndex.setDateLastMaj(new Date());
			dataCabIndex.save();

			return createBarcodeString(object, dataCabIndex);

		} else {
			// Without a counter row for this type, no barcode is made and the empty string is
			// returned.
			return "";
		}
	}

	/**
	 * Methode créant la chaine de code barre selon ces composants
	 */
	private static <T extends WithBarCode> String createBarcodeString(T object, LMBCodeBarreIndex dataCabIndex) {
		String idCaisse = getIdTerminal();
		String barCodeString = object.getIdBarCode();
		barCodeString += idCaisse;
		// The check value is the type id, terminal id and counter summed modulo 997, so it is
		// always 0 to 996 and fits three padded digits. For example, "01", "005" and 42 give 48,
		// written "048". Integer.valueOf throws if the type id or terminal id is not numeric.
		long code = (Integer.valueOf(object.getIdBarCode()) + Integer.valueOf(idCaisse) + dataCabIndex.getLastIndex()) % 997;
		barCodeString += String.format(Locale.FRANCE, generateFormatter(3), code);
		barCodeString += String.valueOf(DateUtils.getCurrentYear()).substring(3);
		// The counter goes last, padded to eight digits, so index 42 ends the code with
		// "00000042".
		barCodeString += String.format(Locale.FRANCE, generateFormatter(8), dataCabIndex.getLastIndex());
		return barCodeString;
	}

	public static String getIdTerminal(){
		String idCaisse = MappingManager.getInstance().getVariableValue(RoverCashVariableInstance.CAISSE_ID);
		if(idCaisse != null && idCaisse.length() != 0) {
			// A till id such as "5" becomes "005"; a null or empty value falls back to "002".
			return String.format(Locale.FRANCE, generateFormatter(3), GetterUtil.getInt(idCaisse));
		}
		else{
			return ID_TERMINAL_DEFAULT;
		}
	}


	public static String getCodeBarreNumber(String barCode){
		String codeBarreNumber = "";
		try{
			// Returns the last eight characters; a null or shorter input falls into the catch and
			// yields "".
			codeBarreNumber = barCode.substring(barCode.length() - INDEX_LENGHT, barCode.length());
		}
		catch (Exception e){
			codeBarreNumber = "";
		}
		return codeBarreNumber;
	}


	/**
	 * Créer le pattern en fonction de la taille voulu (longueur maximale)
	 * @return pattern associé
	 */
	private static String generateFormatter(long longueurMaximale){

		// A length of 3 yields "%03d", which pads to at least three digits.
		StringBuilder builderPattern = new StringBuilder();
		builderPattern.append("%");
		builderPattern.append("0");
		builderPattern.append(longueurMaximale);
		builderPattern.append("d");

		return builderPattern.toString();
	}


	public String getReferenceCabType() {
		return getDataAsString(REFERENCE_CAB_TYPE);
	}

	public void setReferenceCabType(String REFERENCE_CAB_TYPE) {
		setData(LMBCodeBarreIndex.REFERENCE_CAB_TYPE, REFERENCE_CAB_TYPE);
	}

	public long getLastIndex() {
		return getDataAsLong(LAST_INDEX);
	}

	public void setLastIndex(long last_index) {
		setData(LAST_INDEX, last_index);
	}

	public String getDateLastMaj() {
		return getDataAsString(DATE_LAST_MAJ);
	}

	public void setDateLastMaj(Date date_last_maj) {
		// The date is stored as text in the request format from LMBDateFormatters.
		setData(LMBCodeBarreIndex.DATE_LAST_MAJ, LMBDateFormatters.getFormatterForRequest().format(date_last_maj));
	}

	public static final Parcelable.Creator<LMBCodeBarreIndex> CREATOR = new Parcelable.Creator<LMBCodeBarreIndex>() {
		@Override
		public LMBCodeBarreIndex createFromParcel(Parcel in) {
			return new LMBCodeBarreIndex(in);
		}

		@Override
		public LMBCodeBarreIndex[] newArray(int size) {
			return new LMBCodeBarreIndex[size];
		}
	};

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		// Only the parent's state is parcelled, because this class keeps all its values in the
		// inherited data map.
		super.writeToParcel(dest, flags);
	}

	private LMBCodeBarreIndex(Parcel in) {
		super(in);
	}
}
