package fr.zalritia.core.model.inventaire;

import android.os.Parcel;
import android.os.Parcelable;

import fr.zalritia.core.CommonsCore;
import fr.zalritia.core.R;
import fr.zalritia.core.model.LMBMetaModel;

import java.util.HashMap;

public class LMBZone extends LMBMetaModel {
    private static final String STATUT = "statut";
    private static final String ID_USER = "id_user";
    private static final String LIB = "lib";
    private static final String ORDRE = "ordre";

    public static final String ID_INVENTAIRE = "id_inventaire";
    public static final String SQL_TABLE = "inventaires_zones";
    public static final String PRIMARY = "id_inv_zone";



    public LMBZone() {
    }

    public LMBZone(HashMap<String, Object> data) {
        super(data);
    }

    public LMBZone(String libelle, long userID) {
        setData(LIB, libelle);
        setData(ID_USER, userID);
        setData(STATUT, Statut.TODO);
    }

    public String getLib() {
        return getDataAsString(LIB);
    }

    public void setLib(String lib) {
        setData(LIB, lib);
    }

    public String getStatut() {
        return getDataAsString(STATUT);
    }

    /**
     * Maps the stored status code to a localized label through the application context. A status
     * outside the three Statut codes yields an empty string, and the string switch needs a
     * non-null status.
     */
    public String getStatutLib() {
        switch (getStatut()) {
            case Statut.TODO:
                return CommonsCore.getContext().getString(R.string.a_faire);
            case Statut.DONE:
                return CommonsCore.getContext().getString(R.string.done);
            case Statut.IN_PROGRESS:
                return CommonsCore.getContext().getString(R.string.in_progress);
            default:
                return "";
        }
    }

    public long getUserID(){
        return getDataAsLong(ID_USER);
    }

    public void setUserID(long userID){
        setData(ID_USER, userID);
    }

    @Override
    public String getKeyName() {
        return PRIMARY;
    }

    public static final Parcelable.Creator<LMBZone> CREATOR = new Parcelable.Creator<LMBZone>() {
        @Override
        public LMBZone createFromParcel(Parcel source) {
            return new LMBZone(source);
        }

        @Override
        public LMBZone[] newArray(int size) {
            return new LMBZone[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeLong(getDataAsLong(PRIMARY));
        dest.writeLong(getDataAsLong(ID_INVENTAIRE));
        dest.writeString(getDataAsString(LIB));
        dest.writeLong(getDataAsLong(ID_USER));
        dest.writeString(getDataAsString(STATUT));
        dest.writeInt(getDataAsInt(ORDRE));
    }

    /**
     * Called by CREATOR to rebuild a zone, reading the values back in the same order writeToParcel
     * wrote them.
     */
    protected LMBZone(Parcel in) {
        setData(PRIMARY, in.readLong());
        setData(ID_INVENTAIRE, in.readLong());
        setData(LIB, in.readString());
        setData(ID_USER, in.readLong());
        setData(STATUT, in.readString());
        setData(ORDRE, in.readInt());
    }

    @Override
    public String getSQLTable() {
        return SQL_TABLE;
    }

    @Override
    public String[] getDBModel() {
        return new String[]{
                PRIMARY,
                ID_INVENTAIRE,
                LIB,
                ID_USER,
                STATUT,
                ORDRE
        };
    }

    @Override
    public int getIdRefType() {
        return 0;
    }

    @Override
    public String getEvtModelName() {
        return null;
    }

    /**
     * Links the zone to its inventory by copying the inventory's key value into id_inventaire; the
     * argument must not be null.
     */
    public void setInventaire(LMBInventaire inventaireMama) {
        setData(ID_INVENTAIRE, inventaireMama.getKeyValue());
    }

    public void setOrdre(int ordre){
        setData(ORDRE, ordre);
    }

    /**
     * Status codes as stored in the statut column and matched by getStatutLib.
     */
    public static class Statut {
        public static final String TODO = "todo";
        public static final String IN_PROGRESS = "inprogress";
        public static final String DONE = "done";
    }
}
