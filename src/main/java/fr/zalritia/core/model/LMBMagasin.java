/*
 * Describes a store from the magasins table, with its label, abbreviation and linked stock id kept
 * in the inherited data map. toString and getLibelle both return the label. getStock fetches the
 * stock through UIFront and keeps it until the stored stock id changes. Parceling adds nothing
 * beyond what the parent writes.
 */
package fr.zalritia.core.model;

import android.os.Parcel;

import fr.zalritia.core.database.UIFront;
import fr.zalritia.core.model.articles.LMBStock;

public class LMBMagasin extends LMBMetaModel {
    public static final String PRIMARY = "id_magasin";
    public static final String SQL_TABLE = "magasins";
    public static final String LIB = "lib";
    public static final String ABREV = "abrev";
    public static final String ID_STOCK = "id_stock";

    private LMBStock stock;

    public LMBMagasin() {
    }

    public String getLibelle(){
        return toString();
    }

    @Override
    public String getSQLTable() {
        return SQL_TABLE;
    }

    @Override
    public int getIdRefType() {
        return 55;
    }

    @Override
    public String getKeyName() {
        return PRIMARY;
    }

    @Override
    public String[] getDBModel() {
        return new String[]{LIB, ABREV, ID_STOCK};
    }

    @Override
    public String getEvtModelName() {
        return null;
    }

    public LMBStock getStock(){
        // Reloads when nothing is cached yet or when ID_STOCK no longer matches the cached stock's
        // key, e.g. after the stored id changes from 3 to 4.
        if(stock == null || stock.getKeyValue() != getDataAsLong(ID_STOCK))
            stock = (LMBStock) UIFront.getById(LMBStock.class, getDataAsLong(ID_STOCK));
        return stock;
    }

    @Override
    public String toString() {
        return getDataAsString(LIB);
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Only the parent's fields are written; the cached stock is not parceled and is fetched
        // again on demand after unparceling.
        super.writeToParcel(dest, flags);
    }

    protected LMBMagasin(Parcel in) {
        super(in);
    }


    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<LMBMagasin> CREATOR = new Creator<LMBMagasin>() {
        @Override
        public LMBMagasin createFromParcel(Parcel in) {
            return new LMBMagasin(in);
        }

        @Override
        public LMBMagasin[] newArray(int size) {
            return new LMBMagasin[size];
        }
    };
}
