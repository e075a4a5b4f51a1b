/*
 * Adds a result callback to the select-query builder. Every constructor funnels into the
 * seven-argument one, which hands the clauses to the parent and keeps the callback for the code
 * that runs the query. An omitted page defaults to -1 (no paging), an omitted limit to 0 (no
 * limit), and omitted where, orderBy and having to null.
 */
package fr.zalritia.core.database.query;

import fr.zalritia.core.config.MappingManager;
import fr.zalritia.core.config.variable.instance.RoverCashVariableInstance;
import fr.zalritia.core.database.callback.LMBRequestCallback;
import fr.zalritia.core.model.LMBMetaModel;

public class LMBSelect<T extends LMBMetaModel> extends LMBSimpleSelect<T> {

    /**
     * Read once when the class is first loaded, so later changes to the configured value are not
     * seen here.
     */
    public static int LIMIT_BY_REQUEST = MappingManager.getInstance().getVariableValue(RoverCashVariableInstance.ROVERCASH_MAX_RESULTS_TO_DISPLAY).intValue();

    private LMBRequestCallback callback;

    public LMBSelect(LMBRequestCallback callback, Class<? extends LMBMetaModel> meta) {
        this(callback, meta, -1);
    }

    public LMBSelect(LMBRequestCallback callback, Class<? extends LMBMetaModel> meta, int page) {
        this(callback, meta, null, page);
    }

    public LMBSelect(LMBRequestCallback callback, Class<? extends LMBMetaModel> meta, String where, int page) {
        this(callback, meta, where, page, null, null, 0);
    }

    public LMBSelect(LMBRequestCallback callback, Class<? extends LMBMetaModel> meta, String where) {
        this(callback, meta, where, -1);
    }

    public LMBSelect(LMBRequestCallback callback, Class<? extends LMBMetaModel> meta, String where, int page, String orderBy) {
        this(callback, meta, where, page, orderBy, null, 0);
    }

    /**
     * With two Strings after meta, the second is taken as the HAVING clause, not ORDER BY.
     */
    public LMBSelect(LMBRequestCallback callback, Class<? extends LMBMetaModel> meta, String where, String having) {
        this(callback, meta, where, -1, null, having, 0);
    }

    public LMBSelect(LMBRequestCallback callback, Class<? extends LMBMetaModel> meta, String where, String orderBy, String having) {
        this(callback, meta, where, -1, orderBy, having, 0);
    }

    public LMBSelect(LMBRequestCallback callback, Class<? extends LMBMetaModel> meta, String where, String orderBy, String having, int limit) {
        this(callback, meta, where, -1, orderBy, having, limit);
    }

    public LMBSelect(LMBRequestCallback callback, Class<? extends LMBMetaModel> meta, String where, int page, String orderBy, String having, int limit) {
        super(meta, where, page, orderBy, having, limit);
        this.callback = callback;
    }

    public LMBRequestCallback getCallback() {
        return callback;
    }

    @Override
    public String toString() {
        // Returns the rendered SQL, or null when the model class cannot be instantiated.
        return toSqliteRequest();
    }
}
