/*
 * Keeps articles whose date_debut_dispo falls between a given number of days ago and today, both
 * inclusive. Both dates are formatted as yyyyMMdd and compared as text.
 */
package fr.zalritia.core.query.articles;

import fr.zalritia.core.query.AbstractFilter;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

public class NewestArticleFilter extends AbstractFilter {

    private static final int DEFAULT_NEWEST_DELAY = 7;
    private static final SimpleDateFormat formatter_yyyyMMdd = new SimpleDateFormat("yyyyMMdd", Locale.FRANCE);
    private int daysDelay;

    public NewestArticleFilter(int daysDelay) {
        this.daysDelay = daysDelay;
    }

    @Override
    public String generateSqlitePart() {
        Calendar cal = Calendar.getInstance();
        String today = formatter_yyyyMMdd.format(cal.getTime());
        cal.add(Calendar.DAY_OF_YEAR, -daysDelay);
        // The substr calls take characters 1-4, 6-7 and 9-10, so a value laid out as yyyy-MM-dd is
        // reduced to yyyyMMdd before the BETWEEN compares it with the two quoted bounds.
        return "(" + "articles.date_debut_dispo IS NOT NULL AND (substr(articles.date_debut_dispo,1,4)||substr(articles.date_debut_dispo,6,2)||substr(articles.date_debut_dispo,9,2)) between '"+formatter_yyyyMMdd.format(cal.getTime())+"' and '"+today+"'"+")";
    }

}
