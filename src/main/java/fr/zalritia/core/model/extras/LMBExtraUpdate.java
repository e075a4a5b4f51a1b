package fr.zalritia.core.model.extras;

import android.content.ContentValues;

/**
 * An update adds a model key name and value to the insert's table and values. It builds SQL
 * equality conditions as plain text from either that model key or the content key.
 */
public class LMBExtraUpdate extends LMBExtraInsert {

    public String modelKeyName;
    public Object modelKeyValue;

    public LMBExtraUpdate(String table, ContentValues values, String modelKeyName, Object modelKeyValue, LMBExtraContent content) {
        super(table, values, content);
        this.modelKeyName = modelKeyName;
        this.modelKeyValue = modelKeyValue;
    }

    public LMBExtraUpdate(String table, ContentValues values, String modelKeyName, Object modelKeyValue) {
        this(table, values, modelKeyName, modelKeyValue, null);
    }

    /**
     * Builds "table.key=value" from the content. For example, table "docs", key "id" and value 5
     * give "docs.id=5". Without content it returns an empty string.
     */
    public String getContentWhereClause() {
        if(content != null) {
            return table + "." + content.getKeyName() + "=" + content.getKeyValue();
        }
        return "";
    }

    public String getModelWhereClause() {
        // The value is appended by string concatenation with no quotes. For example, table "docs",
        // name "id_doc" and value 12L give "docs.id_doc=12".
        return table + "." + modelKeyName + "=" + modelKeyValue;
    }

}
