/*
 * Describes a marketplace module from "marketplace_modules", loaded from the MKP_MODULES API, with
 * getters over its stored columns. Whether it is set up or switched on is not stored here.
 * isActivated and exist count marketplace_configs rows whose id_mkp_module equals this module's
 * key, and isActivated also requires actif = 1. getRefModule turns the stored reference into an
 * LMBModule.RefModules constant.
 */
package fr.zalritia.core.marketPlace;

import fr.zalritia.core.database.QueryExecutor;
import fr.zalritia.core.internet.api.utils.ApiUtil;
import fr.zalritia.core.internet.connecteurs.clientRC.GetOnClientRC;
import fr.zalritia.core.marketPlace.modules.LMBModule;
import fr.zalritia.core.model.LMBMetaModel;

public class MarketplaceModule extends LMBMetaModel implements GetOnClientRC {

    @Override
    public int getIdRefType() {
        return 0;
    }

    @Override
    public String getEvtModelName() {
        return null;
    }

    public static final String SQL_TABLE = "marketplace_modules";
    public static final String PRIMARY = "id_mkp_module";
    public static final String REF_MKP_MODULE = "ref_mkp_module";
    public static final String LIB = "lib";
    public static final String DESCRIPTION = "description";
    public static final String URL = "url";
    public static final String ID_MKP_CATEG = "id_mkp_categ";
    public static final String ORDRE = "ordre";
    public static final String DISPONIBLE = "disponible";


    @Override
    public String getSQLTable() {
        return SQL_TABLE;
    }

    @Override
    public String getKeyName() {
        return PRIMARY;
    }

    /**
     * Returns null instead of throwing when the stored ref matches no RefModules constant.
     */
    public LMBModule.RefModules getRefModule(){
        try{
            return LMBModule.RefModules.valueOf(getDataAsString(REF_MKP_MODULE));
        } catch (IllegalArgumentException e){
            return null;
        }
    }

    @Override
    public String getApi() {
        return ApiUtil.APIs.MKP_MODULES.toString();
    }

    public String getLib(){
        return getDataAsString(LIB);
    }

    public String getDescription(){
        return getDataAsString(DESCRIPTION);
    }

    public String getUrl(){
        return getDataAsString(URL);
    }

    public Long getIdCateg(){
        return getDataAsLong(ID_MKP_CATEG);
    }

    public boolean isDisponible(){
        return getDataAsInt(DISPONIBLE) == 1;
    }

    /**
     * Activated means at least one matching config has actif = 1. exist ignores the flag, so a
     * disabled config still makes it true.
     */
    public boolean isActivated(){
        MarketplaceConfig search = new MarketplaceConfig();
        long nb =  QueryExecutor.getCountOf(search, MarketplaceConfig.ID_MKP_MODULE + " = " + getKeyValue() + " AND " + MarketplaceConfig.ACTIF + " = 1");
        return 0 < nb ;
    }

    public boolean exist(){
        MarketplaceConfig search = new MarketplaceConfig();
        long nb =  QueryExecutor.getCountOf(search, MarketplaceConfig.ID_MKP_MODULE + " = " + getKeyValue());
        return 0 < nb ;
    }

    /**
     * Unlike the other marketplace models, this list includes the primary key, so the server's
     * id_mkp_module is stored as a column. Config rows refer to that id.
     */
    @Override
    public String[] getDBModel() {
        return new String[]{
                PRIMARY,
                REF_MKP_MODULE,
                LIB,
                DESCRIPTION,
                URL,
                ID_MKP_CATEG,
                ORDRE,
                DISPONIBLE
        };
    }



}
