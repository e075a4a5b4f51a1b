/*
 * Shows a 500 by 500 dp dialog that creates a new agenda event or edits an existing one, then
 * posts it through LMBPostEventTask. The static open methods build the popup around a given
 * LMBEvenement or around a new one that starts at a given date. show() inflates the layout, fills
 * the fields and wires the listeners. Start and end are each picked through OnSelectDateListener,
 * which chains a date picker into a 24-hour time picker and hands back the combined value. The
 * start is written to the event directly, while the end is stored as a duration. Validation checks
 * the title and the time order, and whether the event has a ref then decides between create and
 * edit. The result callbacks show a toast, close the dialog and, on success, notify the caller.
 */
package fr.zalritia.rovercash.tablet.ui.activity.agenda;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.TimePickerDialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.TimePicker;
import android.widget.Toast;

import androidx.constraintlayout.widget.ConstraintLayout;

import fr.zalritia.commons.Appium;
import fr.zalritia.commons.RCCommons;
import fr.zalritia.commons.agenda.LMBPostEventTask;
import fr.zalritia.commons.popup.communication.RCToast;
import fr.zalritia.commons.ui.utils.KeyboardUtils;
import fr.zalritia.commons.utils.DialogUtils;
import fr.zalritia.core.display.LMBDateDisplay;
import fr.zalritia.core.model.agenda.LMBEvenement;
import fr.zalritia.core.utils.DisplayUtils;
import fr.zalritia.rovercash.R;

import java.util.Calendar;
import java.util.Date;

public class AgendaAddEventPopup{

    /**
     * The event being edited. When an event is passed in, that same instance is changed in place,
     * so picker choices and the validated title and note land directly on the caller's object.
     */
    private LMBEvenement event;
    /**
     * Created in show(). The dismiss listener and the result listeners read it, so they only work
     * after show() has run.
     */
    private Dialog dialog;
    private Activity activity;
    /**
     * Called only after a successful create or edit, once the dialog has been closed.
     */
    private OnEventCreated onEventCreated;
    private EditText edtNote, edtTitle;

    private TextView txtDateDebut, txtDateFin, txtHeureDebut, txtHeureFin;

    /**
     * Opens the popup on an existing event. Its ref decides between the edit and create wording
     * and between the two requests.
     */
    public static void open(Activity activity, LMBEvenement event, OnEventCreated onEventCreated){
        new AgendaAddEventPopup(activity, event, null, onEventCreated).show();
    }

    /**
     * Opens the popup on a new event whose start is the given date.
     */
    public static void open(Activity activity, Date date, OnEventCreated onEventCreated){
        new AgendaAddEventPopup(activity, null, date, onEventCreated).show();
    }

    /**
     * With a null event, a new LMBEvenement is made and only its start date is set. When an event
     * is given, the date argument is ignored.
     */
    AgendaAddEventPopup(Activity activity, LMBEvenement event, Date date, OnEventCreated onEventCreated){
        this.activity = activity;
        this.onEventCreated = onEventCreated;
        if(event == null) {
            this.event = new LMBEvenement();
            this.event.setDate(date);
        }else{
            this.event = event;
        }
    }

    private void show(){
        LayoutInflater inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        ConstraintLayout rootView = (ConstraintLayout) inflater.inflate(R.layout.agenda_add_event_popup, null, false);

        TextView title = rootView.findViewById(R.id.popup_title);
        // A non-null ref marks an event that is already stored, so the title reads as a
        // modification rather than a new event. The same test picks the button label and the
        // result messages.
        title.setText( activity.getResources().getString(event.getRef() != null ? R.string.agenda_modifier_evenement : R.string.agenda_ajouter_nouvel_evenement ));

        edtTitle = Appium.findView(rootView, R.id.agenda_create_event_popup_titre, Appium.AppiumId.AGENDA_CREATE_EVENT_POPUP_TITLE);
        edtNote = Appium.findView(rootView, R.id.agenda_create_event_popup_note, Appium.AppiumId.AGENDA_CREATE_EVENT_POPUP_NOTE);
        View viewDebutHeure = Appium.findView(rootView, R.id.layout_heure_debut, Appium.AppiumId.AGENDA_CREATE_EVENT_POPUP_LAYOUT_HEURE_DEBUT);
        txtDateDebut = Appium.findView(rootView, R.id.agenda_creation_date_debut, Appium.AppiumId.AGENDA_CREATE_EVENT_POPUP_DATE_DEBUT);
        txtHeureDebut = Appium.findView(rootView, R.id.agenda_creation_heure_debut, Appium.AppiumId.AGENDA_CREATE_EVENT_POPUP_HEURE_DEBUT);
        View viewFinHeure = Appium.findView(rootView, R.id.layout_heure_fin, Appium.AppiumId.AGENDA_CREATE_EVENT_POPUP_LAYOUT_HEURE_FIN);
        txtDateFin = Appium.findView(rootView, R.id.agenda_creation_date_fin, Appium.AppiumId.AGENDA_CREATE_EVENT_POPUP_DATE_FIN);
        txtHeureFin = Appium.findView(rootView, R.id.agenda_creation_heure_fin, Appium.AppiumId.AGENDA_CREATE_EVENT_POPUP_HEURE_FIN);

        // The start picker is seeded with the event's start as it is now. From then on its
        // listener keeps its own copy.
        viewDebutHeure.setOnClickListener(new OnSelectDateListener(event.getDate(), new OnDateSelected() {
            @Override
            public void dateSelected(Date dateSelected) {
                Calendar calendar = Calendar.getInstance();
                calendar.setTime(dateSelected);
                // Seconds are cleared so the start sits exactly on the picked minute. The end text
                // is refreshed as well, because it is read back from the event after the start has
                // changed.
                calendar.set(Calendar.SECOND, 0);
                event.setDate(calendar.getTime());
                refreshTxtDebutDate();
                refreshTxtFinDate();
            }
        }));

        viewFinHeure.setOnClickListener(new OnSelectDateListener(event.getDateFin(), new OnDateSelected() {
            @Override
            public void dateSelected(Date date) {
                // The picked end is turned into a duration measured from the current start, and
                // the event keeps that duration instead of an end date.
                int duree = event.getDureeCalculee(date);
                event.setDuree(duree);
                refreshTxtFinDate();
            }
        }));

        Button btnConfirm = Appium.findView(rootView, R.id.agenda_create_event_validate, Appium.AppiumId.AGENDA_CREATE_EVENT_POPUP_VALIDATE);
        btnConfirm.setOnClickListener(onValidate);
        btnConfirm.setText(activity.getResources().getString(event.getRef() != null ? R.string.edit : R.string.create));

        Appium.findView(rootView, R.id.cross, Appium.AppiumId.AGENDA_CREATE_EVENT_POPUP_CROSS).setOnClickListener(onDismiss);

        edtTitle.setText(event.getTitre());
        edtNote.setText(event.getNote());

        refreshTxtDebutDate();
        refreshTxtFinDate();

        dialog = DialogUtils.createAlert(activity, rootView, true, false);
        // Fixes the window at 500 by 500 dp, converted to pixels for the device.
        dialog.getWindow().setLayout(DisplayUtils.convertDpToPixelInt(500, activity), DisplayUtils.convertDpToPixelInt(500 , activity));
        dialog.show();
    }

    /**
     * Start and end are each shown as two separate texts, one for the date and one for the time.
     */
    private void refreshTxtDebutDate(){
        txtDateDebut.setText(LMBDateDisplay.getDisplayableDate(event.getDate()));
        txtHeureDebut.setText(LMBDateDisplay.getDisplayableTime(event.getDate(), false));
    }

    private void refreshTxtFinDate(){
        txtDateFin.setText(LMBDateDisplay.getDisplayableDate(event.getDateFin()));
        txtHeureFin.setText(LMBDateDisplay.getDisplayableTime(event.getDateFin(), false));
    }

    private View.OnClickListener onValidate = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            // An empty title stops here with a toast. A title made only of spaces passes, because
            // the text is not trimmed.
            if(!edtTitle.getText().toString().isEmpty()) {
                // The start must be strictly before the end. Equal times are rejected with the
                // date error toast.
                if(event.getDate().before( event.getDateFin()) ) {
                    // Note and title are copied into the event only after both checks pass, right
                    // before the request.
                    event.setNote(edtNote.getText().toString());
                    event.setTitre(edtTitle.getText().toString());

                    // No ref means the event has never been posted, so it is created. Otherwise
                    // the same object is sent as an edit. Both requests report to the same result
                    // listener.
                    if (event.getRef() == null) {
                        LMBPostEventTask.createEvent(activity, event, onCreateEventResultListener);
                    } else {
                        LMBPostEventTask.editEvent(activity, event, onCreateEventResultListener);
                    }
                }else{
                    Toast.makeText(activity, activity.getResources().getString(R.string.popup_add_event_error_date), Toast.LENGTH_SHORT).show();
                }
            }else{
                Toast.makeText(activity, activity.getResources().getString(R.string.popup_add_event_error_title), Toast.LENGTH_SHORT).show();
            }
        }
    };

    private View.OnClickListener onDismiss = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
          dialog.dismiss();
        }
    };

    /**
     * Shared by create and edit. Each callback wraps its work in runOnUiThread, so the toast and
     * the dismiss run on the UI thread whichever thread reports the result. Every outcome closes
     * the dialog.
     */
    private LMBPostEventTask.OnPostEventResultListener onCreateEventResultListener = new LMBPostEventTask.OnPostEventResultListener() {
        @Override
        public void onFailRequest() {
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    RCToast.makeText(activity, activity.getResources().getString(event.getRef() != null ? R.string.popup_add_event_error_edit : R.string.popup_add_event_error_create), Toast.LENGTH_SHORT);
                    dialog.dismiss();
                }
            });

        }

        @Override
        public void onFailNoConnection() {
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    RCToast.makeText(activity, activity.getResources().getString(R.string.agenda_connexion_required_post), Toast.LENGTH_SHORT);
                    dialog.dismiss();
                }
            });
        }

        @Override
        public void onTaskAccomplished() {
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    RCToast.makeText(activity, activity.getResources().getString(event.getRef() != null ? R.string.popup_add_event_success_edit : R.string.popup_add_event_success_create), Toast.LENGTH_SHORT);
                    dialog.dismiss();
                    // The caller is notified only on success, after the dialog has closed.
                    onEventCreated.onEventCreated();
                }
            });
        }
    };

    private interface OnDateSelected{ void dateSelected(Date date); }

    public interface OnEventCreated{ void onEventCreated(); }

    /**
     * Click listener for the start row or the end row. It opens a date picker, then a time picker,
     * and reports the combined date. It keeps its own working date, seeded at construction and
     * overwritten after each step, so reopening the pickers starts from the last value chosen.
     */
    private class OnSelectDateListener implements View.OnClickListener {

        private Date date;
        private OnDateSelected listener;

        private OnSelectDateListener(Date date, OnDateSelected listener){
            this.date = date;
            this.listener = listener;
        }

        @Override
        public void onClick(View view) {
            // Hides the keyboard attached to the title field before the picker appears.
            KeyboardUtils.hideKeyboard(activity, edtTitle);

            Calendar calendar = Calendar.getInstance();
            calendar.setTime(date);

            // Calendar months are zero-based, as the date picker expects, so the month passes
            // through unchanged.
            int day = calendar.get(Calendar.DAY_OF_MONTH);
            int month = calendar.get(Calendar.MONTH);
            int year = calendar.get(Calendar.YEAR);
            new DatePickerDialog(activity, RCCommons.getDatePickerStyle(), dateListener, year , month, day).show();
        }

        private DatePickerDialog.OnDateSetListener dateListener = new DatePickerDialog.OnDateSetListener() {
            @Override
            public void onDateSet(DatePicker view, int year, int month, int dayOfMonth) {
                Calendar calendar = Calendar.getInstance();
                calendar.setTime(date);

                // Only year, month and day are replaced, so the hour and minute of the working
                // date survive and become the time picker's defaults. For example, picking 12
                // March on a date at 14:30 gives 12 March at 14:30 before the time step.
                calendar.set(Calendar.YEAR, year);
                calendar.set(Calendar.MONTH, month);
                calendar.set(Calendar.DAY_OF_MONTH, dayOfMonth);

                int hour = calendar.get(Calendar.HOUR_OF_DAY);
                int minutes = calendar.get(Calendar.MINUTE) ;

                // Stored before the time picker opens, so the time step builds on the new day.
                date = calendar.getTime();

                // The final true argument puts the time picker in 24-hour mode.
                new TimePickerDialog(activity, RCCommons.getDatePickerStyle(), timeListener, hour, minutes, true).show();
            }
        };

        private TimePickerDialog.OnTimeSetListener timeListener = new TimePickerDialog.OnTimeSetListener() {
            @Override
            public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
                Calendar calendar = Calendar.getInstance();
                calendar.setTime(date);

                // Hour and minute are replaced but seconds are left as they were, which is why the
                // start callback clears them.
                calendar.set(Calendar.HOUR_OF_DAY, hourOfDay);
                calendar.set(Calendar.MINUTE, minute);

                date = calendar.getTime();

                // Only this final step reaches the listener. Choosing a date alone never updates
                // the event.
                listener.dateSelected(calendar.getTime());
            }
        };

    }

}
