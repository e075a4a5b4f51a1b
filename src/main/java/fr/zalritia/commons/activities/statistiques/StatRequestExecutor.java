package fr.zalritia.commons.activities.statistiques;

import android.os.AsyncTask;

import fr.zalritia.core.utils.DateUtils;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

/**
 * Runs a database statistic in the background: cuts the period of the search mode containing the
 * chosen date into slices (hours of a day, days of a week or month, months of a quarter or year),
 * executes the statistic on them and hands the result, with the period's bounds, to the listener
 * on the UI thread.
 */
public class StatRequestExecutor extends AsyncTask<Void, Void, List<StatistiqueDataDb.StatResultDb>> {

    private final StatistiqueDataDb statistique;
    private final StatTools.SearchMode searchMode;
    private final Date currentDate;
    private final StatistiqueData.ResultListener listener;
    private List<Date> dates;

    public StatRequestExecutor(StatistiqueDataDb statistique, StatTools.SearchMode searchMode, Date currentDate, StatistiqueData.ResultListener listener) {
        this.statistique = statistique;
        this.searchMode = searchMode;
        this.currentDate = currentDate;
        this.listener = listener;
    }

    /**
     * Bounds of the slices of the period: n slices give n + 1 dates, the last one being the start
     * of the next period.
     */
    public static List<Date> getDates(StatTools.SearchMode searchMode, Date date) {
        List<Date> dates = new ArrayList<>();
        Calendar cal = Calendar.getInstance();
        int field;
        int count;
        switch (searchMode) {
            case DAY:
                cal.setTime(DateUtils.getDateAtFirstHourOfDay(date));
                field = Calendar.HOUR_OF_DAY;
                count = 24;
                break;
            case WEEK:
                cal.setTime(DateUtils.getFirstDayOfWeek(date));
                field = Calendar.DAY_OF_MONTH;
                count = 7;
                break;
            case MONTH:
                cal.setTime(DateUtils.getFirstDayOfMonth(date));
                field = Calendar.DAY_OF_MONTH;
                count = cal.getActualMaximum(Calendar.DAY_OF_MONTH);
                break;
            case TRIMESTRE:
                cal.setTime(DateUtils.getFirstDayOfQuarter(date));
                field = Calendar.MONTH;
                count = 3;
                break;
            case YEAR:
            default:
                cal.setTime(DateUtils.getFirstDayOfYear(date));
                field = Calendar.MONTH;
                count = 12;
                break;
        }
        dates.add(cal.getTime());
        for (int i = 0; i < count; i++) {
            cal.add(field, 1);
            dates.add(cal.getTime());
        }
        return dates;
    }

    @Override
    protected List<StatistiqueDataDb.StatResultDb> doInBackground(Void... voids) {
        dates = getDates(searchMode, currentDate);
        return statistique.executeForDates(dates);
    }

    @Override
    protected void onPostExecute(List<StatistiqueDataDb.StatResultDb> results) {
        // The last bound is the start of the next period: the period shown ends just before it.
        Date dateMax = new Date(dates.get(dates.size() - 1).getTime() - 1);
        listener.result(dates.get(0), dateMax, new StatistiqueDataDb.ListStatResultDb(results));
    }
}
