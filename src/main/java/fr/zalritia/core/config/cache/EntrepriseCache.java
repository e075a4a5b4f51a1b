/*
 * Keeps, for each profile, a map of configuration_key to configuration_value read from the
 * entreprise_configurations table. getCache creates a cache per profile, fills it at once through
 * invalidate, and reuses it afterwards. On a write, the base class first updates the in-memory map
 * and then calls onVariableValueSet. That method updates the matching row, or inserts one when no
 * row matched. The select and the update carry no profile condition; the profile only supplies the
 * label used in log messages.
 */
package fr.zalritia.core.config.cache;

import android.content.ContentValues;

import fr.zalritia.core.config.manager.RoverCashProfiles;
import fr.zalritia.core.config.variable.definition.RoverCashVariable;
import fr.zalritia.core.database.DatabaseMaster;
import fr.zalritia.core.database.QueryExecutor;
import fr.zalritia.core.logger.Log_Dev;
import fr.zalritia.core.profile.ProfileHolder;
import fr.zalritia.core.profile.RoverCashProfile;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class EntrepriseCache extends RoverCashCache {

    public static final String CONFIGURATIONS_TABLE = "entreprise_configurations";

    private static final String CONFIGURATION_GROUP = "configuration_group";
    public static final String CONFIGURATION_KEY = "configuration_key";
    public static final String CONFIGURATION_VALUE = "configuration_value";
    private static final String CONFIGURATION_COMMENT = "configuration_comment";

    /**
     * One cache per profile, looked up by the profile's equals and hashCode.
     */
    private static final Map<RoverCashProfile, EntrepriseCache> CACHES = new HashMap<>(0);

    //region Constructor
    private EntrepriseCache(RoverCashProfile profile){
        super(profile);
    }

    public static EntrepriseCache getCache(RoverCashProfile profile){
        EntrepriseCache cache = CACHES.get(profile);

        if(cache == null){
            cache = new EntrepriseCache(profile);
            // Filling the cache right after creation lets the first read see the stored values
            // rather than defaults.
            cache.invalidate();
            CACHES.put(profile, cache);
        }

        return cache;
    }
    //endregion

    public static void invalidateForAllProfiles(){
        // Reloads the cache of each profile from the table.
        for (RoverCashProfile activeProfile : RoverCashProfiles.getAllProfiles(false)) {
            getCache(activeProfile).invalidate();
        }
    }

    //region RoverCash Cache
    @Override
    protected Map<String, Object> loadCache() {
        List<HashMap<String, Object>> rows = QueryExecutor.rawSelect("select * from "+CONFIGURATIONS_TABLE);
        // A null result makes invalidate log the failure and leave the cache empty.
        if(rows == null) return null;
        Map<String, Object> result = new HashMap<>(0);
        for (Map<String, Object> row : rows) {
            // Keys pass through String.valueOf, so a null key becomes "null". If a key appears on
            // several rows, the last row read wins.
            result.put(String.valueOf(row.get(CONFIGURATION_KEY)), row.get(CONFIGURATION_VALUE));
        }
        return result;
    }

    @Override
    protected <T> boolean onVariableValueSet(RoverCashVariable<T> variable, Object value) {

        RoverCashProfile profile = getCacheProfile();
        String profileLibelle = profile != null ? profile.getDisplayableLabel() : "";

        ContentValues cv = new ContentValues();
        // Values are stored as text: an Integer 5 becomes "5", and null stays a database null.
        cv.put(CONFIGURATION_VALUE, value == null ? null : String.valueOf(value));
        String where = CONFIGURATION_KEY +"='"+variable.getKey()+"'";
        // A count of zero or less means no row holds this key, so the key is added to the same
        // values and a row is inserted instead.
        if(DatabaseMaster.getInstance().update(CONFIGURATIONS_TABLE, cv, where) <= 0){

            /* La variable n'a pas été trouvée, on va l'insérer en base */
            Log_Dev.configuration.d(getClass(), "onVariableValueSet", "No variable "+variable.getKey()+" in table "+ CONFIGURATIONS_TABLE +", inserting configuration for profile "+profileLibelle);

            cv.put(CONFIGURATION_KEY, variable.getKey());

            // Returning false makes setVariableValue log a warning, while the in-memory map
            // already holds the new value.
            if(DatabaseMaster.getInstance().insert(CONFIGURATIONS_TABLE, null, cv) == -1){
                Log_Dev.configuration.e(getClass(), "onVariableValueSet", "Variable "+variable.getKey()+" with value "+value+" not inserted in database for profile "+profileLibelle);
                return false;
            }
        }

        return true;
    }
    //endregion

    public static void load(){
        RoverCashProfile activeProfile = ProfileHolder.getInstance().getActiveProfile();
        if(activeProfile != null){
            // Only a cache created here by getCache gets filled, through its invalidate. The map
            // returned by this direct loadCache call is not stored into an existing cache.
            getCache(activeProfile).loadCache();
        }
    }
}
