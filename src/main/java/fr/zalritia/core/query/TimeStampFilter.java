/*
 * Converts two Date bounds to whole Unix seconds when built and renders a SQL range test on the
 * table-qualified column, with the upper bound inclusive unless asked otherwise.
 */
package fr.zalritia.core.query;

import java.util.Date;

public class TimeStampFilter extends AbstractFilter {
    private String colName;
    private int from;
    private int to;

    public TimeStampFilter(String tableName, String colName, Date from, Date to) {
        this.colName = tableName+"."+ colName;
        // Dividing by 1000 truncates milliseconds, so 1999 ms becomes 1.
        this.from = (int) (from.getTime()/1000);
        this.to = (int) (to.getTime()/1000);
    }

    @Override
    public String generateSqlitePart() {
        return generateSqlitePart(false);
    }

    public String generateSqlitePart(boolean endNonIncluded){
        return "("+colName+" IS NOT NULL AND ("+colName+") >= ("+from+") AND ("+colName+") "+(endNonIncluded?"<":"<=")+" ("+to+"))";
    }
}
