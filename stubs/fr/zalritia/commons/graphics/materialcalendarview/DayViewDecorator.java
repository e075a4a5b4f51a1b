/*
 * Stand-in for the month calendar widget the app keeps under fr.zalritia.commons.graphics.materialcalendarview
 * (a variant of com.prolificinteractive:material-calendarview, whose only Maven Central build needs the
 * old com.android.support libraries): a small working month grid with single and range selection and
 * day decorators, only the members the app calls.
 */
package fr.zalritia.commons.graphics.materialcalendarview;

/** Changes the look of the days it chooses. */
public interface DayViewDecorator {
    boolean shouldDecorate(CalendarDay day);

    void decorate(DayViewFacade view);
}
