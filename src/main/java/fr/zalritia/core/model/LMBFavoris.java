/*
 * Maps a row of articles_favoris, an article id and its ordre, onto LMBMetaModel storage. No key
 * column is used: the key name is empty, the key value is fixed at -1 and setKeyValue ignores its
 * argument. The event name and reference are empty strings and the ref type is -1. Parceling is
 * delegated to LMBMetaModel through the private Parcel constructor and CREATOR.
 */
package fr.zalritia.core.model;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.Map;

public class LMBFavoris extends LMBMetaModel {

    public static final String SQL_TABLE = "articles_favoris";


    public static final String ID_ARTICLE = "id_article";
    public static final String ORDRE = "ordre";

    @Override
    public String getSQLTable() {
        return SQL_TABLE;
    }

    @Override
    public String getKeyName() {
        return "";
    }

    @Override
    public long getKeyValue() {
        return -1L;
    }

    @Override
    public void setKeyValue(long keyValue) {

    }

    @Override
    public String getRefLmb() {
        return "";
    }

    @Override
    public int getIdRefType() {
        return -1;
    }

    @Override
    public String getEvtModelName() {
        return "";
    }

    @Override
    public String[] getDBModel() {
        return new String[]{ID_ARTICLE, ORDRE};
    }

    @Override
    public Map<String, Object> getParams() {
        // Every stored value is sent as params, unlike the empty maps of the lookup models.
        return getAllDatas();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
    }

    public LMBFavoris() {
        super();
    }

    private LMBFavoris(Parcel in) {
        super(in);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Parcelable.Creator<LMBFavoris> CREATOR = new Parcelable.Creator<LMBFavoris>() {
        @Override
        public LMBFavoris createFromParcel(Parcel in) {
            return new LMBFavoris(in);
        }

        @Override
        public LMBFavoris[] newArray(int size) {
            return new LMBFavoris[size];
        }
    };

}
