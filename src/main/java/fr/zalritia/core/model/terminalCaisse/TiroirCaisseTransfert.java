/*
 * Maps a transfer between two cash drawers to the tiroir_caisses_transferts table, with source and
 * destination drawer ids, transfer date, user and comment as its stored columns. It adds no parcel
 * fields of its own: writeToParcel and the Parcel constructor both defer fully to LMBMetaModel, so
 * a parcel round trip carries whatever the superclass writes.
 */
package fr.zalritia.core.model.terminalCaisse;

import android.os.Parcel;
import android.os.Parcelable;

import fr.zalritia.core.model.LMBMetaModel;

public class TiroirCaisseTransfert extends LMBMetaModel {

    public static final String SQL_TABLE = "tiroir_caisses_transferts";
    public static final String PRIMARY = "id_tiroir_caisse_transfert";
    public static final String ID_TIROIR_CAISSE_SOURCE = "id_tiroir_caisse_source";
    public static final String ID_TIROIR_CAISSE_DESTINATION = "id_tiroir_caisse_destination";
    public static final String DATE_TRANSFERT = "date_transfert";
    public static final String ID_USER = "id_user";
    public static final String COMMENTAIRE = "commentaire";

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
        // The primary key id_tiroir_caisse_transfert is not among the listed columns.
        return new String[]{ID_TIROIR_CAISSE_SOURCE, ID_TIROIR_CAISSE_DESTINATION, DATE_TRANSFERT, ID_USER, COMMENTAIRE};
    }

    public TiroirCaisseTransfert() {
    }

    public static final Parcelable.Creator<TiroirCaisseTransfert> CREATOR = new Parcelable.Creator<TiroirCaisseTransfert>() {
        @Override
        public TiroirCaisseTransfert createFromParcel(Parcel source) {
            return new TiroirCaisseTransfert(source);
        }

        @Override
        public TiroirCaisseTransfert[] newArray(int size) {
            return new TiroirCaisseTransfert[size];
        }
    };

    protected TiroirCaisseTransfert(Parcel in) {
        super(in);
    }

    @Override
    public int describeContents() {
        // Zero means the parcel contents hold no special objects such as file descriptors.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
    }
}
