package fr.zalritia.core.query;

import android.database.DatabaseUtils;

/**
 * Builds LIKE clauses directly as strings, outside the filter classes.
 */
public class QueryUtils {

    /**
     * Wraps each provided values with a LIKE SQL clause.
     *
     * @param values The value to search.
     * @param colNames The columns where to search.
     *
     * @return A fully escaped LIKE SQL clause ready to inject into {@link android.database.sqlite.SQLiteDatabase#query(String, String[], String, String[], String, String, String)}
     */
    public static String buildAlikeWhereClause(String tabelName, String[] values, String... colNames) {
        StringBuilder builder = new StringBuilder();
        // Every value must match: for values "a" and "b" this gives (t.c LIKE '%a%' OR ...) AND
        // (t.c LIKE '%b%' OR ...).
        for (int i = 0, n = values.length; i < n; i++) {
            builder.append('(');
            builder.append(buildAlikeWhereClause(tabelName, values[i], colNames));
            builder.append(')');
            if (i < n - 1) builder.append(" AND ");
        }
        // An empty values array gives an empty string.
        return builder.toString();
    }

    /**
     * Wraps each provided values with a LIKE SQL clause.
     *
     * @param value The value to search.
     * @param columnNames The columns where to search.
     *
     * @return A fully escaped LIKE SQL clause ready to inject into {@link android.database.sqlite.SQLiteDatabase#query(String, String[], String, String[], String, String, String)}
     */
    public static String buildAlikeWhereClause(String tableName, String value, String... columnNames) {
        StringBuilder builder = new StringBuilder();
        int last = columnNames.length - 1;
        // Any one column may match, so the columns are joined with OR.
        for (int i = 0; i <= last; i++) {
            builder.append(tableName);
            builder.append('.');
            builder.append(columnNames[i]);
            builder.append(" LIKE ");
            // Wildcards are added before escaping, so % and _ typed by the user still act as
            // wildcards.
            builder.append(DatabaseUtils.sqlEscapeString("%" + value + "%"));
            if (i < last) builder.append(" OR ");
        }
        return builder.toString();
    }

    /**
     * Escaped LIKE SQL clause matching the columns that end with the given value.
     */
    public static String buildRightAlikeWhereClause(String tabelName, String value, String... columnNames) {
        StringBuilder builder = new StringBuilder();
        int last = columnNames.length-1;
        for (int i = 0; i <= last ; i++) {
            builder.append(tabelName);
            builder.append('.');
            builder.append(columnNames[i]);
            builder.append(" LIKE ");
            builder.append(DatabaseUtils.sqlEscapeString("%" + value ));
            if (i<last) builder.append(" OR ");
        }
        return builder.toString();
    }

}
