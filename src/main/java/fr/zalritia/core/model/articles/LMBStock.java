/*
 * Describes a stock location row of the "stocks" table, whose values live in the key/value data
 * map inherited from LMBMetaModel. Each getter reads one typed value from that map through its
 * column-name constant, and getDBModel lists the same constants as the table columns. Parceling is
 * left to the superclass: writeToParcel and the private Parcel constructor both call up to it, and
 * CREATOR uses that constructor.
 */
package fr.zalritia.core.model.articles;

import android.os.Parcel;
import android.os.Parcelable;

import fr.zalritia.core.model.LMBMetaModel;

import java.util.Map;

public class LMBStock extends LMBMetaModel {

    public final static String PRIMARY = "id_stock";

    public final static String SQL_TABLE = "stocks";

    public final static String LIB = "lib";
    public final static String ABREV = "abrev";
    public final static String ADRESSE = "adresse";
    public final static String CP = "cp";
    public final static String VILLE = "ville";
    public final static String ID_PAYS = "id_pays";
    public final static String ID_ETAT = "id_etat";
    public final static String ACTIF = "actif";

    public LMBStock() {
    }

    @Override
    public String getKeyName() {
        return PRIMARY;
    }

    public String getLib(){
        return  getDataAsString(LIB);
    }
    public String getAdresse(){
        return  getDataAsString(ADRESSE);
    }
    public String getCp(){
        return  getDataAsString(CP);
    }
    public String getVille(){
        return  getDataAsString(VILLE);
    }
    public long getIdPays(){
        return  getDataAsLong(ID_PAYS);
    }
    public long getIdEtat(){
        return getDataAsLong(ID_ETAT);
    }
    public boolean isActif(){
        // Only a stored value of exactly 1 counts as active; 0 or any other number gives false.
        return getDataAsLong(ACTIF) == 1;
    }

    @Override
    public String getSQLTable() {
        return SQL_TABLE;
    }

    @Override
    public String[] getDBModel() {
        // The key column is listed here with the other columns, so it is part of the column set.
        return new String[]{PRIMARY, LIB, ABREV, ADRESSE, CP, VILLE, ID_PAYS, ID_ETAT, ACTIF};
    }

    @Override
    public String toString(){
        // The label is used as the display text, so a list of stocks shows each stock's lib.
        return getDataAsString(LIB);
    }

    @Override
    public String getEvtModelName() {
        return "";
    }

    @Override
    public Map<String, Object> getParams() {
        // Every stored value is returned as a parameter, not a chosen subset.
        return getAllDatas();
    }

    @Override
    public int getIdRefType() {
        return 16;
    }

    @Override
    public int describeContents() { return 0; }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        // Writing and reading both go through the superclass, so the two formats stay paired
        // there.
        super.writeToParcel(out, flags);
    }

    private LMBStock(Parcel in) {
        super(in);
    }

    public static final Parcelable.Creator<LMBStock> CREATOR = new Parcelable.Creator<LMBStock>() {
        @Override
        public LMBStock createFromParcel(Parcel in) {
            return new LMBStock(in);
        }

        @Override
        public LMBStock[] newArray(int size) {
            return new LMBStock[size];
        }
    };
}
