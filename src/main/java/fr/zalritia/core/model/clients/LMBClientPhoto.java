/*
 * A row of the clients_photos table, stored as a data map in LMBMetaModel. Its overrides give the
 * base class the table name, the key column and the event model name. Only the fichier column is
 * declared as stored. Parceling relies on the base class, which holds all the data.
 */
package fr.zalritia.core.model.clients;

import android.os.Parcel;
import android.os.Parcelable;

import fr.zalritia.core.model.LMBMetaModel;

import java.util.HashMap;
import java.util.Map;

public class LMBClientPhoto extends LMBMetaModel implements Parcelable {

    public static final String SQL_TABLE = "clients_photos";
    public static final String PRIMARY = "id_client_photo";
    public static final String EVT_MODEL_NAME = "client_img";

    public static final String IMAGE = "image";
    public static final String FICHIER= "fichier";

    public LMBClientPhoto(HashMap<String, Object> c) {
        super(c);
    }

    public LMBClientPhoto() {
    }

    @Override
    public String getKeyName() {
        return PRIMARY;
    }

    @Override
    public Map<String, Object> getParams() {
        return getAllDatas();
    }

    @Override
    public String getSQLTable() {
        return SQL_TABLE;
    }

    @Override
    public String getEvtModelName() {
        return EVT_MODEL_NAME;
    }

    /**
     * Only fichier is listed as a stored column; the image key is not included.
     */
    @Override
    public String[] getDBModel() {
        return new String[]{FICHIER};
    }

    @Override
    public int getIdRefType() {
        return 0;
    }

    /* ******************************************
     * *************** Parcelable ***************
     * ******************************************/

    public static final Parcelable.Creator<LMBClientPhoto> CREATOR = new Parcelable.Creator<LMBClientPhoto>() {
        public LMBClientPhoto createFromParcel(Parcel in) {
            return new LMBClientPhoto(in);
        }

        public LMBClientPhoto[] newArray(int size) {
            return new LMBClientPhoto[size];
        }
    };

    /**
     * Delegates fully to the base class, matching writeToParcel, which writes nothing after super.
     */
    private LMBClientPhoto(Parcel in) {
        super(in);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
    }
}
