/*
 * Selects one row by primary key. The WHERE clause is built at render time as table.key=id from a
 * fresh model instance, and any where, page, order, having or limit settings inherited through the
 * parent are ignored.
 */
package fr.zalritia.core.database.query;

import fr.zalritia.core.database.callback.LMBRequestCallback;
import fr.zalritia.core.model.LMBMetaModel;

/**
 * Classe permettant la définition d'une requète de selection d'un objet sur la base de données
 */
public class LMBSelectById<T extends LMBMetaModel> extends LMBSelect<T> {


    private long id;


    public LMBSelectById(LMBRequestCallback callback, Class<? extends LMBMetaModel> meta, long id) {
        super(callback, meta);
        this.id = id;
    }

    @Override
    public <T extends LMBMetaModel> String toSqliteRequest() {
        LMBMetaModel metaClass = LMBQuery.instantiate(getMetaModelClass());
        if(metaClass != null) {
            String where = metaClass.getSQLTable() + "." + metaClass.getKeyName() + "=" + id;

            return super.toSqliteRequest(getMetaModelClass(), where, -1, null, null, 0);

        }
        // Reached only when the model class cannot be instantiated.
        return null;
    }

}
