/*
 * Selects the most recent rows of a model, taken as those with the highest primary key. The
 * constructor sets ORDER BY table.key, and rendering appends DESC and a row limit, ten unless a
 * count is given.
 */
package fr.zalritia.core.database.query;

import fr.zalritia.core.database.callback.LMBRequestCallback;
import fr.zalritia.core.model.LMBMetaModel;

public class LMBSelectNewest<T extends LMBMetaModel> extends LMBSelect<T> {

    private final static int DEFAULT_MAX_REQUEST_RESULT_SIZE = 10;
    private int numberOfRequestedItems;



    public LMBSelectNewest(LMBRequestCallback callback, Class<? extends LMBMetaModel> meta) {
        this(callback, meta, DEFAULT_MAX_REQUEST_RESULT_SIZE);
    }


    public LMBSelectNewest(LMBRequestCallback callback, Class<? extends LMBMetaModel> meta, int numberOfRequestedItems) {
        super(callback, meta);
        LMBMetaModel metaClass = LMBQuery.instantiate(meta);
        // If the model cannot be instantiated, no ORDER BY is set.
        if(metaClass != null) {
            setOrderByClause(metaClass.getSQLTable() + "." + metaClass.getKeyName());
        }
        this.numberOfRequestedItems = numberOfRequestedItems;
    }


    @Override
    public <T extends LMBMetaModel> String toSqliteRequest() {
        // Relies on the parent SQL ending with the ORDER BY clause and its trailing space, e.g.
        // "... ORDER BY items.id " + "DESC limit 10".
        return super.toSqliteRequest() + " DESC limit "+numberOfRequestedItems;

    }
}
