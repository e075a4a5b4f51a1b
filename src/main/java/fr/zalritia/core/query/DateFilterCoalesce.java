/*
 * Builds a date-range test on the first non-empty value found across several columns of one table,
 * using SQLite coalesce over NULLIF so that empty strings count as missing. Bounds are formatted
 * once, at construction, as "yyyy-MM-dd HH:mm:ss" text, after the DateUtils day helpers unless
 * withTime is set. generateSqlitePart rebuilds the coalesce expression on every call.
 */
package fr.zalritia.core.query;

import fr.zalritia.core.utils.DateUtils;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public class DateFilterCoalesce extends AbstractFilter{

    private static final SimpleDateFormat fullFormatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.FRANCE);
    private static final String DATETIME = " Datetime";

    boolean withTime;
    private List<String> colsNames;
    private String from;
    private String to;
    private String tableName;

    public DateFilterCoalesce(String tableName, List<String> colsNames, Date from, Date to) {
        this(tableName, colsNames, from, to, false);
    }

    public DateFilterCoalesce(String tableName, List<String> colsNames, Date from, Date to, boolean withTime) {
        this.tableName = tableName;
        // The list is kept by reference, so later changes to it alter the columns rendered by
        // subsequent calls.
        this.colsNames = colsNames;

        if (!withTime) {
            from = DateUtils.getDateAtFirstHourOfDay(from);
            to = DateUtils.getDateAtLastHourOfDay(to);
        }

        this.from = fullFormatter.format(from);
        this.to = fullFormatter.format(to);
        this.withTime = withTime;
    }

    @Override
    public String generateSqlitePart() {
        return generateSqlitePart(false);
    }

    public String generateSqlitePart(boolean strictly) {

        int size = colsNames.size();
        // First non-empty value among the columns
        String coalescePart = SPACE+"(coalesce (";
        for(int i=0 ; i < size ; i++){
            String colName = colsNames.get(i);
            coalescePart += (i==0 ? "" : ", ");
            // For columns a and b of table t the finished expression is " (coalesce (NULLIF (t.a,
            // ''), NULLIF (t.b, '')))".
            coalescePart += "NULLIF ("+tableName+"."+colName+", '')";
        }
        coalescePart += "))";

        StringBuilder stringBuilder = new StringBuilder(BRACKET_OPEN).append(SPACE);
        stringBuilder.append(DATETIME).append(coalescePart);
        // Unlike DateFilter there is no IS NOT NULL guard: when every column is null or empty the
        // coalesce is null, the comparisons are null and the row is left out.
        stringBuilder.append(SPACE).append(HIGHER_OR_EQUALS_THAN).append(SPACE).append(DATETIME).append("('").append(from).append("')")
                .append(AND).append(DATETIME).append(coalescePart).append(SPACE).append(strictly ? LOWER_THAN : LOWER_OR_EQUALS_THAN).append(SPACE)
                .append(DATETIME).append("('").append(to).append("')").append(BRACKET_CLOSE);

        return stringBuilder.toString();
    }
}
