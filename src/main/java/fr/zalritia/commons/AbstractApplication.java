/*
 * Start-up wiring for the Android application and the host side of the payment-terminal module.
 * Subclasses supply each collaborator through the abstract getters, and onCreate passes them to
 * static holders and singletons in a fixed order. It also registers a network and date listener
 * that records fiscal events, and wraps the default uncaught exception handler. Once RCTpe.init
 * receives this object, the terminal module calls back into the IApplication methods at the end.
 * Those methods keep devices as JSON in the peripheriques_tpe table and can queue matching
 * connector events.
 */
package fr.zalritia.commons;

import android.app.Activity;
import android.app.Application;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.DatabaseUtils;

import fr.zalritia.commons.activities.login.LoginLandscapeActivity;
import fr.zalritia.commons.activities.login.LoginPortraitActivity;
import fr.zalritia.commons.activities.phone.AbstractPhoneModifLineActivity;
import fr.zalritia.commons.afficheur.AfficheurManager;
import io.github.inflationx.calligraphy3.CalligraphyConfig;
import io.github.inflationx.calligraphy3.CalligraphyInterceptor;
import fr.zalritia.commons.graphics.typeface.TypefaceManager;
import fr.zalritia.commons.popup.lineEdition.PopUpModifLine;
import fr.zalritia.commons.universalSearch.UniversalSearch;
import fr.zalritia.commons.universalSearch.UniversalSearchEncaissement;
import fr.zalritia.commons.utils.OpenSansTextStyleExtractor;
import fr.zalritia.core.ActionAccess;
import fr.zalritia.core.ApplicationInitializer;
import fr.zalritia.core.CommonsCore;
import fr.zalritia.core.CrashlyticsUtils;
import fr.zalritia.core.rfid.RFID;
import fr.zalritia.core.LMBUUID;
import fr.zalritia.core.RCCore;
import fr.zalritia.core.StethoUtils;
import fr.zalritia.core.ThreadPoolsManager;
import fr.zalritia.core.account.Ping;
import fr.zalritia.core.appBridge.ActivityBridge;
import fr.zalritia.core.appBridge.AppBridge;
import fr.zalritia.core.appBridge.ModelBridge;
import fr.zalritia.core.config.manager.LMBVersionning;
import fr.zalritia.core.config.variable.VariableValueManager;
import fr.zalritia.core.config.variable.datas.UniversalSearchEncaissementFunction;
import fr.zalritia.core.config.variable.datas.UniversalSearchFunction;
import fr.zalritia.core.config.variable.instance.RoverCashVariableInstance;
import fr.zalritia.core.connecteurs.ConnecteurManager;
import fr.zalritia.core.connecteurs.esb2.event.EventDispacher;
import fr.zalritia.core.connecteurs.esb2.factory.FactoryBuilder;
import fr.zalritia.core.connecteurs.esb2.factory.configuration.PaymentDeviceFactory;
import fr.zalritia.core.database.DatabaseMaster;
import fr.zalritia.core.database.LMBDatabase;
import fr.zalritia.core.database.QueryExecutor;
import fr.zalritia.core.internet.SystemChangeReceiver;
import fr.zalritia.core.logger.Log_Dev;
import fr.zalritia.core.logger.Log_Kpi;
import fr.zalritia.core.marketPlace.modules.knox.LMBKioskActivator;
import fr.zalritia.core.migration.MigrationManager;
import fr.zalritia.core.model.LMBDevise;
import fr.zalritia.core.model.LMBEvent;
import fr.zalritia.core.model.payment.ReglementUtils;
import fr.zalritia.core.nf525.Legislation;
import fr.zalritia.core.nf525.modele.fr.jet.NFEvenement;
import fr.zalritia.core.notifications.AppNotificationManager;
import fr.zalritia.core.printer.ticket_modele.TicketModelManager;
import fr.zalritia.core.process.effetArticle.ArticleEffetListener;
import fr.zalritia.core.profile.ProfileHolder;
import fr.zalritia.core.services.RoverCashService;
import fr.zalritia.core.storage.AppFileStorage;
import fr.zalritia.core.utils.GetterUtil;
import fr.zalritia.core.utils.JsonUtils;
import fr.zalritia.tpe.Currency;
import fr.zalritia.tpe.PaymentDevice;
import fr.zalritia.tpe.RCTpe;
import fr.zalritia.tpe.utils.Utils;

import io.github.inflationx.viewpump.ViewPump;

import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Each abstract getter below is called once, from onCreate, and its result is handed to the
 * matching static holder or singleton.
 */
public abstract class AbstractApplication extends Application implements RCTpe.IApplication{

    protected abstract String getApplicationName();
    protected abstract ModelBridge getModelBridge();
    protected abstract ActivityBridge getActivityBridge();
    protected abstract FactoryBuilder getFactoryBuilder();
    protected abstract VariableValueManager getVariableValueManager();
    protected abstract MigrationManager.MigrationManagerGetter getMigrationManagerGetter();
    protected abstract String getBaseDbPath();
    /**
     * Despite its name this is a getter: its return value is passed to AppNotificationManager.init
     * during onCreate.
     */
    protected abstract AppNotificationManager addAppNotificationManager();
    protected abstract LMBUUID getLMBUuid();
    protected abstract LMBVersionning.Version getMinVersionAllowed();
    protected abstract TicketModelManager getTicketModelManager();
    protected abstract ArticleEffetListener getArticleEffetListener();
    protected abstract String getNumCertification();
    protected abstract RCCommons.AppTheme getAppTheme();
    protected abstract ReglementUtils getReglementsUtils();

    protected abstract ApplicationInitializer getApplicationInitialiser();

    /**
     * Returns the Application itself, so code reaching it through the IApplication interface gets
     * a context that outlives any activity.
     */
    @Override
    public Context getContext() {
        return this;
    }

    /**
     * Read only by the uncaught exception handler: when true, a crash ends the process with status
     * 0 instead of reaching the previous default handler.
     */
    public static boolean hasBeenStop = false;

    /**
     * Null until setCurrentActivity is called; this holds a strong reference, so it keeps whatever
     * activity was last set.
     */
    private Activity currentActivity = null;

    public Activity getCurrentActivity(){
        return currentActivity;
    }

    public void setCurrentActivity(Activity act){
        this.currentActivity = act;
    }



    @Override
    public void onCreate() {
        super.onCreate();

        // The private preference files are registered with CommonsCore before anything else in the
        // start-up sequence runs.
        CommonsCore.setSharedPreferences(getSharedPreferences(getPackageName(), MODE_PRIVATE));
        CommonsCore.setSharedPreferencesProfile(getSharedPreferences("GlobalPref", MODE_PRIVATE));
        CommonsCore.setContext(getApplicationContext());

        RCCore.setAppName(getApplicationName());

        // App folders are set up before the first KPI and developer log calls that follow.
        AppFileStorage.initFolderPath(this);
        Log_Kpi.start(Log_Kpi.KpiMetrics.DEMARRAGE_APPLI);
        Log_Dev.start.i(getClass(), "onCreate", "Init App folders : OK");

        RCCommons.init(getAppTheme());
        Log_Dev.start.i(getClass(), "onCreate", "RCCommons init : OK");

        CrashlyticsUtils.initCrashLytics(getApplicationContext());
        Log_Dev.start.i(getClass(), "onCreate", "Crashlytics init : OK");

        ReglementUtils.init(getReglementsUtils());
        Log_Dev.start.i(getClass(), "onCreate", "ReglementUtils init : OK");

        TicketModelManager.setCurrentManager(getTicketModelManager());
        Log_Dev.start.i(getClass(), "onCreate", "ReglementUtils init : OK");

        // An empty Intent is enqueued to start the background service's work at launch.
        RoverCashService.enqueueWork(getBaseContext(), new Intent());
        Log_Dev.start.i(getClass(), "onCreate", "Enqueue work : OK");

        CommonsCore.configureUniversalImageLoader(getApplicationContext());
        Log_Dev.start.i(getClass(), "onCreate", "Configure image loader : OK");

        ThreadPoolsManager.getInstance().prestartAllCoreThreads();

        // The flavor string comes from the R.string.flavor resource of the build.
        RCCore.flavor = CommonsCore.getResourceString(getApplicationContext(), R.string.flavor);
        Log_Dev.start.i(getClass(), "onCreate", "Set flavor : OK");

        LMBKioskActivator.init(this);
        Log_Dev.start.i(getClass(), "onCreate", "KioskActivator init : OK");

        StethoUtils.install(this);
        Log_Dev.start.i(getClass(), "onCreate", "Stetho install : OK");

        // The handler in place at this point becomes the delegate; init returns early if it is
        // already a RoverCashUncaughtExceptionHandler, so the wrapper is never nested.
        RoverCashUncaughtExceptionHandler.init(Thread.getDefaultUncaughtExceptionHandler());
        Log_Dev.start.i(getClass(), "onCreate", "Thread set uncaught exceptions : OK");

        SystemChangeReceiver.registerReceiver(this);
        Log_Dev.start.i(getClass(), "onCreate", "NetworkChangeReceiver : OK");

        // Both callbacks only act while Legislation is active and an active database exists, so
        // nothing is recorded before a profile database is open.
        SystemChangeReceiver.getInstance().setOnStateChange(new SystemChangeReceiver.OnNetworkStateChange() {
            @Override
            public void onNetworkStateChanged(int newState) {
                if (Legislation.isActive() && !DatabaseMaster.getInstance().isActiveDatabaseNull()) {
                    // -1 means the connection was lost
                    NFEvenement event = newState == -1 ? NFEvenement.DEBUT_HORS_CONNEXION : NFEvenement.FIN_HORS_CONNEXION;
                    // Any other state than -1, for example 1, records FIN_HORS_CONNEXION; a
                    // failure to record is logged so it does not escape the listener.
                    try {
                        Legislation.getInstance().enregistrerJet(event);
                    } catch (Exception e) {
                        Log_Dev.general.e(AbstractApplication.this.getClass(), "NetworkChangeReceiver#onNetworkStateChanged", e);
                    }

                }
            }

            @Override
            public void onDateChanged() {
                if (Legislation.isActive() && !DatabaseMaster.getInstance().isActiveDatabaseNull()) {
                    try {
                        Log_Dev.nf.i(AbstractApplication.class, "onDateChanged");

                        // Archiving runs on a new thread so the date-change callback returns at
                        // once; the catch covers only creating and starting that thread, not
                        // errors inside autoArchivageNF.
                        Utils.ThreadUtils.createAndStart(AbstractApplication.class, "onDateChanged",
                                () -> Legislation.getInstance().autoArchivageNF());
                    } catch (Exception e) {
                        Log_Dev.general.e(AbstractApplication.class, "onDateChanged", e);
                    }
                }
            }
        });

        Log_Dev.start.i(getClass(), "onCreate", "NetworkChangeReceiver set listener : OK");

        // The migration getter is published before the database base path is set.
        MigrationManager.migrationManagerGetter = getMigrationManagerGetter();

        LMBDatabase.getInstance().setBaseDbPath(getBaseDbPath());
        Log_Dev.start.i(getClass(), "onCreate", "Set db migration manager : OK");

        // Passing this registers the application as the IApplication that the terminal module
        // calls for devices, currency lookup, favourite device and demo mode.
        RCTpe.init(this);
        Log_Dev.start.i(getClass(), "onCreate", "TPE Module init : OK");
        RFID.init(new RFIDApplication());

        Ping.schedulePing();
        Log_Dev.start.i(getClass(), "onCreate", "Ping schedule : OK");

        // Calligraphy is installed as a ViewPump interceptor: views get OpenSans Regular by
        // default, and the fontPath attribute can name a different font per view.
        ViewPump.init(ViewPump.builder()
                .addInterceptor(new CalligraphyInterceptor(
                        new CalligraphyConfig.Builder()
                                .setDefaultFontPath("fonts/OpenSans-Regular.ttf")
                                .setFontAttrId(R.attr.fontPath)
                                .build()))
                .build());
        Log_Dev.start.i(getClass(), "onCreate", "Calligraphy setup : OK");

        TypefaceManager.addTextStyleExtractor(OpenSansTextStyleExtractor.getInstance());
        Log_Dev.start.i(getClass(), "onCreate", "TypefaceManager add text style : OK");


        Legislation.getInstance().setNumCertificat(getNumCertification());
        Log_Dev.start.i(getClass(), "onCreate", "NF set numCertificat : OK");

        LMBUUID.lmbUuid = getLMBUuid();
        Log_Dev.start.i(getClass(), "onCreate", "LMBUUID init : OK");

        // The activity and model bridges both come from the subclass and are given to AppBridge
        // together.
        AppBridge.getInstance().init(getActivityBridge(), getModelBridge());
        Log_Dev.start.i(getClass(), "onCreate", "AppBridge init : OK");

        EventDispacher.getInstance().setFactoryBuilder(getFactoryBuilder());
        Log_Dev.start.i(getClass(), "onCreate", "Injection des effets d'articles : OK");

        ArticleEffetListener.init(getArticleEffetListener());
        Log_Dev.start.i(getClass(), "onCreate", "EventDispatcher init : OK");

        RoverCashVariableInstance.setVariableValueManager(getVariableValueManager());
        Log_Dev.start.i(getClass(), "onCreate", "MappingManager init : OK");

        LMBVersionning.setLmbMinVersionAllowed(getMinVersionAllowed());
        Log_Dev.start.i(getClass(), "onCreate", "LMBVersionning init : OK");

        AppNotificationManager.init(addAppNotificationManager());
        Log_Dev.start.i(getClass(), "onCreate", "PeripheriquesDeviceInitialisor init : OK");

        AfficheurManager.getINSTANCE().init();
        Log_Dev.start.i(getClass(), "onCreate", "AfficheurManager init : OK");

        // ApplicationInitializer and ActionAccess are the last steps of onCreate.
        ApplicationInitializer.init(getApplicationInitialiser());
        Log_Dev.start.i(getClass(), "onCreate", "ApplicationInitializer init : OK");

        ActionAccess.init(getActionAccess());
        Log_Dev.start.i(getClass(), "onCreate", "ActionAccess init : OK");
    }


    /**
     * Picks screens by form factor: CommonsCore.isTabMode() true selects the popup line editor and
     * landscape login, false selects the phone line editor activity and portrait login.
     */
    public static abstract class AbstractBridge extends ActivityBridge {

        protected AbstractBridge() {

        }

        @Override
        public Class getModifLineActivityClass() {
            return CommonsCore.isTabMode() ? PopUpModifLine.class : AbstractPhoneModifLineActivity.PhoneModifLineActivity.class;
        }

        @Override
        public Class getLoginActivity() {
            return CommonsCore.isTabMode() ? LoginLandscapeActivity.class : LoginPortraitActivity.class;
        }

        /**
         * A new instanciator is created on every call; nothing is cached.
         */
        @Override
        public UniversalSearchFunction.IUniversalSearchInstanciator getUniversalSearchInstanciator() {
            return new UniversalSearch.UniversalSearchInstanciator();
        }

        @Override
        public UniversalSearchEncaissementFunction.IUniversalSearchEncaissementInstanciator getUniversalSearchEncaissementInstanciator() {
            return new UniversalSearchEncaissement.UniversalSearchEncaissementEncaissementInstanciator();
        }
    }

    /**
     * The default is an anonymous ActionAccess with no overrides; subclasses override this to
     * supply their own.
     */
    protected ActionAccess getActionAccess(){
        return new ActionAccess(){};
    }

    @Override
    public void onLowMemory() {
        super.onLowMemory();
        // Only asks the runtime for a garbage collection; the JVM may ignore the request.
        Runtime.getRuntime().gc();
    }

    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
    }

    @Override
    public String getDevicesFolder() {
        return AppFileStorage.getLogDir();
    }

    /**
     * Reads every row of peripheriques_tpe and keeps the parsed json column only when it has at
     * least one key, so three rows with one empty object give an array of two devices.
     */
    @Override
    public JSONArray getPaymentDevices() {
        JSONArray array = new JSONArray();
        JSONObject curJson;
        for (HashMap<String, Object> row : QueryExecutor.rawSelect("SELECT * FROM peripheriques_tpe")) {
            curJson = GetterUtil.getJson(row, "json");
            if (curJson.length() > 0) {
                Utils.JSONUtils.put(array, curJson);
            }
        }
        return array;
    }

    @Override
    public void savePaymentDevice(PaymentDevice device, boolean sendEventToEs) {
        // The device is stored as its full JSON next to its uuid; the uuid is quoted with
        // sqlEscapeString so the where clause matches the literal value.
        JSONObject json = device.toJSON();
        String tableName = "peripheriques_tpe";
        ContentValues cv = new ContentValues();
        cv.put("uuid", device.getUUID());
        cv.put("json", json.toString());
        String where = "uuid = " + DatabaseUtils.sqlEscapeString(device.getUUID());
        // insertOrUpdate keyed on the uuid keeps one row per device, and the event below is typed
        // UPDATE whether the row was new or not.
        DatabaseMaster.getInstance().insertOrUpdate(tableName, cv, where);
        if(sendEventToEs){
            ConnecteurManager.queueIn(new PaymentDeviceFactory.PaymentDeviceEvent(JsonUtils.jsonToMap(json)), LMBEvent.Type.UPDATE);
        }
    }

    @Override
    public void removePaymentDevice(PaymentDevice device, boolean sendEventToEs) {
        // Rows are matched by escaped uuid, and the DELETE event carries the device's own JSON
        // rather than the stored row.
        String where = "uuid = " + DatabaseUtils.sqlEscapeString(device.getUUID());
        DatabaseMaster.getInstance().delete("peripheriques_tpe", where);
        if(sendEventToEs){
            ConnecteurManager.queueIn(new PaymentDeviceFactory.PaymentDeviceEvent(JsonUtils.jsonToMap(device.toJSON())), LMBEvent.Type.DELETE);
        }
    }

    @Override
    public void savePaymentDeviceFavori(String uuidFavori) {
        // The favourite uuid is kept in the TPV_FAVORI variable, which getUuidFavori reads back.
        RoverCashVariableInstance.TPV_FAVORI.set(uuidFavori);
    }

    @Override
    public Currency getCurrencyBySymbol(String symbol) {

        // Returns null when no currency matches the symbol, and the terminal module receives that
        // null.
        LMBDevise uDevise = LMBDevise.getBySymbol(symbol);

        if(uDevise != null){
            return uDevise.getRCCurrency();
        }
        return null;
    }

    @Override
    public String getUuidFavori() {
        return RoverCashVariableInstance.TPV_FAVORI.get();
    }

    @Override
    public long getUpTime() {
        return CommonsCore.getUpTime();
    }

    @Override
    public boolean isDemo(){
        return ProfileHolder.isActiveProfileDemo();
    }

    /**
     * Installed by init as the process-wide default handler; it logs the crash, then either exits
     * or delegates to the handler it replaced.
     */
    static class RoverCashUncaughtExceptionHandler implements Thread.UncaughtExceptionHandler{

        /**
         * Package-visible so AnrLoggingListener can reach the replaced handler directly.
         */
        Thread.UncaughtExceptionHandler mDefaultUncaughtExceptionHandler;

        private static void init(Thread.UncaughtExceptionHandler defaultUncaughtExceptionHandler) {
            if (defaultUncaughtExceptionHandler instanceof RoverCashUncaughtExceptionHandler) {
                return;
            }
            Thread.setDefaultUncaughtExceptionHandler(new RoverCashUncaughtExceptionHandler(defaultUncaughtExceptionHandler));
        }

        public RoverCashUncaughtExceptionHandler(Thread.UncaughtExceptionHandler defaultUncaughtExceptionHandler) {
            mDefaultUncaughtExceptionHandler = defaultUncaughtExceptionHandler;
        }

        @Override
        public void uncaughtException(Thread thread, Throwable ex) {
            if(ex != null){
                try {
                    // Prefers the cause's message and stack trace when the throwable has a cause,
                    // otherwise uses its own.
                    Log_Dev.general.f(AbstractApplication.class, "uncaughtException", ex.getCause() == null ? ex.getMessage() : ex.getCause().getMessage(), ex.getCause() == null ? ex.getStackTrace() : ex.getCause().getStackTrace());
                }catch (Exception e){
                    // A failure while logging is caught so the exit or delegation below still
                    // runs.
                    Log_Dev.general.e(AbstractApplication.class, "uncaughtException", "Erreur lors de la génération du log");
                }
            }
            // With hasBeenStop set the process ends with status 0 and the replaced handler never
            // sees the error.
            if(hasBeenStop) {
                System.exit(0);
            }else{
                mDefaultUncaughtExceptionHandler.uncaughtException(thread, ex);
            }

        }
    }


}
