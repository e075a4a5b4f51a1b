/*
 * Compound view for choosing a date-time range held in from and to. Two date fields open a
 * two-month calendar popup that sets both dates while keeping their times of day. Two spinners
 * pick time slots, loaded on a background pool after inflation. Both defaults come from the
 * configured day start and end. Each change is reported through OnSelectDateListener. The layout
 * comes from the styleable Layout attribute; child views are looked up in onFinishInflate, so that
 * layout must contain the expected ids.
 */
package fr.zalritia.commons.ui;

import android.app.Activity;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.AsyncTask;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.Spinner;
import android.widget.TextView;

import fr.zalritia.commons.R;
import fr.zalritia.commons.activities.historique.BimestrialCalendar;
import fr.zalritia.commons.activities.historique.RCCreneaux;
import fr.zalritia.commons.graphics.materialcalendarview.CalendarDay;
import fr.zalritia.commons.graphics.spinners.SpinnerCreneauxAdapter;
import fr.zalritia.core.ThreadPoolsManager;
import fr.zalritia.core.config.MappingManager;
import fr.zalritia.core.config.variable.instance.RoverCashVariableInstance;
import fr.zalritia.core.display.LMBDateFormatters;
import fr.zalritia.core.utils.DateUtils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

public class PeriodSelectorComponent extends LinearLayout {

    public interface OnSelectDateListener {
        void onSelected(Date from, Date to);
    }

    /**
     * No-op default, so selections can be reported before a listener is set.
     */
    private OnSelectDateListener onSelectDateListener = (from, to) -> {

    };

    private Date from;
    private Date to;

    private Context context;

    private PopupWindow popCalendar;

    /**
     * dateFormat gives only the date part. dateFormatToDate parses date and time in the no-day
     * fallback of getDateSelected.
     */
    private final SimpleDateFormat dateFormat = LMBDateFormatters.getDateFormatter();
    private final SimpleDateFormat dateFormatToDate = LMBDateFormatters.getDateAndTimeFormatter();

    private TextView txtDateFrom;
    private TextView txtDateTo;

    private Spinner timeSpinnerFrom;
    private Spinner timeSpinnerTo;
    /**
     * Empty until LoadCreneauxTask finishes. onClickDate uses its last index to detect the
     * end-of-day slot.
     */
    private List<String> timeList = new ArrayList<>();

    public PeriodSelectorComponent(Context context) {
        super(context);
        initComponent(context, null);
    }

    public PeriodSelectorComponent(Context context, AttributeSet attrs) {
        super(context, attrs);
        initComponent(context, attrs);
    }

    public PeriodSelectorComponent(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initComponent(context, attrs);
    }

    public void setOnSelectDateListener(OnSelectDateListener onSelectDateListener) {
        this.onSelectDateListener = onSelectDateListener;
    }

    /**
     * Updates the value and its text only. The listener is not notified, and the field must
     * already have been found in onFinishInflate.
     */
    public void setFrom(Date date){
        this.from = date;
        txtDateFrom.setText(dateFormat.format(date));
    }

    public void setTo(Date date){
        this.to = date;
        txtDateTo.setText(dateFormat.format(date));
    }

    private void initComponent(Context context, AttributeSet attrs) {
        this.context = context;
        // Stays 0 when there are no attributes or the Layout attribute is missing.
        int layout = 0;
        if (attrs != null) {
            TypedArray a = context.getTheme().obtainStyledAttributes(attrs, R.styleable.PeriodSelectorComponent, 0, 0);
            try {
                layout = a.getResourceId(R.styleable.PeriodSelectorComponent_Layout, 0);
            } finally {
                // Recycled in finally so the TypedArray is released even if reading fails.
                a.recycle();
            }
        }
        initializeViews(context, layout);
    }

    private void initializeViews(Context context, int layout) {
        LayoutInflater inflater = (LayoutInflater) context
                .getSystemService(Activity.LAYOUT_INFLATER_SERVICE);
        if (inflater != null) {
            // Inflates the chosen layout directly into this component.
            inflater.inflate(layout, this);
        }
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        MappingManager mappingManager = MappingManager.getInstance();

        // Both ends start on today, with times set from the configured start and end slots.
        from = Calendar.getInstance().getTime();
        to = Calendar.getInstance().getTime();

        from = RCCreneaux.getDateWithCreneau(from, mappingManager.getVariableValue(RoverCashVariableInstance.JOURNEE_HEURE_DEBUT));
        to = RCCreneaux.getDateWithCreneau(to, mappingManager.getVariableValue(RoverCashVariableInstance.JOURNEE_HEURE_FIN));

        initDate();
        initHeures();
    }

    private void initDate() {
        txtDateFrom = findViewById(R.id.txt_histo_date_from);
        txtDateTo = findViewById(R.id.txt_histo_date_to);

        txtDateFrom.setText(dateFormat.format(from));
        // An end at or before the start is moved to the next day. Example: start 06:00, end 02:00
        // today gives an end of 02:00 tomorrow.
        if (to != null && (to.before(from) || to.equals(from))) {
            to = DateUtils.addDayToDate(to, 1);
        }
        txtDateTo.setText(dateFormat.format(to));

        View layoutDateFrom = findViewById(R.id.layout_histo_date_from);
        View layoutDateTo = findViewById(R.id.layout_histo_date_to);

        // The whole date layout is the click target when the layout has one; otherwise the text
        // field itself is used.
        if (layoutDateFrom != null) {
            layoutDateFrom.setOnClickListener(v -> onClickDate(v, txtDateFrom, txtDateTo));
        } else {
            txtDateFrom.setOnClickListener(v -> onClickDate(v, txtDateFrom, txtDateTo));
        }

        if (layoutDateTo != null) {
            layoutDateTo.setOnClickListener(v -> onClickDate(v, txtDateFrom, txtDateTo));
        } else {
            txtDateTo.setOnClickListener(v -> onClickDate(v, txtDateFrom, txtDateTo));
        }
    }

    private void onClickDate(View v, TextView tv1, TextView tv2) {
        // A second click on a date closes an open calendar instead of opening another.
        if (popCalendar != null && popCalendar.isShowing()) {
            popCalendar.dismiss();
        } else {
            // The cast requires this component to live in an Activity context.
            popCalendar = initPopupWindowView((Activity) context, tv1, tv2, (first, last) -> {
                // Keeps the current times of day before the dates are replaced, so they can be put
                // back on the new dates.
                Calendar startDay = Calendar.getInstance();
                startDay.setTime(from);
                Calendar endDay = Calendar.getInstance();
                endDay.setTime(to);

                // First and last on the same day: both ends take that day.
                if (!first.isAfter(last) && !first.isBefore(last)) {
                    from = first.getDate();
                    to.setTime(from.getTime());
                } else {
                    from = first.getDate();
                    to = last.getDate();
                }

                Calendar calFrom = Calendar.getInstance();
                calFrom.setTime(from);

                calFrom.set(Calendar.HOUR_OF_DAY, startDay.get(Calendar.HOUR_OF_DAY));
                calFrom.set(Calendar.MINUTE, startDay.get(Calendar.MINUTE));
                from.setTime(calFrom.getTime().getTime());

                // The last slot means end of day, so the end is moved to the last second of its
                // day.
                if (timeSpinnerTo.getSelectedItemPosition() == timeList.size() - 1)
                    to = DateUtils.getDateAtLastSecondOfDay(to);
                else {
                    Calendar calTo = Calendar.getInstance();
                    calTo.setTime(to);
                    calTo.set(Calendar.HOUR_OF_DAY, endDay.get(Calendar.HOUR_OF_DAY));
                    calTo.set(Calendar.MINUTE, endDay.get(Calendar.MINUTE));
                    to.setTime(calTo.getTime().getTime());
                    // Keeps the range forward. Example: from 22:00 and to 02:00 on the same picked
                    // day becomes 02:00 on the next day.
                    if (to.before(from)) {
                        to = DateUtils.addDayToDate(to, 1);
                    }
                }

                if(from != null) {
                    onSelectDateListener.onSelected(from, to);
                }
            });
            popCalendar.showAsDropDown(v, 0, 5);
        }
    }

    private PopupWindow initPopupWindowView(Activity activity, TextView tv1, TextView tv2, BimestrialCalendar.CalendarValueGetListener listener) {
        final PopupWindow popupWindow = new PopupWindow();
        // Calendar content; BimestrialCalendar wires its events and the date texts.
        View view = activity.getLayoutInflater().inflate(R.layout.histo_popcalendar, null, false);

        BimestrialCalendar rec = new BimestrialCalendar(view, activity, tv1, tv2);
        rec.initComponents();
        rec.setCalendarValueGetListener(listener);
        rec.initlisten();

        view.setOnTouchListener((v, event) -> {
            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    if (popupWindow.isShowing()) {
                        popupWindow.dismiss();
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
        // The window actually returned and shown wraps its content. The transparent background
        // together with outside-touchable lets touches outside it close it.
        PopupWindow shownWindow = new PopupWindow(view, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        shownWindow.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        shownWindow.setOutsideTouchable(true);
        return shownWindow;
    }

    private void initHeures() {
        timeSpinnerFrom = findViewById(R.id.spinner_creneaux_from);
        timeSpinnerTo = findViewById(R.id.spinner_creneaux_to);
        // Spinners stay empty until the slot list arrives on the UI thread in onPostExecute.
        new LoadCreneauxTask().executeOnExecutor(ThreadPoolsManager.SAFE_THREAD_POOL_EXECUTOR);
    }

    private class LoadCreneauxTask extends AsyncTask<Void, Void, List<String>> {

        @Override
        protected List<String> doInBackground(Void... voids) {
            // Builds the slot labels off the UI thread.
            return RCCreneaux.creatTimeTable(0, 0, RCCreneaux.getCreneauxModeParConfig());
        }

        @Override
        protected void onPostExecute(List<String> creneauxList) {
            MappingManager mappingManager = MappingManager.getInstance();
            String creneauDebut = mappingManager.getVariableValue(RoverCashVariableInstance.JOURNEE_HEURE_DEBUT);
            String creneauFin = mappingManager.getVariableValue(RoverCashVariableInstance.JOURNEE_HEURE_FIN);
            // Both spinners share one adapter over the same list.
            timeList = creneauxList;
            SpinnerCreneauxAdapter timeTable = new SpinnerCreneauxAdapter(context, creneauxList);

            timeSpinnerFrom.setAdapter(timeTable);
            timeSpinnerTo.setAdapter(timeTable);

            // Default selections come from the configured day start and end, set before the
            // listeners are attached.
            timeSpinnerFrom.setSelection(timeTable.getPosition(creneauDebut));
            timeSpinnerTo.setSelection(timeTable.getPosition(creneauFin));
            invalidate();

            timeSpinnerFrom.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                @Override
                public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                    // Keeps the date of from and takes the chosen slot as its time. If parsing
                    // fails the previous value stays.
                    Date retourDate = getDateSelected(CalendarDay.from(from), creneauxList.get(position));
                    if (retourDate != null) {
                        from = retourDate;
                    }

                    if(from != null) {
                        onSelectDateListener.onSelected(from, to);
                    }
                }

                @Override
                public void onNothingSelected(AdapterView<?> parent) {

                }
            });
            timeSpinnerTo.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                @Override
                public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                    // Same for the end. Unlike the calendar path, no check moves it past from.
                    Date retourDate = getDateSelected(CalendarDay.from(to), creneauxList.get(position));
                    if (retourDate != null) {
                        to = retourDate;
                    }
                    if(to != null) {
                        onSelectDateListener.onSelected(from, to);
                    }
                }

                @Override
                public void onNothingSelected(AdapterView<?> parent) {

                }
            });
        }
    }


    private Date getDateSelected(CalendarDay day, String creneau) {
        Date resultDate = null;
        // The 24 : 00 slot becomes the last second of the same day.
        if (creneau.equals("24 : 00")) {
            creneau = "23 : 59 : 59";
        }
        if (day != null) {
            // Spaces are removed from the slot before it is appended to the formatted date, so 08
            // : 30 becomes 08:30.
            String dateString = dateFormat.format(day.getDate()) + " " + creneau.replaceAll(" ", "");
            try {
                resultDate = LMBDateFormatters.getDateAndTimeFormatter(false).parse(dateString);
            } catch (ParseException e) {
                e.printStackTrace();
            }
        } else {
            // Without a day, today's date is used.
            String dateString = dateFormat.format(new Date()) + " " + creneau.replaceAll(" ", "");
            try {
                resultDate = dateFormatToDate.parse(dateString);
            } catch (ParseException e) {
                e.printStackTrace();
            }
        }
        return resultDate;
    }
}
