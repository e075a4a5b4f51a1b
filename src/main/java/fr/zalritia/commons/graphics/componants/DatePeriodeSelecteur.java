/*
 * A from/to date range picker. init inflates the range layout and attaches an RCDatePicker to each
 * of its two text fields. Each picker writes its date back into from or to, then reports both
 * dates to the period listener. Both dates start at the current time, or at the given defaults
 * when both are supplied. The min and max strings are passed to the pickers as their bounds.
 */
package fr.zalritia.commons.graphics.componants;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.widget.LinearLayoutCompat;

import fr.zalritia.commons.R;
import fr.zalritia.core.display.LMBDateFormatters;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

public class DatePeriodeSelecteur extends LinearLayoutCompat {

    private Date from;
    private Date to;

    private String minStart, maxStart, minEnd, maxEnd = "";
    private Date defaultStart, defaultEnd;

    /**
     * A no-op default, so the picker callbacks can report without a null check.
     */
    private OnPeriodeSelected listener = new OnPeriodeSelected() {
        @Override
        public void newPeriode(Date from, Date to) { }
    };

    public DatePeriodeSelecteur(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    /**
     * Bounds and defaults are assigned before init because init hands them to the pickers.
     */
    public DatePeriodeSelecteur(Context context, AttributeSet attrs, String minStart, String maxStart, String minEnd, String maxEnd, Date defaultStart, Date defaultEnd){
        super(context, attrs);
        this.minStart = minStart;
        this.maxStart = maxStart;
        this.minEnd = minEnd;
        this.maxEnd = maxEnd;
        this.defaultStart = defaultStart;
        this.defaultEnd = defaultEnd;
        init();
    }

    private void init(){
        from = Calendar.getInstance().getTime();
        to = Calendar.getInstance().getTime();
        // Clears earlier children so the range layout is present only once.
        removeAllViews();
        View historiqueDateSelector = LayoutInflater.from(getContext()).inflate(R.layout.date_periode_selecteur_layout, this, false);
        addView(historiqueDateSelector);

        // The defaults apply only as a pair; if either is null, both dates stay at the current
        // time.
        if(defaultStart != null && defaultEnd != null){
            SimpleDateFormat dateFormatter = LMBDateFormatters.getDateFormatter();
            try {
                // Formatting and then parsing with the shared formatter keeps only what its
                // pattern shows. If parsing fails, any date not yet replaced keeps the current
                // time.
                from = dateFormatter.parse(dateFormatter.format(defaultStart));
                to = dateFormatter.parse(dateFormatter.format(defaultEnd));
            } catch (ParseException e) {
                e.printStackTrace();
            }
        }

        new RCDatePicker(getContext(), (TextView) findViewById(R.id.txt_histo_date_from),  from, minStart, maxStart, new RCDatePicker.OnDateSelectedListener() {
            @Override
            public void onDateSelected(Date date) {
                from = date;
                // Reports the new start together with the end currently held.
                listener.newPeriode(from, to);
            }
        });
        new RCDatePicker(getContext(), (TextView) findViewById(R.id.txt_histo_date_to),  to, minEnd, maxEnd, new RCDatePicker.OnDateSelectedListener() {
            @Override
            public void onDateSelected(Date date) {
                to = date;
                // Reports the current start together with the new end.
                listener.newPeriode(from, to);
            }
        });

    }

    public void setOnPeriodeSelectedListener(OnPeriodeSelected listener){
        this.listener = listener;
    }

    public Date getFrom() {
        return from;
    }

    /**
     * Changes only the value returned by getFrom; the picker's text field is not updated.
     */
    public void setFrom(Date from) {
        this.from = from;
    }

    public Date getTo() {
        return to;
    }

    /**
     * Changes only the value returned by getTo; the picker's text field is not updated.
     */
    public void setTo(Date to) {
        this.to = to;
    }

    public interface OnPeriodeSelected{
        void newPeriode(Date from, Date to);
    }

}
