/*
 * Maps one marketplace category row of "marketplace_categs", kept in LMBMetaModel's key-value data
 * and fetched from the MKP_CATEGS API. getDBModel lists the stored columns without the
 * id_mkp_categ key. The typed getters read those columns back. Parcelling is left entirely to the
 * parent class, and CREATOR rebuilds instances through the Parcel constructor.
 */
package fr.zalritia.core.marketPlace;

import android.os.Parcel;
import android.os.Parcelable;

import fr.zalritia.core.internet.api.utils.ApiUtil;
import fr.zalritia.core.internet.connecteurs.clientRC.GetOnClientRC;
import fr.zalritia.core.model.LMBMetaModel;

public class MarketplaceCateg extends LMBMetaModel implements GetOnClientRC {

    @Override
    public int getIdRefType() {
        return 0;
    }

    @Override
    public String getEvtModelName() {
        return null;
    }

    public static final String SQL_TABLE = "marketplace_categs";
    public static final String PRIMARY = "id_mkp_categ";
    public static final String REF_CATEG = "ref_mkp_categ";
    public static final String LIB = "lib";
    public static final String DESCRIPTION = "description";
    public static final String ORDRE = "ordre";
    public static final String ACTIF = "actif";


    @Override
    public String getSQLTable() {
        return SQL_TABLE;
    }

    @Override
    public String getKeyName() {
        return PRIMARY;
    }

    public String getRef(){
        return getDataAsString(REF_CATEG);
    }

    public String getLib(){
        return getDataAsString(LIB);
    }

    public String getDescription(){
        return getDataAsString(DESCRIPTION);
    }

    /**
     * Only the exact value 1 counts as active; 0 or any other stored integer reads as inactive.
     */
    public boolean isActif(){
        return getDataAsInt(ACTIF) == 1;
    }

    @Override
    public String getApi() {
        return ApiUtil.APIs.MKP_CATEGS.toString();
    }

    @Override
    public String[] getDBModel() {
        return new String[]{
                REF_CATEG,
                LIB,
                DESCRIPTION,
                ORDRE,
                ACTIF
        };
    }

    /**
     * No fields of its own are added, so writing and the Parcel constructor stay symmetrical by
     * both deferring to LMBMetaModel.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
    }

    public MarketplaceCateg() {
    }

    protected MarketplaceCateg(Parcel in) {
        super(in);
    }


    /**
     * Used by the platform to rebuild single instances and arrays from a Parcel.
     */
    public static final Parcelable.Creator<MarketplaceCateg> CREATOR = new Parcelable.Creator<MarketplaceCateg>() {
        @Override
        public MarketplaceCateg createFromParcel(Parcel source) {
            return new MarketplaceCateg(source);
        }

        @Override
        public MarketplaceCateg[] newArray(int size) {
            return new MarketplaceCateg[size];
        }
    };
}
