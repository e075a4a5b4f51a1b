package fr.zalritia.core.config.cache;

import fr.zalritia.core.config.variable.definition.RoverCashVariable;
import fr.zalritia.core.logger.Log_Dev;
import fr.zalritia.core.profile.RoverCashProfile;

import java.util.HashMap;
import java.util.Map;

/**
 * Holds variable values in memory per profile. Subclasses supply the loading and persistence.
 */
public abstract class RoverCashCache {

    private RoverCashProfile profile;
    private final Map<String, Object> mCache = new HashMap<>(0);

    //region Constructor
    protected RoverCashCache(RoverCashProfile profile) {
        this.profile = profile;
    }
    //endregion

    //region Abstract methods
    /**
     * Class fille : charge le cache courant
     * @return le cache, et seulement le cache
     */
    protected abstract Map<String, Object> loadCache();

    /**
     * Appelé par {@link #setVariableValue(RoverCashVariable, Object)} pour enregistrer la nouvelle valeur d'une variable. La classe fille se charge du traitement à faire
     * @param variable La variable de référence
     * @param value La nouvelle valeur de la variable
     * @param <T> le type de retour
     */
    protected abstract <T> boolean onVariableValueSet(RoverCashVariable<T> variable, Object value);
    //endregion

    //region Methods
    public final void invalidate(){
        // Empties the cache before reloading, so a failed load leaves it empty rather than stale.
        RoverCashProfile profile = getCacheProfile();
        String profileLibelle = profile != null ? profile.getDisplayableLabel() : "";

        mCache.clear();
        Map<String, Object> result = loadCache();
        if(result != null){
            mCache.putAll(result);
        }else{
            Log_Dev.general.d(getClass(), "invalidate", "Erreur dans le chargement du cache pour "+profileLibelle);
        }
    }

    /**
     * Unlike invalidate, this does not reload, so every lookup returns the default until the next
     * invalidate.
     */
    public void clearCache(){
        mCache.clear();
    }

    public void remove(String key){
        mCache.remove(key);
    }

    public Object getVariableValue(String key){
        return mCache.get(key);
    }

    /**
     * Obtient une variable depuis un cache
     * @param variable l'identifiant de la variable, voir {@link RoverCashVariable}
     * @param <T> le type de retour
     * @return la valeur de la variable
     */
    public <T> T getVariableValue(RoverCashVariable<T> variable){
        Object value = mCache.get(variable.getKey());
        if(value != null){
            T result = variable.castValue(value);
            if(Log_Dev.configuration.d()) Log_Dev.configuration.d(getClass(), "getVariableValue", "Value found for variable "+variable.getKey()+" : "+result);
            return result;
        }else{
            T defaultValue = variable.getDefaultValue();
            Log_Dev.configuration.i(getClass(), "getVariableValue", "No value found for variable "+variable.getKey()+", returning its default value ("+defaultValue+")");
            return defaultValue;
        }
    }

    /**
     * Ajoute la valeur value à la variable variable
     * @param variable l'identifiant de la variable, voir {@link RoverCashVariable}
     * @param value la nouvelle valeur de la variable
     * @param <T> le type de retour
     * @return true si le traitement s'est bien déroulé, false sinon
     */
    public <T> boolean setVariableValue(RoverCashVariable<T> variable, Object value){
        // The memory cache is updated before persisting and is not rolled back when that fails. So
        // after a false return, reads still see the new value.
        mCache.put(variable.getKey(), value);
        if(onVariableValueSet(variable, value)){
            return true;
        }else{
            Log_Dev.configuration.w(RoverCashCache.class, "setVariableValue", "Impossible d'assigner la valeur "+String.valueOf(value)+" a la variable "+variable.getKey());
            return false;
        }
    }

    /**
     * A key explicitly stored with a null value counts as absent.
     */
    public <T> boolean hasVariableValue(RoverCashVariable<T> variable){
        Object value = mCache.get(variable.getKey());
        return (value != null);
    }
    //endregion

    //region Accessors
    public RoverCashProfile getCacheProfile(){
        return profile;
    }
    //endregion
}
