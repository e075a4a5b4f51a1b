/*
 * Caches one LMBModule instance per active marketplace module in a lazily built singleton, filled
 * from a join of modules with their active configs. isActif and getModule read only that cache.
 * reload drops it, so the next access queries the database again and picks up changes such as
 * those written by refreshConfigs.
 */
package fr.zalritia.core.marketPlace;

import fr.zalritia.core.database.QueryExecutor;
import fr.zalritia.core.marketPlace.modules.LMBModule;
import fr.zalritia.core.utils.GetterUtil;

import java.util.HashMap;
import java.util.List;

public class ModulesHolder {
    private static ModulesHolder INSTANCE;

    private HashMap<LMBModule.RefModules, LMBModule> activeModules;

    private  ModulesHolder(){
        loadActiveModules();
    }

    public static ModulesHolder getInstance(){
        if(INSTANCE == null){
            INSTANCE = new ModulesHolder();
        }
        return INSTANCE;
    }

    public static void reload(){
        INSTANCE = null;
    }

    private  void loadActiveModules(){
        // The inner join keeps only modules with a config whose actif is 1. conf.* gives the
        // config columns, and mod's ref_mkp_module is selected for the enum lookup.
        List<HashMap<String, Object>> res = QueryExecutor.rawSelect("SELECT mod." + MarketplaceModule.REF_MKP_MODULE + ", conf.* FROM " + MarketplaceModule.SQL_TABLE + " mod INNER JOIN " + MarketplaceConfig.SQL_TABLE + " conf ON mod." + MarketplaceModule.PRIMARY + " = conf." + MarketplaceModule.PRIMARY + " AND conf." + MarketplaceConfig.ACTIF +" = 1" );
        activeModules = new HashMap<>();
        for (HashMap<String, Object> vals : res) {
            try {
                MarketplaceConfig conf = new MarketplaceConfig();
                conf.setDatas(vals);

                // A ref with no RefModules constant throws here, and the catch skips that row. A
                // later row with the same ref replaces the earlier one in the map.
                LMBModule.RefModules ref = LMBModule.RefModules.valueOf(GetterUtil.getString(vals.get(MarketplaceModule.REF_MKP_MODULE)));
                activeModules.put(ref, LMBModule.getModule(ref, conf));
            } catch (Exception e){
                e.printStackTrace();
            }
        }
    }

    public static boolean isActif(LMBModule.RefModules module){
        return getInstance().activeModules.get(module) != null;
    }

    /**
     * Unchecked cast: the caller's expected type must match the module built for that ref. Returns
     * null when the module is not active.
     */
    public static <T extends LMBModule> T getModule(LMBModule.RefModules module){
        return (T) getInstance().activeModules.get(module);
    }

}
