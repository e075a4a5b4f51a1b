/*
 * Maps the am_conditions_groupes table for LMBMetaModel: each group carries an id_am, an ordre and
 * a uuid, and AMCondition rows point to it through id_am_condition_groupe. Parcelable support only
 * delegates to the superclass.
 */
package fr.zalritia.core.model.animationMarketing;

import android.os.Parcel;
import android.os.Parcelable;

import fr.zalritia.core.model.LMBMetaModel;

/**
 * Overrides neither getEvtModelName nor getIdRefType, so the LMBMetaModel versions apply.
 */
public class AMConditionGroupe extends LMBMetaModel {

    public static final String SQL_TABLE = "am_conditions_groupes";

    public static final String PRIMARY = "id_am_condition_groupe";

    public static final String ID_AM = "id_am";
    public static final String ORDRE = "ordre";
    public static final String UUID = "uuid";

    public AMConditionGroupe() {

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
        // The id_am_condition_groupe key column is left out, as in AMCondition.
        return new String[]{
                ID_AM,
                ORDRE,
                UUID
        };
    }



    //################
    // ##  PARCELABLE
    //################
    protected AMConditionGroupe(Parcel in) {
        super(in);
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
    }

    public static final Parcelable.Creator<AMConditionGroupe> CREATOR = new Parcelable.Creator<AMConditionGroupe>() {
        @Override
        public AMConditionGroupe createFromParcel(Parcel in) {
            return new AMConditionGroupe(in);
        }

        @Override
        public AMConditionGroupe[] newArray(int size) {
            return new AMConditionGroupe[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

}
