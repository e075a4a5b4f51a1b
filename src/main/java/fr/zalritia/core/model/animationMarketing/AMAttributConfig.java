/*
 * Caches a configuration value for each AMDoc attribute used by a stored marketing condition:
 * lists of id_carac values for CARAC and OPTION_PERSO, and true for any other attribute.
 * getConfigAttribut builds the map on first use under the instance lock by calling
 * initConfigAttribut. resetConfig drops the map so the next read rebuilds it. attributExist and
 * getListId read from it.
 */
package fr.zalritia.core.model.animationMarketing;

import fr.zalritia.core.database.QueryExecutor;
import fr.zalritia.core.logger.Log_Dev;
import fr.zalritia.core.logger.Log_Kpi;
import fr.zalritia.core.utils.GetterUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class AMAttributConfig {

    private HashMap<AMDoc.Attribut, Object> configAttribut = null;

    private static AMAttributConfig INSTANCE;

    public AMAttributConfig(){}

    /**
     * Lazily creates one shared instance; the public constructor still lets other code build
     * separate instances, each with its own cache.
     */
    public static AMAttributConfig getInstance(){
        if(INSTANCE == null){
            INSTANCE = new AMAttributConfig();
        }
        return INSTANCE;
    }

    /**
     * True only when the stored value is Boolean true, so both absent and list-valued attributes
     * give false.
     */
    public Boolean attributExist(AMDoc.Attribut pAttribut){
        Object config = getConfigAttribut().get(pAttribut);
        if(config instanceof Boolean){
            return (Boolean) config;
        }
        return false;
    }

    /**
     * Returns the cached list itself when it is non-empty and its first element is a Long;
     * otherwise it returns a new empty list, so an absent attribute looks the same as one with no
     * ids.
     */
    public List<Long> getListId(AMDoc.Attribut pAttribut){
        Object config = getConfigAttribut().get(pAttribut);
        if(config instanceof List){
            if(((List)config).size() > 0 && ((List)config).get(0) instanceof Long){
                return (List<Long>) config;
            }
        }
        return new ArrayList<>();
    }

    /**
     * The KPI timing covers only the first build, or the first build after a reset.
     */
    public synchronized HashMap<AMDoc.Attribut, Object> getConfigAttribut(){
        if(configAttribut == null){
            Log_Kpi kpi = new Log_Kpi(Log_Kpi.KpiMetrics.INIT_CONFIG);
            initConfigAttribut();
            kpi.end();
        }
        return configAttribut;
    }

    public synchronized void initConfigAttribut(){
        // The map is replaced before it is filled, so a rerun discards earlier entries even if its
        // queries fail.
        configAttribut = new HashMap<>();

        /**
         * On parcours la liste des AM conditions_types pour savoir quel attribut peuvent
         * être utilisé. puis on les mets dans la Hashmap avec la valeur de la configuration
         * de l'attribut :
         *  - OPTION_PERSO => la liste des id carac possible
         *  - CARAC => la liste des id carac possible
         *  - REMISE_SUR_LE_TOTAL => Juste un boolean
         */
        for(String attribut : QueryExecutor.rawSelectValues(
           "SELECT amct.attribut FROM am_conditions amc " +
                " JOIN am_conditions_types amct ON amct.id_am_condition_type = amc.id_am_condition_type" +
                " WHERE amct.attribut IS NOT NULL AND amct.attribut != '' " +
                " GROUP BY amct.attribut"
        )){
            try {
                // valueOf throws for a name with no matching constant; the catch logs it and moves
                // on to the next attribute.
                AMDoc.Attribut enumAttr = AMDoc.Attribut.valueOf(attribut);
                Object result;
                switch (enumAttr){
                    case CARAC:
                        result = QueryExecutor.rawSelectLongs(
                                "SELECT DISTINCT(id_carac) FROM am_conditions_types_article_carac"
                        );
                        break;
                    case OPTION_PERSO:
                        result = QueryExecutor.rawSelectLongs(
                                "SELECT DISTINCT(id_carac) FROM am_conditions_types_article_option"
                        );
                        break;
                    default: result = true; break;
                }
                Log_Dev.am.d(AMAttributConfig.class, "initConfigAttribut", "Attribut "+ attribut +" trouvé, valeur de la config : " + GetterUtil.getString(result));
                configAttribut.put(enumAttr, result);
            } catch (Exception pE) {
                Log_Dev.am.w(AMAttributConfig.class, "initConfigAttribut", "Attribut "+ attribut +" non trouvé");
            }
        }
    }

    /**
     * Only clears the cache; the queries run again at the next getConfigAttribut call.
     */
    public synchronized void resetConfig() {
        configAttribut = null;
    }
}
