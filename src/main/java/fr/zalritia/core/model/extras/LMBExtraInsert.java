package fr.zalritia.core.model.extras;

import android.content.ContentValues;

/**
 * Pairs a table name with Android ContentValues to write and optional key content. The
 * two-argument constructor leaves the content null.
 */
public class LMBExtraInsert extends LMBExtra {

    public ContentValues values;

    public LMBExtraInsert(String table, ContentValues values, LMBExtraContent content) {
        super(table, content);
        this.values = values;
    }

    public LMBExtraInsert(String table, ContentValues values) {
        this(table, values, null);
    }

}
