/*
 * Models a row of the villes table, holding a country id, a postal code and a label. The overrides
 * make it read-only with respect to events: it has no event model name, an empty parameter map and
 * ref type 0. toString returns the label, and the persisted columns exclude the primary id, which
 * getKeyName reports as id_ville. Parceling passes only the base data through LMBMetaModel.
 */
package fr.zalritia.core.model;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.HashMap;
import java.util.Map;

public class LMBVille extends LMBMetaModel{

    public static final String SQL_TABLE = "villes";

    public static final String PRIMARY = "id_ville";

    public static final String ID_PAYS = "id_pays";
    public static final String CODE_POSTAL = "code_postal";
    public static final String LIB = "lib";


    public LMBVille(HashMap<String, Object> params) {
        super(params);
    }

    public LMBVille() {
    }

    @Override
    public String getKeyName() {
        return PRIMARY;
    }

    @Override
    public String getEvtModelName() {
        return null;
    }

    @Override
    public int getIdRefType() {
        return 0;
    }

    @Override
    public Map<String, Object> getParams() {
        return new HashMap<>(0);
    }

    @Override
    public String getSQLTable() {
        return SQL_TABLE;
    }

    @Override
    public String toString() {
        return getDataAsString(LIB);
    }

    @Override
    public String[] getDBModel() {
        return new String[] {
                ID_PAYS,
                CODE_POSTAL,
                LIB
        };
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
    }

    public static final Parcelable.Creator<LMBVille> CREATOR = new Parcelable.Creator<LMBVille>() {
        @Override
        public LMBVille createFromParcel(Parcel source){
            return new LMBVille(source);
        }

        @Override
        public LMBVille[] newArray(int size){
            return new LMBVille[size];
        }
    };

    private LMBVille(Parcel source){ super(source);}

}
