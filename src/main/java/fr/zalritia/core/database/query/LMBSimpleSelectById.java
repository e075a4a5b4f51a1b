/*
 * Selects one row by primary key without a callback. The WHERE clause table.key=id is built at
 * render time, and other stored settings are ignored.
 */
package fr.zalritia.core.database.query;

import fr.zalritia.core.model.LMBMetaModel;

/**
 * Classe permettant la définition d'une requète de selection d'un objet sur la base de données
 */
public class LMBSimpleSelectById<T extends LMBMetaModel> extends LMBSimpleSelect<T>{


    private long id;


    public LMBSimpleSelectById(Class<? extends LMBMetaModel> meta, long id) {
        super(meta);
        this.id = id;
    }

    @Override
    public <T extends LMBMetaModel> String toSqliteRequest() {
        LMBMetaModel metaClass = LMBQuery.instantiate(getMetaModelClass());
        if(metaClass != null) {
            // E.g. table items, key id, id 5 gives items.id=5.
            String where = metaClass.getSQLTable() + "." + metaClass.getKeyName() + "=" + id;

            return super.toSqliteRequest(getMetaModelClass(), where, -1, null, null, 0);
        }
        return null;
    }

}
