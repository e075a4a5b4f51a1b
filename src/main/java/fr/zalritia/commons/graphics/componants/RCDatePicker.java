/*
 * Attaches a date picker dialog to a TextView. A click on the layout, or on the text view itself
 * when no layout is given, opens a DatePickerDialog preset to the stored date, bounded by minDate
 * and maxDate when both are set. When a date is chosen, it is rebuilt from a year-month-day
 * string, stored, written to the text view and passed to OnDateSelectedListener. Every constructor
 * ends in the six-argument one, which sets the initial text and wires the click at once.
 */
package fr.zalritia.commons.graphics.componants;

import android.app.DatePickerDialog;
import android.content.Context;
import android.view.View;
import android.widget.DatePicker;
import android.widget.TextView;

import fr.zalritia.commons.RCCommons;
import fr.zalritia.commons.utils.PerformedClickListener;
import fr.zalritia.core.display.LMBDateDisplay;
import fr.zalritia.core.display.LMBDateFormatters;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

public class RCDatePicker {

    private Context context;
    private View layout;
    private TextView textView;
    private View datePickerView;
    private Date date;
    private OnDateSelectedListener onDateSelectedListener;
    /**
     * An empty string means no bound. Both bounds must be non-empty for either one to be applied.
     */
    private String minDate = "";
    private String maxDate = "";
    private final PerformedClickListener datePickerOnClick = new PerformedClickListener.TodoPerformedClick() {

        @Override
        public void performClick(View v) {
            Calendar cal = Calendar.getInstance();
            // With no stored date, the dialog opens on today.
            cal.setTime(date == null ? Calendar.getInstance().getTime() : date);
            int day = cal.get(Calendar.DAY_OF_MONTH);
            // Calendar.MONTH is zero-based, which is the form DatePickerDialog expects.
            int month = cal.get(Calendar.MONTH);
            int year = cal.get(Calendar.YEAR);
            DatePickerDialog datePickerDialog = new DatePickerDialog(context, RCCommons.getDatePickerStyle(), datePickerFromListener, year, month, day);
            // The bounds are parsed with the request formatter. If parsing fails, the error is
            // printed and the dialog opens without whichever bound was not yet set.
            if (minDate != null && maxDate != null && !minDate.equals("") && !maxDate.equals("")) {
                SimpleDateFormat sdf = LMBDateFormatters.getFormatterForRequest(true);
                try {
                    datePickerDialog.getDatePicker().setMinDate(sdf.parse(minDate).getTime());
                    datePickerDialog.getDatePicker().setMaxDate(sdf.parse(maxDate).getTime());
                } catch (ParseException e) {
                    e.printStackTrace();
                }
            }
            datePickerDialog.show();
        }
    };
    private final DatePickerDialog.OnDateSetListener datePickerFromListener = new DatePickerDialog.OnDateSetListener() {
        @Override
        public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
            SimpleDateFormat dateFormatter = LMBDateFormatters.getDateFormatter();
            // monthOfYear is zero-based; toDate adds one before building the string.
            date = toDate(year, monthOfYear, dayOfMonth);
            textView.setText(dateFormatter.format(date));
            // The listener is called without a null check, so every constructor must be given one.
            onDateSelectedListener.onDateSelected(date);
        }
    };

    public RCDatePicker(Context context, TextView textView, Date date, String minDate, String maxDate, OnDateSelectedListener onDateSelectedListener) {
        // The bounds are stored after initDatePicker has run. This is enough because they are read
        // only when the dialog opens.
        this(context, textView, textView, date, onDateSelectedListener);
        this.minDate = minDate;
        this.maxDate = maxDate;
    }

    public RCDatePicker(Context context, TextView textView, OnDateSelectedListener onDateSelectedListener) {
        // With no date given, the picker starts at the current time.
        this(context, textView, textView, Calendar.getInstance().getTime(), onDateSelectedListener);
    }

    public RCDatePicker(Context context, TextView textView, Date date, OnDateSelectedListener onDateSelectedListener) {
        this(context, textView, textView, date, onDateSelectedListener);
    }

    public RCDatePicker(Context context, TextView textView, View datePickerView, Date date, OnDateSelectedListener onDateSelectedListener) {
        this(context, null, textView, datePickerView, date, onDateSelectedListener);
    }

    public RCDatePicker(Context context, View layout, TextView textView, View datePickerView, Date date, OnDateSelectedListener onDateSelectedListener) {
        this.context = context;
        this.layout = layout;
        this.textView = textView;
        this.datePickerView = datePickerView;
        this.date = date;
        this.onDateSelectedListener = onDateSelectedListener;
        initDatePicker();
    }

    private void initDatePicker() {
        SimpleDateFormat dateFormatter = LMBDateFormatters.getDateFormatter();
        // A null date shows the placeholder "N.A" until a date is chosen.
        textView.setText(date == null ? "N.A" : dateFormatter.format(date));
        if (layout != null) {
            layout.setOnClickListener(datePickerOnClick);
        } else {
            textView.setOnClickListener(datePickerOnClick);
        }
    }

    /**
     * Pads the day and month to two digits, adding one to the zero-based month. For example,
     * iMonth 2 and iDay 5 give the parts 03 and 05, joined with the year and dashes, and
     * LMBDateDisplay.StringToDate parses the result.
     */
    public static Date toDate(int iYear, int iMonth, int iDay) {
        String sDay = iDay < 10 ? "0" + iDay : "" + iDay;
        int moisAdapte = iMonth + 1;
        String sMonth = (moisAdapte) < 10 ? "0" + (moisAdapte) : "" + (moisAdapte);
        String sYear = "" + iYear;
        String date = sYear + "-" + sMonth + "-" + sDay;
        return LMBDateDisplay.StringToDate(date);
    }

    public interface OnDateSelectedListener {
        void onDateSelected(Date date);
    }
}
