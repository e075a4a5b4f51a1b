/*
 * Maps the am_conditions_types table for LMBMetaModel. It lists every column including the key,
 * names its event model and returns a fixed reference type code, and its Parcelable support only
 * delegates to the superclass.
 */
package fr.zalritia.core.model.animationMarketing;

import android.os.Parcel;
import android.os.Parcelable;

import fr.zalritia.core.model.LMBMetaModel;

public class AMConditionType extends LMBMetaModel {

    public static final String SQL_TABLE = "am_conditions_types";

    public static final String PRIMARY = "id_am_condition_type";

    /**
     * AMCondition reads this column and passes it to AMConditionsEnum.valueOf, so a value must
     * match a constant name there or conditions of that type get no handler.
     */
    public static final String REF_AM_CONDITION_TYPE = "ref_am_condition_type";
    public static final String LIB = "lib";
    public static final String ACTIF = "actif";
    public static final String SCOPE = "scope";
    /**
     * AMAttributConfig reads this column, skipping null and empty values, and passes each
     * remaining value to AMDoc.Attribut.valueOf; values with no matching constant are logged and
     * skipped.
     */
    public static final String ATTRIBUT = "attribut";

    public AMConditionType() {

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
        return new String[]{
                PRIMARY,
                REF_AM_CONDITION_TYPE,
                LIB,
                ACTIF,
                SCOPE,
                ATTRIBUT
        };
    }

    @Override
    public String getEvtModelName() {
        return "am_condition_type";
    }


    //################
    // ##  PARCELABLE
    //################
    protected AMConditionType(Parcel in) {
        super(in);
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
    }

    public static final Parcelable.Creator<AMConditionType> CREATOR = new Parcelable.Creator<AMConditionType>() {
        @Override
        public AMConditionType createFromParcel(Parcel in) {
            return new AMConditionType(in);
        }

        @Override
        public AMConditionType[] newArray(int size) {
            return new AMConditionType[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public int getIdRefType() {
        return 66;
    }

}
