/*
 * A row of the clients_categories table, stored as a data map in LMBMetaModel. Columns are read
 * with getDataAsString and getDataAsLong and written with setData under the column constants.
 * getDBModel lists the stored columns. Parceling is left entirely to the base class.
 */
package fr.zalritia.core.model.clients;

import android.os.Parcel;
import android.os.Parcelable;

import fr.zalritia.core.LMBUUID;
import fr.zalritia.core.model.LMBMetaModel;
import fr.zalritia.core.model.WithLmUuid;

import java.util.HashMap;
import java.util.Map;

public class LMBClientCategorie extends LMBMetaModel implements WithLmUuid {

    public static final String SQL_TABLE = "clients_categories";
    public static final String PRIMARY = "id_client_categorie";
    public static final String LIB = "lib";
    public static final String ABREV = "abrev";
    public static final String ACTIF = "actif";
    public static final String ID_TARIF = "id_tarif";

    /**
     * Returned by getEvtModelName; it is an instance field set at construction and is not written
     * to the parcel.
     */
    private String EVT_MODEL_NAME = "client_categorie";

    public LMBClientCategorie(HashMap<String, Object> c) {
        super(c);
    }

    public LMBClientCategorie() {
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

    public void setLib(String lib){
        setData(LIB, lib);
    }

    public String getLib(){
        return getDataAsString(LIB);
    }

    public String getActif(){ return getDataAsString(ACTIF); }

    /**
     * Stores the flag as the string "true" or "false", which isActif compares against.
     */
    public void setActif(Boolean actif){
        setData(ACTIF, (actif ? Boolean.TRUE : Boolean.FALSE ).toString());
    }

    public long getIdTarif() {
        return getDataAsLong(ID_TARIF);
    }

    public void setIdTarif(long idTarif){
        setData(ID_TARIF, idTarif);
    }

    /**
     * A category has a special tariff when id_tarif is above 1: id_tarif 1 gives false, 2 gives
     * true.
     */
    public Boolean hasSpecialTarif(){
        return getIdTarif() > 1;
    }

    /**
     * True only when actif holds exactly "true", the form setActif writes.
     */
    public boolean isActif(){
        return getActif().equals(String.valueOf(Boolean.TRUE));
    }
    /* ******************************************
     * *************** Parcelable ***************
     * ******************************************/

    public static final Parcelable.Creator<LMBClientCategorie> CREATOR = new Parcelable.Creator<LMBClientCategorie>() {
        public LMBClientCategorie createFromParcel(Parcel in) {
            return new LMBClientCategorie(in);
        }

        public LMBClientCategorie[] newArray(int size) {
            return new LMBClientCategorie[size];
        }
    };

    private LMBClientCategorie(Parcel in) {
        super(in);
    }

    /**
     * The stored columns leave out the primary key id_client_categorie and add the column named by
     * getUuidCol.
     */
    @Override
    public String[] getDBModel() {
        return new String[]{LIB, ABREV, ACTIF, ID_TARIF, getUuidCol()};
    }

    /**
     * The text form is the category label held in lib.
     */
    @Override
    public String toString() {
        return getDataAsString(LIB);
    }

    @Override
    public String getEvtModelName() {
        return EVT_MODEL_NAME;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
    }

    @Override
    public int getIdRefType() {
        return 15;
    }

    @Override
    public LMBUUID.ID_TYPE getTypeObjectIdForLmUuid() {
        return LMBUUID.ID_TYPE.ID_TYPE_CATEG_CLIENT;
    }
}
