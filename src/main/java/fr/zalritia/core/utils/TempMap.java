package fr.zalritia.core.utils;

import fr.zalritia.core.database.UIFront;
import fr.zalritia.core.model.LMBMetaModel;

import java.util.HashMap;

/**
 * Permet de ne pas chercher plusieurs fois 1 objet en particulier en bdd.
 */
public class TempMap<T extends LMBMetaModel> {

    /**
     * Holds the raw class so it can be passed to UIFront.getById.
     */
    private Class meta;
    private HashMap<Long, T> map;

    public TempMap(Class<T> meta) {
        this.meta = meta;
        map = new HashMap<>();
    }

    /**
     * Caches null results too, so an id missing from the database is looked up only once.
     */
    public T get(Long id) {
        if (!map.containsKey(id)) {
            map.put(id, (T) UIFront.getById(meta, id));
        }
        return map.get(id);
    }

}
