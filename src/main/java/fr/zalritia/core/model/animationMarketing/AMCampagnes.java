/*
 * Maps the am_campagnes table for LMBMetaModel. It names the table, the id_am_campagne key, the
 * columns and the event model, and it leaves Parcelable reading and writing to the superclass,
 * adding no fields.
 */
package fr.zalritia.core.model.animationMarketing;

import android.os.Parcel;
import android.os.Parcelable;

import fr.zalritia.core.model.LMBMetaModel;

public class AMCampagnes extends LMBMetaModel {

    public static final String SQL_TABLE = "am_campagnes";

    public static final String PRIMARY = "id_am_campagne";

    public static final String REF_INTERNE = "ref_interne";
    public static final String LIB = "lib";

    public AMCampagnes() {

    }

    @Override
    public String getSQLTable() {
        return SQL_TABLE;
    }

    @Override
    public String getKeyName() {
        return PRIMARY;
    }

    @Override
    public String[] getDBModel() {
        // Unlike AMCondition and AMConditionGroupe, this list includes the key column.
        return new String[]{
                PRIMARY,
                REF_INTERNE,
                LIB
        };
    }

    @Override
    public String getEvtModelName() {
        return "am_campagne";
    }

    //################
    // ##  PARCELABLE
    //################
    protected AMCampagnes(Parcel in) {
        super(in);
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
    }

    /**
     * Rebuilds campaigns through the protected Parcel constructor.
     */
    public static final Parcelable.Creator<AMCampagnes> CREATOR = new Parcelable.Creator<AMCampagnes>() {
        @Override
        public AMCampagnes createFromParcel(Parcel in) {
            return new AMCampagnes(in);
        }

        @Override
        public AMCampagnes[] newArray(int size) {
            return new AMCampagnes[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public int getIdRefType() {
        return 64;
    }

}
