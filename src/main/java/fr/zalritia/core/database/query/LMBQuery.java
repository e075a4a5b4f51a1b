/*
 * Provides the shared helper that creates a throwaway model instance through its no-argument
 * constructor so query builders can read its table and key; any failure is logged and yields null,
 * which callers check.
 */
package fr.zalritia.core.database.query;

import fr.zalritia.core.logger.Log_Dev;
import fr.zalritia.core.model.LMBMetaModel;

/**
 * Classe permettant la définition d'une requête
 */
public abstract class LMBQuery {

    public static <T extends LMBMetaModel> T instantiate(Class<T> classToInstantiate) {
        T meta = null;
        try {
            meta = classToInstantiate.newInstance();
        } catch (Exception e) {
            Log_Dev.general.e(LMBQuery.class, "instanciate", "Impossible d'instancier la class "+classToInstantiate.toString());
        }

        return meta;
    }

}
