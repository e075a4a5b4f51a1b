/*
 * Builds a SQLite WHERE fragment that keeps clients whose creation date falls within the last N
 * days, with N defaulting to seven. Both bounds are recomputed from the current clock on each
 * call, so the same filter instance produces different SQL on different days.
 */
package fr.zalritia.core.query.clients;

import fr.zalritia.core.query.AbstractFilter;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

public class NewestClientFilter extends AbstractFilter {

    private static final int DEFAULT_NEWEST_DELAY = 7;

    private static final SimpleDateFormat formatter_yyyyMMdd = new SimpleDateFormat("yyyyMMdd", Locale.FRANCE);

    private int daysDelay;

    public NewestClientFilter() {
        this(DEFAULT_NEWEST_DELAY);
    }

    public NewestClientFilter(int daysDelay){
        this.daysDelay = daysDelay;
    }

    @Override
    public String generateSqlitePart() {
        Calendar today = Calendar.getInstance();
        String datetimeNowString = formatter_yyyyMMdd.format(today.getTime());
        // Going back by DAY_OF_YEAR crosses month and year boundaries, so a seven-day window early
        // in a month reaches into the previous month.
        today.add(Calendar.DAY_OF_YEAR, -daysDelay);
        String datetimeDelayString = formatter_yyyyMMdd.format(today.getTime());

        String dateUpdateColumn = "clients.date_creation";
        // Stored dates are yyyy-MM-dd..., converted to yyyyMMdd for comparison
        String convertedDateColumn = "substr("+dateUpdateColumn+",1,4)||substr("+dateUpdateColumn+",6,2)||substr("+dateUpdateColumn+",9,2)";
        // Both bounds are inclusive and compared as text. This works because yyyyMMdd strings sort
        // in date order, and the column is rebuilt into that form from its characters 1-4, 6-7 and
        // 9-10.
        return "("+dateUpdateColumn+" IS NOT NULL AND "+convertedDateColumn+" between '" +
                datetimeDelayString +"' and '" + datetimeNowString + "')";
    }
}
