/*
 * Caches the per-user variables of whichever seller VendeurHolder reports as current, parsed from
 * the JSON string in that seller's "configurations" field. A single shared instance serves every
 * seller, so callers must invalidate it after changing the current seller. A write parses the
 * stored JSON, sets the key, stores the object back on the seller and updates the seller record.
 * It starts from an empty object when nothing is stored yet.
 */
package fr.zalritia.core.config.cache;

import fr.zalritia.core.config.variable.definition.RoverCashVariable;
import fr.zalritia.core.database.QueryExecutor;
import fr.zalritia.core.holder.VendeurHolder;
import fr.zalritia.core.json.parcelable.JSONObjectParcelable;
import fr.zalritia.core.logger.Log_Dev;
import fr.zalritia.core.model.LMBVendeur;
import fr.zalritia.core.profile.ProfileHolder;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.apache.commons.lang3.StringUtils;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Enregistre toutes les variables spécifiques à l'utilisateur actuellement connecté.
 * Se base sur le vendeur connecté {@link VendeurHolder#getCurrent()}.
 */
public class UserCache extends RoverCashCache{

    /**
     * Built when the class loads, and bound to the profile that is active at that moment.
     */
    private static final UserCache USER_CACHE = new UserCache();

    //region Constructor
    private UserCache(){
        super(ProfileHolder.getInstance().getActiveProfile());
    }
    //endregion

    public static UserCache getCache(){
        return USER_CACHE;
    }

    //region RoverCash Cache
    @Override
    protected Map<String, Object> loadCache() {
        LMBVendeur vendeur = VendeurHolder.getInstance().getCurrent();
        if(vendeur == null){
            Log_Dev.configuration.i(getClass(), "loadCache", "Current vendor is null, returning null");
            // A null result makes invalidate leave the cache empty, so every read falls back to
            // the variable's default value.
            return null;
        }
        Object configObj = vendeur.getDataAsString("configurations");
        // A blank configuration also yields an empty cache.
        if(StringUtils.isBlank((String) configObj))return null;

        Map<String, Object> res;
        JSONObject config;
        try {
            res = new HashMap<>(0);
            config = new JSONObjectParcelable((String) configObj);

            // Only top-level keys are copied; nested JSON objects and arrays stay as JSON values.
            Iterator keys = config.keys();
            while(keys.hasNext()){
                String key = (String) keys.next();
                res.put(key, config.get(key));
            }
        } catch (JSONException e) {
            // Malformed JSON gives an empty cache rather than a partly filled one.
            return null;
        }
        if(Log_Dev.configuration.d()) Log_Dev.configuration.d(getClass(), "loaaCache", "Cache loaded : "+res);
        return res;
    }

    @Override
    protected <T> boolean onVariableValueSet(RoverCashVariable<T> variable, Object value) {

        LMBVendeur vendeur = VendeurHolder.getInstance().getCurrent();
        if(vendeur == null){
            // The base class has already put the value in its map, so only the persistence step
            // fails here.
            return false;
        }
        Object configObj = vendeur.getDataAsString("configurations");
        JSONObject config;
        if(StringUtils.isBlank((String) configObj)){
            // Starting from an empty object lets the first write for a seller create their
            // configuration.
            config = new JSONObjectParcelable();
        }else{
            try {
                config = new JSONObjectParcelable((String) configObj);
            } catch (JSONException e) {
                // An existing configuration that cannot be parsed is left untouched instead of
                // being replaced.
                return false;
            }
        }

        try {
            // With org.json, putting a null value removes the key, so setting null deletes that
            // variable from the seller's configuration.
            config.put(variable.getKey(), value);
            vendeur.setData("configurations", config);

            // The outcome of the seller update becomes the result of the write.
            return QueryExecutor.update(vendeur, false);


        } catch (JSONException e) {
            Log_Dev.configuration.e(getClass(), "onVariableValueSet", "Error while setting new configuration for vendor " + vendeur.getDataAsString("pseudo") + ", aborting vendor update");
            return false;
        }
    }
    //endregion
}
