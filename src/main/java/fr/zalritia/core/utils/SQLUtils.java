package fr.zalritia.core.utils;

import android.database.DatabaseUtils;

import org.json.JSONArray;

import java.util.Arrays;
import java.util.Collection;

/**
 * Builds the pieces of SQL text that hold values: quoted strings and IN lists.
 */
public class SQLUtils {

    /**
     * The string between single quotes with its quotes doubled, 'NULL' text for a null value.
     */
    public static String sqlEscapeString(String value) {
        return DatabaseUtils.sqlEscapeString(String.valueOf(value));
    }

    /**
     * The values as an SQL list, for example (1, 2, 'abc'): numbers and booleans as they are,
     * anything else escaped as a string. An empty or null collection gives ().
     */
    public static String format(Collection<?> values) {
        StringBuilder builder = new StringBuilder("(");
        if (values != null) {
            boolean first = true;
            for (Object value : values) {
                if (!first) builder.append(", ");
                builder.append(formatValue(value));
                first = false;
            }
        }
        return builder.append(')').toString();
    }

    public static String format(Object[] values) {
        return format(values == null ? null : Arrays.asList(values));
    }

    public static String format(JSONArray values) {
        StringBuilder builder = new StringBuilder("(");
        if (values != null) {
            for (int i = 0; i < values.length(); i++) {
                if (i > 0) builder.append(", ");
                builder.append(formatValue(values.opt(i)));
            }
        }
        return builder.append(')').toString();
    }

    private static String formatValue(Object value) {
        if (value == null || value == org.json.JSONObject.NULL) return "NULL";
        if (value instanceof Number || value instanceof Boolean) return String.valueOf(value);
        return DatabaseUtils.sqlEscapeString(String.valueOf(value));
    }
}
