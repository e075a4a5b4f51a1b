/*
 * Describes an effect group row in am_effets_groupes, keyed by id_am_effet_groupe, with the id_am,
 * conditions_groupe, ordre and uuid columns listed by getDBModel. It has no fields of its own:
 * values live in the parent model's data, so writing to and reading from a Parcel is left to the
 * parent.
 */
package fr.zalritia.core.model.animationMarketing;

import android.os.Parcel;
import android.os.Parcelable;

import fr.zalritia.core.model.LMBMetaModel;

public class AMEffetGroupe extends LMBMetaModel {

    public static final String SQL_TABLE = "am_effets_groupes";
    public static final String PRIMARY = "id_am_effet_groupe";
    public static final String ID_AM = "id_am";
    public static final String CONDITIONS_GROUPE = "conditions_groupe";
    public static final String ORDRE = "ordre";
    public static final String UUID = "uuid";

    //<editor-fold desc="DB">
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
        // The primary key is not listed here; it comes from getKeyName instead.
        return new String[]{ ID_AM, CONDITIONS_GROUPE, ORDRE, UUID};
    }
    //</editor-fold>

    //<editor-fold desc="CREATOR">

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
    }

    public AMEffetGroupe(){
    }

    protected AMEffetGroupe(Parcel in) {
        super(in);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Rebuilds a group from a Parcel through the protected constructor, which reads only what the
     * parent wrote.
     */
    public static final Parcelable.Creator<AMEffetGroupe> CREATOR = new Parcelable.Creator<AMEffetGroupe>() {
        @Override
        public AMEffetGroupe createFromParcel(Parcel in) {
            return new AMEffetGroupe(in);
        }

        @Override
        public AMEffetGroupe[] newArray(int size) {
            return new AMEffetGroupe[size];
        }
    };
    //</editor-fold>

}
