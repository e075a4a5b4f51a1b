/*
 * Selects rows whose uuid column equals a given string, which is escaped and quoted. Models that
 * are not WithLmUuid, or cannot be instantiated, yield null instead of SQL.
 */
package fr.zalritia.core.database.query;

import android.database.DatabaseUtils;

import fr.zalritia.core.model.LMBMetaModel;
import fr.zalritia.core.model.WithLmUuid;

public class LMBSimpleSelectByUuid<T extends LMBMetaModel> extends LMBSimpleSelect<T> {

    private String uuid;

    public LMBSimpleSelectByUuid(Class<? extends LMBMetaModel> meta, String uuid) {
        super(meta);
        this.uuid = uuid;
    }

    @Override
    public <T extends LMBMetaModel> String toSqliteRequest() {
        LMBMetaModel metaClass = LMBQuery.instantiate(getMetaModelClass());
        if(metaClass instanceof WithLmUuid) {
            // the uuid is escaped and quoted to avoid SQL injection
            String where = ((WithLmUuid)metaClass).getUuidCol() + " = " + DatabaseUtils.sqlEscapeString(String.valueOf(uuid));

            // Any other stored settings are ignored; only the uuid condition is used.
            return super.toSqliteRequest(getMetaModelClass(), where, -1, null, null, 0);
        }
        return null;
    }
}
