/*
 * Describes one row of the am_listes table as a parcelable model. The table name, key column and
 * data columns are given through overrides for the LMBMetaModel base, and that base does all
 * parcel reading and writing.
 */
package fr.zalritia.core.model.animationMarketing;

import android.os.Parcel;
import android.os.Parcelable;

import fr.zalritia.core.model.LMBMetaModel;

public class AMListe extends LMBMetaModel {
    public static final String SQL_TABLE           = "am_listes";
    public static final String PRIMARY             = "id_am_liste";

    public static final String LIB_AM_LISTE         = "lib_am_liste";
    public static final String DATE_CREATION        = "date_creation";
    public static final String ID_USER_CREATION     = "id_user_creation";
    public static final String ACTIF                = "actif";
    public static final String ARCHIVE              = "archive";

    /**
     * Rebuilds instances through the protected Parcel constructor, so the fields are read back in
     * whatever order the base class wrote them.
     */
    public static final Parcelable.Creator<AMListe> CREATOR = new Parcelable.Creator<AMListe>() {
        @Override
        public AMListe createFromParcel(Parcel in) {
            return new AMListe(in);
        }

        @Override
        public AMListe[] newArray(int size) {
            return new AMListe[size];
        }
    };

    public AMListe() {
        super();
    }

    protected AMListe(Parcel in) {
        super(in);
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
    }

    @Override
    public String getSQLTable() {
        return SQL_TABLE;
    }

    @Override
    public String getKeyName() {
        return PRIMARY;
    }

    /**
     * Lists only the data columns. The key id_am_liste is not among them and comes from getKeyName
     * instead.
     */
    @Override
    public String[] getDBModel() {
        return new String[]{LIB_AM_LISTE, DATE_CREATION, ID_USER_CREATION, ACTIF, ARCHIVE};
    }
}
