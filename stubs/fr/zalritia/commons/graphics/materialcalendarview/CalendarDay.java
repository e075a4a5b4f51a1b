/*
 * Stand-in for the month calendar widget the app keeps under fr.zalritia.commons.graphics.materialcalendarview
 * (a variant of com.prolificinteractive:material-calendarview, whose only Maven Central build needs the
 * old com.android.support libraries): a small working month grid with single and range selection and
 * day decorators, only the members the app calls.
 */
package fr.zalritia.commons.graphics.materialcalendarview;

import java.util.Calendar;
import java.util.Date;

/** A day (year, month 0-11, day of month), without time. */
public final class CalendarDay implements Comparable<CalendarDay> {
    private final int year;
    private final int month;
    private final int day;

    private CalendarDay(int year, int month, int day) {
        this.year = year;
        this.month = month;
        this.day = day;
    }

    /** Out-of-range values roll over like Calendar's (month 12 is January of the next year). */
    public static CalendarDay from(int year, int month, int day) {
        Calendar cal = Calendar.getInstance();
        cal.clear();
        cal.set(year, month, day);
        return from(cal);
    }

    public static CalendarDay from(Date date) {
        if (date == null) return null;
        Calendar cal = Calendar.getInstance();
        cal.setTime(date);
        return from(cal);
    }

    public static CalendarDay from(Calendar cal) {
        if (cal == null) return null;
        return new CalendarDay(cal.get(Calendar.YEAR), cal.get(Calendar.MONTH), cal.get(Calendar.DAY_OF_MONTH));
    }

    public static CalendarDay today() {
        return from(new Date());
    }

    public int getYear() { return year; }

    public int getMonth() { return month; }

    public int getDay() { return day; }

    /** Midnight of the day. */
    public Date getDate() {
        return getCalendar().getTime();
    }

    public Calendar getCalendar() {
        Calendar cal = Calendar.getInstance();
        cal.clear();
        cal.set(year, month, day);
        return cal;
    }

    public boolean isBefore(CalendarDay other) {
        return compareTo(other) < 0;
    }

    public boolean isAfter(CalendarDay other) {
        return compareTo(other) > 0;
    }

    @Override
    public int compareTo(CalendarDay o) {
        if (year != o.year) return year < o.year ? -1 : 1;
        if (month != o.month) return month < o.month ? -1 : 1;
        return Integer.compare(day, o.day);
    }

    @Override
    public boolean equals(Object o) {
        if (!(o instanceof CalendarDay)) return false;
        CalendarDay other = (CalendarDay) o;
        return year == other.year && month == other.month && day == other.day;
    }

    @Override
    public int hashCode() {
        return (year * 100 + month) * 100 + day;
    }

    @Override
    public String toString() {
        return "CalendarDay{" + year + "-" + (month + 1) + "-" + day + "}";
    }
}
