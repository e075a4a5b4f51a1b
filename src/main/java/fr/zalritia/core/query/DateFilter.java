/*
 * Builds a date-range test on one table-qualified column by comparing SQLite Datetime values of
 * the column against two bounds. The bounds are formatted once, at construction, as "yyyy-MM-dd
 * HH:mm:ss" text. Unless withTime is set, the bounds first pass through the DateUtils first-hour
 * and last-hour helpers.
 */
package fr.zalritia.core.query;

import fr.zalritia.core.utils.DateUtils;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class DateFilter extends AbstractFilter{

    private static final SimpleDateFormat fullFormatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.FRANCE);
    private static final String DATETIME = " Datetime";

    boolean withTime;
    private String from;
    private String to;
    private String colName;

    public DateFilter(String tableName, String colName, Date from, Date to) {
        this(tableName, colName, from, to, false);
    }

    public DateFilter(String tableName, String colName, Date from, Date to, boolean withTime) {
        // Stored already qualified as table.column; setColName replaces the whole string, so a
        // caller must pass any table prefix itself.
        this.colName = tableName+"."+colName;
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
    public void setColName(String colName){
        this.colName = colName;
    }
    /**
     * With t.c and the default strictly false this yields "(t.c IS NOT NULL AND  Datetime(t.c) >=
     * Datetime('FROM')AND Datetime(t.c) <=  Datetime('TO'))"; strictly only turns the upper bound
     * into <, and the lower bound stays inclusive.
     */
    public String generateSqlitePart(boolean strictly) {

        StringBuilder stringBuilder = new StringBuilder(BRACKET_OPEN);
        stringBuilder.append(colName);
        stringBuilder.append(SPACE).append(IS_NOT_NULL).append(SPACE).append(AND).append(SPACE)
                .append(DATETIME).append(BRACKET_OPEN).append(colName).append(BRACKET_CLOSE).append(SPACE).append(HIGHER_OR_EQUALS_THAN).append(SPACE)
                .append(DATETIME).append("('").append(from).append("')").append(AND)
                .append(DATETIME).append(BRACKET_OPEN).append(colName).append(strictly ? BRACKET_CLOSE + SPACE + LOWER_THAN + SPACE : BRACKET_CLOSE + SPACE + LOWER_OR_EQUALS_THAN + SPACE)
                .append(DATETIME).append("('").append(to).append("')").append(BRACKET_CLOSE);

        return stringBuilder.toString();
    }
}
