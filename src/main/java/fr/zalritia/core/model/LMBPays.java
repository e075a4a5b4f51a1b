/*
 * Country record from the pays table, keyed by id_pays, built from a data map, a JSON object, a
 * Parcel or explicit values. Its display label is not the stored lib but a resource string looked
 * up by the ISO2 code. Static helpers tell whether a country is France or one of a set of overseas
 * territories, either directly by id or by comparing a label against a lazily filled cache of
 * labels.
 */
package fr.zalritia.core.model;

import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;

import fr.zalritia.core.CommonsCore;
import fr.zalritia.core.database.UIFront;
import fr.zalritia.core.database.query.LMBSimpleSelectByIds;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

public class LMBPays extends LMBMetaModel implements Parcelable{

    public static final String SQL_TABLE = "pays";

    public final static String PRIMARY = "id_pays";
    public final static String FAVORITE = "favori";
    public final static String CODE_ISO2 = "code_iso2";
    public final static String CODE_ISO3 = "code_iso3";
    public final static String LIB = "lib";
    public final static String USE_ETATS= "use_etats"; //O/1 (à convertir en boolean)

    public static final long ID_FRANCE = 77;
    private static final long ID_NOUVELLE_CALEDONIE = 161;
    private static final long ID_REUNION = 182;
    private static final long ID_MARTINIQUE = 140;
    private static final long ID_GUADELOUPE = 88;
    private static final long ID_SAINT_PIERRE_ET_MIQUELON = 192;
    private static final long ID_MAYOTTE = 143;
    private static final long ID_MONACO = 147;
    private static final long ID_GUYANE = 95;
    private static final long ID_POLYNESIE_FRANCAISE = 178;
    private static final long ID_WALLIS_ET_FUTUNA = 236;

    public static final long ID_ESPAGNE = 69;

    public static final long ID_ROYAUME_UNI = 184;

    public LMBPays(int id, String pLibelle, String pCode,int pUseEtats) {
        // Defaults the favourite flag to "0".
        this(id, pLibelle, pCode, pUseEtats, "0");
    }

    /**
     * Only the ISO3 code is stored here; CODE_ISO2, on which getLib depends, has to be set
     * afterwards, as fromJSON does when the JSON contains it.
     */
    public LMBPays(int id, String pLibelle, String pCode,int pUseEtats, String favori) {
        this.setData(LMBPays.PRIMARY, id);
        this.setData(LMBPays.LIB, pLibelle);
        this.setData(LMBPays.CODE_ISO3, pCode);
        this.setData(LMBPays.USE_ETATS, pUseEtats);
        this.setData(LMBPays.FAVORITE, favori);
    }

    public LMBPays(HashMap<String, Object> datas) {
        super(datas);
    }

    public LMBPays() {}

    @Override
    public boolean equals(Object paysToTest) {
        return super.equals(paysToTest);
    }

    @Override
    public String getKeyName() {
        return LMBPays.PRIMARY;
    }

    @Override
    public Map<String, Object> getParams() {
        // Returns an empty map, so no field of this model is sent as parameters.
        return new HashMap<>(0);
    }

    @Override
    public String getSQLTable() {
        return SQL_TABLE;
    }

    @Override
    public String[] getDBModel() {
        return new String[]{
                LMBPays.PRIMARY,
                LMBPays.FAVORITE,
                LMBPays.CODE_ISO2,
                LMBPays.CODE_ISO3,
                LMBPays.LIB,
                LMBPays.USE_ETATS,
        };
    }

    public String getCodeIso2() {
        return getDataAsString(CODE_ISO2);
    }

    public String getCodeIso3() {
        return getDataAsString(CODE_ISO3);
    }

    public String getFavorite() {
        return getDataAsString(FAVORITE);
    }

    public String toString(){
        // Uses the deprecated getLib, so the label comes from the context held by CommonsCore.
        return getLib() + " - " + getDataAsString(LMBPays.CODE_ISO3);
    }

    public static final Parcelable.Creator<LMBPays> CREATOR = new Parcelable.Creator<LMBPays>() {
        public LMBPays createFromParcel(Parcel in) {
            return new LMBPays(in);
        }
        public LMBPays[] newArray(int size) {
            return new LMBPays[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public int getIdRefType() {
        return 0;
    }

    @Override
    public String getEvtModelName() {
        return null;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
    }

    private LMBPays(Parcel in) {super(in);}

    @Deprecated
    public String getLib(){
        return getLib(CommonsCore.getContext());
    }

    public String getLib(Context context){
        // The label is the resource string under "pays.lib." plus the ISO2 code, for example
        // "pays.lib.FR"; the stored LIB value is not read here.
        return CommonsCore.getResourceString(context, "pays.lib." + getDataAsString(CODE_ISO2));
    }

    public static LMBPays fromJSON(JSONObject jsonObject) {
        try{
            // id_pays, lib and code_iso3 are required: if any of them is missing or has the wrong
            // type, the exception is printed and null is returned. use_etats defaults to 0 and
            // favori defaults to "0".
            int id = jsonObject.getInt(LMBPays.PRIMARY);
            String lib = jsonObject.getString(LMBPays.LIB);
            String isoCode3 = jsonObject.getString(LMBPays.CODE_ISO3);
            int useEtats = jsonObject.has(LMBPays.USE_ETATS) ? jsonObject.getInt(LMBPays.USE_ETATS) : 0;
            String favori = jsonObject.has(LMBPays.FAVORITE) ? jsonObject.getString(LMBPays.FAVORITE) : "0";
            LMBPays pays = new LMBPays(id, lib, isoCode3, useEtats, favori);
            if (jsonObject.has(LMBPays.CODE_ISO2)) {
                pays.setData(LMBPays.CODE_ISO2, jsonObject.getString(LMBPays.CODE_ISO2));
            }
            return pays;
        }catch (Exception e){
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Filled once by initLibsFranceEtDomTom with labels resolved through the first Context passed
     * in; later calls reuse those labels whatever context they pass.
     */
    private static List<String> libsFranceEtDomTom;
    /**
     * Set only while the cache is filled, and only if France is among the rows that were loaded.
     */
    private static String libFrance;
    private static void initLibsFranceEtDomTom(Context context){
        if(libsFranceEtDomTom == null){
            libsFranceEtDomTom = new ArrayList<>();
            // Loads the listed countries through UIFront and keeps each one's label from
            // getLib(context).
            for(LMBPays pays : UIFront.<LMBPays>getListOf(new LMBSimpleSelectByIds<>(LMBPays.class, Arrays.asList(ID_GUADELOUPE, ID_FRANCE, ID_NOUVELLE_CALEDONIE, ID_REUNION, ID_SAINT_PIERRE_ET_MIQUELON, ID_MAYOTTE, ID_POLYNESIE_FRANCAISE, ID_REUNION, ID_MARTINIQUE, ID_GUYANE, ID_MONACO) ))){
                if(pays.getKeyValue() == ID_FRANCE){
                    libFrance = pays.getLib(context);
                }
                libsFranceEtDomTom.add(pays.getLib(context));
            }
        }
    }

    public static boolean isFranceOnly(String lib){
        // libFrance is set only by initLibsFranceEtDomTom, so until isFranceOuDomTom(Context,
        // String) has run once, this returns false for any non-null lib.
        return lib.equals(libFrance);
    }

    public static boolean isFranceOuDomTom(Context context, String lib){
        initLibsFranceEtDomTom(context);
        // The comparison is exact, so a label in another language or with different letter case
        // does not match.
        return libsFranceEtDomTom.contains(lib);
    }

    public static boolean isFranceOnly(long id){
        return id == ID_FRANCE;
    }

    public static boolean isFranceOuDomTom(long id){
        // A pure test of the id against the constants, with no database access.
        return id == ID_FRANCE || id == ID_GUADELOUPE || id == ID_MARTINIQUE
              || id == ID_GUYANE || id == ID_REUNION || id == ID_MAYOTTE
              || id == ID_MONACO || id == ID_SAINT_PIERRE_ET_MIQUELON
              || id == ID_WALLIS_ET_FUTUNA || id == ID_POLYNESIE_FRANCAISE
              || id == ID_NOUVELLE_CALEDONIE;
    }
}
