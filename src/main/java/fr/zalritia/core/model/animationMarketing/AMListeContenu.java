/*
 * Models a row of am_listes_contenu, which pairs a list id with an animation id. One animation can
 * therefore sit in several lists and one list can hold several animations, and AnimationMarketing
 * joins this table to reach lists when it checks non-concurrence.
 */
package fr.zalritia.core.model.animationMarketing;

import android.os.Parcel;
import android.os.Parcelable;

import fr.zalritia.core.model.LMBMetaModel;

public class AMListeContenu extends LMBMetaModel {
    public static final String SQL_TABLE   = "am_listes_contenu";
    public static final String PRIMARY     = "id_am_liste_contenu";

    public static final String ID_AM_LISTE          = "id_am_liste";
    public static final String ID_AM                = "id_am";

    public static final Parcelable.Creator<AMListeContenu> CREATOR = new Parcelable.Creator<AMListeContenu>() {
        @Override
        public AMListeContenu createFromParcel(Parcel in) {
            return new AMListeContenu(in);
        }

        @Override
        public AMListeContenu[] newArray(int size) {
            return new AMListeContenu[size];
        }
    };

    public AMListeContenu() {
        super();
    }

    protected AMListeContenu(Parcel in) {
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
     * Only the two link columns are data columns. The row's own key id_am_liste_contenu comes from
     * getKeyName.
     */
    @Override
    public String[] getDBModel() {
        return new String[]{ID_AM_LISTE, ID_AM};
    }
}
