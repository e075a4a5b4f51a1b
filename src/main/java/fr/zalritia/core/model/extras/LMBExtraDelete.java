/*
 * A delete is built as an update whose ContentValues are null. Only the table, the model key name
 * and value, and optional content are set, and its where clauses come from LMBExtraUpdate.
 */
package fr.zalritia.core.model.extras;

public class LMBExtraDelete extends LMBExtraUpdate {

    public LMBExtraDelete(String table, String modelKeyName, Object modelKeyValue) {
        this(table, modelKeyName, modelKeyValue, null);
    }

    public LMBExtraDelete(String table, String modelKeyName, Object modelKeyValue, LMBExtraContent extraContent) {
        super(table, null, modelKeyName, modelKeyValue, extraContent);
    }

}
