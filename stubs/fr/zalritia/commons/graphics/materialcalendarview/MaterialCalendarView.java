/*
 * Stand-in for the month calendar widget the app keeps under fr.zalritia.commons.graphics.materialcalendarview
 * (a variant of com.prolificinteractive:material-calendarview, whose only Maven Central build needs the
 * old com.android.support libraries): a small working month grid with single and range selection and
 * day decorators, only the members the app calls.
 */
package fr.zalritia.commons.graphics.materialcalendarview;

import android.content.Context;
import android.graphics.Color;
import android.text.SpannableString;
import android.text.Spanned;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.text.DateFormatSymbols;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/**
 * A month grid (weeks starting on Monday) with a title bar to page between months. In single mode a
 * tap selects a day; in range mode (3) a first tap selects a day and a second one selects the
 * range between both.
 */
public class MaterialCalendarView extends LinearLayout {

    public static final int SELECTION_MODE_NONE = 0;
    public static final int SELECTION_MODE_SINGLE = 1;
    public static final int SELECTION_MODE_MULTIPLE = 2;
    public static final int SELECTION_MODE_RANGE = 3;

    private final LinearLayout topbar;
    private final TextView title;
    private final LinearLayout weekDays;
    private final LinearLayout grid;
    private final List<DayViewDecorator> decorators = new ArrayList<>();
    private final List<CalendarDay> selectedDates = new ArrayList<>();
    private CalendarDay currentMonth = CalendarDay.from(new Date());
    private int selectionMode = SELECTION_MODE_SINGLE;
    private boolean pagingEnabled = true;
    private OnDateSelectedListener onDateSelectedListener;
    private OnRangeSelectedListener onRangeSelectedListener;
    private int dateTextAppearance = 0;
    private int weekDayTextAppearance = 0;

    public MaterialCalendarView(Context context) {
        this(context, null);
    }

    public MaterialCalendarView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        topbar = new LinearLayout(context);
        topbar.setOrientation(HORIZONTAL);
        topbar.setGravity(Gravity.CENTER_VERTICAL);
        TextView previous = arrow(context, "<", -1);
        title = new TextView(context);
        title.setGravity(Gravity.CENTER);
        TextView next = arrow(context, ">", 1);
        topbar.addView(previous, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
        topbar.addView(title, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
        topbar.addView(next, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
        addView(topbar);
        weekDays = new LinearLayout(context);
        addView(weekDays);
        grid = new LinearLayout(context);
        grid.setOrientation(VERTICAL);
        addView(grid, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        rebuild();
    }

    private TextView arrow(Context context, String text, final int months) {
        TextView arrow = new TextView(context);
        arrow.setText(text);
        arrow.setPadding(24, 8, 24, 8);
        arrow.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!pagingEnabled) return;
                setCurrentDate(CalendarDay.from(currentMonth.getYear(), currentMonth.getMonth() + months, 1));
            }
        });
        return arrow;
    }

    /* ------------------------------------------------------------------ settings */

    public void setOnDateChangedListener(OnDateSelectedListener listener) { this.onDateSelectedListener = listener; }

    public void setOnRangeSelectedListener(OnRangeSelectedListener listener) { this.onRangeSelectedListener = listener; }

    public void setSelectionMode(int mode) {
        this.selectionMode = mode;
        if (mode == SELECTION_MODE_NONE) clearSelection();
    }

    public void setTopbarVisible(boolean visible) { topbar.setVisibility(visible ? VISIBLE : GONE); }

    public void setPagingEnabled(boolean enabled) { this.pagingEnabled = enabled; }

    /** Months change at once here; there is no animation to turn off. */
    public void setSmoothAnimated(boolean smoothAnimated) { }

    public void setDateTextAppearance(int resId) {
        this.dateTextAppearance = resId;
        rebuild();
    }

    public void setWeekDayTextAppearance(int resId) {
        this.weekDayTextAppearance = resId;
        rebuild();
    }

    /* ------------------------------------------------------------------ shown month */

    public void setCurrentDate(Date date) { setCurrentDate(CalendarDay.from(date)); }

    public void setCurrentDate(CalendarDay day) {
        if (day == null) return;
        currentMonth = CalendarDay.from(day.getYear(), day.getMonth(), 1);
        rebuild();
    }

    public CalendarDay getCurrentDate() { return currentMonth; }

    /* ------------------------------------------------------------------ selection */

    public void setSelectedDate(Date date) { setSelectedDate(CalendarDay.from(date)); }

    public void setSelectedDate(CalendarDay day) {
        selectedDates.clear();
        if (day != null) selectedDates.add(day);
        rebuild();
    }

    public void setDateSelected(CalendarDay day, boolean selected) {
        if (day == null) return;
        if (selected && !selectedDates.contains(day)) selectedDates.add(day);
        if (!selected) selectedDates.remove(day);
        rebuild();
    }

    public CalendarDay getSelectedDate() { return selectedDates.isEmpty() ? null : selectedDates.get(selectedDates.size() - 1); }

    public List<CalendarDay> getSelectedDates() { return new ArrayList<>(selectedDates); }

    public void clearSelection() {
        selectedDates.clear();
        rebuild();
    }

    /** Every day from start to end, both included, in order (whatever order they are given in). */
    public List<CalendarDay> getRangeDateList(CalendarDay start, CalendarDay end) {
        List<CalendarDay> days = new ArrayList<>();
        if (start == null || end == null) return days;
        CalendarDay from = start.isAfter(end) ? end : start;
        CalendarDay to = start.isAfter(end) ? start : end;
        Calendar cal = from.getCalendar();
        CalendarDay day = from;
        while (!day.isAfter(to)) {
            days.add(day);
            cal.add(Calendar.DAY_OF_MONTH, 1);
            day = CalendarDay.from(cal);
        }
        return days;
    }

    /** Selects the range from start to end and tells the range listener. */
    public void dispatchOnRangeSelected(CalendarDay start, CalendarDay end) {
        List<CalendarDay> days = getRangeDateList(start, end);
        selectedDates.clear();
        selectedDates.addAll(days);
        rebuild();
        if (onRangeSelectedListener != null) onRangeSelectedListener.onRangeSelected(this, days);
    }

    private void onDayClicked(CalendarDay day) {
        switch (selectionMode) {
            case SELECTION_MODE_NONE:
                return;
            case SELECTION_MODE_MULTIPLE: {
                boolean selected = !selectedDates.contains(day);
                setDateSelected(day, selected);
                dispatchDate(day, selected);
                return;
            }
            case SELECTION_MODE_RANGE: {
                if (selectedDates.size() == 1 && !selectedDates.get(0).equals(day)) {
                    dispatchOnRangeSelected(selectedDates.get(0), day);
                } else if (selectedDates.size() == 1) {
                    selectedDates.clear();
                    rebuild();
                    dispatchDate(day, false);
                } else {
                    selectedDates.clear();
                    selectedDates.add(day);
                    rebuild();
                    dispatchDate(day, true);
                }
                return;
            }
            default: {
                boolean selected = !selectedDates.contains(day);
                selectedDates.clear();
                if (selected) selectedDates.add(day);
                rebuild();
                dispatchDate(day, selected);
            }
        }
    }

    private void dispatchDate(CalendarDay day, boolean selected) {
        if (onDateSelectedListener != null) onDateSelectedListener.onDateSelected(this, day, selected);
    }

    /* ------------------------------------------------------------------ decorators */

    public void addDecorator(DayViewDecorator decorator) {
        if (decorator != null) decorators.add(decorator);
        rebuild();
    }

    public void addDecorators(DayViewDecorator... decorators) {
        this.decorators.addAll(Arrays.asList(decorators));
        rebuild();
    }

    public void addDecorators(List<DayViewDecorator> decorators) {
        this.decorators.addAll(decorators);
        rebuild();
    }

    public void removeDecorators() {
        decorators.clear();
        rebuild();
    }

    public void removeDecorator(DayViewDecorator decorator) {
        decorators.remove(decorator);
        rebuild();
    }

    public void invalidateDecorators() {
        rebuild();
    }

    /* ------------------------------------------------------------------ drawing */

    @SuppressWarnings("deprecation")
    private void rebuild() {
        if (grid == null) return;
        Context context = getContext();
        String[] months = DateFormatSymbols.getInstance(Locale.getDefault()).getMonths();
        title.setText(months[currentMonth.getMonth()] + " " + currentMonth.getYear());

        weekDays.removeAllViews();
        String[] shortDays = DateFormatSymbols.getInstance(Locale.getDefault()).getShortWeekdays();
        int[] order = {Calendar.MONDAY, Calendar.TUESDAY, Calendar.WEDNESDAY, Calendar.THURSDAY, Calendar.FRIDAY, Calendar.SATURDAY, Calendar.SUNDAY};
        for (int dow : order) {
            TextView txt = new TextView(context);
            if (weekDayTextAppearance != 0) txt.setTextAppearance(context, weekDayTextAppearance);
            txt.setText(shortDays[dow]);
            txt.setGravity(Gravity.CENTER);
            weekDays.addView(txt, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
        }

        grid.removeAllViews();
        Calendar cal = currentMonth.getCalendar();
        int offset = (cal.get(Calendar.DAY_OF_WEEK) + 5) % 7;
        int daysInMonth = cal.getActualMaximum(Calendar.DAY_OF_MONTH);
        int cells = ((offset + daysInMonth + 6) / 7) * 7;
        LinearLayout row = null;
        for (int i = 0; i < cells; i++) {
            if (i % 7 == 0) {
                row = new LinearLayout(context);
                grid.addView(row, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
            }
            TextView cell = new TextView(context);
            cell.setGravity(Gravity.CENTER);
            cell.setPadding(0, 12, 0, 12);
            int dayOfMonth = i - offset + 1;
            if (dayOfMonth >= 1 && dayOfMonth <= daysInMonth) {
                final CalendarDay day = CalendarDay.from(currentMonth.getYear(), currentMonth.getMonth(), dayOfMonth);
                if (dateTextAppearance != 0) cell.setTextAppearance(context, dateTextAppearance);
                DayViewFacade facade = new DayViewFacade();
                // The stub calls each decorator's decorate once for every day it matches, on every
                // rebuild, with a fresh facade for each day. The library instead calls decorate
                // once per decorator and applies that one facade to all the days the decorator
                // matches.
                for (DayViewDecorator decorator : decorators) {
                    if (decorator.shouldDecorate(day)) decorator.decorate(facade);
                }
                SpannableString text = new SpannableString(String.valueOf(dayOfMonth));
                for (Object span : facade.getSpans()) text.setSpan(span, 0, text.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                cell.setText(text);
                if (facade.getBackgroundDrawable() != null) {
                    cell.setBackgroundDrawable(facade.getBackgroundDrawable());
                } else if (selectedDates.contains(day)) {
                    cell.setBackgroundColor(Color.LTGRAY);
                }
                cell.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        onDayClicked(day);
                    }
                });
            }
            row.addView(cell, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
        }
    }
}
