/*
 * Base activity that the app's screens extend: it ties each screen's lifecycle to app-wide state
 * (the application's current-activity slot, the seller session, the message service) and fans
 * lifecycle, result, permission, intent and back events out to registered ActivityListener
 * objects. On every resume it registers a handler with RoverCashMessageService, and on every pause
 * it unregisters it, so bus messages (archive failures, print failures, notifications, AM results,
 * catalogue sync lock, emulator tickets) reach only the resumed screen, which turns them into
 * popups, toasts or a banner. Several static fields (the sync lock flag, the print-failure popup,
 * the emulator ticket queue, EventHolder's map) are shared across instances, so a newly created or
 * resumed screen re-shows whatever the previous one left pending. Static helpers start activities
 * with the caller's class added to the extras.
 */
package fr.zalritia.commons.ui;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import fr.zalritia.commons.AbstractApplication;
import fr.zalritia.commons.R;
import fr.zalritia.commons.RCCommons;
import fr.zalritia.commons.activities.Accueil;
import fr.zalritia.commons.activities.configuration.DemoStartActivity;
import fr.zalritia.commons.activities.encaissement.displayDatas.Encaissement;
import fr.zalritia.commons.activities.venteEdition.PackEditionActivity;
import fr.zalritia.commons.afficheur.AfficheurManager;
import fr.zalritia.commons.popup.LMBSVProgressHUD;
import fr.zalritia.commons.popup.PopUpPrintEmulator;
import fr.zalritia.commons.popup.PopUpUploadArchive;
import fr.zalritia.commons.popup.communication.EchecSavePopup;
import fr.zalritia.commons.popup.communication.IPopup;
import fr.zalritia.commons.popup.communication.MessagePopupNice;
import fr.zalritia.commons.popup.communication.ProgressionMessagePopupNice;
import fr.zalritia.commons.popup.communication.RCToast;
import fr.zalritia.commons.popup.communication.YesNoPopupNice;
import fr.zalritia.commons.popup.popupView.PopupView;
import fr.zalritia.commons.popup.print.EchecImpressionPopup;
import fr.zalritia.commons.process.amProcess.AMInterraction.AMPopupsManager;
import fr.zalritia.core.CommonsCore;
import fr.zalritia.core.GL.SSO.ServiceSSO;
import fr.zalritia.core.GetResponse;
import fr.zalritia.core.appBridge.ActivityBridge;
import fr.zalritia.core.appHealth.archives.AppArchiveManager;
import fr.zalritia.core.appHealth.archives.ArchivesTables;
import fr.zalritia.core.config.MappingManager;
import fr.zalritia.core.config.RoverCashConfig;
import fr.zalritia.core.config.variable.datas.ConfigAPK;
import fr.zalritia.core.config.variable.instance.RoverCashVariableInstance;
import fr.zalritia.core.connecteurs.esb2.state.LMBSynchronisator;
import fr.zalritia.core.database.DatabaseMaster;
import fr.zalritia.core.database.QueryExecutor;
import fr.zalritia.core.demoManager.DemoConfigManager;
import fr.zalritia.core.display.RoverCashLanguage;
import fr.zalritia.core.holder.DebugHolder;
import fr.zalritia.core.holder.DocHolder;
import fr.zalritia.core.holder.TerminalCaisseHolder;
import fr.zalritia.core.holder.VendeurHolder;
import fr.zalritia.core.internal.MSHandler;
import fr.zalritia.core.internal.MSMasks;
import fr.zalritia.core.internal.RoverCashMessageService;
import fr.zalritia.core.logger.Log_Dev;
import fr.zalritia.core.logger.Log_User;
import fr.zalritia.core.marketPlace.modules.knox.LMBKioskActivator;
import fr.zalritia.core.monnayeur.MonnayeurModel;
import fr.zalritia.core.nf525.Legislation;
import fr.zalritia.core.nf525.modele.fr.jet.NFEvenement;
import fr.zalritia.core.notifications.AppNotification;
import fr.zalritia.core.notifications.AppNotificationManager;
import fr.zalritia.core.notifications.NotificationHeaderIntents;
import fr.zalritia.core.peripherique.PeripheriquesDeviceInitialisor;
import fr.zalritia.core.printer.RCSinglePrinterManager;
import fr.zalritia.core.printer.printerServices.LMBPrintingCallback;
import fr.zalritia.core.printer.printers.LMBAbstractPrinter;
import fr.zalritia.core.printer.printers.LMBEmulatorPrinter;
import fr.zalritia.core.printer.wrappers.LMBWrapperQueue;
import fr.zalritia.core.process.animationMarketing.AMApplicationResult;
import fr.zalritia.core.process.animationMarketing.AccordsToAsk;
import fr.zalritia.core.process.animationMarketing.CheckAnimationMarketingAuto;
import fr.zalritia.core.process.animationMarketing.SynchronisationLockResult;
import fr.zalritia.core.profile.ProfileHolder;
import fr.zalritia.core.utils.Utils;
import fr.zalritia.core.utils.activity.ActivityListenable;
import fr.zalritia.core.utils.activity.ActivityListener;

import io.github.inflationx.viewpump.ViewPumpContextWrapper;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

import nfc.NFC;

public abstract class RCFragmentActivity extends FragmentActivity implements ActivityListenable, NFC.ActivityListenable {

    /**
     * Static registry of one-shot callbacks keyed by exact activity class and event; onResume
     * fires it with getClass(), so runnables registered for a parent class never run when a
     * subclass resumes. The maps are plain HashMaps with no synchronization.
     */
    public static class EventHolder {
        public enum Event {
            ON_RESUME;
        }
        private static Map<Class, Map<Event, List<Runnable>>> eventHolder = new HashMap<>();

        /**
         * Drops the pending runnables for one event of a class; the class entry itself is kept
         * even when this leaves it empty.
         */
        public static void reset(Class clazz, Event event){
            if(eventHolder.containsKey(clazz)){
                eventHolder.get(clazz).remove(event);
            }
        }

        /**
         * Precondition: clazz must be RCFragmentActivity or a subclass; otherwise debug and
         * staging builds throw, while other builds silently ignore the call. Runnables accumulate
         * in registration order, and the same runnable added twice runs twice.
         */
        public static void addEventListener(Class clazz, Event event, Runnable runnable){
            if(!RCFragmentActivity.class.isAssignableFrom(clazz)){
                if(DebugHolder.isDebugOrStaging()) {
                    throw new RuntimeException("ça ne marche pas sur les classes non héritées de RCFragmentActivity");
                }
                return;
            }
            if(!eventHolder.containsKey(clazz)){
                eventHolder.put(clazz, new HashMap<Event, List<Runnable>>());
            }
            Map<Event, List<Runnable>> events = eventHolder.get(clazz);
            if(!events.containsKey(event)){
                events.put(event, new ArrayList<Runnable>());
            }
            events.get(event).add(runnable);
        }

        public static void onEvent(Class clazz, Event event){
            // Both lookups may come back null (class never registered, or event already fired),
            // and either case returns without doing anything.
            Map<Event, List<Runnable>> events = eventHolder.get(clazz);
            if(events == null){
                return;
            }
            List<Runnable> runnables = events.remove(event);
            if(runnables == null){
                return;
            }
            // Removing the event before running makes the listeners one-shot; the class entry is
            // dropped once it has no events left, so the map does not grow with classes that are
            // no longer in use.
            if(events.isEmpty()){
                eventHolder.remove(clazz);
            }
            // The list was already detached from the map, so a runnable that registers again for
            // the same class and event goes into a fresh list and waits for the next resume
            // instead of running now.
            for(Runnable runnable : runnables){
                runnable.run();
            }
        }
    }

    /**
     * Extra key under which the static startRCFragmentActivity stores the launching activity's
     * class.
     */
    private final static String  CALLER_ACTIVITY_CLASS  = "caller_activity_class";

    /**
     * Created lazily by the first addActivityListener and released in onDestroy. The copy-on-write
     * list lets a listener remove itself while one of the dispatch loops is iterating.
     */
    private CopyOnWriteArrayList<ActivityListener> listeners;
    /**
     * Filled only through the setContentView(View) override; screens that inflate through the
     * layout-id overload leave it null.
     */
    protected ViewGroup mainLayout;

    /**
     * Built once, on the first onResume, then registered on every resume and unregistered on every
     * pause.
     */
    private RCFragmentActivityHandler mRCHandler;

    /**
     * Non-null exactly while the catalogue sync popup opened by this instance is shown;
     * showSynchronisationLock uses it to avoid opening a second popup or closing one that does not
     * exist.
     */
    ProgressionMessagePopupNice messagePopupNice = null;
    /**
     * Per-instance flag so that the shared print-failure popup is re-shown at most once by this
     * activity until one of that popup's callbacks resets it.
     */
    private boolean              popupDisplayed  = false;

    /**
     * Shared weak reference to the pending print-failure popup, so whichever activity resumes next
     * can show it again; both of the popup's callbacks set it back to null.
     */
    static WeakReference<EchecImpressionPopup> Wpopup;
    /**
     * Shared FIFO of encoded tickets waiting for the emulator screen; the head is the one
     * displayed, and showBitMap refuses duplicates.
     */
    static List<String>                        ticketsEmulatorPrinter = new ArrayList<>();

    /**
     * Set while the catalogue sync popup is up, so that any activity created in the meantime opens
     * the popup again in onCreate.
     */
    public static boolean hasToBeLocked = false;

    @Override
    protected void attachBaseContext(Context newBase) {
        // Routes the base context through ViewPump so that its interceptors apply to every view
        // this activity inflates.
        super.attachBaseContext(ViewPumpContextWrapper.wrap(newBase));
    }

    /**
     * Returns true when it has triggered an app restart. With a seller required (not demo mode), a
     * missing active database or active profile restarts the app and raises
     * AbstractApplication.hasBeenStop; otherwise the seller session is checked asynchronously. In
     * demo mode it returns false without checking anything.
     */
    protected boolean restartIf(){
        if(vendeurHasToBeLogged() && (DatabaseMaster.getInstance().isActiveDatabaseNull() || ProfileHolder.getActive() == null)){
            Log_Dev.general.w(getClass(), "restartIf", "Redémarrage de l'application");
            CommonsCore.restartApp(this);
            AbstractApplication.hasBeenStop = true;
            return true;
        } else if(vendeurHasToBeLogged()){
            checkVendeur();
        }
        return false;
    }

    protected boolean vendeurHasToBeLogged(){
        return !RoverCashConfig.isDemoModeActivated();
    }

    private void checkVendeur() {
        ServiceSSO.getService().checkVendeur(new GetResponse<Boolean>() {
            @Override
            public void onResponse(Boolean session_already_valid) {
                // Only an explicit false from the SSO service disconnects the seller; true leaves
                // the screen as it is.
                if(session_already_valid == false){
                    Log_Dev.general.i(RCFragmentActivity.this.getClass(), "checkVendeur", "Launch actDisconnection------------------");
                    actDisconnection();
                }
            }
        });
    }

    @Override
    protected void onRestart() {
        Log_Dev.activity.i(getClass(), "onRestart");
        super.onRestart();
        // The return value is ignored here; when it is true the restart has already been
        // requested.
        restartIf();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        Log_Dev.activity.i(getClass(), "onCreate");
        ((AbstractApplication) getApplicationContext()).setCurrentActivity(this);
        // When a restart is triggered, theme and AM listening are skipped, but super.onCreate and
        // the remaining steps still run.
        if(!restartIf()){
            initializeTheme();
            initAMListening();
        }
        super.onCreate(savedInstanceState);
        RoverCashLanguage.initForSelectedLanguage(this);
        if(hasToBeLocked){
            Log_Dev.edi.i(getClass(), "onCreate", "SYNCHRONISATION_CATALOGUE - Popup de synchronisation du catalogue affichée au lancement de l'application");
            showPopupSynchroLocked();
        }
        // Re-displays a ticket that an earlier screen left queued; showBitMap does nothing if the
        // emulator is already showing one.
        if(ticketsEmulatorPrinter.size() > 0) {
            showBitMap(ticketsEmulatorPrinter.get(0));
        }
        // Accueil.onStart receives the checkInformationsEntreprise hook, which is true unless a
        // subclass overrides it.
        Accueil.onStart(this, checkInformationsEntreprise());
    }

    @Override
    public void setContentView(View view) {
        // Keeps the root as mainLayout; the cast requires the view to be a ViewGroup, and any
        // other view throws ClassCastException.
        super.setContentView(mainLayout = (ViewGroup) view);
    }

    protected void initializeTheme(){
        RCCommons.initializeForActivity(this);
    }

    protected boolean checkInformationsEntreprise(){
        return true;
    }

    @Override
    public void addActivityListener(ActivityListener listener){
        if(listeners == null) listeners = new CopyOnWriteArrayList<>();
        // Inserting at index 0 puts the newest listener first. With A added and then B, B gets the
        // first chance to consume onActivityResult and onBackPressed.
        listeners.add(0, listener);
    }

    @Override
    public void addActivityListener(NFC.ActivityListener listener) {
        // The NFC listener is cast to ActivityListener, so it must implement both interfaces or
        // this throws ClassCastException.
        addActivityListener((ActivityListener) listener);
    }

    @Override
    public void removeActivityListener(ActivityListener listener){
        if(listeners == null) return;
        listeners.remove(listener);
    }

    @Override
    public void removeActivityListener(NFC.ActivityListener listener) {
        if(listeners == null) return;
        // No cast is needed because remove accepts any object and compares with equals.
        listeners.remove(listener);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // The first listener returning true consumes the result, and neither later listeners nor
        // the framework see it.
        if(listeners != null) {
            for (ActivityListener listener : listeners) {
                if (listener.onActivityResult(requestCode, resultCode, data)) {
                    return;
                }
            }
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Unlike activity results, every listener is notified and super always runs; nothing can
        // consume permission results.
        if(listeners != null) {
            for (ActivityListener listener : listeners) {
                listener.onRequestPermissionsResult(requestCode, permissions, grantResults);
            }
        }
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    @Override
    protected void onPause() {
        Log_Dev.activity.i(getClass(), "onPause");
        // Teardown mirrors onResume: the current-activity slot, debug context, SSO unlog callback
        // and message handler are all released, so a paused screen receives no bus messages until
        // its next resume.
        clearReferences();
        DebugHolder.DebugNotifier.setCurrentContext(null);
        if(listeners != null) {
            for (ActivityListener listener : listeners) {
                listener.onPause();
            }
        }
        ServiceSSO.getService().updateUnlogListener(null);
        RoverCashMessageService.getInstance().unregister(mRCHandler);
        super.onPause();
    }

    @Override
    protected void onStart() {
        Log_Dev.activity.i(getClass(), "onStart");
        super.onStart();
    }

    /**
     * Default only logs an error; a screen that receives PopupView objects must override this.
     */
    public void pop(PopupView popupView){
        Log_Dev.general.e(getClass(), "pop", "La méthode pop n'est pas implémentée dans la classe "+getClass().getSimpleName());
    }

    private void clearReferences(){
        Activity currActivity = ((AbstractApplication) getApplicationContext()).getCurrentActivity();
        // The equality check keeps a closing screen from wiping a newer activity that has already
        // registered itself, since the onDestroy of an older activity can run after a newer one
        // has resumed.
        if (this.equals(currActivity))
            ((AbstractApplication) getApplicationContext()).setCurrentActivity(null);
    }

    @Override
    protected void onResume() {
        Log_Dev.activity.i(getClass(), "onResume");
        ((AbstractApplication) getApplicationContext()).setCurrentActivity(this);
        DebugHolder.DebugNotifier.setCurrentContext(this);

        // The inactivity timeout manager is only involved when a seller must be logged in.
        if(vendeurHasToBeLogged()){
            Accueil.DeconnectionTimeOutManager.onResume(this);
        }

        // The secondary display is refreshed in demo mode when the hook allows it, or
        // unconditionally when the device check in PeripheriquesDeviceInitialisor is true.
        if ((!vendeurHasToBeLogged() && isRefreshSecondaryScreenAuto()) || PeripheriquesDeviceInitialisor.isSunmi()) {
            refreshSecondaryScreen();
        }

        if(listeners != null) {
            for (ActivityListener listener : listeners) {
                listener.onResume();
            }
        }
        initPadServiceListener();

        // Re-opens a print-failure popup raised while another screen was in front; popupDisplayed
        // stops a second show on the next resume of this instance.
        if (Wpopup != null && !popupDisplayed && Wpopup.get() != null) {
            Wpopup.get().show(this);
            popupDisplayed = true;
        }

        // Runs again on each resume so that the AM checker's accord listener points back at this
        // activity after another screen installed its own.
        initAMListening();

        if(mRCHandler == null) {
            mRCHandler = new RCFragmentActivityHandler(iHandlerListener);
            // Added only once, when the handler is first created, so whether an activity receives
            // AM results (MSMasks.AM) is fixed by the value activityManageAMs returns on its first
            // resume.
            if(activityManageAMs()) mRCHandler.addMask(MSMasks.AM);
        }

        if(vendeurHasToBeLogged()) {
            // The demo-mode check is repeated when the service runs the callback, not only when it
            // is installed.
            ServiceSSO.getService().updateUnlogListener(new Runnable() {
                @Override
                public void run() {
                    if(vendeurHasToBeLogged()) {
                        actDisconnection();
                    }
                }
            });
        }

        // Registration happens on every resume and pairs with the unregister in onPause.
        RoverCashMessageService.getInstance().register(mRCHandler);
        Utils.logRamUsed(this);
        Utils.logMemoryUsed(this);
        super.onResume();
        // One-shot ON_RESUME runnables run after super.onResume, so they see a resumed activity.
        EventHolder.onEvent(getClass(), EventHolder.Event.ON_RESUME);
        Accueil.onResume(this);
    }

    private void initAMListening() {
        // Screens whose activityManageAMs returns false install no accord listener.
        if(activityManageAMs()) {
            CheckAnimationMarketingAuto.getInstance().setOnAccordToAskListener(new CheckAnimationMarketingAuto.IAskAccords() {
                @Override
                public void ask(final List<AccordsToAsk> toAsk, final CheckAnimationMarketingAuto.IAccordAnswer accordAnswer) {
                    RCFragmentActivity.this.askAccords(toAsk, 0, accordAnswer);
                }
            });
        }
    }

    /**
     * Asks each accord in turn through non-cancellable yes/no popups, recursing with count+1 from
     * each answer, and hands the whole list back once count equals its size. With two items: popup
     * for item 0, answer, popup for item 1, answer, then accordAnswer.answer(list). An empty list
     * is answered at once, without any popup.
     */
    private void askAccords(final List<AccordsToAsk> list, final int count, final CheckAnimationMarketingAuto.IAccordAnswer accordAnswer) {
        if(count == list.size()){
            accordAnswer.answer(list);
        } else {
            final AccordsToAsk accordsToAsk = list.get(count);
            // The popup label is the lib column of the animations_marketing row whose id_am
            // matches the accord.
            String label = QueryExecutor.rawSelectValue("SELECT lib FROM animations_marketing WHERE id_am = "+accordsToAsk.idAm);
            final YesNoPopupNice yop = new YesNoPopupNice(getString(R.string.appliquer_am_,label));
            yop.setCancellable(false);
            yop.setOnValidateListener(new YesNoPopupNice.OnPopupValidatedListener() {
                @Override
                public void onPopupValidated(boolean yes) {
                    accordsToAsk.setOk(yes);
                    RCFragmentActivity.this.askAccords(list, count+1, accordAnswer);
                }
            });
            yop.show(this);
        }
    }

    protected boolean activityManageAMs(){
        return true;
    }

    protected void amRefresh(){}

    /**
     * The message handler calls back into the activity only through this interface;
     * iHandlerListener implements each method with the activity's own helpers.
     */
    private interface IHandlerListener {
        void showEchecSavePopup(ArchivesTables newArchive);
        void showReprin(LMBWrapperQueue queueToRePrint);
        void postNotifications(AppNotification notification);
        void displayMessage(String message);
        void manageAMApplicationResult(AMApplicationResult result);
        void showSynchronisationLock(SynchronisationLockResult result);
        void showPrinterEmulator(String encoded);
        void displayPopup(IPopup popup);
        void displayToast(String message);
    }

    private IHandlerListener iHandlerListener = new IHandlerListener() {

        // Limits INFO messages to one popup at a time: while one is shown, later messages are
        // dropped, not queued, and the count goes back down on dismiss.
        int count = 0;

        @Override
        public void showEchecSavePopup(ArchivesTables newArchive) {
            // The ArchiveListener bound to this activity shows upload progress in a popup if the
            // archive is re-sent from the failure popup.
            EchecSavePopup.show(RCFragmentActivity.this, newArchive, new ArchiveListener(RCFragmentActivity.this));
        }

        @Override
        public void showReprin(LMBWrapperQueue queueToRePrint) {
            RCFragmentActivity.this.showReprint(queueToRePrint);
        }

        @Override
        public void postNotifications(AppNotification notification) {
            // The notification is both posted through AppNotificationManager and slid in as a
            // banner, the latter only when the subclass supplies a TextView.
            NotificationHeaderIntents nhi = AppNotificationManager.getInstance().generateIntent(RCFragmentActivity.this, notification);
            AppNotificationManager.getInstance().post(RCFragmentActivity.this.getActivity(),nhi);
            showNotification(nhi);
        }

        @Override
        public void displayMessage(String message) {
            if(count > 0) return;
            count++;
            IPopup ip = IPopup.create(message, "");
            ip.setOnDismissListener(new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface dialog) {
                    count--;
                }
            });
            ip.show(RCFragmentActivity.this);
        }

        @Override
        public void manageAMApplicationResult(AMApplicationResult result) {
            // Only one branch runs, by priority: pending popups first (refreshing when they
            // finish), then an extra line opening pack editing, then a plain refresh when
            // something was applied.
            if(result.somethingToPop) {
                AMPopupsManager amPopupsManager = new AMPopupsManager(new Runnable() {
                    @Override
                    public void run() {
                        RCFragmentActivity.this.amRefresh();
                    }
                });
                amPopupsManager.start(RCFragmentActivity.this.getActivity());
            } else if(result.getExtra() != null){
                PackEditionActivity.start(RCFragmentActivity.this.getActivity(), result.getExtra().line);
            } else if (result.somethingApplied) {
                RCFragmentActivity.this.amRefresh();
            }
        }

        @Override
        public void showSynchronisationLock(SynchronisationLockResult result) {
            // A lock opens the popup only if none is shown, an unlock closes it only if one is
            // shown, and the other two combinations are just logged.
            if (result.lock) {
                if (messagePopupNice == null) {
                    Log_Dev.edi.i(getClass(), "showSynchronisationLock", "SYNCHRONISATION_CATALOGUE - Popup de synchronisation du catalogue affichée depuis le mesage Handler");
                    showPopupSynchroLocked();
                } else {
                    Log_Dev.edi.w(getClass(), "showSynchronisationLock", "SYNCHRONISATION_CATALOGUE - Une popup de synchronisation a déjà été appelé");
                }
            } else {
                if (messagePopupNice != null) {
                    Log_Dev.edi.i(getClass(), "showSynchronisationLock", "SYNCHRONISATION_CATALOGUE - Fermeture de la popup de synchronisation");
                    endPopupSynchroLocked();
                } else {
                    Log_Dev.edi.w(getClass(), "showSynchronisationLock", "SYNCHRONISATION_CATALOGUE - Cas non géré");
                }
            }
        }

        @Override
        public void showPrinterEmulator(String encoded) {
            RCFragmentActivity.this.showBitMap(encoded);
        }

        @Override
        public void displayPopup(IPopup popup) {
            popup.show(RCFragmentActivity.this.getActivity());
        }

        @Override
        public void displayToast(String message) {
            RCToast.makeText(RCFragmentActivity.this.getActivity(),message);
        }
    };

    /**
     * Shows the print-failure popup and publishes it through Wpopup so another resumed activity
     * can re-show it. Picking a printer reprints the queue, and both picking and dismissing clear
     * the shared reference and this instance's flag.
     */
    private void showReprint(final LMBWrapperQueue queueToRePrint) {
        EchecImpressionPopup ip = new EchecImpressionPopup(printer -> {
            reprintQueue(printer, queueToRePrint);
            popupDisplayed = false;
            Wpopup = null;
        }, dialog -> {
            popupDisplayed = false;
            Wpopup = null;
        });
        ip.show( RCFragmentActivity.this);
        Wpopup = new WeakReference<EchecImpressionPopup>(ip);
    }

    private void reprintQueue(LMBAbstractPrinter printer, final LMBWrapperQueue queueToRePrint) {
        // The progress HUD covers the print and is dismissed in both outcomes.
        final LMBSVProgressHUD progressHUD = new LMBSVProgressHUD(this);
        progressHUD.showInView();
        // The queue is attached to the chosen printer before Print starts it.
        RCSinglePrinterManager.Queue(printer, queueToRePrint);
        RCSinglePrinterManager.Print(printer, new LMBPrintingCallback() {
            @Override
            public void onFailed(String message) {
                progressHUD.dismiss();
                Handler h = new Handler(Looper.getMainLooper());
                // Re-post the queue so the reprint popup is shown again
                Message ms = Message.obtain(h, MSMasks.PRINTER, -1, -1, queueToRePrint);
                RoverCashMessageService.getInstance().post(ms);
            }

            @Override
            public void onDone() {
                progressHUD.dismiss();
            }
        });
    }

    /**
     * Opens a non-cancellable sync popup with no buttons, whose progress follows LMBSynchronisator
     * through the listener. canForceCloseAfter(60) allows a forced close later. Closing is driven
     * by a SYNCHRO_LOCK message carrying lock=false, since onSyncFinished does nothing.
     */
    protected void showPopupSynchroLocked() {
        Log_Dev.edi.i(getClass(), "showPopupSynchroLocked", "SYNCHRONISATION_CATALOGUE - DEBUT");

        LMBSynchronisator.newInstance();
        messagePopupNice = new ProgressionMessagePopupNice(getString(R.string.synchro_in_progress), getString(R.string.warning));
        messagePopupNice.setCancellable(false);
        messagePopupNice.showValidationButton(false);
        messagePopupNice.showCloseButton(false);
        messagePopupNice.canForceCloseAfter(60);
        // Raised here so that activities created while the sync is running show the popup as well.
        hasToBeLocked = true;

        LMBSynchronisator.getInstance().setSynchroListener(new LMBSynchronisator.SynchroListener(){
            @Override
            public void onValueChange() {
                messagePopupNice.setProgress(LMBSynchronisator.getInstance().getProgression());
            }

            @Override
            public void onSyncFinished() {

            }
        });
        messagePopupNice.show(getActivity());
        Log_Dev.edi.i(getClass(), "showPopupSynchroLocked", "SYNCHRONISATION_CATALOGUE - FIN");
    }

    /**
     * Queues the ticket and opens the emulator screen only when no ticket is being displayed,
     * which the static encoded value marks. With A shown and B arriving, B just waits; when A's
     * popup ends, A is removed and B, now at the head, is shown.
     */
    protected void showBitMap(String encoded) {
        if(!ticketsEmulatorPrinter.contains(encoded)) ticketsEmulatorPrinter.add(encoded);
        if(LMBEmulatorPrinter.EmulatorPrinterUtils.getEncoded() == null) {
            try {
                Intent intent = new Intent(this, PopUpPrintEmulator.class);
                LMBEmulatorPrinter.EmulatorPrinterUtils.setEncoded(encoded);
                LMBEmulatorPrinter.EmulatorPrinterUtils.PopupEmulatorListerner popupEmulatorListerner = new LMBEmulatorPrinter.EmulatorPrinterUtils.PopupEmulatorListerner() {
                    @Override
                    public void popupEnded(String encoded) {

                        // Clearing the encoded value and listener first is what lets the recursive
                        // showBitMap call below open the next ticket.
                        LMBEmulatorPrinter.EmulatorPrinterUtils.setEncoded(null);
                        LMBEmulatorPrinter.EmulatorPrinterUtils.setPopupEmulatorListerner(null);

                        ticketsEmulatorPrinter.remove(encoded);

                        if(ticketsEmulatorPrinter.size() > 0) {
                            showBitMap(ticketsEmulatorPrinter.get(0));
                        }
                    }
                };
                LMBEmulatorPrinter.EmulatorPrinterUtils.setPopupEmulatorListerner(popupEmulatorListerner);
                startActivity(intent);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Precondition: messagePopupNice must be non-null; the only caller here checks this first.
     */
    protected void endPopupSynchroLocked() {
        Log_Dev.edi.i(getClass(), "endPopupSynchroLocked", "SYNCHRONISATION_CATALOGUE - DEBUT");
        hasToBeLocked = false;
        LMBSynchronisator.getInstance().setSynchroListener(null);
        messagePopupNice.dismiss();
        messagePopupNice = null;
        Log_Dev.edi.i(getClass(), "endPopupSynchroLocked", "SYNCHRONISATION_CATALOGUE - FIN");
    }

    /**
     * Needs a subclass to supply the banner TextView; without one the notification is only posted.
     * The banner slides down from one view-height above in 500 ms, stays for 5000 ms, then slides
     * back up and is cleared.
     */
    private void showNotification(final NotificationHeaderIntents notification) {
        final TextView tv = getNotificationTv();
        if(tv == null) return;

        Animation slideInAnimation = new TranslateAnimation(
                Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF,
                0.0f, Animation.RELATIVE_TO_SELF, -1.0f,
                Animation.RELATIVE_TO_SELF, 0.0f);
        slideInAnimation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
                // Visibility and the click handler are set when the slide-in starts; a click opens
                // the notification's main intent.
                tv.setVisibility(View.VISIBLE);
                tv.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        startActivity(notification.getMainIntent(RCFragmentActivity.this));
                    }
                });
            }

            @Override
            public void onAnimationEnd(Animation animation) {

            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });
        slideInAnimation.setDuration(500);
        tv.startAnimation(slideInAnimation);

        tv.setText(String.valueOf(notification.getLib()));
        Handler handler = new Handler(Looper.getMainLooper());
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                Animation animation = new TranslateAnimation(
                        Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF,
                        0.0f, Animation.RELATIVE_TO_SELF, 0.0f,
                        Animation.RELATIVE_TO_SELF, -1.0f);
                animation.setAnimationListener(new Animation.AnimationListener() {
                    @Override
                    public void onAnimationStart(Animation animation) {

                    }

                    @Override
                    public void onAnimationEnd(Animation animation) {
                        // Reset after slide-out so the hidden banner keeps no stale text or click
                        // target.
                        tv.setText("");
                        tv.setVisibility(View.INVISIBLE);
                        tv.setOnClickListener(null);
                    }

                    @Override
                    public void onAnimationRepeat(Animation animation) {

                    }

                });
                animation.setDuration(500);
                tv.startAnimation(animation);
            }
        },5000);
    }

    /**
     * Hook for the notification banner; null disables it.
     */
    protected TextView getNotificationTv(){
        return null;
    }

    private class RCFragmentActivityHandler extends MSHandler{

        private IHandlerListener listener;

        public RCFragmentActivityHandler(IHandlerListener listener) {
            // The handler is registered for ARCHIVE, PRINTER, NOTIFICATION, INFO, DATA, 8, SYNCHRO_LOCK and PRINTER_EMULATOR; AM is
            // only delivered when onResume adds it through addMask, so the AM branch below stays
            // idle for activities whose activityManageAMs returns false.
            super(RCFragmentActivity.class, MSMasks.ARCHIVE, MSMasks.PRINTER, MSMasks.NOTIFICATION, MSMasks.INFO, MSMasks.DATA, 8, MSMasks.SYNCHRO_LOCK, MSMasks.PRINTER_EMULATOR);
            this.listener = listener;
        }

        @Override
        public void handle(Message msg) {
            // ARCHIVE and PRINTER messages are ignored unless obj has the expected type; the other
            // branches cast obj directly.
            if (msg.what == MSMasks.INFO) {
                listener.displayMessage((String) msg.obj);
            } else if(msg.what == MSMasks.ARCHIVE && msg.obj instanceof ArchivesTables){
                ArchivesTables newArchive = (ArchivesTables) msg.obj;
                listener.showEchecSavePopup(newArchive);
            } else if(msg.what == MSMasks.PRINTER && msg.obj instanceof LMBWrapperQueue){
                final LMBWrapperQueue queueToRePrint = (LMBWrapperQueue) msg.obj;
                listener.showReprin(queueToRePrint);
            } else if(msg.what == MSMasks.NOTIFICATION) {
                final AppNotification notification = (AppNotification) msg.obj;
                listener.postNotifications(notification);
            } else if (msg.what == MSMasks.AM) {
                final AMApplicationResult result = (AMApplicationResult) msg.obj;
                listener.manageAMApplicationResult(result);
            } else if (msg.what == MSMasks.SYNCHRO_LOCK){
                Log_Dev.edi.d(RCFragmentActivityHandler.class,"handle","Message recu : "+msg.obj.toString());
                listener.showSynchronisationLock((SynchronisationLockResult) msg.obj);
            } else if(msg.what == MSMasks.PRINTER_EMULATOR){
                listener.showPrinterEmulator((String) msg.obj);
            } else if(msg.what == MSMasks.DATA){
                // A GetResponse carried in a DATA message receives a weak reference to this
                // activity.
                if(msg.obj instanceof GetResponse){
                    ((GetResponse) msg.obj).onResponse(new WeakReference<Activity>(RCFragmentActivity.this));
                }
            } else if(msg.what == 8){
                if(msg.arg1 == 12){
                    if(msg.arg2 == 1){
                        listener.displayToast(RCFragmentActivity.this.getString(R.string.log_api_lmb_enregistrement));
                    } else {
                        listener.displayPopup(popupForLogAPI());
                    }
                } else if(msg.arg1 == 13){
                    listener.displayPopup(get10MinutesPopup());
                }
            }
        }

        /**
         * Answering no stops the logs through ConfigAPK.Logs.stop(); answering yes leaves them
         * running.
         */
        private IPopup get10MinutesPopup() {
            YesNoPopupNice nice = new YesNoPopupNice(getString(R.string.ask_enregistrement_logs_api_lmb), getString(R.string.log_api_lmb));
            nice.setYesButtonText(getString(R.string.continuer));
            nice.setNoButtonText(getString(R.string.stopper));
            nice.setOnValidateListener(new YesNoPopupNice.OnPopupValidatedListener() {
                @Override
                public void onPopupValidated(boolean yes) {
                    if(!yes){
                        ConfigAPK.Logs.stop();
                    }
                }
            });
            return nice;
        }

        private IPopup popupForLogAPI() {
            String title;
            // The title reflects the log state at the moment the message is handled.
            if(ConfigAPK.Logs.isApiLmbActive()){
                title = getString(R.string.logs_actives);
            } else {
                title = getString(R.string.logs_desactives);
            }
            String message = getString(R.string.log_api_lmb);

            return new MessagePopupNice(title, message);
        }
    }

    @Override
    protected void onDestroy() {
        Log_Dev.activity.i(getClass(), "onDestroy");
        clearReferences();
        if(listeners != null) {
            for (int i = 0; i < listeners.size(); i++) {
                listeners.get(i).onDestroy();
            }
            listeners.clear();
            listeners = null;
        }
        // No-op hook, paired with the equally empty initPadServiceListener.
        destroyPadServiceListener();
        super.onDestroy();
    }

    @Override
    protected void onStop() {
        Log_Dev.activity.i(getClass(), "onStop");
        // Listeners are only notified at onStop; they are kept until onDestroy releases them.
        if(listeners != null) {
            for (int i = 0; i < listeners.size(); i++) {
                listeners.get(i).onStop();
            }
        }
        super.onStop();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        Log_Dev.activity.i(getClass(), "onNewIntent");
        if(listeners != null) {
            for (ActivityListener listener : listeners) {
                listener.onNewIntent(intent);
            }
        }
        super.onNewIntent(intent);
    }

    @Override
    public final void onBackPressed() {
        if(beforeOnBackPressed()) return;

        if(listeners != null) {
            for (ActivityListener listener : listeners) {
                if (listener.onBackPressed()) {
                    return;
                }
            }
        }
        if(executeOnBackPressed()) return;
        super.onBackPressed();
    }

    protected boolean executeOnBackPressed() {return false;}

    /**
     * A request code of -1 means a plain startActivity, with no result expected.
     */
    public void startRCFragmentActivity(Intent intent){
        startRCFragmentActivity(intent, null, -1);
    }

    public void startRCFragmentActivity(Intent intent, int requestCode){
        startRCFragmentActivity(intent, null, requestCode);
    }

    public void startRCFragmentActivity(Intent intent, Bundle bundle){
        startRCFragmentActivity(intent, bundle, -1);
    }

    public void startRCFragmentActivity(Intent intent, Bundle bundle, int requestCode){
        startRCFragmentActivity(this, intent, bundle, requestCode);
    }

    /**
     * Actualise l'affichage sur l'écran secondaire
     */
    public void refreshSecondaryScreen() {
        // Sends the basket to the display handled by AfficheurManager.
        AfficheurManager.getINSTANCE().AfficherPanier(this);
    }

    protected boolean isRefreshSecondaryScreenAuto() {
        return true;
    }

    protected boolean beforeOnBackPressed(){return false;}

    /**
     * Demande une déconnexion du vendeur en affichant une popup de confirmation
     */
    public void askDeconnectionFromApp(){
        // A demo profile clears the current document and demo variables and goes back to the demo
        // start screen, with no confirmation. A non-LMB profile with the kiosk activated gets
        // nothing at all.
        if(ProfileHolder.isActiveProfileDemo()){
            DocHolder.getInstance().clearCurrentDoc();
            DemoConfigManager.clearVariables(ProfileHolder.getInstance().getActiveProfile());
            startRCFragmentActivity(new Intent(this, DemoStartActivity.class));
        } else if(ProfileHolder.isActiveProfileLMB() || !LMBKioskActivator.isActivated()) {
            final YesNoPopupNice popup = new YesNoPopupNice(getResources().getString(R.string.disconnection_ask));
            popup.setOnValidateListener(new YesNoPopupNice.OnPopupValidatedListener() {
                @Override
                public void onPopupValidated(boolean yes) {
                    Log_User.logClick(Log_User.Element.POPUP_DECONNECTION_VALIDATE, yes);
                    if (yes) {
                        // The current document is saved before the SSO logout.
                        DocHolder.getInstance().doSaveOrUpdate();
                        deconnection();
                    } else {
                        popup.close();
                    }
                }
            });
            popup.show(this);
        }
    }

    /**
     * Logs out through SSO and disconnects only once the service runs the callback.
     */
    public void deconnection(){
        ServiceSSO.getService().logout(new Runnable() {
            @Override
            public void run() {
                actDisconnection();
            }
        });
    }

    /**
     * Marks the seller disconnected. With an LMB profile it opens the login activity (request code
     * 1), clears the mapping, empties the cash drawer when PURGE_TC is on_deconnection, and
     * finishes this screen, doing nothing more when this screen is the login activity. Other
     * profiles stop the coin handler, record an ARRET_APPLICATION event and close the whole task
     * with finishAffinity.
     */
    private void actDisconnection(){
        Log_Dev.general.i(getClass(), "deconnection");
        VendeurHolder.getInstance().setConnected(false);

        if(ProfileHolder.isActiveProfileLMB()) {
            Class cls = ActivityBridge.getInstance().getLoginActivity();
            if (this.getClass() != cls) {

                Intent resultIntent = new Intent(this, cls);
                startActivityForResult(resultIntent, 1);
                MappingManager.getInstance().clearMap();
                if (TerminalCaisseHolder.PurgeTC.on_deconnection.equals(RoverCashVariableInstance.PURGE_TC.get())) {
                    Log_Dev.caisse.i(Encaissement.class, "doSomethingEndVente", "Reinitialisation du tiroir caisse lors de la déconnection du vendeur");
                    TerminalCaisseHolder.getInstance().setTiroirCaisse(null); //purger le tiroir à la déconnexion
                }
                finish();
            }
        } else {
            MonnayeurModel.stop();
            MappingManager.getInstance().clearMap();
            Legislation.getInstance().enregistrerJet(NFEvenement.ARRET_APPLICATION);
            setResult(RESULT_CANCELED);
            finishAffinity();
        }
    }

    @Override
    public final void onUserInteraction() {
        super.onUserInteraction();
        Accueil.DeconnectionTimeOutManager.onUserInteraction(this);
    }

    private void initPadServiceListener() {}

    public void destroyPadServiceListener() {}

    @Override
    public Activity getActivity() {
        return this;
    }

    //=====================
    //Partie Statique


    public static void startRCFragmentActivity(Activity activity, Intent intent) {
        startRCFragmentActivity(activity, intent, null, -1);
    }

    public static void startRCFragmentActivity(Activity activity, Intent intent, Bundle bundle) {
        startRCFragmentActivity(activity, intent, bundle, -1);
    }

    /**
     * Copies the bundle, adds the caller class, then merges the intent's existing extras on top,
     * so an intent extra wins on a shared key. For example, bundle {a=1} with intent extra {a=2}
     * gives a=2, and CALLER_ACTIVITY_CLASS itself can be overridden this way.
     */
    public static void startRCFragmentActivity(Activity activity, Intent intent, Bundle bundle, int requestCode) {
        if(bundle == null) bundle = new Bundle();
        Bundle bundleFinal = new Bundle(bundle);
        bundleFinal.putSerializable(CALLER_ACTIVITY_CLASS, activity.getClass());
        Bundle extras = intent.getExtras();
        if(extras != null) bundleFinal.putAll(extras);
        intent.putExtras(bundleFinal);
        if(requestCode != -1) activity.startActivityForResult(intent, requestCode);
        else activity.startActivity(intent);
    }

    public static void startActivityWithFadeOut(Activity activity, Class cls){
        startActivityWithFadeOut(activity, new Intent(activity, cls));
    }

    public static void startActivityWithFadeOut(Activity activity, Intent intent){
        // Only adds the FADE_OUT boolean extra before delegating.
        intent.putExtra("FADE_OUT", true);
        startRCFragmentActivity(activity, intent, null);
    }

    public static void startActivityWithFadeOut(Activity activity, Intent intent, int requestCode){
        intent.putExtra("FADE_OUT", true);
        startRCFragmentActivity(activity, intent, null, requestCode);
    }

    public static void startActivityWithFadeOut(Activity activity, Intent intent, Bundle bundle){
        intent.putExtra("FADE_OUT", true);
        startRCFragmentActivity(activity, intent, bundle);
    }

    /**
     * Keeps one upload popup per listener, created on first use. Progress callbacks show it only
     * if it is hidden, onStart and onFail show it unconditionally, and only onFail posts to the
     * main looper; the other callbacks touch the popup on the calling thread.
     */
    public static class ArchiveListener implements AppArchiveManager.ArchiveSendingListener {

        private PopUpUploadArchive popUpUploadArchive;
        private Activity activity;

        public ArchiveListener(Activity activity){
            this.activity = activity;
        }

        private void createPopup(){
            if(popUpUploadArchive == null) popUpUploadArchive = new PopUpUploadArchive(activity);
        }

        @Override
        public void onStart() {
            createPopup();
            popUpUploadArchive.show();
            popUpUploadArchive.onStart();
        }

        @Override
        public void onArchiveOk() {
            createPopup();
            if(!popUpUploadArchive.isShowing()) popUpUploadArchive.show();
            popUpUploadArchive.onArchiveOk();
        }

        @Override
        public void onProgressUpload(long uploaded, long total) {
            createPopup();
            if(!popUpUploadArchive.isShowing()) popUpUploadArchive.show();
            popUpUploadArchive.onProgressUpload(uploaded, total);
        }

        @Override
        public void onSuccess() {
            createPopup();
            if(!popUpUploadArchive.isShowing()) popUpUploadArchive.show();
            popUpUploadArchive.onSuccess();
        }

        @Override
        public void onFail(final ArchivesTables archive, final String message) {
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    createPopup();
                    popUpUploadArchive.show();
                    popUpUploadArchive.onFail(archive, message);
                }
            });
        }

        @Override
        public void onFail(final ArchivesTables archive, final int msg) {
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    createPopup();
                    popUpUploadArchive.show();
                    // The integer message is a string resource id, resolved with the stored
                    // activity.
                    popUpUploadArchive.onFail(archive, activity.getResources().getString(msg));
                }
            });
        }
    }
}
