/*
 * Models a reason for a stock exit, stored in stocks_sorties_raisons with a label and an active
 * flag kept as 1 or 0. Its events use the model name "raison_sortie", and getParams exposes the
 * whole data map. Deleting sends a DELETE event before the local row is removed.
 */
package fr.zalritia.core.model.sortieStock;

import android.os.Parcel;
import android.os.Parcelable;

import fr.zalritia.core.database.QueryExecutor;
import fr.zalritia.core.model.LMBEvent;
import fr.zalritia.core.model.LMBMetaModel;

import java.util.Map;

public class LMBSortieStockRaison extends LMBMetaModel {

    public static final Parcelable.Creator<LMBSortieStockRaison> CREATOR = new Parcelable.Creator<LMBSortieStockRaison>() {
        @Override
        public LMBSortieStockRaison createFromParcel(Parcel in) {
            return new LMBSortieStockRaison(in);
        }

        @Override
        public LMBSortieStockRaison[] newArray(int size) {
            return new LMBSortieStockRaison[size];
        }
    };

    public static final String SQL_TABLE = "stocks_sorties_raisons";

    public static final String PRIMARY = "id_stk_sortie_raison";
    public static final String LIB = "lib";
    public static final String ACTIF = "actif";

    public LMBSortieStockRaison() {
        super();
    }

    protected LMBSortieStockRaison(Parcel in) {
        super(in);
    }

    /**
     * A reason created from a label starts active.
     */
    public LMBSortieStockRaison(String lib){
        super();
        setData(LIB, lib);
        setData(ACTIF, 1);
    }

    @Override
    public String getSQLTable() {
        return SQL_TABLE;
    }

    @Override
    public String[] getDBModel() {
        return new String[]{PRIMARY, LIB, ACTIF};
    }

    @Override
    public String getKeyName() {
        return PRIMARY;
    }

    @Override
    public String getEvtModelName() {
        return "raison_sortie";
    }

    @Override
    public int getIdRefType() {
        return 42;
    }

    public String getLib() {
        return getDataAsString(LIB);
    }

    public void setLib(String lib) {
        setData(LIB, lib);
    }

    /**
     * Only the stored value 1 counts as active; 0 or any other number reads as inactive.
     */
    public boolean isActif() {
        return getDataAsInt(ACTIF) == 1;
    }

    public void setActif(boolean isActif) {
        setData(ACTIF, isActif ? 1 : 0);
    }

    @Override
    public Map<String, Object> getParams() {
        return getAllDatas();
    }

    /**
     * The event is sent first, while the record and its data still exist locally.
     */
    public void delete(){
        send(LMBEvent.Type.DELETE);
        QueryExecutor.delete(this);
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
    }

    @Override
    public int describeContents() {
        return 0;
    }

}
