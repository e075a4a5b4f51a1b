package fr.zalritia.core.utils;

import android.content.Context;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.concurrent.TimeUnit;

import fr.zalritia.core.R;
import fr.zalritia.core.display.LMBDateFormatters;

/**
 * Date arithmetic on {@link Date} through {@link Calendar} in the default time zone. An instance
 * holds the year, month (0-based, as in Calendar) and day of one date, see {@link #getNow()}.
 */
public class DateUtils {

    public final int year;
    public final int month;
    public final int day;

    private DateUtils(Calendar calendar) {
        this.year = calendar.get(Calendar.YEAR);
        this.month = calendar.get(Calendar.MONTH);
        this.day = calendar.get(Calendar.DAY_OF_MONTH);
    }

    public static DateUtils getNow() {
        return new DateUtils(Calendar.getInstance());
    }

    private static Calendar calendar(Date date) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(date);
        return calendar;
    }

    /* ---------------------------------------------------------------- start and end of periods */

    public static Date getDateAtFirstHourOfDay(Date date) {
        Calendar calendar = calendar(date);
        calendar.set(Calendar.HOUR_OF_DAY, 0);
        calendar.set(Calendar.MINUTE, 0);
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MILLISECOND, 0);
        return calendar.getTime();
    }

    /**
     * Same as {@link #getDateAtFirstHourOfDay(Date)}: midnight at the start of the day.
     */
    public static Date resetHoursOfDate(Date date) {
        return getDateAtFirstHourOfDay(date);
    }

    /**
     * 23:59:59.999 of the day of the date.
     */
    public static Date getDateAtLastHourOfDay(Date date) {
        Calendar calendar = calendar(date);
        calendar.set(Calendar.HOUR_OF_DAY, 23);
        calendar.set(Calendar.MINUTE, 59);
        calendar.set(Calendar.SECOND, 59);
        calendar.set(Calendar.MILLISECOND, 999);
        return calendar.getTime();
    }

    /**
     * 23:59:59 of the day of the date, with no milliseconds (the precision of a stored date).
     */
    public static Date getDateAtLastSecondOfDay(Date date) {
        Calendar calendar = calendar(date);
        calendar.set(Calendar.HOUR_OF_DAY, 23);
        calendar.set(Calendar.MINUTE, 59);
        calendar.set(Calendar.SECOND, 59);
        calendar.set(Calendar.MILLISECOND, 0);
        return calendar.getTime();
    }

    public static Date getFirstDayOfWeek(Date date) {
        Calendar calendar = calendar(getDateAtFirstHourOfDay(date));
        calendar.setFirstDayOfWeek(Calendar.MONDAY);
        calendar.set(Calendar.DAY_OF_WEEK, Calendar.MONDAY);
        if (calendar.getTime().after(date)) calendar.add(Calendar.WEEK_OF_YEAR, -1);
        return calendar.getTime();
    }

    public static Date getFirstDayOfMonth(Date date) {
        Calendar calendar = calendar(getDateAtFirstHourOfDay(date));
        calendar.set(Calendar.DAY_OF_MONTH, 1);
        return calendar.getTime();
    }

    public static Date getFirstDayOfQuarter(Date date) {
        Calendar calendar = calendar(getDateAtFirstHourOfDay(date));
        calendar.set(Calendar.DAY_OF_MONTH, 1);
        calendar.set(Calendar.MONTH, calendar.get(Calendar.MONTH) / 3 * 3);
        return calendar.getTime();
    }

    public static Date getFirstDayOfYear(Date date) {
        Calendar calendar = calendar(getDateAtFirstHourOfDay(date));
        calendar.set(Calendar.DAY_OF_YEAR, 1);
        return calendar.getTime();
    }

    public static boolean isLastDayOfMonth(Date date) {
        Calendar calendar = calendar(date);
        return calendar.get(Calendar.DAY_OF_MONTH) == calendar.getActualMaximum(Calendar.DAY_OF_MONTH);
    }

    public static boolean isLastDayOfYear(Date date) {
        Calendar calendar = calendar(date);
        return calendar.get(Calendar.DAY_OF_YEAR) == calendar.getActualMaximum(Calendar.DAY_OF_YEAR);
    }

    /* ---------------------------------------------------------------- arithmetic */

    private static Date add(Date date, int field, int amount) {
        Calendar calendar = calendar(date);
        calendar.add(field, amount);
        return calendar.getTime();
    }

    public static Date addSecondsToDate(Date date, int seconds) {
        return add(date, Calendar.SECOND, seconds);
    }

    public static Date addDayToDate(Date date, int days) {
        return add(date, Calendar.DAY_OF_MONTH, days);
    }

    public static Date addWeekToDate(Date date, int weeks) {
        return add(date, Calendar.WEEK_OF_YEAR, weeks);
    }

    public static Date addMonthToDate(Date date, int months) {
        return add(date, Calendar.MONTH, months);
    }

    public static Date addYearToDate(Date date, int years) {
        return add(date, Calendar.YEAR, years);
    }

    /**
     * The date that lies the given number of units before now, or null when the unit is unknown.
     */
    public static Date getDateAgo(int value, Unit unit) {
        if (unit == null) return null;
        Calendar calendar = Calendar.getInstance();
        calendar.add(unit.calendarField, -value);
        return calendar.getTime();
    }

    /**
     * Number of whole days from the first date to the second (negative when the second is
     * before), counted between the two midnights so that the hours do not matter.
     */
    public static int daysBetweenDates(Date from, Date to) {
        Calendar start = calendar(getDateAtFirstHourOfDay(from));
        Calendar end = calendar(getDateAtFirstHourOfDay(to));
        long diff = end.getTimeInMillis() + end.get(Calendar.DST_OFFSET) - start.getTimeInMillis() - start.get(Calendar.DST_OFFSET);
        return (int) Math.round(diff / (double) TimeUnit.DAYS.toMillis(1));
    }

    /**
     * Whole years from the second date to the first, as an age: the year is only counted once
     * its anniversary day is reached.
     */
    public static int getDiffYears(Date last, Date first) {
        Calendar a = calendar(first);
        Calendar b = calendar(last);
        int diff = b.get(Calendar.YEAR) - a.get(Calendar.YEAR);
        if (a.get(Calendar.MONTH) > b.get(Calendar.MONTH)
                || (a.get(Calendar.MONTH) == b.get(Calendar.MONTH) && a.get(Calendar.DAY_OF_MONTH) > b.get(Calendar.DAY_OF_MONTH))) {
            diff--;
        }
        return diff;
    }

    /* ---------------------------------------------------------------- fields */

    public static int getDay(Date date) {
        return calendar(date).get(Calendar.DAY_OF_MONTH);
    }

    private static final int[] MONTHS = {R.string.month_janvier, R.string.month_fevrier, R.string.month_mars,
            R.string.month_avril, R.string.month_mai, R.string.month_juin, R.string.month_juillet, R.string.month_aout,
            R.string.month_septembre, R.string.month_octobre, R.string.month_novembre, R.string.month_decembre};

    /**
     * The name of a month from 1 (January) to 12.
     */
    public static String getStringMonth(Context context, int month) {
        return context.getString(MONTHS[month - 1]);
    }

    public static int getMonth(Date date) {
        return calendar(date).get(Calendar.MONTH);
    }

    public static int getYear(Date date) {
        return calendar(date).get(Calendar.YEAR);
    }

    public static int getCurrentDayOfMonth() {
        return Calendar.getInstance().get(Calendar.DAY_OF_MONTH);
    }

    /**
     * The current month from 1 (January) to 12.
     */
    public static int getCurrentMonth() {
        return Calendar.getInstance().get(Calendar.MONTH) + 1;
    }

    public static int getCurrentYear() {
        return Calendar.getInstance().get(Calendar.YEAR);
    }

    public static boolean isSameDay(Date date1, Date date2) {
        if (date1 == null || date2 == null) return false;
        Calendar a = calendar(date1);
        Calendar b = calendar(date2);
        return a.get(Calendar.YEAR) == b.get(Calendar.YEAR) && a.get(Calendar.DAY_OF_YEAR) == b.get(Calendar.DAY_OF_YEAR);
    }

    /**
     * The date of the given year, month (0-based, as a date picker gives it) and day, at midnight.
     */
    public static Date toDate(int year, int month, int dayOfMonth) {
        Calendar calendar = Calendar.getInstance();
        calendar.clear();
        calendar.set(year, month, dayOfMonth);
        return calendar.getTime();
    }

    /* ---------------------------------------------------------------- timestamps and strings */

    /**
     * The current Unix time in seconds.
     */
    public static int getTimeStamp() {
        return (int) (System.currentTimeMillis() / 1000L);
    }

    /**
     * A Unix time in seconds as the date text of the requests (yyyy-MM-dd HH:mm:ss).
     */
    public static String TimeStampToString(long timestamp) {
        return LMBDateFormatters.getFormatterForRequest().format(new Date(timestamp * 1000L));
    }

    /**
     * Turns a ddMMyy date (as the terminal gives it) into yyMMdd; other lengths are returned as
     * they are.
     */
    public static String ddmmyyTOyymmdd(String date) {
        if (date == null || date.length() != 6) return date;
        return date.substring(4, 6) + date.substring(2, 4) + date.substring(0, 2);
    }

    /* ---------------------------------------------------------------- nested types */

    /**
     * A date with its year, month (1 to 12) and day of month, printed as dd/MM/yyyy HH:mm:ss in
     * logs.
     */
    public static class MyDate {

        public final Date date;
        public final int year;
        public final int month;
        public final int day;

        public MyDate(Date date) {
            this.date = date;
            if (date != null) {
                Calendar calendar = calendar(date);
                this.year = calendar.get(Calendar.YEAR);
                this.month = calendar.get(Calendar.MONTH) + 1;
                this.day = calendar.get(Calendar.DAY_OF_MONTH);
            } else {
                this.year = 0;
                this.month = 0;
                this.day = 0;
            }
        }

        @Override
        public String toString() {
            if (date == null) return "null";
            return new SimpleDateFormat("dd/MM/yyyy HH:mm:ss", Locale.FRANCE).format(date);
        }
    }

    /**
     * The units of the time intervals stored in the variables ({"value":30,"unit":"days"}). The
     * names read are those of RoverCashVariableInstance.TimeInterval.Unit.
     */
    public enum Unit {
        YEAR("year", Calendar.YEAR, TimeUnit.DAYS.toMillis(365), "an", "ans"),
        MONTH("mounth", Calendar.MONTH, TimeUnit.DAYS.toMillis(30), "mois", "mois"),
        DAY("days", Calendar.DAY_OF_MONTH, TimeUnit.DAYS.toMillis(1), "jour", "jours"),
        HOUR("hours", Calendar.HOUR_OF_DAY, TimeUnit.HOURS.toMillis(1), "heure", "heures"),
        MINUTE("minutes", Calendar.MINUTE, TimeUnit.MINUTES.toMillis(1), "minute", "minutes");

        public final String key;
        public final int calendarField;
        public final long millis;
        private final String singular;
        private final String plural;

        Unit(String key, int calendarField, long millis, String singular, String plural) {
            this.key = key;
            this.calendarField = calendarField;
            this.millis = millis;
            this.singular = singular;
            this.plural = plural;
        }

        /**
         * The unit stored under this name; an unknown or missing name reads as days, as in
         * TimeInterval.
         */
        public static Unit get(String key) {
            if (key != null) {
                for (Unit unit : values()) {
                    if (unit.key.equalsIgnoreCase(key) || unit.name().equalsIgnoreCase(key)) return unit;
                }
            }
            return DAY;
        }

        public long convertToMs(int value) {
            return value * millis;
        }

        public String getString(Context context, int value) {
            return value > 1 ? plural : singular;
        }
    }

    /**
     * Estimates the time left of a long task from the time spent so far and the share of the
     * work done.
     */
    public static class TimeEstimator {

        private long start = -1;
        private long estimated = -1;

        public void start() {
            start = System.currentTimeMillis();
            estimated = -1;
        }

        /**
         * Milliseconds since {@link #start()}.
         */
        public long time() {
            return start < 0 ? 0 : System.currentTimeMillis() - start;
        }

        /**
         * Works out the total duration from the work done so far: if done out of total took t,
         * the whole takes t * total / done.
         */
        public long estimate(int done, int total) {
            if (done <= 0 || total <= 0) return estimated;
            estimated = time() * total / done;
            return estimated;
        }

        /**
         * The last estimate of the total duration in milliseconds, -1 before any.
         */
        public long estimated() {
            return estimated;
        }

        /**
         * The milliseconds left according to the last estimate, never below 0; -1 without one.
         */
        public long remains() {
            if (estimated < 0) return -1;
            return Math.max(0, estimated - time());
        }

        public static String toString(long millis) {
            if (millis < 0) return "--";
            long seconds = millis / 1000;
            long minutes = seconds / 60;
            long hours = minutes / 60;
            if (hours > 0) return String.format(Locale.FRANCE, "%dh%02dm%02ds", hours, minutes % 60, seconds % 60);
            if (minutes > 0) return String.format(Locale.FRANCE, "%dm%02ds", minutes, seconds % 60);
            return seconds + "s";
        }
    }
}
