/*
 * Runs the home screen's start and resume work, checks how long it has been since the last
 * synchronisation and the last backup, shows a system-state popup, and logs the user out after a
 * configured idle time. onStart and onResume act only when called from the activity class
 * registered as the home screen. onStart runs its display and service steps on the calling thread
 * and hands the currency refresh, the channel-reset warning and the two age checks to a worker
 * thread. VerificationSysteme compares dates read from the local database with alert and block
 * thresholds stored as configuration variables of the form value plus unit, then opens a warning
 * or blocking popup. EtatSystemeActivity builds its status frames on a worker thread from the same
 * queries and checks, then attaches them on the UI thread. DeconnectionTimeOutManager keeps one
 * shared timer, restarted on resume and, at most once every ten seconds, on user interaction.
 */
package fr.zalritia.commons.activities;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.Html;
import android.text.Spanned;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import fr.zalritia.commons.R;
import fr.zalritia.commons.activities.configurationsNew.ConfigurationMenuLine;
import fr.zalritia.commons.activities.configurationsNew.Configurations;
import fr.zalritia.commons.activities.informations.InformationsEntrepriseActivity;
import fr.zalritia.commons.afficheur.AfficheurManager;
import fr.zalritia.commons.graphics.typeface.ValidInvalid;
import fr.zalritia.commons.popup.PopUpDeportedSave;
import fr.zalritia.commons.popup.communication.MessagePopupNice;
import fr.zalritia.commons.popup.communication.YesNoPopupNice;
import fr.zalritia.commons.ui.RCFragmentActivity;
import fr.zalritia.commons.utils.AddTPEProcess;
import fr.zalritia.commons.utils.PerformedClickListener;
import fr.zalritia.core.CommonsCore;
import fr.zalritia.core.CrashlyticsUtils;
import fr.zalritia.core.appBridge.ActivityBridge;
import fr.zalritia.core.appHealth.archives.ArchivesTables;
import fr.zalritia.core.appHealth.archives.backup.Sauvegardes;
import fr.zalritia.core.appHealth.archives.backup.SaveManager;
import fr.zalritia.core.appTemplate.ApplicationTemplate;
import fr.zalritia.core.config.MappingManager;
import fr.zalritia.core.config.variable.definition.RoverCashVariable;
import fr.zalritia.core.config.variable.instance.RoverCashVariableInstance;
import fr.zalritia.core.database.QueryExecutor;
import fr.zalritia.core.device.RCPaymentDevice;
import fr.zalritia.core.display.LMBDateFormatters;
import fr.zalritia.core.holder.DeviseHolder;
import fr.zalritia.core.holder.VendeurHolder;
import fr.zalritia.core.logger.Log_Dev;
import fr.zalritia.core.logger.Log_User;
import fr.zalritia.core.printer.LMBDisplayerManager;
import fr.zalritia.core.printer.RCSinglePrinterManager;
import fr.zalritia.core.profile.ProfileHolder;
import fr.zalritia.core.profile.RoverCashProfile;
import fr.zalritia.core.utils.DateUtils;
import fr.zalritia.core.utils.GetterUtil;
import fr.zalritia.core.utils.InfosDeviceUtils;
import fr.zalritia.tpe.utils.Utils;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;

import org.apache.commons.lang3.StringUtils;
import org.json.JSONObject;

/**
 * Holds only static entry points and nested classes and keeps no instance state of its own.
 */
public class Accueil {
    /**
     * Passes true for affichageInfosEntreprise, the flag that is forwarded to
     * InformationsEntrepriseActivity.open.
     */
    public static void onStart(Activity activity){
        onStart(activity, true);
    }
    /**
     * Home-screen start sequence: it refreshes the customer display, starts the printer service,
     * opens the company information screen and checks storage on the caller's thread, then starts
     * the remaining checks on a new thread.
     */
    public static void onStart(final Activity activity, boolean affichageInfosEntreprise){


        // Compares exact classes, so any other activity, including a subclass of the home
        // activity, returns at once and none of the steps below run.
        if(activity.getClass() != ActivityBridge.getInstance().getAccueilActivityClass()){
            return;
        }

        AfficheurManager.getINSTANCE().AfficherPanier(activity);

        RCSinglePrinterManager.StartService();


        InformationsEntrepriseActivity.open(activity, affichageInfosEntreprise);

        // The storage check runs before the worker thread starts, so its popup is requested before
        // any popup from the background checks.
        warnMemoryUsed(activity);


        // The calls below run in sequence on one new thread: currencies are refreshed before the
        // default display message is posted, and the channel-reset check and the synchronisation
        // and backup checks come last.
        Utils.ThreadUtils.createAndStart(Accueil.class, "onStart", new Runnable() {
            @Override
            public void run() {
                DeviseHolder.getInstance().refresh();

                LMBDisplayerManager.getInstance().postDefaultMessage();

                checkCanalState(activity);

                VerificationSysteme.start(activity);
            }
        });


    }

    /**
     * Resume hook for the home screen, guarded by the same exact-class test as onStart.
     */
    public static void onResume(final Activity activity) {

        if(activity.getClass() != ActivityBridge.getInstance().getAccueilActivityClass()){
            return;
        }

        // Starts the payment device's FirstInitOfDay process, giving it a TPEAllInit built on this
        // activity as the process to run.
        RCPaymentDevice.FirstInitOfDay.start(activity, new AddTPEProcess.TPEAllInit(activity));
    }

    /**
     * warnLowMemory decides whether a warning is due and calls showWarning with the used and total
     * sizes, which are both passed through bytesToHuman and shown as used / total.
     */
    private static void warnMemoryUsed(final Activity activity) {
        fr.zalritia.core.utils.Utils.warnLowMemory(new fr.zalritia.core.utils.Utils.IWarnMemory() {

            @Override
            public void showWarning(long actuel, long total) {
                // Logged under the activity's own class, so the log entry shows which screen
                // raised the warning.
                Log_Dev.general.i(activity.getClass(), "warnLowMemory", "popup warn showed");
                MessagePopupNice.show(activity, activity.getString(R.string.warn_stockage_faible, InfosDeviceUtils.bytesToHuman(actuel)+" / "+InfosDeviceUtils.bytesToHuman(total)), activity.getString(R.string.alert));
            }
        });
    }

    /**
     * Reads the CANAL_HAS_BEEN_RESETED variable and, when it is true, shows one of two warning
     * texts depending on whether the active profile is the one checked by isActiveProfileLMB.
     */
    private static void checkCanalState(Activity activity){
        MappingManager mappingManager = MappingManager.getInstance();
        // The value is unboxed in the if below, so the variable has to resolve to a Boolean.
        Boolean canalHasBeenReseted = mappingManager.getVariableValue(RoverCashVariableInstance.CANAL_HAS_BEEN_RESETED);
        if(canalHasBeenReseted){
            MessagePopupNice.show(activity, activity.getResources().getString(ProfileHolder.isActiveProfileLMB() ? R.string.canal_has_been_reseted : R.string.presta_has_been_reseted), activity.getResources().getString(R.string.warning));
        }
    }



    /**
     * Runs the synchronisation-age and backup-age checks and opens the matching popup. It also
     * hosts the check classes and the system-state screen that reuse them.
     */
    public static class VerificationSysteme{
        /**
         * Entry point used from the worker thread in onStart; each call builds a new
         * VerificationSysteme.
         */
        private static void start(Activity activity) {
            new VerificationSysteme().execute(activity);
        }

        /**
         * The static IsValid calls decide whether a popup is needed. A popup needs
         * blockApplication and dateToCompare filled in on its own instance, so a new instance is
         * built and isValid is run on it before openPopup.
         */
        protected void execute(Activity activity){
            if(!AlertOrBlockSychro.IsValid()){
                AlertOrBlockSychro alertOrBlockSychro = new AlertOrBlockSychro();
                alertOrBlockSychro.isValid();
                alertOrBlockSychro.openPopup(activity);
            }
            SaveManager saveManager = SaveManager.getInstance();
            // The backup check is skipped entirely when SaveManager reports that no check is
            // needed, whatever the thresholds say.
            if(saveManager.needToBeCheck()) {
                if (!AlertOrBlockSauvegarde.IsValid()) {
                    AlertOrBlockSauvegarde alertOrBlockSauvegarde = new AlertOrBlockSauvegarde();
                    alertOrBlockSauvegarde.isValid();
                    alertOrBlockSauvegarde.openPopup(activity);
                }
            }
        }

        /**
         * Shared threshold logic. A subclass supplies the two configuration variables and the SQL
         * that returns the event date; isValid then fills dateToCompare and blockApplication,
         * which the message builders read afterwards.
         */
        private static abstract class AlertOrBlockProcess {
            /**
             * Date of the last event being aged. It is loaded lazily and kept for later calls on
             * the same instance.
             */
            protected Date dateToCompare;
            /**
             * Alert threshold, a JSON object with an integer value and a unit name.
             */
            protected RoverCashVariable<JSONObject> variableAlert;
            /**
             * Block threshold, same shape as variableAlert; it is checked first.
             */
            protected RoverCashVariable<JSONObject> variableBlock;
            /**
             * Set by a failed threshold pass: true only when the block threshold failed. It
             * selects the wording of the messages and the popup behaviour.
             */
            protected boolean blockApplication = false;

            /**
             * Starts with the block threshold; the private overload moves on to the alert
             * threshold when the block check passes.
             */
            protected boolean isValid(){
                return isValid(variableBlock);
            }

            /**
             * A pass fails when the moment value units before now, as returned by getDateAgo, is
             * later than the event date. Example with block {7, days}, alert {2, days} and an
             * event five days old: seven days back is not after the event, so the block pass
             * succeeds and recurses; two days back is after it, so the alert pass returns false
             * with blockApplication false.
             */
            private boolean isValid(RoverCashVariable<JSONObject> variable) {
                boolean result = true;
                JSONObject variableValueAlert = MappingManager.getInstance().getVariableValue(variable);
                // A missing or zero value turns that threshold off, so the pass keeps result true.
                int valueAlert = GetterUtil.getInt(variableValueAlert, "value", 0);
                if(valueAlert > 0){
                    // getDate also assigns dateToCompare; the assignment here keeps the field set
                    // when a subclass override returns a date without storing it.
                    if(dateToCompare == null) {
                        dateToCompare = getDate();
                    }
                    // With no event date at all, neither threshold can fail, so the check reports
                    // valid.
                    if(dateToCompare != null) {
                        // The unit is read from the same JSON object as the value and passed to
                        // getDateAgo.
                        DateUtils.Unit unit = DateUtils.Unit.get(GetterUtil.getString(variableValueAlert, "unit"));
                        Date after = DateUtils.getDateAgo(valueAlert, unit);
                        if(after != null) {
                            Log_Dev.sauvegarde.d(getClass(), "isValid", "" +
                                    "Variable : " + variable.getKey() +
                                    "\nDate Event : " + dateToCompare +
                                    "\nDate Ago : " + after);

                            // after.after(dateToCompare) means the event is older than the
                            // threshold allows.
                            if (dateToCompare == null || after.after(dateToCompare)) {
                                // Reassigned on every failing pass. The block pass returns without
                                // recursing, so a block failure is never overwritten by the alert
                                // pass.
                                blockApplication = variable == variableBlock && dateToCompare != null;
                                result = false;
                            }
                        }

                    }
                }
                // The alert threshold is consulted only when the block threshold passed, so the
                // block outcome wins when both are exceeded.
                if(result && variable == variableBlock){
                    result = isValid(variableAlert);
                }
                return result;
            }

            /**
             * Runs a single-value query and parses the text with the request date formatter. A
             * blank result gives null; a parse failure is logged, recorded, and also gives null.
             */
            public static Date getDate(String query){
                Date result = null;
                String rawSelectDate = QueryExecutor.rawSelectValue(query);
                Log_Dev.sauvegarde.d(AlertOrBlockProcess.class, "getDate", "Query : "+query+"\nResult : "+rawSelectDate);
                if(StringUtils.isNotBlank(rawSelectDate)){
                    try {
                        result = LMBDateFormatters.getFormatterForRequest().parse(rawSelectDate);
                    } catch (Exception e) {
                        e.printStackTrace();
                        CrashlyticsUtils.recordException(e);
                        Log_Dev.sauvegarde.e(AlertOrBlockProcess.class, "getDate", e);
                    }
                }
                return result;
            }

            /**
             * Caches the query result in dateToCompare, so the query runs at most once per
             * instance while it keeps returning a date.
             */
            protected Date getDate(){
                if(dateToCompare == null){
                    dateToCompare = getDate(getQueryDate());
                }
                return dateToCompare;
            }

            /**
             * Middle part of the popup text, ending with a line break. When blocking, it states
             * the block delay from variableBlock (value and the unit label for that value);
             * otherwise it gives the generic data-alert text.
             */
            protected final String getMessage2(Context context){
                String result = "";

                if(blockApplication){
                    JSONObject variable = MappingManager.getInstance().getVariableValue(variableBlock);
                    int value = GetterUtil.getInt(variable, "value", 0);
                    // A block threshold of zero or less leaves the message empty even though
                    // blockApplication is set.
                    if(value > 0){
                        DateUtils.Unit unit = DateUtils.Unit.get(GetterUtil.getString(variable, "unit"));

                        result = CommonsCore.getResourceString(context, R.string.etat_system_message_delay,
                                value,
                                unit.getString(context, value))+"<br/>";
                    }
                } else {
                    result = CommonsCore.getResourceString(context, R.string.etat_system_alert_data)+"<br/>";
                }

                return result;
            }

            /**
             * Last part of the popup text. When blocking, it asks the user to connect. Otherwise,
             * if an event date is known and a block threshold is set, it states how many whole
             * units remain before blocking.
             */
            protected final String getMessage3(Context context){
                String result = "";
                if(blockApplication){
                    result = "<br/>"+CommonsCore.getResourceString(context, R.string.etat_system_alert_connect);
                } else if(dateToCompare != null) {
                    JSONObject variable = MappingManager.getInstance().getVariableValue(variableBlock);
                    int value = GetterUtil.getInt(variable, "value", 0);
                    if(value > 0){
                        DateUtils.Unit unit = DateUtils.Unit.get(GetterUtil.getString(variable, "unit"));

                        // The block moment is the event date plus the block threshold converted to
                        // milliseconds.
                        Date dateBlock = new Date(dateToCompare.getTime()+unit.convertToMs(value));
                        // Integer division truncates to whole units, and max keeps it at least 1.
                        // Example with {24, hours}, an event at 10:00 and now 20:30 the same day:
                        // the block moment is 10:00 the next day, 13.5 hours remain, and 13 is
                        // shown; a block moment already past gives 1.
                        long timeLeft = Math.max(1, (dateBlock.getTime() - new Date().getTime())/unit.millis);
                        if(timeLeft > 0){
                            result = "<br/><br/>"+
                                    getAlertMessage3(context, timeLeft, unit.getString(context, value));
                        }
                    }
                }
                return result;
            }

            /**
             * SQL returning one date column in the request format, used by getDate to find the
             * event to age.
             */
            protected abstract String getQueryDate();

            /**
             * Builds the subclass-specific remaining-time sentence from the count of whole units
             * and the unit label.
             */
            protected abstract String getAlertMessage3(Context context, long value, String unit);
        }

        /**
         * Synchronisation age check. The event is the creation date of the newest row in the
         * reception queue, and the thresholds are the synchronisation-failure alert and block
         * variables.
         */
        public static class AlertOrBlockSychro extends AlertOrBlockProcess {

            /**
             * Takes the row with the highest id whatever its status, so any received message
             * counts for the threshold check.
             */
            public static String QUERY_LAST_MESSAGE_RECEIVED = "SELECT date_creation" +
                    " FROM esb_reception_queue" +
                    " WHERE id = (SELECT MAX(id) FROM esb_reception_queue)";

            /**
             * Static holder shared by every caller. IsValid returns what the CachedValue gives
             * back, which is computed by inject on a throwaway instance.
             */
            private static fr.zalritia.core.utils.Utils.CachedValue<Boolean> isValid = new fr.zalritia.core.utils.Utils.CachedValue<Boolean>(30000L) {
                @Override
                public Boolean inject() {
                    return new AlertOrBlockSychro().isValid();
                }
            };

            public static boolean IsValid() {
                return isValid.get();
            }
            /**
             * Private, so instances come only from this class: the cached value and
             * VerificationSysteme.execute.
             */
            private AlertOrBlockSychro(){
                variableAlert = RoverCashVariableInstance.DELAI_SYNCHRO_ECHEC_ALERTER;
                variableBlock = RoverCashVariableInstance.DELAI_SYNCHRO_ECHEC_BLOQUER;
            }

            @Override
            protected String getQueryDate() {
                return QUERY_LAST_MESSAGE_RECEIVED;
            }

            @Override
            protected String getAlertMessage3(Context context, long value, String unit) {
                return CommonsCore.getResourceString(context, R.string.etat_system_alert_synchro,
                        value, unit);
            }

            /**
             * Builds the popup as HTML from the last-synchronisation line, the delay or alert line
             * and the remaining-time or connect line, in that order.
             */
            public void openPopup(Activity activity){
                String message = "";
                message += getMessage1(activity);
                message += getMessage2(activity);
                message += getMessage3(activity);

                MessagePopupNice popupNice = new MessagePopupNice(Html.fromHtml(message), CommonsCore.getResourceString(activity, R.string.warning));
                // The popup cannot be cancelled, and the validation button is hidden when
                // blocking, so a blocking popup offers no button to close it.
                popupNice.setCancellable(false);
                popupNice.showValidationButton(!blockApplication);
                popupNice.show(activity);
            }

            /**
             * Opening line with the latest successful exchange date from getLastMessageOk; it is
             * empty when neither queue has a usable date.
             */
            private String getMessage1(Context context) {
                String result = "";

                // This date comes from different queries than dateToCompare: status-1 received
                // rows and sent rows, instead of the newest received row of any status.
                Date lastMessageOk = getLastMessageOk();
                if(lastMessageOk != null){
                    result = CommonsCore.getResourceString(context, R.string.etat_system_last_synchro,
                            LMBDateFormatters.getDateAndTimeFormatter().format(lastMessageOk))+
                            ".<br/><br/>";
                }
                return result;
            }

            /**
             * Newest received row with status 1, by id, as a column-to-value map.
             */
            public static HashMap<String, Object> getLastMessageReceived(){
                return QueryExecutor.rawSelectOne("SELECT * FROM esb_reception_queue WHERE statut = 1 ORDER BY id DESC LIMIT 1");
            }

            /**
             * Newest outgoing row with a non-null, non-empty date_envoi, by id.
             */
            public static HashMap<String, Object> getLastMessageSent(){
                return QueryExecutor.rawSelectOne("SELECT * FROM esb_emission_queue WHERE date_envoi IS NOT NULL AND date_envoi != \"\" ORDER BY id DESC LIMIT 1");
            }

            /**
             * Any failure, including a missing map or field or text that cannot be parsed, is
             * swallowed and gives null.
             */
            public static Date getDate(HashMap<String, Object> raw, String field){
                Date result = null;
                String dateStr = GetterUtil.getString(raw, field);
                try {
                    result = LMBDateFormatters.getFormatterForRequest().parse(dateStr);
                } catch (Exception ignored){
                }
                return result;
            }

            /**
             * Returns the later of the last sent and last received dates, or the only one present,
             * or null. Example: sent 09:00 and received 10:00 give 10:00; sent 11:00 and received
             * 10:00 give 11:00; equal dates give the sent one because before is false.
             */
            public static Date getLastMessageOk(){
                Date result = null;


                Date dateLastSent = getDate(getLastMessageSent(), "date_envoi");
                Date dateLastReceived = getDate(getLastMessageReceived(), "date_creation");
                if(dateLastSent != null){
                    if(dateLastReceived != null && dateLastSent.before(dateLastReceived)){
                        result = dateLastReceived;
                    } else {
                        result = dateLastSent;
                    }
                } else if(dateLastReceived != null){
                    result = dateLastReceived;
                }
                return result;
            }
        }

        /**
         * Backup age check. The event is the date of the newest backup whose status is ok or
         * transfert, and the thresholds are the backup-failure alert and block variables.
         */
        public static class AlertOrBlockSauvegarde extends AlertOrBlockProcess {
            /**
             * Same pattern as the synchronisation holder: each computation runs isValid on a fresh
             * AlertOrBlockSauvegarde.
             */
            private static fr.zalritia.core.utils.Utils.CachedValue<Boolean> isValid = new fr.zalritia.core.utils.Utils.CachedValue<Boolean>(30000L) {
                @Override
                public Boolean inject() {
                    return new AlertOrBlockSauvegarde().isValid();
                }
            };

            public static boolean IsValid() {
                return isValid.get();
            }
            private AlertOrBlockSauvegarde(){
                variableAlert = RoverCashVariableInstance.DELAI_SAUVEGARDE_ECHEC_ALERTER;
                variableBlock = RoverCashVariableInstance.DELAI_SAUVEGARDE_ECHEC_BLOQUER;
            }

            /**
             * Falls back to DATE_FIRST_SAVE when no backup row exists, so the delay counts from a
             * remembered moment rather than never failing.
             */
            @Override
            protected Date getDate() {
                if(dateToCompare == null){
                    dateToCompare = getDate(getQueryDate());
                }
                if(dateToCompare == null){
                    try {
                        Long firstSave = RoverCashVariableInstance.DATE_FIRST_SAVE.get();
                        // A stored positive timestamp from an earlier call is reused.
                        if(firstSave > 0){
                            dateToCompare = new Date(firstSave);
                        } else {
                            // First call without any backup: stores now, so the delay starts here.
                            // Example with block {3, days} and no backup ever made: a first check
                            // on Monday at 09:00 makes the block pass fail from Thursday after
                            // 09:00.
                            dateToCompare = new Date();
                            RoverCashVariableInstance.DATE_FIRST_SAVE.set(dateToCompare.getTime());
                        }
                    } catch (Exception e) {
                        dateToCompare = null;
                    }
                }
                return dateToCompare;
            }

            /**
             * Newest backup by id_sauvegarde whose statut is either the ok or the transfert
             * archive status, limited to one row.
             */
            @Override
            protected String getQueryDate() {
                String query = "SELECT date" +
                               " FROM sauvegardes" +
                               " WHERE statut = '" + ArchivesTables.ArchiveStatut.ok + "'";
                query += " OR statut = '" + ArchivesTables.ArchiveStatut.transfert + "'";
                query += " ORDER BY id_sauvegarde DESC";
                query += " LIMIT 1";
                return query;
            }

            @Override
            protected String getAlertMessage3(Context context, long value, String unit) {
                return CommonsCore.getResourceString(context, R.string.etat_system_alert_save,
                        value, unit);
            }

            /**
             * All three message parts are built first, since getMessage1 also loads dateToCompare.
             * A blocking popup is then shown, or else a yes/no popup that offers to start a
             * backup.
             */
            public void openPopup(final Activity activity){
                String message1 = getMessage1(activity);
                String message2 = getMessage2(activity);
                String message3 = getMessage3(activity);
                // Blocking shows an uncancellable message with no validation button, as in the
                // synchronisation popup.
                if(blockApplication) {
                    MessagePopupNice popupNice = new MessagePopupNice(Html.fromHtml(message1 + message2 + message3), CommonsCore.getResourceString(activity, R.string.warning));
                    popupNice.setCancellable(false);
                    popupNice.showValidationButton(false);
                    popupNice.show(activity);
                } else {
                    // In the alert case the user can cancel or choose to start a backup; the title
                    // is shown in red.
                    YesNoPopupNice popupNice = new YesNoPopupNice(message1+message2+message3, CommonsCore.getResourceString(activity, R.string.alert_save));
                    popupNice.setNoButtonText(CommonsCore.getResourceString(activity, R.string.cancel));
                    popupNice.setYesButtonText(CommonsCore.getResourceString(activity, R.string.start_save));
                    popupNice.setCancellable(false);
                    popupNice.setTitleColor(R.color.red);
                    popupNice.setOnValidateListener(new YesNoPopupNice.OnPopupValidatedListener() {
                        @Override
                        public void onPopupValidated(boolean yesPressed) {
                            // Only the yes button acts; no leaves the popup closed without doing
                            // anything.
                            if(yesPressed){
                                PopUpDeportedSave.open(activity);
                            }
                        }
                    });
                    popupNice.show(activity);

                }
            }

            /**
             * Opening line with the backup date. Because getDate falls back to the remembered
             * first-check time, that time is shown when no backup exists; the no-backup text
             * appears only when the fallback also failed.
             */
            private String getMessage1(Context context) {
                String result = "";

                dateToCompare = getDate();
                if(dateToCompare != null){
                    result = CommonsCore.getResourceString(context, R.string.etat_system_last_save,
                            LMBDateFormatters.getDateAndTimeFormatter().format(dateToCompare))+
                            "<br/><br/>";
                } else {
                    result = CommonsCore.getResourceString(context, R.string.etat_system_no_save)+
                            "<br/><br/>";
                }


                return result;
            }
        }

        /**
         * Popup-style screen listing the version and terminal details plus connection, backup,
         * synchronisation and queue status lines. The views are built on a worker thread and
         * attached on the UI thread.
         */
        public static class EtatSystemeActivity extends AdvancedActivityPopup{

            /**
             * The content container and the loading indicator are switched between each other
             * while the data loads and again on dismiss.
             */
            private View container, loading;
            /**
             * Receives the frames in this order: terminal, incoming, outgoing.
             */
            private ViewGroup containerCadres;

            @Override
            protected void onCreate(Bundle savedInstanceState) {
                // Assigned before super.onCreate so the value is already in place when the
                // superclass runs.
                showCloseButton = false;
                super.onCreate(savedInstanceState);
            }

            @Override
            protected Log_User.Element getActionForClose() {
                return Log_User.Element.ETAT_SYSTEME_CROSS;
            }

            @Override
            protected String getTitre() {
                return CommonsCore.getResourceString(this, R.string.etat_system);
            }

            @Override
            protected Hauteur getHauteur() {
                return Hauteur.TALL;
            }

            /**
             * Returns the layout right away with the loading indicator showing. The worker thread
             * fills it in later, and the close button only finishes the screen.
             */
            @Override
            protected View getView(ViewGroup parent) {
                final LayoutInflater inflater = LayoutInflater.from(this);
                View layout = inflater.inflate(R.layout.etat_systeme_activity, parent, false);
                container = layout.findViewById(R.id.container);
                container.setVisibility(View.GONE);

                loading = layout.findViewById(R.id.loading);
                loading.setVisibility(View.VISIBLE);

                containerCadres = layout.findViewById(R.id.container_cadres);
                // Cleared so no frame from the layout file stays next to the generated ones.
                containerCadres.removeAllViews();

                final Activity activity = getActivity();

                // The frame builders run database queries and the cached checks, so they run here
                // rather than on the UI thread.
                Utils.ThreadUtils.createAndStart(EtatSystemeActivity.class, "getView", new Runnable() {
                    @Override
                    public void run() {

                        // Passed to every clickable line. It switches back to the loading view and
                        // finishes the screen on the UI thread before the line opens its target
                        // screen.
                        final Runnable onDismiss = new Runnable() {
                            @Override
                            public void run() {
                                EtatSystemeActivity.this.runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        container.setVisibility(View.GONE);
                                        loading.setVisibility(View.VISIBLE);
                                        activity.finish();
                                    }
                                });
                            }
                        };

                        // Built in this order on the worker thread; none is attached until all
                        // three are ready.
                        final EtatConnecteursEntrants etatConnecteursEntrants = EtatConnecteursEntrants.build(activity, inflater, onDismiss);
                        final EtatConnecteursSortants etatConnecteursSortants = EtatConnecteursSortants.build(activity, inflater, onDismiss);
                        final InfosCaisse infosCaisse = InfosCaisse.build(activity, inflater, onDismiss);

                        // View hierarchy changes happen back on the UI thread, and the content
                        // becomes visible only after every frame has been added.
                        EtatSystemeActivity.this.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                loading.setVisibility(View.GONE);
                                // Adds the terminal frame first, so it sits above the incoming and
                                // outgoing frames.
                                displayInfosCaisse(layout.findViewById(R.id.infos_caisse), infosCaisse);
                                containerCadres.addView(etatConnecteursEntrants.viewCadreConnecteurEntrants);
                                containerCadres.addView(etatConnecteursSortants.viewCadreConnecteurSortants);
                                container.setVisibility(View.VISIBLE);
                            }
                        });
                    }
                });

                layout.findViewById(R.id.btn_fermer).setOnClickListener(new PerformedClickListener(getActionForClose()) {
                    @Override
                    public void performClick(View v) {
                        finish();
                    }
                });
                return layout;
            }

            /**
             * Puts the version and terminal text into the infos_caisse block of the main layout
             * and appends the terminal frame to containerCadres.
             */
            private void displayInfosCaisse(View viewCadreCaisse, InfosCaisse infosCaisse) {
                TextView textViewCaisseInfos = (TextView) viewCadreCaisse.findViewById(R.id.infos_caisse_version);
                textViewCaisseInfos.setText(infosCaisse.txtInfosCaisse);
                containerCadres.addView(infosCaisse.viewCadreCaisse);
            }

            /**
             * Starts the screen as its own activity from the given one.
             */
            public static void open(final Activity activity){
                activity.startActivity(new Intent(activity, EtatSystemeActivity.class));
            }

            /**
             * Text and frame for the terminal block, produced together by build.
             */
            private static class InfosCaisse{
                private Spanned txtInfosCaisse;
                private View viewCadreCaisse;


                /**
                 * Builds a bold name-plus-version line, adds the last install date when known,
                 * then a second line joining terminal id, cash-register label with reference, and
                 * profit centre with " - ", leaving out blank entries.
                 */
                private static InfosCaisse build(final Activity activity, LayoutInflater inflater, final Runnable onDismiss){
                    InfosCaisse result = new InfosCaisse();

                    String infos = CommonsCore.getResourceString(activity, R.string.etat_system_version) +" : ";
                    // The GL suffix is appended right after the application name when
                    // ApplicationTemplate.isGL is true.
                    infos += "<b>"+CommonsCore.getResourceString(activity, R.string.appname)+(ApplicationTemplate.isGL() ? "GL" : "")+" "+ CommonsCore.getRoverCashVersion()+"</b>";
                    Date dateLastInstall = CommonsCore.getDateLastInstall();
                    if(dateLastInstall != null){
                        infos +=" - "+ CommonsCore.getResourceString(activity, R.string.etat_system_last_update,
                                LMBDateFormatters.getDateAndTimeFormatter().format(dateLastInstall));
                    }


                    // The second line is added only when at least one of the three entries is
                    // present.
                    ArrayList<String> infoTerminalCaisse = new ArrayList<>();
                    String idTerminal = GetterUtil.getString(MappingManager.getInstance().getVariableValue(RoverCashVariableInstance.ID_TERMINAL));
                    if(StringUtils.isNotBlank(idTerminal)){
                        infoTerminalCaisse.add(CommonsCore.getResourceString(activity, R.string.etat_system_terminal)+" : "+idTerminal);
                    }
                    String caisse = RoverCashProfile.getLibelleCaisse();
                    if(StringUtils.isNotBlank(caisse)){
                        caisse = CommonsCore.getResourceString(activity, R.string.etat_system_caisse)+" : "+caisse;
                        String refCaisse = RoverCashProfile.getRefCaisse();
                        if(StringUtils.isNotBlank(refCaisse)){
                            caisse += " ("+activity.getString(R.string.ref_number, refCaisse)+")";
                        }
                        infoTerminalCaisse.add(caisse);
                    }
                    String centreProfit = RoverCashProfile.getLibelleCentreProfit();
                    if(StringUtils.isNotBlank(centreProfit)){
                        infoTerminalCaisse.add(CommonsCore.getResourceString(activity, R.string.config_entreprise_centre_profit)+" : "+centreProfit);
                    }

                    if(!infoTerminalCaisse.isEmpty()){
                        infos += "<br/>"+ StringUtils.join(infoTerminalCaisse, " - ");
                    }
                    result.txtInfosCaisse = Html.fromHtml(infos);

                    // The frame is inflated without a parent because it is added to
                    // containerCadres later, on the UI thread.
                    result.viewCadreCaisse = inflater.inflate(R.layout.etat_systeme_activity_cadre, null);
                    TextView titreCadreCaisse = (TextView) result.viewCadreCaisse.findViewById(R.id.cadre_titre);
                    // The terminal frame has no title; its header role is taken by the version
                    // text.
                    titreCadreCaisse.setVisibility(View.GONE);

                    ViewGroup cadre = (ViewGroup) result.viewCadreCaisse.findViewById(R.id.cadre);
                    cadre.removeAllViews();
                    // Three status lines: internet connection, backups, synchronisation.
                    cadre.addView(createLigneConnexionInternet(activity, inflater));
                    cadre.addView(createLigneSauvegardes(activity, inflater, onDismiss));
                    cadre.addView(createLigneConnecteur(activity, inflater, onDismiss));

                    return result;
                }

                /**
                 * Status only, with no icons (-1 on both sides) and no click action. The indicator
                 * follows network availability.
                 */
                private static View createLigneConnexionInternet(Activity activity, LayoutInflater inflater) {
                    boolean connection = CommonsCore.isNetworkAvailable(activity);
                    // A connected state uses the longer text in tab mode and a plain ok otherwise.
                    String statue = CommonsCore.getResourceString(activity,
                            connection ? CommonsCore.isTabMode() ? R.string.connection_ok : R.string.ok :
                                   R.string.config_entreprise_non_connecte);
                    Line line = Line.create(activity,
                            inflater,
                            CommonsCore.getResourceString(activity, R.string.connection_status),
                            -1,
                            statue,
                            -1);

                    line.setValid(connection);
                    return line.view;
                }

                /**
                 * The status and indicator follow the cached backup check. When it fails, the text
                 * falls back to the last good archive date or to the no-backup text.
                 */
                private static View createLigneSauvegardes(final Activity activity, LayoutInflater inflater, final Runnable onDismiss) {
                    // Comes from the shared cached value, not from a new check made for this
                    // screen.
                    boolean isValid = AlertOrBlockSauvegarde.IsValid();
                    String statut = CommonsCore.getResourceString(activity, CommonsCore.isTabMode() ? R.string.sauvegarde_ok : R.string.ok);
                    if(!isValid) {
                        statut = CommonsCore.getResourceString(activity, R.string.etat_system_no_save);
                        Sauvegardes lastArchiveOk = SaveManager.getInstance().getLastArchiveOk();
                        if (lastArchiveOk != null) {
                            Date date = lastArchiveOk.getDate();
                            if (date != null) {
                                statut = CommonsCore.getResourceString(activity, R.string.derniere_sauvegarde_, LMBDateFormatters.getDateAndTimeFormatter().format(date));
                            }
                        }
                    }
                    Line line = Line.create(activity,
                            inflater,
                            CommonsCore.getResourceString(activity, R.string.saves_status),
                            R.drawable.magnifying_glass,
                            statut,
                            -1);
                    line.setValid(isValid);
                    // Applied only when setOnClickListener's rights test passes, because this line
                    // carries the magnifier icon.
                    line.setOnClickListener(new PerformedClickListener(Log_User.Element.ETAT_SYSTEME_SAVE_STATE) {
                        @Override
                        public void performClick(View v) {
                            onDismiss.run();
                            Configurations.open(activity, ConfigurationMenuLine.TAG.SAUVEGARDES);
                        }
                    });
                    return line.view;
                }

                /**
                 * Same pattern for synchronisation. A failed check shows the last exchange date
                 * below a label, or the no-sync text.
                 */
                private static View createLigneConnecteur(final Activity activity, LayoutInflater inflater, final Runnable onDismiss) {
                    boolean isValid = AlertOrBlockSychro.IsValid();
                    String statut = CommonsCore.getResourceString(activity, CommonsCore.isTabMode() ? R.string.connection_ok : R.string.ok);
                    if(!isValid){
                        statut = CommonsCore.getResourceString(activity, R.string.no_sync);
                        Date lastMessageOk = AlertOrBlockSychro.getLastMessageOk();
                        if(lastMessageOk != null){
                            statut = CommonsCore.getResourceString(activity, R.string.last_sync)+"<br/>";
                            statut += LMBDateFormatters.getDateAndTimeFormatter().format(lastMessageOk);
                        }
                    }
                    Line line = Line.create(activity,
                            inflater,
                            CommonsCore.getResourceString(activity, R.string.etat_connecteur),
                            R.drawable.magnifying_glass,
                            statut,
                            -1);
                    line.setValid(isValid);
                    // Besides onDismiss, the click also finishes the activity directly before
                    // opening the connector-state configuration page.
                    line.setOnClickListener(new PerformedClickListener(Log_User.Element.ETAT_SYSTEME_CONNECTEUR_STATE) {
                        @Override
                        public void performClick(View v) {
                            onDismiss.run();
                            activity.finish();

                            Configurations.open(activity, ConfigurationMenuLine.TAG.ETAT_CONNECTEURS);
                        }
                    });
                    return line.view;
                }
            }

            /**
             * Frame for received messages with three lines: the latest processed message, pending
             * rows and rows in any other state.
             */
            private static class EtatConnecteursEntrants{
                private View viewCadreConnecteurEntrants;

                /**
                 * The title is set from a resource, unlike the terminal frame whose title is
                 * hidden.
                 */
                private static EtatConnecteursEntrants build(Activity activity, LayoutInflater inflater, final Runnable onDismiss) {
                    EtatConnecteursEntrants result = new EtatConnecteursEntrants();

                    result.viewCadreConnecteurEntrants = inflater.inflate(R.layout.etat_systeme_activity_cadre, null);
                    TextView titreCadreRecu = (TextView) result.viewCadreConnecteurEntrants.findViewById(R.id.cadre_titre);
                    titreCadreRecu.setText(CommonsCore.getResourceString(activity, R.string.etat_system_titre_received));

                    ViewGroup cadre = (ViewGroup) result.viewCadreConnecteurEntrants.findViewById(R.id.cadre);
                    cadre.removeAllViews();
                    cadre.addView(createLigneDernierMessageRecu(activity, inflater));
                    cadre.addView(createLigneEnCours(activity, inflater, onDismiss));
                    cadre.addView(createLigneNotAcquitted(activity, inflater, onDismiss));

                    return result;
                }

                /**
                 * Shows the date of the newest status-1 received row, or a "none" text. When a row
                 * exists it gets an arrow icon and an expandable detail with id, type, linked
                 * object reference and content.
                 */
                private static View createLigneDernierMessageRecu(Activity activity, LayoutInflater inflater) {
                    String message = CommonsCore.getResourceString(activity, R.string.no_one_masuclin);
                    HashMap<String, Object> lastMessageReceived = AlertOrBlockSychro.getLastMessageReceived();
                    if(lastMessageReceived != null){
                        Date date = AlertOrBlockSychro.getDate(lastMessageReceived, "date_creation");
                        if(date != null){
                            message = LMBDateFormatters.getDateAndTimeFormatter().format(date);
                        }
                    }

                    Line line = Line.create(activity,
                            inflater,
                            CommonsCore.getResourceString(activity, R.string.etat_system_last_message_received),
                            -1,
                            message,
                            lastMessageReceived != null ? R.drawable.arrow_bot_large_64 : -1);

                    // Lines with a detail use the whole-row click for expanding, so this line gets
                    // no other click action.
                    if(lastMessageReceived != null){
                        message = Line.builMessageStr(activity,
                                lastMessageReceived,
                                "id",
                                "ref_msg_type",
                                "message",
                                "id_objet_lmb");
                        line.setTextToExpand(message);
                    }

                    return line.view;
                }

                /**
                 * Count of reception rows with status 0; clicking opens the connector state screen
                 * on incoming messages.
                 */
                private static View createLigneEnCours(final Activity activity, LayoutInflater inflater, final Runnable onDismiss) {

                    int nb = QueryExecutor.rawSelectInt("SELECT COUNT(id) FROM esb_reception_queue WHERE statut = 0 AND statut = 0");
                    String message = activity.getString(CommonsCore.isTabMode() ? R.string.x_messages : R.string.x_msgs, nb);

                    Line line = Line.create(activity,
                            inflater,
                            CommonsCore.getResourceString(activity, R.string.etat_system_en_cours),
                            -1,
                            message,
                            R.drawable.magnifying_glass);

                    line.setOnClickListener(new PerformedClickListener(Log_User.Element.ETAT_SYSTEME_LINE_EN_COURS) {
                        @Override
                        public void performClick(View v) {
                            onDismiss.run();
                            Intent i = new Intent(activity.getApplicationContext(), ActivityBridge.getInstance().getConnecteurStateActivity());
                            // true selects the incoming list on the connector state screen; the
                            // outgoing line passes false.
                            i.putExtra("open_messages_in", true);
                            activity.startActivity(i);
                        }
                    });

                    return line.view;
                }

                /**
                 * Count of received rows in any status other than 0 or 1. Clicking opens the same
                 * incoming list as the pending line.
                 */
                private static View createLigneNotAcquitted(final Activity activity, LayoutInflater inflater, final Runnable onDismiss) {

                    // Counts rows whose status is neither 1 nor 0.
                    int nb = QueryExecutor.rawSelectInt("SELECT COUNT(id) FROM esb_reception_queue WHERE statut != 1 AND statut != 0");
                    String message = activity.getString(CommonsCore.isTabMode() ? R.string.x_messages : R.string.x_msgs, nb);

                    Line line = Line.create(activity,
                            inflater,
                            CommonsCore.getResourceString(activity, R.string.etat_system_not_treated),
                            -1,
                            message,
                            R.drawable.magnifying_glass);

                    // Gated by the magnifier icon rule like the other clickable lines.
                    line.setOnClickListener(new PerformedClickListener(Log_User.Element.ETAT_SYSTEME_NOT_ACQUITED) {
                        @Override
                        public void performClick(View v) {
                            onDismiss.run();

                            Intent i = new Intent(activity.getApplicationContext(), ActivityBridge.getInstance().getConnecteurStateActivity());
                            i.putExtra("open_messages_in", true);
                            activity.startActivity(i);
                        }
                    });

                    return line.view;
                }
            }
            /**
             * Frame for sent messages with two lines: the latest sent message and the count not
             * yet sent.
             */
            private static class EtatConnecteursSortants{
                private View viewCadreConnecteurSortants;

                /**
                 * Mirrors EtatConnecteursEntrants.build with the outgoing queue.
                 */
                private static EtatConnecteursSortants build(Activity activity, LayoutInflater inflater, final Runnable onDismiss) {
                    EtatConnecteursSortants result = new EtatConnecteursSortants();
                    result.viewCadreConnecteurSortants = inflater.inflate(R.layout.etat_systeme_activity_cadre, null);
                    TextView titreCadreSent = (TextView) result.viewCadreConnecteurSortants.findViewById(R.id.cadre_titre);
                    titreCadreSent.setText(CommonsCore.getResourceString(activity, R.string.etat_system_titre_sent));

                    ViewGroup cadre = (ViewGroup) result.viewCadreConnecteurSortants.findViewById(R.id.cadre);
                    cadre.removeAllViews();
                    cadre.addView(createLigneDernierMessageSent(activity, inflater));
                    cadre.addView(createLigneNotSend(activity, inflater, onDismiss));

                    return result;
                }

                /**
                 * Shows the send date of the newest sent row, with the same arrow icon and
                 * expandable detail as the incoming line.
                 */
                private static View createLigneDernierMessageSent(Activity activity, LayoutInflater inflater){
                    String message = CommonsCore.getResourceString(activity, R.string.no_one_masculin);
                    HashMap<String, Object> lastMessageSent = AlertOrBlockSychro.getLastMessageSent();
                    if(lastMessageSent != null){
                        Date date = AlertOrBlockSychro.getDate(lastMessageSent, "date_envoi");
                        if(date != null){
                            message = LMBDateFormatters.getDateAndTimeFormatter().format(date);
                        }
                    }
                    Line line = Line.create(activity, inflater,
                            CommonsCore.getResourceString(activity, R.string.etat_system_last_message_sent),
                            -1,
                            message,
                            lastMessageSent != null ? R.drawable.arrow_bot_large_64 : -1);

                    if(lastMessageSent != null){
                        // null as refFieldName leaves out the reference part, since outgoing rows
                        // are shown without a linked object reference.
                        message = Line.builMessageStr(activity,
                                lastMessageSent,
                                "id",
                                "ref_msg_type",
                                "message",
                                null);

                        line.setTextToExpand(message);
                    }

                    return line.view;
                }

                /**
                 * Counts outgoing rows not yet sent; clicking opens the connector state screen on
                 * outgoing messages.
                 */
                private static View createLigneNotSend(final Activity activity, LayoutInflater inflater, final Runnable onDismiss){
                    // An outgoing row counts as unsent when date_envoi is NULL or empty, the
                    // complement of the filter in getLastMessageSent.
                    int nb = QueryExecutor.rawSelectInt("SELECT COUNT(id) FROM esb_emission_queue WHERE date_envoi IS NULL OR date_envoi = ''");
                    String message = activity.getString(CommonsCore.isTabMode() ? R.string.x_messages : R.string.x_msgs, nb);
                    Line line = Line.create(activity, inflater,
                            CommonsCore.getResourceString(activity, R.string.etat_system_message_not_sent),
                            -1,
                            message,
                            R.drawable.magnifying_glass);

                    line.setOnClickListener(new PerformedClickListener(Log_User.Element.ETAT_SYSTEME_LINE_NOT_SEND) {
                        @Override
                        public void performClick(View v) {
                            onDismiss.run();
                            Intent i = new Intent(activity.getApplicationContext(), ActivityBridge.getInstance().getConnecteurStateActivity());
                            i.putExtra("open_messages_in", false);
                            activity.startActivity(i);
                        }
                    });

                    return line.view;
                }

            }

            /**
             * One status row: a title, optional left and right icons, an HTML value, a valid or
             * invalid indicator and an optional expandable detail.
             */
            private static class Line{
                private View view;
                private ValidInvalid valid;
                private ImageView imgLeft, imgRight;

                /**
                 * An icon resource of -1 means no icon.
                 */
                private static Line create(Context context, LayoutInflater inflater, String title, final int imgViewLeftRes, String valueText, int imgViewRightRes){
                    return new Line(context, inflater, title, imgViewLeftRes, valueText, imgViewRightRes);
                }

                private Line(Context context, LayoutInflater inflater, String title, final int imgViewLeftRes, String valueText, int imgViewRightRes){
                    // Tab mode and the other mode use different row layouts, which must both
                    // contain the ids looked up below.
                    view = inflater.inflate(CommonsCore.isTabMode() ? R.layout.etat_systeme_activity_cadre_item : R.layout.p_etat_systeme_activity_cadre_item, null);

                    TextView txt_title = (TextView) view.findViewById(R.id.txt_left);
                    txt_title.setText(title);
                    imgLeft = (ImageView) view.findViewById(R.id.img_left);
                    setImgDrawable(context, imgLeft, imgViewLeftRes);

                    TextView txt_value = (TextView) view.findViewById(R.id.txt_right);
                    // The value is parsed as HTML, so callers can put line breaks in it.
                    txt_value.setText(Html.fromHtml(valueText));
                    imgRight = (ImageView) view.findViewById(R.id.img_right);
                    setImgDrawable(context, imgRight, imgViewRightRes);

                    valid = (ValidInvalid) view.findViewById(R.id.imgValidInvalid);
                }

                /**
                 * The resource id is always stored in the tag, even when nothing is drawn, so
                 * setOnClickListener can later tell that a magnifier was requested.
                 */
                private void setImgDrawable(Context context, ImageView img, int resId){
                    img.setTag(resId);
                    // Ids below 1 draw nothing, and the magnifier is drawn only for a seller who
                    // can administer configuration; other icons are always drawn.
                    if(resId >= 1 && (canGoConfig() || resId != R.drawable.magnifying_glass)){
                        img.setImageDrawable(ContextCompat.getDrawable(context, resId));
                    } else {
                        img.setImageDrawable(null);
                    }
                }

                /**
                 * Rights check on the current seller, made at each call instead of being stored.
                 */
                protected boolean canGoConfig(){
                    return VendeurHolder.getCurrentVendeur().canAdminConfig();
                }

                /**
                 * Makes the indicator visible; lines that never call this keep whatever visibility
                 * the layout gives it.
                 */
                private void setValid(boolean valid){
                    this.valid.setValid(valid);
                    this.valid.setVisibility(View.VISIBLE);
                }

                /**
                 * The detail text is parsed as HTML, and a whole-row click toggles the to_expand
                 * block between visible and gone.
                 */
                private void setTextToExpand(String text){
                    TextView textView = (TextView) view.findViewById(R.id.txtExpanded);
                    textView.setText(Html.fromHtml(text));

                    // The row view has one click listener, so a later setOnClickListener call
                    // would replace this toggle.
                    view.setOnClickListener(new PerformedClickListener(Log_User.Element.ETAT_SYSTEME_EXPAND) {
                        // Looked up once when the listener is created and reused on every toggle.
                        private View toExpand = Line.this.view.findViewById(R.id.to_expand);

                        @Override
                        public void performClick(View v) {
                            toExpand.setVisibility(toExpand.getVisibility() == View.VISIBLE ? View.GONE : View.VISIBLE);
                        }
                    });
                }

                /**
                 * Skips the action for a seller without configuration rights when either icon tag
                 * is the magnifier, matching the icon hidden by setImgDrawable.
                 */
                private void setOnClickListener(PerformedClickListener onClickListener){
                    if(!canGoConfig() && (
                            GetterUtil.getInt(imgLeft.getTag()) == R.drawable.magnifying_glass ||
                            GetterUtil.getInt(imgRight.getTag()) == R.drawable.magnifying_glass)){
                        return;
                    }
                    view.setOnClickListener(onClickListener);
                }

                /**
                 * Builds the HTML detail: "ID : id", the message type, an optional reference, then
                 * the content label and the raw message text on the lines after it.
                 */
                private static String builMessageStr(Activity activity, HashMap<String, Object> raw, String idFieldName, String typeFieldName, String messageFieldName, String refFieldName){

                    String id = GetterUtil.getString(raw, idFieldName);
                    String type = GetterUtil.getString(raw, typeFieldName);

                    String result = "ID : " + id;
                    result += "  " + CommonsCore.getResourceString(activity, R.string.message_type) + " : " + type;
                    // A null or blank refFieldName leaves out the reference entirely.
                    if(StringUtils.isNotBlank(refFieldName)){
                        result += " " + activity.getString(R.string.ref_number, GetterUtil.getString(raw, refFieldName));
                    }
                    result += "<br/>" + CommonsCore.getResourceString(activity, R.string.message_content) + " :";
                    result += "<br/>" + GetterUtil.getString(raw, messageFieldName);
                    return result;
                }
            }
        }
    }

    /**
     * Shared idle-logout timer. Each reset stops the current timer and starts a new one with the
     * configured delay; a delay of zero or less leaves no timer running.
     */
    public static class DeconnectionTimeOutManager{

        /**
         * Minimum time in milliseconds between two resets caused by user interaction.
         */
        private static final int AVOID_SPAM = 10000;

        /**
         * Time of the last reset in milliseconds; -1 lets the first interaction reset at once.
         */
        private long lastClick = -1;

        /**
         * Current timer, or null when none is running.
         */
        private DeconnectionTimer timer;

        /**
         * Created lazily by getInstance and kept for the life of the process.
         */
        private static DeconnectionTimeOutManager INSTANCE;


        /**
         * Forced reset: the ten-second gap is ignored, so returning to a screen always restarts
         * the countdown.
         */
        public static void onResume(Activity activity){
            DeconnectionTimeOutManager.getInstance().reset(activity, true);
        }
        /**
         * Unforced reset, dropped when the last reset was less than AVOID_SPAM ms ago.
         */
        public static void onUserInteraction(Activity activity){
            DeconnectionTimeOutManager.getInstance().reset(activity, false);
        }

        private static DeconnectionTimeOutManager getInstance(){
            if(INSTANCE == null){
                INSTANCE = new DeconnectionTimeOutManager();
            }
            return INSTANCE;
        }

        /**
         * Reads DECONNECT_TIMEOUT as value plus unit and converts it to milliseconds. Any failure
         * returns 0, which turns the timer off.
         */
        private long getDelayMillis(){
            long result = 0;
            try{
                JSONObject jsonObject = MappingManager.getInstance().getVariableValue(RoverCashVariableInstance.DECONNECT_TIMEOUT);
                int time = GetterUtil.getInt(jsonObject, "value", 0);
                DateUtils.Unit from = DateUtils.Unit.get(GetterUtil.getString(jsonObject, "unit"));
                result = from.convertToMs(time);
            } catch (Exception ignored){}

            return result;
        }

        /**
         * Example with a five-minute timeout (300000 ms): a reset at t=0 s arms the timer for
         * t=300 s. An interaction at t=4 s is ignored, so idle time after it ends in logout at
         * t=300 s, 296 s after that interaction. An interaction at t=12 s would restart the timer
         * for t=312 s.
         */
        private void reset(Activity activity, boolean force){
            long currentTimeMillis = System.currentTimeMillis();
            // Dropped interactions leave the current timer and lastClick as they are.
            if (!force && currentTimeMillis - lastClick < AVOID_SPAM) {
                return;
            }
            // The old timer is stopped before a new one is made, so at most one logout is ever
            // pending.
            if(timer != null){
                timer.stop();
                timer = null;
            }
            // Recorded even when the delay turns out to be zero, so interactions in the next ten
            // seconds stay ignored.
            lastClick = currentTimeMillis;
            long delay = DeconnectionTimeOutManager.getInstance().getDelayMillis();
            // The delay is read again at each reset, so a changed setting applies from the next
            // reset on.
            if(delay > 0) {
                timer = new DeconnectionTimer(delay);
                timer.start(activity);
            }
        }

        /**
         * One-shot timer tied to a single activity. Its action is posted on the main thread and
         * runs the logout once the delay has passed.
         */
        private class DeconnectionTimer{

            /**
             * Positive while armed; stop sets it to -1.
             */
            private long delay;
            private Handler handler;
            private Runnable action;

            private DeconnectionTimer(long delay){
                this.delay = delay;
            }

            /**
             * Posts the logout action on the main looper after delay milliseconds, whichever
             * thread start is called from.
             */
            private void start(final Activity activity){
                action = new Runnable() {
                    @Override
                    public void run() {
                        // The delay test turns the action of a stopped timer into a no-op, and the
                        // activity tests skip a screen that is closing or destroyed.
                        if(delay > 0 && activity != null && !activity.isDestroyed() && !activity.isFinishing()){
                            // The cast and the logout run inside a try whose exceptions are
                            // dropped, so an activity that is not an RCFragmentActivity stays
                            // logged in.
                            try {
                                ((RCFragmentActivity)activity).deconnection();
                                // The logged number of seconds comes from a new configuration
                                // read, not from this timer's delay.
                                Log_Dev.general.i(Accueil.class, "deconnectionTimer.start", "Déconnection automatique après " + (DeconnectionTimeOutManager.getInstance().getDelayMillis() / 1000) + "s");
                            } catch (Exception ignored){
                            }
                        }
                    }
                };

                handler = new Handler(Looper.getMainLooper());
                handler.postDelayed(action, delay);
            }

            /**
             * Marks the timer as stopped, then removes any pending action from the handler so it
             * will not run.
             */
            private void stop(){
                // Set first so an action that still runs sees the timer as stopped.
                delay = -1;
                if(handler != null) {
                    if(action != null) {
                        handler.removeCallbacks(action);
                        action = null;
                    }
                    handler = null;
                }
            }
        }
    }
}
