/*
 * Calendar pane of the agenda: a month calendar, with the details of one event below it and
 * buttons to modify or delete that event. It talks with the rest of the screen through
 * LMBRefreshData messages. refresh receives codes 20 or 21 carrying an event, and 10 or 11
 * carrying a date. Picking a day, a successful edit or a successful delete each send code 782 with
 * a date through onDataRefresh. initView must run before refresh, since refresh uses the views
 * that initView looks up.
 */
package fr.zalritia.rovercash.tablet.ui.activity.agenda;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import fr.zalritia.commons.Appium;
import fr.zalritia.commons.agenda.LMBPostEventTask;
import fr.zalritia.commons.graphics.LMBRefreshData;
import fr.zalritia.commons.graphics.LMBRefreshFragments;
import fr.zalritia.commons.graphics.OnDataRefresh;
import fr.zalritia.commons.graphics.materialcalendarview.CalendarDay;
import fr.zalritia.commons.graphics.materialcalendarview.MaterialCalendarView;
import fr.zalritia.commons.graphics.materialcalendarview.OnDateSelectedListener;
import fr.zalritia.commons.popup.communication.RCToast;
import fr.zalritia.commons.popup.communication.YesNoPopupNice;
import fr.zalritia.core.model.agenda.LMBEvenement;
import fr.zalritia.core.utils.DisplayUtils;
import fr.zalritia.rovercash.R;

import java.util.Calendar;
import java.util.Date;

public class AgendaCalendarFrag extends LMBRefreshFragments {

    private MaterialCalendarView calendarView;
    /**
     * Day the calendar selects and shows. It starts as today and is moved by refresh messages.
     */
    private Date dateDisplayed;

    private LinearLayout layoutDetail;
    private TextView txtDetailEvenement, txtNotesEvenement, txtDateEvenement;
    /**
     * Event currently shown in the detail area, or null once that area is hidden. The modify and
     * delete buttons act on it.
     */
    private LMBEvenement evenement;

    AgendaCalendarFrag(Activity activity, ViewGroup container, OnDataRefresh onDataRefresh) {
        super(activity, container, onDataRefresh);
    }

    @Override
    public void refresh(LMBRefreshData element) {
        // Codes 20 and 21 carry an event: the detail area is filled and the calendar jumps to the
        // event's start date. Codes 10 and 11 carry a plain date and only move the calendar,
        // leaving the detail area as it is. Any other code is ignored.
        if(element.code == 20 || element.code == 21){
            layoutDetail.setVisibility(View.VISIBLE);
            LMBEvenement evenement = (LMBEvenement) element.obj;
            initDetailEvenement(evenement);
            dateDisplayed = evenement.getDate();
            initCalendar();
        }else if(element.code == 10 || element.code == 11){
            dateDisplayed = (Date) element.obj;
            initCalendar();
        }
    }

    @Override
    public View initView() {
        View rootView = getLayoutInflater().inflate(R.layout.agenda_activity_calendar_frag, container, false);
        calendarView = Appium.findView(rootView, R.id.agenda_calendar, Appium.AppiumId.AGENDA_CALENDAR);
        layoutDetail = rootView.findViewById(R.id.layout_detail_event);
        txtDateEvenement = rootView.findViewById(R.id.txt_date_event);
        txtDetailEvenement = rootView.findViewById(R.id.txt_titre_event);
        txtNotesEvenement = rootView.findViewById(R.id.txt_notes_event);
        // The calendar opens on the current day.
        dateDisplayed = Calendar.getInstance().getTime();
        initCalendar();

        Appium.findView(rootView, R.id.agenda_btn_modifier, Appium.AppiumId.AGENDA_DETAIL_MODIFIER).setOnClickListener(onClickModifier);
        Appium.findView(rootView, R.id.agenda_btn_supprimer,  Appium.AppiumId.AGENDA_DETAIL_SUPPRIMER).setOnClickListener(onClickSupprimer);

        return rootView;
    }

    @Override
    public Integer getIdFragment() {
        return AGENDA_CALENDAR_FRAGMENT_ID;
    }

    /**
     * Replaces the date listener on each call, then selects the day and moves the visible month to
     * it.
     */
    private void initCalendar(){
        calendarView.setOnDateChangedListener(new OnDateSelectedListener() {
            @Override
            public void onDateSelected(MaterialCalendarView widget, CalendarDay date, boolean selected) {
                // Choosing a new day hides the event details, and the day is passed on as code 782
                // for the rest of the screen to react to.
                layoutDetail.setVisibility(View.GONE);
                onDataRefresh.onDataRefresh(new LMBRefreshData(782, date.getDate()));
            }
        });

        calendarView.setSelectedDate(dateDisplayed);
        calendarView.setCurrentDate(dateDisplayed);
    }

    /**
     * A null event hides the details and clears the field. Otherwise the date line is built from
     * the start and either the end date or the duration.
     */
    private void initDetailEvenement(LMBEvenement evenement){
        this.evenement = evenement;
        if(evenement == null){
            layoutDetail.setVisibility(View.GONE);
        }else{
            layoutDetail.setVisibility(View.VISIBLE);

            Calendar calendar = Calendar.getInstance();
            calendar.setTime(evenement.getDate());
            StringBuilder sb = new StringBuilder();

            String a = activity.getString(R.string.a);

            // An event spanning several days shows full start and end dates with their times,
            // joined by the du, au and a strings. Hours and minutes are padded to two digits.
            if(evenement.isOnMoreThanOneDay()){
                Calendar calendarFin = Calendar.getInstance();
                calendarFin.setTime(evenement.getDateFin());

                String du = activity.getString(R.string.du).toLowerCase();
                String au = activity.getString(R.string.au).toLowerCase();

                sb.append(evenement.getJourDeLaSemaine(activity)).append(" ").append(du).append(" ").
                        append( calendar.get(Calendar.DAY_OF_MONTH)).append(" ").
                        append( LMBEvenement.getMois(activity, evenement.getDate())).append(" ").
                        append( calendar.get(Calendar.YEAR) ).append(" ").append(a).append(" ").
                        append( DisplayUtils.getStringHeureDeuxChiffres(calendar.get(Calendar.HOUR_OF_DAY))).append(":").
                        append( DisplayUtils.getStringHeureDeuxChiffres(calendar.get(Calendar.MINUTE))).append(" ").

                        append(au).append(" ").
                        append( calendarFin.get(Calendar.DAY_OF_MONTH)).append(" ").
                        append( LMBEvenement.getMois(activity, evenement.getDateFin())).append(" ").
                        append( calendarFin.get(Calendar.YEAR) ).append(" ").append(a).append(" ").
                        append( DisplayUtils.getStringHeureDeuxChiffres(calendarFin.get(Calendar.HOUR_OF_DAY))).append(":").
                        append( DisplayUtils.getStringHeureDeuxChiffres(calendarFin.get(Calendar.MINUTE)));
            }else {
                // Within one day, only the start date is written, followed by the start time and
                // an end time computed from the duration.
                String de = activity.getString(R.string.de).toLowerCase();

                sb.append(evenement.getJourDeLaSemaine(activity)).append(" ").append(calendar.get(Calendar.DAY_OF_MONTH)).append(" ").
                        append(LMBEvenement.getMois(activity, evenement.getDate())).append(" ").append(calendar.get(Calendar.YEAR)).append(" ").
                        append(de).append(" ").append(DisplayUtils.getStringHeureDeuxChiffres(calendar.get(Calendar.HOUR_OF_DAY))).
                        append(":").append(DisplayUtils.getStringHeureDeuxChiffres(calendar.get(Calendar.MINUTE))).append(" ").append(a).
                        append(" ").append(calculHeureFin(calendar.get(Calendar.HOUR_OF_DAY), calendar.get(Calendar.MINUTE), evenement.getDuree()));
            }

            txtDateEvenement.setText(sb);
            txtDetailEvenement.setText(evenement.getDetail(activity));
            txtNotesEvenement.setText(evenement.getNote());
        }
    }

    /**
     * Adds a duration in minutes to a start time, carrying one hour when the minutes reach 60. For
     * example, 9:45 plus 90 minutes splits into 1 hour and 30 minutes, giving 10 and 75, then
     * 11:15.
     */
    private String calculHeureFin(int heureDebutHeure, int heureDebutMinute, int duree){
        int dureeHeure = duree/60;
        int dureeMinute = duree%60;

        int heureFinHeure = heureDebutHeure +dureeHeure;
        int heureFinMinute =  heureDebutMinute +dureeMinute;

        if(heureFinMinute >= 60){
            heureFinHeure += 1;
            heureFinMinute -= 60;
        }

        return DisplayUtils.getStringHeureDeuxChiffres(heureFinHeure)+":"+DisplayUtils.getStringHeureDeuxChiffres(heureFinMinute);
    }

    private View.OnClickListener onClickModifier = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            // The popup edits this same event object, so after a successful edit
            // evenement.getDate() already holds the new start. That date is sent as code 782 and
            // the details are hidden.
            AgendaAddEventPopup.open(getActivity(), evenement, new AgendaAddEventPopup.OnEventCreated() {
                @Override
                public void onEventCreated() {
                    onDataRefresh.onDataRefresh(new LMBRefreshData(782, evenement.getDate()));
                    initDetailEvenement(null);
                }
            });

        }
    };

    private View.OnClickListener onClickSupprimer = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            YesNoPopupNice.open(getActivity(), activity.getResources().getString(R.string.delete),
                    activity.getResources().getString(R.string.popup_delete_event)).setOnValidateListener(new YesNoPopupNice.OnPopupValidatedListener() {
                @Override
                public void onPopupValidated(boolean hasCheck) {
                    // The delete request is sent only when the confirmation popup reports true.
                    if(hasCheck){
                        LMBPostEventTask.deleteEvent(getActivity(), evenement, new LMBPostEventTask.OnPostEventResultListener() {
                            @Override
                            public void onFailRequest() {
                                RCToast.makeText(getActivity(), activity.getResources().getString(R.string.popup_delete_event_error), Toast.LENGTH_SHORT);

                            }

                            // No message is shown when there is no connection. Only a failed
                            // request gets a toast.
                            @Override
                            public void onFailNoConnection() {

                            }

                            @Override
                            public void onTaskAccomplished() {
                                // On success the event's date is sent as code 782 so that day is
                                // refreshed, and the details are hidden.
                                onDataRefresh.onDataRefresh(new LMBRefreshData(782, evenement.getDate()));
                                initDetailEvenement(null);
                            }
                        });
                    }
                }
            });
        }
    };
}
