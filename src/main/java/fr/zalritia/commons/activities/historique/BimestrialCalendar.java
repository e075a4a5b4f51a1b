/*
 * Shows two consecutive months side by side and lets the user pick a single day, a range inside
 * one month, or a range running from the first month into the second. A tap in either view is held
 * as a pending bound with a 0/1 flag. Once each view holds a pending day, coupleMonthsRange
 * highlights the tail of the first month and the head of the second. The from/to text views follow
 * every change, and the CalendarValueGetListener receives the final start and end. initComponents
 * must run before initlisten, and the value listener must be set before the user picks anything.
 */
package fr.zalritia.commons.activities.historique;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.text.style.ForegroundColorSpan;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import fr.zalritia.commons.R;
import fr.zalritia.commons.graphics.materialcalendarview.CalendarDay;
import fr.zalritia.commons.graphics.materialcalendarview.DayViewDecorator;
import fr.zalritia.commons.graphics.materialcalendarview.DayViewFacade;
import fr.zalritia.commons.graphics.materialcalendarview.MaterialCalendarView;
import fr.zalritia.core.CommonsCore;
import fr.zalritia.core.display.LMBDateFormatters;
import fr.zalritia.core.display.RoverCashLanguage;
import fr.zalritia.core.utils.StringsUtils;

import java.text.DateFormatSymbols;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

public class BimestrialCalendar {

    /**
     * Days that SelectedDaysDecorator highlights: either the list handed over by a one-month range
     * listener, or the pieces from both months gathered by coupleMonthsRange.
     */
    private List<CalendarDay> lstSelectedDays;
    private SimpleDateFormat dateFormat = LMBDateFormatters.getDateFormatter();
    private SelectedDayDecorator selectedDayDecorator;
    private Activity activity;
    private TextView txTitleCurrentMonth, txTitleNextMonth, txDateFrom, txDateTo;
    private MaterialCalendarView currentMonthView, nextMonthView;
    /**
     * selectedCurrentDate and selectedNextDate are the start and end reported to the listener.
     * lastDayOfCurrentMonth and firstDayOfNextMonth mark where a two-month range is split between
     * the views. selectedDate is the single day that SelectedDayDecorator marks.
     */
    private CalendarDay selectedDate,selectedCurrentDate,selectedNextDate,lastDayOfCurrentMonth,firstDayOfNextMonth;
    private SelectedDaysDecorator selectedDaysDecorator;
    private CalendarValueGetListener calendarValueGetListener;
    private ImageView goNextMonth, goLastMonth;
    /**
     * Kept one month apart; the arrow buttons shift both by the same amount so the displayed pair
     * stays consecutive.
     */
    private Calendar currentMonth,nextMonth;
    private View customView;
    /**
     * currentSelected and nextSelected are 1 while a tapped day in that view waits to be paired
     * with one in the other view, and 0 otherwise. month is the month index captured in initDates
     * and is used only for the first titles.
     */
    private int currentSelected,nextSelected,month;

    /**
     * Order matters: initDates fills the calendars that initMonths and initBiCalendarHead read,
     * and initDecorators must come before initMonths, which attaches selectedDayDecorator.
     */
    public void initComponents() {

        initDates();
        initDecorators();
        initMonths();
        initBiCalendarHead();
        currentSelected=0;
        nextSelected=0;
        lstSelectedDays = new ArrayList<>();

    }

    /**
     * Needs the views and arrows found by initComponents and a value listener already set, since
     * several handlers call it directly.
     */
    public void initlisten() {
        // A tap in the first month becomes the new start. The second view's selection and all
        // decorators are dropped, and the day is shown as both from and to until a partner day is
        // picked.
        currentMonthView.setOnDateChangedListener((widget, date, selected) -> {
            nextMonthView.clearSelection();
            nextMonthView.removeDecorators();
            currentMonthView.removeDecorators();
            selectedCurrentDate = date;
            currentSelected = 1;
            selectedDate = date;
            txDateFrom.setText(dateFormat.format(date.getDate()));
            txDateTo.setText(dateFormat.format(selectedDate.getDate()));
            currentMonthView.addDecorator(selectedDayDecorator);
            currentMonthView.invalidateDecorators();

            // If the tap selected the day and the second month already holds a pending day, the
            // two are joined into one cross-month range. If the tap deselected the day, it is
            // reported as a one-day span with equal start and end.
            if (selected) {
                if (nextSelected == 1) {
                    coupleMonthsRange();
                }
            } else {
                calendarValueGetListener.getSelectedValue(selectedCurrentDate, selectedCurrentDate);
            }

        });
        // A tap in the second month sets the end bound and clears the first view's visible
        // selection. This handler leaves currentSelected untouched, so a day picked earlier in the
        // first month can still be paired.
        nextMonthView.setOnDateChangedListener((widget, date, selected) -> {
            selectedNextDate = date;
            currentMonthView.clearSelection();
            currentMonthView.removeDecorators();
            nextMonthView.removeDecorators();

            if (selected) {
                nextSelected = 1;
                selectedDate = date;
                txDateFrom.setText(dateFormat.format(date.getDate()));
                txDateTo.setText(dateFormat.format(selectedDate.getDate()));
                nextMonthView.addDecorator(selectedDayDecorator);
                nextMonthView.invalidateDecorators();

            } else {
                nextSelected = 0;

            }
            // Both flags at 1 means one pending day in each month. For example, the 20th of the
            // first month and the 5th of the second become the span from the 20th to the 5th.
            if (currentSelected == 1 && nextSelected==1) {
                coupleMonthsRange();
            }
        });
        // A drag inside the first month counts only when no day is pending in the second. The
        // first and last entries become start and end, the list itself becomes the highlighted
        // set, and the caller is notified.
        currentMonthView.setOnRangeSelectedListener((widget, dates) -> {
            if (nextSelected != 1 && dates.size() >= 2) {
                lstSelectedDays.clear();
                selectedCurrentDate = dates.get(0);
                selectedNextDate = dates.get(dates.size() - 1);
                setDateText();
                currentSelected = 0;
                lstSelectedDays = dates;
                currentMonthView.addDecorators(selectedDaysDecorator);
                currentMonthView.invalidateDecorators();
                nextMonthView.removeDecorators();
                calendarValueGetListener.getSelectedValue(selectedCurrentDate, selectedNextDate);

            }
        });
        // Mirror of the first month's range handler, blocked while a day is pending in the first
        // month; here the single-day decorator is attached as well.
        nextMonthView.setOnRangeSelectedListener((widget, dates) -> {
            if (currentSelected != 1 && dates.size() >= 2) {
                lstSelectedDays.clear();
                selectedCurrentDate = dates.get(0);
                selectedNextDate = dates.get(dates.size() - 1);
                setDateText();
                nextSelected = 0;
                lstSelectedDays = dates;
                nextMonthView.addDecorator(selectedDayDecorator);
                nextMonthView.addDecorator(selectedDaysDecorator);
                nextMonthView.invalidateDecorators();
                currentMonthView.removeDecorators();
                calendarValueGetListener.getSelectedValue(selectedCurrentDate, selectedNextDate);

            }
        });

        // Steps of two months move to the next or previous non-overlapping pair of months.
        goLastMonth.setOnClickListener(view -> monthChangeButtonListener(-2));
        goNextMonth.setOnClickListener(view -> monthChangeButtonListener(2));
    }

    public BimestrialCalendar(View customView, Activity activity, TextView txDateFrom, TextView txDateTo) {
        this.activity = activity;
        this.customView = customView;
        this.txDateFrom = txDateFrom;
        this.txDateTo = txDateTo;
    }

    public Activity getActivity() {
        return activity;
    }

    /**
     * Shifts both displayed months by position and recomputes the split days. With March and April
     * shown and position 2, currentMonth becomes May and nextMonth June. lastDayOfCurrentMonth is
     * May's last day, and firstDayOfNextMonth is built from May's month index plus one.
     */
    private void monthChangeButtonListener(int position) {


        currentMonth.add(Calendar.MONTH, position);
        nextMonth.add(Calendar.MONTH, position);

        lastDayOfCurrentMonth = CalendarDay.from(currentMonth.get(Calendar.YEAR), currentMonth.get(Calendar.MONTH), currentMonth.getActualMaximum(Calendar.DAY_OF_MONTH));
        firstDayOfNextMonth = CalendarDay.from(currentMonth.get(Calendar.YEAR), currentMonth.get(Calendar.MONTH) + 1, currentMonth.getActualMinimum(Calendar.DAY_OF_MONTH));

        currentMonthView.setCurrentDate(currentMonth.getTime());
        nextMonthView.setCurrentDate(nextMonth.getTime());
        // Month names come from the current locale's DateFormatSymbols. The second title uses the
        // first month's index plus one, modulo 12, with nextMonth's year. With December shown
        // first, the second title reads January with the following year.
        txTitleCurrentMonth.setText(CommonsCore.getResourceString(activity, R.string.text_space_text, StringsUtils.capitalizeFirstLetter((new DateFormatSymbols(RoverCashLanguage.getCurrentLocale())).getMonths()[currentMonth.get(Calendar.MONTH) % 12]), String.valueOf(currentMonth.get(Calendar.YEAR))));
        txTitleNextMonth.setText(CommonsCore.getResourceString(activity, R.string.text_space_text, StringsUtils.capitalizeFirstLetter((new DateFormatSymbols(RoverCashLanguage.getCurrentLocale())).getMonths()[(currentMonth.get(Calendar.MONTH) + 1) % 12]), String.valueOf(nextMonth.get(Calendar.YEAR))));
    }

    /**
     * Joins a pending day in each month into one range. The first view highlights from the start
     * to its last day, and the second from its first day to the end. Both pieces fill
     * lstSelectedDays for SelectedDaysDecorator, and both flags drop to 0 so the next tap starts a
     * new selection.
     */
    private void coupleMonthsRange() {
        lstSelectedDays.clear();
        currentMonthView.dispatchOnRangeSelected(selectedCurrentDate, lastDayOfCurrentMonth);
        nextMonthView.dispatchOnRangeSelected(firstDayOfNextMonth, selectedNextDate);
        setDateText();
        currentSelected = 0;
        nextSelected = 0;
        lstSelectedDays.addAll(currentMonthView.getRangeDateList(selectedCurrentDate, lastDayOfCurrentMonth));
        lstSelectedDays.addAll(nextMonthView.getRangeDateList(firstDayOfNextMonth, selectedNextDate));
        currentMonthView.addDecorator(selectedDaysDecorator);
        nextMonthView.addDecorator(selectedDaysDecorator);
        currentMonthView.invalidateDecorators();
        nextMonthView.invalidateDecorators();
        calendarValueGetListener.getSelectedValue(selectedCurrentDate, selectedNextDate);

    }

    public void setCalendarValueGetListener(CalendarValueGetListener calendarValueGetListener) {
        this.calendarValueGetListener = calendarValueGetListener;
    }

    /**
     * Prepares a view for fixed-month use: with no top bar and no swiping, months change only
     * through the arrows and the two views stay aligned. selectedDate is preselected.
     */
    private void discardCalendarRes(MaterialCalendarView materialCalendarView) {

        materialCalendarView.setTopbarVisible(false);
        materialCalendarView.setPagingEnabled(false);
        materialCalendarView.setDateSelected(selectedDate, true);
        materialCalendarView.setSmoothAnimated(false);
        // range selection mode
        materialCalendarView.setSelectionMode(3);

    }

    /**
     * Orders the bounds before display by swapping them when start is after end, so picking the
     * 20th and then the 5th shows the 5th to the 20th. Every caller notifies the listener after
     * this, so the listener gets the swapped values.
     */
    private void setDateText() {
        if (selectedCurrentDate.isAfter(selectedNextDate)) {
            Date tmpDate = selectedCurrentDate.getDate();
            selectedCurrentDate = CalendarDay.from(selectedNextDate.getDate());
            selectedNextDate = CalendarDay.from(tmpDate);
        }

        txDateFrom.setText((dateFormat.format(selectedCurrentDate.getDate())));
        txDateTo.setText((dateFormat.format(selectedNextDate.getDate())));
    }

    private void initDecorators() {
        selectedDayDecorator = new SelectedDayDecorator();
        selectedDaysDecorator = new SelectedDaysDecorator();

    }

    private void initMonths() {

        // the current month to display
        currentMonthView = customView.findViewById(R.id.current_month);
        currentMonth.setTime(new Date());
        currentMonthView.addDecorator(selectedDayDecorator);
        discardCalendarRes(currentMonthView);
        initCalendarStyle(currentMonthView);

        //the next month to display
        nextMonthView = customView.findViewById(R.id.next_month);
        // The second view is pointed at nextMonth so it shows the month after the first view.
        nextMonthView.setCurrentDate(nextMonth.getTime());
        discardCalendarRes(nextMonthView);
        initCalendarStyle(nextMonthView);


    }

    private void initBiCalendarHead() {

        txTitleCurrentMonth = customView.findViewById(R.id.tx_current_month);
        txTitleNextMonth = customView.findViewById(R.id.tx_next_month);
        // Initial titles use the month captured in initDates; (month + 1) % 12 turns December's
        // index 11 into 0, January.
        txTitleCurrentMonth.setText(CommonsCore.getResourceString(activity, R.string.text_space_text, StringsUtils.capitalizeFirstLetter((new DateFormatSymbols(RoverCashLanguage.getCurrentLocale())).getMonths()[month % 12]), String.valueOf(currentMonth.get(Calendar.YEAR))));
        txTitleNextMonth.setText(CommonsCore.getResourceString(activity, R.string.text_space_text, StringsUtils.capitalizeFirstLetter((new DateFormatSymbols(RoverCashLanguage.getCurrentLocale())).getMonths()[(month + 1) % 12]), String.valueOf(nextMonth.get(Calendar.YEAR))));
        goLastMonth = customView.findViewById(R.id.left_arrow_last_month);
        goNextMonth = customView.findViewById(R.id.right_arrow_next_month);

    }

    private void initDates() {

        selectedDate = CalendarDay.from(new Date());
        currentMonth = Calendar.getInstance();
        int year = currentMonth.get(Calendar.YEAR);
        month = currentMonth.get(Calendar.MONTH);
        nextMonth = Calendar.getInstance();
        nextMonth.add(Calendar.MONTH, 1);   //initialize to the next month of current month


        // The split days start as the last day of today's month and the first day of the month
        // after; monthChangeButtonListener recomputes them after each shift.
        lastDayOfCurrentMonth = CalendarDay.from(year, month, currentMonth.getActualMaximum(Calendar.DAY_OF_MONTH));
        firstDayOfNextMonth = CalendarDay.from(year, month + 1, nextMonth.getActualMinimum(Calendar.DAY_OF_MONTH));


    }

    /**
     * Picks a larger text appearance depending on which of two substrings the activity's string
     * form contains; if neither matches, the view keeps its default style.
     */
    private void initCalendarStyle(MaterialCalendarView materialCalendarView) {
        if (String.valueOf(activity).contains("rovercash")) {
            materialCalendarView.setDateTextAppearance(R.style.TextAppearance_MaterialCalendarWidget_Date_Gros_RC);
            materialCalendarView.setWeekDayTextAppearance(R.style.TextAppearance_MaterialCalendarWidget_Date_Gros_RC);
        }
        if (String.valueOf(activity).contains("airkitchen")) {
            materialCalendarView.setDateTextAppearance(R.style.TextAppearance_MaterialCalendarWidget_Date_Gros_AK);
            materialCalendarView.setWeekDayTextAppearance(R.style.TextAppearance_MaterialCalendarWidget_Date_Gros_AK);
        }
    }

    /**
     * Marks the single day held in selectedDate: today at start, then the last tapped day.
     */
    private class SelectedDayDecorator implements DayViewDecorator {

        @Override
        public boolean shouldDecorate(CalendarDay day) {
            return day.equals(selectedDate);
        }

        @Override
        public void decorate(DayViewFacade view) {

            // Uses the same substring test as initCalendarStyle; with no match the day is matched
            // but left unstyled.
            if (String.valueOf(activity).contains("rovercash")) {
                view.setBackgroundDrawable(ContextCompat.getDrawable(getActivity(), R.drawable.circle_green));
                view.addSpan(new ForegroundColorSpan(ContextCompat.getColor(getActivity(), R.color.blanc)));
            }
            if (String.valueOf(activity).contains("airkitchen")) {
                view.setBackgroundDrawable(ContextCompat.getDrawable(getActivity(), R.drawable.circle_red));
                view.addSpan(new ForegroundColorSpan(ContextCompat.getColor(getActivity(), R.color.blanc)));
            }
        }
    }

    private class SelectedDaysDecorator implements DayViewDecorator {

        @Override
        public boolean shouldDecorate(CalendarDay day) {
            // Relies on CalendarDay equality, so days in lstSelectedDays are matched by value.
            return (lstSelectedDays.contains(day));
        }

        @Override
        public void decorate(DayViewFacade view) {

            if (String.valueOf(activity).contains("rovercash")) {
                view.setBackgroundDrawable(ContextCompat.getDrawable(getActivity(), R.drawable.circle_green));
                view.addSpan(new ForegroundColorSpan(ContextCompat.getColor(getActivity(), R.color.blanc)));
            }
            if (String.valueOf(activity).contains("airkitchen")) {
                view.setBackgroundDrawable(ContextCompat.getDrawable(getActivity(), R.drawable.circle_red));
                view.addSpan(new ForegroundColorSpan(ContextCompat.getColor(getActivity(), R.color.blanc)));
            }
        }
    }


    /**
     * Builds the calendar in a freshly inflated layout, wired in the order initComponents, value
     * listener, initlisten. Returns a popup sized to its content that is not yet shown; the caller
     * must show it.
     */
    public static PopupWindow initPopupWindowView(final Activity activity, TextView txDateFrom, TextView txDateTo, CalendarValueGetListener calendarValueGetListener) {
        final PopupWindow inscriptionPopup = new PopupWindow();
        View popupInscriptionView = activity.getLayoutInflater().inflate(R.layout.histo_popcalendar, null, false);


        BimestrialCalendar calendar = new BimestrialCalendar(popupInscriptionView, activity, txDateFrom, txDateTo);
        calendar.initComponents();
        calendar.setCalendarValueGetListener(calendarValueGetListener);
        calendar.initlisten();

        // The layout consumes every touch by returning true and turns each ACTION_UP into a click.
        popupInscriptionView.setOnTouchListener((v, event) -> {
            int action = event.getAction();
            switch (action) {
                case MotionEvent.ACTION_DOWN:
                    if (inscriptionPopup.isShowing()) {
                        inscriptionPopup.dismiss();
                    }
                    break;
                case MotionEvent.ACTION_UP:
                    v.performClick();
                    break;
                default:
                    break;
            }
            return true;
        });
        PopupWindow calendarPopup = new PopupWindow(popupInscriptionView, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        // A background drawable together with outside-touchable lets taps outside the popup close
        // it.
        calendarPopup.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        calendarPopup.setOutsideTouchable(true);

        return calendarPopup;
    }

    /**
     * Receives the chosen span; for a one-day choice, start and end are the same day.
     */
    public interface CalendarValueGetListener {

        public void getSelectedValue(CalendarDay start, CalendarDay end);
    }
}
