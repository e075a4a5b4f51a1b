/*
 * Models a currency row of the devises table and converts amounts between currencies using their
 * exchange rates. Rate, decimals, symbol and denominations are read from the row data. The current
 * till currency is held by the DeviseHolder singleton: Convertir, getTaux and getCurrentDevise
 * read it, and updateRovercashConfigDevise writes it together with the RoverCash mapping variable.
 * Symbols map to ISO 4217 numeric codes for the payment terminal Currency object. Labels and flags
 * come from app resources keyed by symbol.
 */
package fr.zalritia.core.model;

import android.content.Context;
import android.database.DatabaseUtils;
import android.graphics.drawable.Drawable;
import android.os.Parcel;
import android.os.Parcelable;

import androidx.core.content.ContextCompat;

import fr.zalritia.core.CommonsCore;
import fr.zalritia.core.config.MappingManager;
import fr.zalritia.core.config.variable.instance.RoverCashVariableInstance;
import fr.zalritia.core.database.UIFront;
import fr.zalritia.core.holder.DeviseHolder;
import fr.zalritia.core.utils.GetterUtil;
import fr.zalritia.tpe.Currency;

import java.math.BigDecimal;
import java.math.MathContext;
import java.math.RoundingMode;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang3.StringUtils;

public class LMBDevise extends LMBMetaModel {

    @Override
    public String getKeyName() {
        return PRIMARY;
    }

    public LMBDevise(HashMap<String, Object> tasks_map) {
        super(tasks_map);
    }

    public LMBDevise(){}

    @Override
    public Map<String, Object> getParams() {
        return new HashMap<>(0);
    }

    @Override
    public String getSQLTable() {
        return SQL_TABLE;
    }

    @Override
    public String getEvtModelName() {
        return "devise";
    }

    @Override
    public String[] getDBModel() {
        // The key column is included first. BILLETS and PIECES hold comma-separated denomination
        // lists that are parsed by getBillets and getPieces.
        return new String[] {PRIMARY, LIB, LIBS, SYMBOLE, ABREV, TAUX_CHANGE, ACTIVE, SYMBOLE_IS_AFTER_PRICE, NB_DECIMALS, BILLETS, PIECES};
    }

    public BigDecimal getTauxChange() {
        return getDataAsBigDecimal(TAUX_CHANGE);
    }

    @Override
    public String toString() {
        // Calls the deprecated getLib(), which resolves the label through the global CommonsCore
        // context.
        String symbole = getDataAsString(SYMBOLE);
        return getLib()+" ("+symbole+" - "+getDataAsString(ABREV)+")";
    }

    public static final String PRIMARY = "id_devise";
    public static final String SQL_TABLE = "devises";
    //Internes
    public static final String LIB = "lib";
    public static final String LIBS = "libs";
    //Externes
    public static final String SYMBOLE = "symbole";
    public static final String ABREV = "abrev";
    public static final String TAUX_CHANGE = "taux_change";
    //Misc
    public static final String ACTIVE = "active";
    public static final String SYMBOLE_IS_AFTER_PRICE = "symbole_is_after_price";
    public static final String NB_DECIMALS = "nb_decimals";

    public static final String BILLETS = "billets";
    public static final String PIECES = "pieces";

    public int getCode() {
        // Uses the remapped symbol, so a row stored as CPF reports XPF and code 953.
        String s = getRealSymbole();
        return symbolToCode(s);
    }

    public String getSymbole(){
        return getDataAsString(SYMBOLE);
    }

    public String getRealSymbole(){
        // Only the exact string CPF is remapped; every other symbol is returned as stored.
        if(getSymbole().equals("CPF")){
            return "XPF";
        }
        return getDataAsString(SYMBOLE);
    }

    public String getAbrev() {
        return getDataAsString(ABREV);
    }

    public boolean abrevIsAfterPrice() {
        // Only a stored value of 1 counts as placing the symbol after the price.
        return getDataAsInt(SYMBOLE_IS_AFTER_PRICE) == 1;
    }

    public int getNbDecimals() {
        return getDataAsInt(NB_DECIMALS);
    }

    public static LMBDevise getByID(long id_devise) {
        return (LMBDevise) MetaModelCache.getByID(LMBDevise.class, id_devise);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
    }

    private LMBDevise(Parcel in) {
        super(in);
    }

    public static final Parcelable.Creator<LMBDevise> CREATOR = new Parcelable.Creator<LMBDevise>() {
        @Override
        public LMBDevise createFromParcel(Parcel in) {
            return new LMBDevise(in);
        }

        @Override
        public LMBDevise[] newArray(int size) {
            return new LMBDevise[size];
        }
    };

    public static BigDecimal Convertir(BigDecimal value, LMBDevise devi_fin) {
        return Convertir(value, DeviseHolder.getInstance().getCurrentDevise(), devi_fin);
    }

    public static BigDecimal Convertir(BigDecimal value, LMBDevise devi_dep, LMBDevise devi_fin) {
        // Both rates are relative to a common base, so the result is amount × target rate ÷ source
        // rate. For example, 10 from a rate of 1.32 to a rate of 1 with 2 decimals gives 10 ÷ 1.32
        // = 7.5757…, which becomes 7.58.
        value = value.multiply(devi_fin.getTauxChange());
        // divide keeps 34 significant digits, so precision does not depend on the scales of
        // value and rate before the final setScale.
        value = value.divide(devi_dep.getTauxChange(), MathContext.DECIMAL128);

        // Rounds HALF_UP to the target currency's own decimal count.
        value = value.setScale(devi_fin.getNbDecimals(), RoundingMode.HALF_UP);

        return value;
    }

    public static BigDecimal getTaux(LMBDevise devi_fin) {
        BigDecimal value = BigDecimal.ONE;
        value = value.multiply(devi_fin.getTauxChange());
        // divide with only a rounding mode keeps the dividend's scale, so the result has the scale
        // of devi_fin's rate. Rates of 1.32 over a current rate of 1 give 1.32.
        value = value.divide(DeviseHolder.getInstance().getCurrentDevise().getTauxChange(), RoundingMode.HALF_UP);

        return value;
    }

    public BigDecimal convertir(BigDecimal montant_depart){
        // Converts from this currency into the current till currency taken from DeviseHolder.
        return convertir(montant_depart, getCurrentDevise());
    }

    public BigDecimal convertir(BigDecimal montant_depart, LMBDevise currency){
        // This currency is the source and the given one is the target.
        return Convertir(montant_depart, this, currency);
    }


    /*Fake currencies*/
    public static LMBDevise EUR = new LMBDevise("EUR", "€", 1, 2, BigDecimal.ONE);
    public static LMBDevise USD = new LMBDevise("USD", "US$", 0, 2, new BigDecimal(1.32));
    /**
     * Builds an in-memory currency that has no id, lib or denomination lists; only the five
     * columns set by createMap are present.
     */
    public LMBDevise(String symbol, String abreg, int symbol_is_after, int nb_dec, BigDecimal taux){
        this(createMap(symbol, abreg, symbol_is_after, nb_dec, taux));
    }
    private static HashMap<String, Object> createMap(String symbol, String abreg, int symbol_is_after, int nb_dec, BigDecimal taux){
        HashMap<String, Object> map = new HashMap<>();
        map.put(SYMBOLE, symbol);
        map.put(ABREV, abreg);
        map.put(SYMBOLE_IS_AFTER_PRICE, symbol_is_after);
        map.put(NB_DECIMALS, nb_dec);
        map.put(TAUX_CHANGE, taux);
        return map;
    }

    public Currency getRCCurrency() {

        // The numeric code is passed as a decimal string, for example 978 for EUR.
        return new Currency(getRealSymbole(),String.valueOf(symbolToCode(getRealSymbole())),getNbDecimals());
    }

    public static LMBDevise getBySymbol(String symbole) {
        // Quotes and escapes the symbol as an SQL literal before it is put into the WHERE clause.
        String symbole_sql = DatabaseUtils.sqlEscapeString(symbole);
        return (LMBDevise) UIFront.get(LMBDevise.class, SYMBOLE+" = "+ symbole_sql, true);
    }


    /*REF  ISO 4217*/
    public static int symbolToCode(String SDEV_from){
        // A null symbol throws NullPointerException at the first equals call.
        int cd_devise;

        // EUR and every unlisted symbol give 978; CFP and XPF both give 953.
        if (SDEV_from.equals("EUR")){               		 cd_devise	=  978; }
        else if (SDEV_from.equals("USD")){               	 cd_devise	=  840; }
        else if (SDEV_from.equals("GBP")){               	 cd_devise	=  826; }
        else if (SDEV_from.equals("CFP")){               	 cd_devise	=  953; }
        else if (SDEV_from.equals("XPF")){               	 cd_devise	=  953; }
        else if (SDEV_from.equals("MAD")){               	 cd_devise	=  504; }
        else if (SDEV_from.equals("CNY")){               	 cd_devise	=  156; }
        else if (SDEV_from.equals("JPY")){               	 cd_devise	=  392; }
        else if (SDEV_from.equals("CAD")){               	 cd_devise	=  124; }
        else if (SDEV_from.equals("AUD")){              	 cd_devise	=   36; }
        else if (SDEV_from.equals("THB")){               	 cd_devise	=  764; }
        else if (SDEV_from.equals("HKD")){               	 cd_devise	=  344; }
        else if (SDEV_from.equals("SEK")){               	 cd_devise	=  752; }
        else if (SDEV_from.equals("TND")){               	 cd_devise	=  788; }
        else if (SDEV_from.equals("XAF")){               	 cd_devise	=  950; }
        else if (SDEV_from.equals("XOF")){    	 cd_devise	=  952; }
        else if (SDEV_from.equals("MUR")){       	 cd_devise	=  480; }
        else if (SDEV_from.equals("SGD")){               	 cd_devise	=  702; }
        else if (SDEV_from.equals("MYR")){               	 cd_devise	=  458; }
        else if (SDEV_from.equals("ZAR")){					 cd_devise	=  710;	}
        else if (SDEV_from.equals("MGA")){               	 cd_devise	=  969; }
        else if (SDEV_from.equals("AED")){               	 cd_devise	=  784;	}
        else      { cd_devise = 978;}

        return cd_devise;
    }

    /**
     *
     * C'est une devise ayant une valeur faciale ? Ie des billets, des pièces
     *
     */
    public List<BigDecimal> getBillets(){
        // A blank or missing value gives an empty list. Otherwise each comma-separated entry is
        // parsed and scaled HALF_DOWN to nb_decimals, so "5,10" with 2 decimals gives 5.00 and
        // 10.00.
        List<BigDecimal> billets = new ArrayList<>();
        String str = getDataAsString(BILLETS);
        if(StringUtils.isNotBlank(str)){
            for(String s : str.split(",")){
                billets.add(GetterUtil.getBigDecimal(s).setScale(getNbDecimals(), RoundingMode.HALF_DOWN));
            }
        }
        return billets;
    }

    public List<BigDecimal> getPieces(){
        // Same parsing as getBillets, applied to the pieces column.
        List<BigDecimal> pieces = new ArrayList<>();
        String str = getDataAsString(PIECES);
        if(StringUtils.isNotBlank(str)){
            for(String s : str.split(",")){
                pieces.add(GetterUtil.getBigDecimal(s).setScale(getNbDecimals(), RoundingMode.HALF_DOWN));
            }
        }
        return pieces;
    }

    /*Holder*/
    public static LMBDevise getCurrentDevise(){
        return DeviseHolder.getInstance().getCurrentDevise();
    }

    public static void updateRovercashConfigDevise(LMBDevise devise){
        // Stores the id in the RoverCash mapping variable first, then updates the in-memory holder
        // that Convertir and getTaux read.
        MappingManager.getInstance().setVariableValue(RoverCashVariableInstance.CURRENT_CAISSE_DEVISE_ID, devise.getKeyValue());
        DeviseHolder.getInstance().setCurrentDevise(devise);
    }

    public static List<LMBDevise> getActiveDevises() {
        // Only rows with active = 1 are returned.
        return UIFront.getListOf(LMBDevise.class, "SELECT * FROM "+SQL_TABLE+" WHERE "+ACTIVE+" = 1");
    }

    public String getLib(Context context) {
        // The label key is built from the stored symbol, so EUR looks up devises.lib.EUR.
        return CommonsCore.getResourceString(context,"devises.lib."+getDataAsString(SYMBOLE));
    }

    public Drawable getFlag(Context context){
        // The drawable name is flag_ plus the lowercased symbol, so EUR resolves to flag_eur.
        int mDrawableResId = CommonsCore.getResourceDrawable(context, "flag_"+getDataAsString(LMBDevise.SYMBOLE).toLowerCase());
        return ContextCompat.getDrawable(context, mDrawableResId);
    }

    public String getLibs(Context context) {
        return CommonsCore.getResourceString(context,"devises.libs."+getDataAsString(SYMBOLE));
    }

    @Deprecated
    public String getLib() {
        // Falls back to the global CommonsCore context; toString relies on this overload.
        return getLib(CommonsCore.getContext());
    }
}
