/*
 * Models one catalogue link type row in the catalogue_liaisons_types table, keyed by
 * id_article_liaison_type with lib and ordre columns. It supplies the table, key, column list and
 * event model name to the LMBMetaModel base. Parceling is handled by the base class: writeToParcel
 * and the private Parcel constructor both delegate to it, and CREATOR rebuilds instances from a
 * Parcel.
 */
package fr.zalritia.core.model;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.HashMap;
import java.util.Map;

public class CatalogueLiaisonType extends LMBMetaModel implements Parcelable {

    public static final Creator<CatalogueLiaisonType> CREATOR = new Creator<CatalogueLiaisonType>() {
        @Override
        public CatalogueLiaisonType createFromParcel(Parcel in) {
            return new CatalogueLiaisonType(in);
        }

        @Override
        public CatalogueLiaisonType[] newArray(int size) {
            return new CatalogueLiaisonType[size];
        }
    };
    public static final String PRIMARY = "id_article_liaison_type";
    public static final String SQL_TABLE = "catalogue_liaisons_types";
    public static final String LIB = "lib";
    public static final String ORDRE = "ordre";
    @Override
    public String getSQLTable() {
        return SQL_TABLE;
    }

    @Override
    public String getKeyName() {
        return PRIMARY;
    }

    @Override
    public String getEvtModelName() {
        return "catalogue_liaisons_type";
    }

    @Override
    public String[] getDBModel() {
        // The key column comes first in the column list, followed by lib and ordre.
        return new String[] {PRIMARY, LIB, ORDRE};
    }

    public CatalogueLiaisonType(HashMap<String, Object> map) {
        super(map);
    }

    public CatalogueLiaisonType(){}

    @Override
    public Map<String, Object> getParams() {
        // Adds no parameters of its own, and returns a new empty map on each call.
        return new HashMap<>(0);
    }

    @Override
    public int getIdRefType() {
        return 71;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
    }

    /**
     * Private, so instances are rebuilt from a Parcel only through CREATOR.
     */
    private CatalogueLiaisonType(Parcel in) {
        super(in);
    }
}
