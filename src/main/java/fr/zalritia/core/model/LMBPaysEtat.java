/*
 * State or region record from the pays_etats table, keyed by id_pays_etat and linked to its
 * country through id_pays. It can be built from a data map, created empty or restored from a
 * Parcel.
 */
package fr.zalritia.core.model;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.HashMap;
import java.util.Map;

public class LMBPaysEtat extends LMBMetaModel implements Parcelable{

    public static final String SQL_TABLE = "pays_etats";

    public final static String PRIMARY = "id_pays_etat";
    public final static String CODE_ISO3 = "code_iso3";
    public final static String LIB = "lib";
    public final static String ID_PAYS= "id_pays";

    public LMBPaysEtat(HashMap<String, Object> datas) {
        super(datas);
    }
    public LMBPaysEtat(){

    }

    @Override
    public String getKeyName() {
        return LMBPaysEtat.PRIMARY;
    }

    @Override
    public String getEvtModelName() {
        return null;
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
                LMBPaysEtat.PRIMARY,
                LMBPaysEtat.CODE_ISO3,
                LMBPaysEtat.LIB,
                LMBPaysEtat.ID_PAYS
        };
    }

    public String toString(){
        // Shows the stored lib directly, unlike LMBPays, whose label comes from resources.
        return getDataAsString(LMBPaysEtat.LIB);
    }

    public static final Parcelable.Creator<LMBPaysEtat> CREATOR = new Parcelable.Creator<LMBPaysEtat>() {
        public LMBPaysEtat createFromParcel(Parcel in) {
            return new LMBPaysEtat(in);
        }
        public LMBPaysEtat[] newArray(int size) {
            return new LMBPaysEtat[size];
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
    public void writeToParcel(Parcel dest, int flags) {
        // Only the superclass state is written; the private Parcel constructor reads it back
        // through super.
        super.writeToParcel(dest, flags);
    }

    private LMBPaysEtat(Parcel in) {super(in);}
}
