/*
 * Times named operations and records each finished timing as a log entry, a warning when it runs
 * past the operation's limit and an info entry otherwise. A timing starts when a Log_Kpi is built,
 * or when the static start is called, and is finished by end, which does nothing unless the
 * operation's LogType is switched on. The on/off state of each type is read once, lazily, from a
 * configuration variable, and setState writes changes back to it. When
 * DebugHolder.AF.isMyTablette() holds, each finished timing is also kept in the in-memory
 * ConsulterLogsKpi registry, which groups entries and their distinct context values by metric. The
 * nested subclasses add their own context fields through the setInfosSupp hook, which end calls
 * before anything is written.
 */
package fr.zalritia.core.logger;

import android.os.Build;
import android.util.Log;

import fr.zalritia.core.config.MappingManager;
import fr.zalritia.core.config.variable.instance.RoverCashVariableInstance;
import fr.zalritia.core.database.DatabaseMaster;
import fr.zalritia.core.display.LMBDateFormatters;
import fr.zalritia.core.holder.DebugHolder;
import fr.zalritia.core.model.document.LMBDocLineStandard;
import fr.zalritia.core.utils.GetterUtil;
import fr.zalritia.tpe.utils.Utils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import javax.annotation.Nonnull;

import org.apache.log4j.Level;
import org.json.JSONException;
import org.json.JSONObject;

public class Log_Kpi extends InternalLogger {

    /**
     * Index name that getIndex reports for every entry of this logger.
     */
    public static final String LOG_KPI_INDEX = "rc_logs_kpi";

    private static final String LOG_LM = "LM_KPI_LOG";

    /**
     * Keys of the context object; KPIMETRICS also lets the private JSON constructor find the
     * metric again.
     */
    private static final String DEVICE_BRAND = "device_brand";
    private static final String DEVICE_MODEL = "device_model";
    private static final String ANDROID_VERSION = "android_version";
    private static final String KPIMETRICS = "kpi_metrics";

    /**
     * Keys of the top-level JSON built in generateFileLogTrace.
     */
    private static final String TIME = "time";
    private static final String TYPE = "log_type";
    private static final String LEVEL = "level";
    private static final String MESSAGE = "message";
    private static final String CONTEXT = "context";


    /**
     * Context object with device details, the metric name and any fields added through
     * addInfoSupp; it is built lazily and stored under CONTEXT.
     */
    protected JSONObject infosSupp;
    /**
     * Cached entry body, built on the first call to generateFileLogTrace and returned unchanged by
     * any later call.
     */
    protected JSONObject resultJSON;

    protected KpiMetrics kpiMetrics;

    /**
     * Start time in epoch milliseconds; end subtracts it from the current time.
     */
    protected long start;

    /**
     * Free text appended after the metric label in every message.
     */
    protected String msg;

    protected long duration;

    /**
     * Each metric has a LogType that decides whether it is recorded, a label and a warning limit
     * in milliseconds. A limit of 0, as for SYNCHRO_INITIALE, means the metric is never logged as
     * a warning.
     */
    public enum KpiMetrics {
        UNKNOW(LogType.UNKNOW, "Unknow", 2000),
        PROCESS_AM(LogType.ANIMATIONS_MARKETING, "AM.Process", 2000),
        UPDATE_AM(LogType.ANIMATIONS_MARKETING, "AM.Update", 10000),
        GET_AM_AND_CONDITION(LogType.ANIMATIONS_MARKETING, "AM.GetAMAndCondition", 10000),
        CHECK_CONDITION_AM(LogType.ANIMATIONS_MARKETING, "AM.Check", 500),
        APPLY_EFFETS_AM(LogType.ANIMATIONS_MARKETING, "AM.Apply", 200),
        FILL_TABLE(LogType.ANIMATIONS_MARKETING, "Attribut.FillTable", 200),
        CLEAN_TABLE(LogType.ANIMATIONS_MARKETING, "Attribut.CleanTable", 200),
        ADD_LINE(LogType.ANIMATIONS_MARKETING, "Attribut.AddLine", 200),
        UPDATE_LINE(LogType.ANIMATIONS_MARKETING, "Attribut.UpdateLine", 200),
        REMOVE_LINE(LogType.ANIMATIONS_MARKETING, "Attribut.RemoveLine", 200),
        INIT_CONFIG(LogType.ANIMATIONS_MARKETING, "Attribut.InitConfig", 200),
        GENERATE_DETAIL_EFFET(LogType.ANIMATIONS_MARKETING, "AM.GenerateDetail", 200),
        VENTE_VALIDATION(LogType.VENTE, "Vente.Validation", 3000),
        VENTE_VALIDATION_IMPRESSION(LogType.VENTE, "Vente.Validation.Impression", 1000),
        VENTE_VALIDATION_IMPRESSION_ATTENTE(LogType.VENTE, "Vente.Validation.Impression.Attente", 1000),
        VENTE_VALIDATION_IMPRESSION_INIT_JSON_WRAPPER(LogType.VENTE, "Vente.Validation.Impression.InitJsonWrapper", 1000),
        VENTE_ABANDON(LogType.VENTE, "Vente.Abandon", 300),
        PANIER_AJOUT_ARTICLE(LogType.VENTE, "Cart.Article.Add", 100),
        DOCUMENT_AJOUT_REGLEMENT(LogType.VENTE, "Reglement.Add", 30),
        DOCUMENT_REGROUPEMENT_LIGNE(LogType.VENTE, "Vente.RegroupementLigne", 200),
        IMPRESSION(LogType.VENTE, "Print", 1000),
        IMPRESSION_BEFORE_PRINT(LogType.VENTE, "Print.Before", 1000),
        IMPRESSION_DECODE_WRAPPER(LogType.VENTE, "Print.DecodeWrapper", 1000),
        IMPRESSION_CONNECTION(LogType.VENTE, "Print.Connect", 1000),
        IMPRESSION_SEND_ACTION(LogType.VENTE, "Print.SendAction", 3000),
        SQL(LogType.SQL, "Query", 100),
        API(LogType.API, "API", 2000),
        /**
         * 3*60*1000 = 180000 ms, so a start-up slower than three minutes is logged as a warning.
         */
        DEMARRAGE_APPLI(LogType.START, "Application.Start", 3*60*1000),
        GENERATION_ARCHIVE(LogType.START, "Archive.Generate", 3*60*1000),
        ENVOI_ARCHIVE(LogType.START, "Archive.Send", 3*60*1000),
        NF_INIT_NORME_LINE(LogType.NF, "NF.Line.Init", 1000),
        NF_INIT_NORME_DOCUMENT(LogType.NF, "NF.Doc.Init ", 1000),
        NF_VALIDATE_NORME_DOCUMENT(LogType.NF, "NF.Doc.Validate", 1000),
        NF_INIT_NORME_CAISSE_MOVE(LogType.NF, "NF.Move.Init", 1000),
        NF_TRACE_TICKET(LogType.NF, "NF.Ticket.Trace", 1000),
        NF_TRACE(LogType.NF, "NF.Trace", 1000),
        TPE(LogType.VENTE, "TPE", 3000),
        RECHERCHE_DOCUMENT_ACCUEIL(LogType.VENTE, "Accueil.Search.Document", 200),
        RECHERCHE_CLIENT_ACCUEIL(LogType.VENTE, "Accueil.Search.Client", 200),
        RECHERCHE_CLIENT_ANNUAIRE(LogType.VENTE, "Annuaire.Search.Client", 200),
        RECHERCHE_CLIENT_ANNUAIRE_EXTERNE(LogType.VENTE, "Annuaire.Search.ClientExterne", 200),
        RECHERCHE_ARTICLE_ACCUEIL(LogType.VENTE, "Accueil.Search.Article", 200),
        RECHERCHE_ARTICLE_EXTERNE(LogType.VENTE, "ArticleExterne", 200),
        RECHERCHE_ARTICLE_EXTERNE_ACCUEIL(LogType.VENTE, "Accueil.Search.ArticleExterne", 200),
        RECHERCHE_ARTICLE_EXTERNE_GL_LR(LogType.VENTE, "UniversalSearch.GL.LR", 200),
        RECHERCHE_ARTICLE_CATALOGUE(LogType.VENTE, "Catalogue.Search.Article", 200),
        RECHERCHE_ARTICLE_EXTERNE_CATALOGUE(LogType.VENTE, "Catalogue.Search.ArticleExterne", 200),
        RECHERCHE_ARTICLE_CODE_BARRE(LogType.SQL, "Search.ArticleCodeBarre", 50),
        PANIER_VERS_ENCAISSEMENT(LogType.VENTE, "Panier.Transition.Encaissement", 3000),

        SYNCHRO_INITIALE(LogType.START, "Synchronisation", 0),
        MIGRATION(LogType.START, "Migration", 60000),
        SSO(LogType.SSO, "GL SSO", 500),
        OUVERTURE_CAISSE(LogType.TIROIR_CAISSE, "Ouverture de caisse", 500),
        OUVERTURE_CAISSE_SCREEN(LogType.TIROIR_CAISSE, "Chargement de la page ouverture de caisse", 500),
        OUVERTURE_CAISSE_VALIDATION(LogType.TIROIR_CAISSE, "Validation de l'ouverture de caisse", 500),
        OUVERTURE_CAISSE_IMPRESSION(LogType.TIROIR_CAISSE, "Impression à l'ouverture de caisse", 500),
        FERMETURE_CAISSE(LogType.TIROIR_CAISSE, "Fermeture de caisse", 500),
        FERMETURE_CAISSE_SCREEN(LogType.TIROIR_CAISSE, "Chargement de la page fermeture de caisse", 500),
        FERMETURE_CAISSE_VALIDATION(LogType.TIROIR_CAISSE, "Validation de la fermeture de caisse", 500),
        FERMETURE_CAISSE_IMPRESSION(LogType.TIROIR_CAISSE, "Impression de la synthèse des ventes à la fermeture de caisse", 500),
        CONTROLE_CAISSE(LogType.TIROIR_CAISSE, "Controle de caisse", 500),
        CONTROLE_CAISSE_SCREEN(LogType.TIROIR_CAISSE, "Chargement de la page controle de caisse", 500),
        APPORT_CAISSE(LogType.TIROIR_CAISSE, "Apport de caisse", 500),
        APPORT_CAISSE_SCREEN(LogType.TIROIR_CAISSE, "Chargement de la page apport de caisse", 500),
        PRELEVEMENT_CAISSE(LogType.TIROIR_CAISSE, "Prelevement de caisse", 500),
        PRELEVEMENT_CAISSE_SCREEN(LogType.TIROIR_CAISSE, "Chargement de la page prelevement de caisse", 500);

        private LogType logType;
        private String message;
        private long delayBeforeWarning;

        KpiMetrics(LogType logType, String message, long delayBeforeWarning) {
            this.logType = logType;
            this.message = message;
            this.delayBeforeWarning = delayBeforeWarning;
        }

        public LogType getType() {
            return logType;
        }
    }

    public Log_Kpi(KpiMetrics kpiMetrics) {
        this(kpiMetrics, "");
    }

    public Log_Kpi(KpiMetrics kpiMetrics, String msg) {
        this.kpiMetrics = kpiMetrics;
        // A null metric falls back to UNKNOW, so later reads such as kpiMetrics.logType never meet
        // null.
        if (kpiMetrics == null){
            this.kpiMetrics = KpiMetrics.UNKNOW;
        }
        this.msg = msg;
        // Called only after kpiMetrics is resolved, because it reads kpiMetrics.name(). The clock
        // starts after this call, so building the context does not count toward the duration.
        getInfosSupp();
        start = System.currentTimeMillis();
    }

    @Override
    public String getIndex() {
        return LOG_KPI_INDEX;
    }

    /**
     * Lets the static end(KpiMetrics) backdate a fresh instance to the time saved by
     * start(KpiMetrics).
     */
    public void setStart(Long start) {
        this.start = start;
    }

    public JSONObject getInfosSupp() {
        if (infosSupp == null) {
            infosSupp = new JSONObject();
            Utils.JSONUtils.put(infosSupp, DEVICE_BRAND, Build.BRAND);
            Utils.JSONUtils.put(infosSupp, DEVICE_MODEL, Build.MODEL);
            Utils.JSONUtils.put(infosSupp, ANDROID_VERSION, Build.VERSION.RELEASE);
            Utils.JSONUtils.put(infosSupp, KPIMETRICS, kpiMetrics.name());
        }
        return infosSupp;
    }

    /**
     * A null value is stored as an empty string, so the key still shows in the context. Returns
     * this so calls can be chained.
     */
    public Log_Kpi addInfoSupp(String key, Object value) {
        if (value == null) {
            value = "";
        }
        Utils.JSONUtils.put(getInfosSupp(), key, value);
        return this;
    }

    /**
     * Finishes the timing. The subclass hook runs first so its fields are in the context before
     * the entry is built. The comparison is strict: for VENTE_ABANDON (300 ms), 450 ms gives a
     * warning and exactly 300 ms gives info. The entry is handed to ConsulterLogsKpi only when the
     * type is active.
     */
    public void end() {
        if (isActive(kpiMetrics.logType)) {
            duration = System.currentTimeMillis() - start;
            setInfosSupp();
            long warningNeeded = kpiMetrics.delayBeforeWarning;
            if (warningNeeded > 0 && duration > warningNeeded) {
                logWarning();
            } else {
                logInfo();
            }
            ConsulterLogsKpi.ajouter(this);
        }
    }

    public long getDuration() {
        return duration;
    }

    /**
     * With the default empty msg the result ends with a space, for example "Print ".
     */
    private String getMessage() {
        return kpiMetrics.message + " " + msg;
    }

    /**
     * A null type counts as inactive; otherwise the answer comes from the stored state map.
     */
    private static boolean isActive(LogType tag) {
        if (tag == null) {
            return false;
        }
        return Log_Kpi.getState(tag);
    }

    /**
     * Start times for the static start/end pair, keyed by metric, so only one timing per metric
     * can be open at a time and a second start overwrites the first.
     */
    private static HashMap<KpiMetrics, Long> logKpiList = new HashMap<>();

    /**
     * Records a start time only while the type is active, so a type switched on between start and
     * end yields no entry.
     */
    public static void start(KpiMetrics tag) {
        if (Log_Kpi.isActive(tag.getType())) {
            logKpiList.put(tag, System.currentTimeMillis());
        }
    }

    /**
     * Replays a stored start time through a new instance, so the static pair produces the same
     * output as the instance API. The entry is dropped after use, so a repeated end without a new
     * start does nothing.
     */
    public static void end(KpiMetrics tag) {
        if (Log_Kpi.isActive(tag.getType())) {
            Long time = logKpiList.get(tag);
            if (time != null) {
                Log_Kpi logKpi = new Log_Kpi(tag);
                logKpi.setStart(time);
                logKpi.end();
                logKpiList.remove(tag);
            }
        }
    }

    /**
     * The Android tag is LogType.toString(), for example "LM_KPI_LOG_VENTE". On the device matched
     * by isMyTablette, the notifier text is also sent through Log_Dev.
     */
    private void logWarning() {
        Log.w(kpiMetrics.logType.toString(), generateConsoleLogTrace(duration));
        trace(generateFileLogTrace(Level.WARN, duration));
        if (DebugHolder.AF.isMyTablette()) {
            Log_Dev.general.e(Log_Kpi.class, "WARNING", generateLogNotifier(duration));
        }
    }

    private void logInfo() {
        // getPrefix adds a timestamp only on the device matched by isMyTablette, and only the info
        // path uses it.
        Log.i(kpiMetrics.logType.toString(), getPrefix() + generateConsoleLogTrace(duration));
        trace(generateFileLogTrace(Level.INFO, duration));
    }

    /**
     * Hook for subclasses to add context fields; end calls it just before choosing between warning
     * and info.
     */
    protected void setInfosSupp() {
    }

    protected String getType() {
        return kpiMetrics.logType.toString();
    }

    protected String generateConsoleLogTrace(long duration) {
        return " Time : " + Log_Kpi.getDisplayableDuration(duration) + ": " + getMessage();
    }

    protected String generateLogNotifier(long duration) {
        return "[" + getMessage() + "] [Time = " + Log_Kpi.getDisplayableDuration(duration) + "]";
    }

    protected String getPrefix() {
        StringBuilder prefix = new StringBuilder();
        if (DebugHolder.AF.isMyTablette()) {
            prefix.append("[").append(LMBDateFormatters.getFormatterForRequest().format(Calendar.getInstance().getTime())).append("] ");
        }
        return prefix.toString();
    }

    /**
     * Splits milliseconds into hours, minutes and seconds using strict comparisons, and appends a
     * milliseconds part only when no hour or minute part was written. 3725500 gives "1h2min5s",
     * 2500 gives "2s500ms", and exactly 1000 gives "1000ms" because 1000 is not greater than 1000.
     */
    public static String getDisplayableDuration(Long duration) {
        long toDisplay = duration;
        String dur = "";
        if (toDisplay > 3600000) {
            long h = toDisplay / 3600000;
            dur += h + "h";
            toDisplay = toDisplay - (3600000 * h);
        }
        if (toDisplay > 60000) {
            long m = toDisplay / 60000;
            dur += m + "min";
            toDisplay = toDisplay - (60000 * m);
        }
        if (toDisplay > 1000) {
            long s = toDisplay / 1000;
            dur += s + "s";
            toDisplay = toDisplay - (1000 * s);
        }
        if(!dur.contains("min") && !dur.contains("h")){
            dur += toDisplay + "ms";
        }
        return dur;
    }

    /**
     * Builds the entry from getLogJson plus the level, duration, type name, message and context.
     * Because the result is cached, a second call with another level still returns the first
     * level.
     */
    private JSONObject generateFileLogTrace(Level level, Long duration) {
        if (resultJSON == null) {
            resultJSON = getLogJson();
            Utils.JSONUtils.put(resultJSON, LEVEL, level.toString());
            Utils.JSONUtils.put(resultJSON, TIME, duration);
            Utils.JSONUtils.put(resultJSON, TYPE, kpiMetrics.logType.name());
            Utils.JSONUtils.put(resultJSON, MESSAGE, getMessage());
            Utils.JSONUtils.put(resultJSON, CONTEXT, getInfosSupp());
        }
        return resultJSON;
    }

    public final JSONObject getResultJSON() {
        return resultJSON;
    }


    //=================================== Enum TYPES DES LOGS ===================================================================

    private static HashMap<String, Integer> logState;

    /**
     * Rebuilds the state map from the configuration variable whatever it held before. Types
     * missing from "log_types_levels" take "default_level", with 1 passed as the fallback.
     */
    public static void resetLogState() {
        logState = new HashMap<>();
        JSONObject kpiVariable = MappingManager.getInstance().getVariableValue(RoverCashVariableInstance.LOG_KPI_STATE);
        int defaultLog = GetterUtil.getInt(kpiVariable, "default_level", 1);
        JSONObject logsJson = GetterUtil.getJson(kpiVariable, "log_types_levels");
        for (LogType v : LogType.values()) {
            try {
                logState.put(v.name(), logsJson.has(v.name()) ? GetterUtil.getInt(logsJson.get(v.name())) : defaultLog);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Same build as resetLogState, but done only the first time; later calls return the cached
     * map, including changes made by setState.
     */
    private static HashMap<String, Integer> getLogState() {
        if (logState == null) {
            logState = new HashMap<>();
            JSONObject kpiVariable = MappingManager.getInstance().getVariableValue(RoverCashVariableInstance.LOG_KPI_STATE);
            int defaultLog = GetterUtil.getInt(kpiVariable, "default_level", 1);
            JSONObject logsJson = GetterUtil.getJson(kpiVariable, "log_types_levels");
            for (LogType v : LogType.values()) {
                try {
                    logState.put(v.name(), logsJson.has(v.name()) ? GetterUtil.getInt(logsJson.get(v.name())) : defaultLog);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }
        return logState;
    }

    public static boolean getState(@Nonnull LogType logType) {
        HashMap<String, Integer> logState = getLogState();
        // Only a stored value of exactly 1 means active, so 0, 2 or a missing type all count as
        // off.
        return logState != null && logState.containsKey(logType.name()) && logState.get(logType.name()) == 1;
    }

    /**
     * Stores 1 or 0 and saves the whole map at once.
     */
    public static void setState(@Nonnull LogType logType, boolean state) {
        getLogState().put(logType.name(), (state ? 1 : 0));
        saveLogState();
    }

    /**
     * The saved object holds only "log_types_levels", holding every type's current 0 or 1, with no
     * "default_level".
     */
    private static void saveLogState() {
        JSONObject config = new JSONObject();
        try {
            config.put("log_types_levels", new JSONObject(logState));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        MappingManager.getInstance().setVariableValue(RoverCashVariableInstance.LOG_KPI_STATE, config);
    }

    /**
     * Groups metrics for on/off control; the name also forms the Android log tag through toString.
     */
    public enum LogType {
        UNKNOW,
        START,
        VENTE,
        ANIMATIONS_MARKETING,
        SQL,
        SSO,
        API,
        TIROIR_CAISSE,
        NF;

        boolean isActif;

        /**
         * Evaluated once, when the enum is first loaded.
         */
        LogType() {
            this.isActif = DebugHolder.isDebugOrStaging();
        }

        LogType(boolean isActif) {
            this.isActif = isActif;
        }

        public boolean isActif() {
            return this.isActif;
        }

        @Override
        public String toString() {
            return LOG_LM + "_" + name();
        }
    }

    public static List<LogType> getLogs() {
        return Arrays.asList(LogType.values());
    }

    /**
     * Rebuilds an instance from a stored entry. The metric comes from the context's KPIMETRICS
     * field, and Enum.valueOf throws IllegalArgumentException on an unknown name. The start time
     * and msg are not restored.
     */
    private Log_Kpi(JSONObject resultJSON) {
        this.resultJSON = resultJSON;
        duration = Utils.JSONUtils.getLong(resultJSON, TIME);
        infosSupp = Utils.JSONUtils.getJSONObject(resultJSON, CONTEXT);
        kpiMetrics = KpiMetrics.valueOf(Utils.JSONUtils.getString(infosSupp, KPIMETRICS));
    }

    /**
     * In-memory catalogue of finished timings. mapKpi maps an id to its entry, megaMap maps a
     * metric to its ids in insertion order, and valeursPossiblesParKpiMetrics maps a metric to
     * each context key and that key's distinct values. Every public entry point returns early
     * unless isMyTablette holds.
     */
    public static class ConsulterLogsKpi {

        /**
         * Next id to hand out; ids start at 1 and only grow.
         */
        private static long idKpi = 1;

        private static KpiStacker stacker;

        private static Map<Long, Log_Kpi> mapKpi = new ConcurrentHashMap<>();

        private static Map<KpiMetrics, List<Long>> megaMap = new ConcurrentHashMap<>();

        private static Map<KpiMetrics, Map<String, List>> valeursPossiblesParKpiMetrics = new ConcurrentHashMap<>();

        /**
         * Creates the stacker at most once, and only once the database instance is available;
         * until then ajouter still fills the maps.
         */
        private static void init() {
            if (!DebugHolder.AF.isMyTablette()) {
                return;
            }
            if (stacker != null) {
                return;
            }
            if (DatabaseMaster.getInstance().getDatabase() == null) {
                return;
            }
            stacker = new KpiStacker();
        }

        public static void ajouter(Log_Kpi kpi) {
            if (!DebugHolder.AF.isMyTablette()) {
                return;
            }
            init();
            insert(kpi);

            if (stacker != null) {
                stacker.add(kpi);
            }
        }

        private static void insert(Log_Kpi kpi) {
            if (!DebugHolder.AF.isMyTablette()) {
                return;
            }
            // Takes the id and then advances the counter, so the first entry gets 1 and the next
            // gets 2.
            long id = idKpi++;
            mapKpi.put(id, kpi);
            JSONObject infos = kpi.getInfosSupp();
            addKpi(kpi.kpiMetrics, id);

            // app_version is read from the entry body rather than the context, so it is collected
            // per metric like any context key.
            addValeurPossible(kpi.kpiMetrics, "app_version", Utils.JSONUtils.get(kpi.resultJSON, "app_version"));

            for (Iterator<String> keys = infos.keys(); keys.hasNext(); ) {
                String key = keys.next();
                addValeurPossible(kpi.kpiMetrics, key, Utils.JSONUtils.get(infos, key));
            }

        }

        private static void addKpi(KpiMetrics kpiMetrics, long id) {
            synchronized (megaMap) {
                if (!megaMap.containsKey(kpiMetrics)) {
                    megaMap.put(kpiMetrics, new ArrayList<Long>());
                }
                megaMap.get(kpiMetrics).add(id);
            }
        }

        /**
         * The metric-name key is skipped because every entry of a metric carries the same value
         * for it. Values are kept once each, compared with equals.
         */
        private static void addValeurPossible(KpiMetrics key1, String key2, Object value) {
            if (key2.equals(Log_Kpi.KPIMETRICS)) {
                return;
            }
            synchronized (valeursPossiblesParKpiMetrics) {
                if (!valeursPossiblesParKpiMetrics.containsKey(key1)) {
                    valeursPossiblesParKpiMetrics.put(key1, new HashMap<String, List>());
                }
                Map<String, List> valeurs = valeursPossiblesParKpiMetrics.get(key1);

                if (!valeurs.containsKey(key2)) {
                    valeurs.put(key2, new ArrayList());
                }
                List<Object> v = valeurs.get(key2);
                if (v != null && !v.contains(value)) {
                    v.add(value);
                }
            }

        }

        /**
         * Returns a copy. Since insert always records app_version, every metric that has had an
         * entry appears here.
         */
        public static List<KpiMetrics> getMetrics() {
            return new ArrayList<>(valeursPossiblesParKpiMetrics.keySet());
        }

        /**
         * Returns the live inner map, or null for a metric with no entries yet.
         */
        public static Map<String, List> getMapPossibles(KpiMetrics kpiMetrics) {
            return valeursPossiblesParKpiMetrics.get(kpiMetrics);
        }

        /**
         * Builds a new list in insertion order and skips any id that has no entry in mapKpi.
         */
        public static List<Log_Kpi> getAllKpi(KpiMetrics kpiMetrics) {
            if (!megaMap.containsKey(kpiMetrics)) {
                return new ArrayList<>();
            } else {
                List<Log_Kpi> kpiList = new ArrayList<>();
                synchronized (megaMap) {
                    for (Long id : megaMap.get(kpiMetrics)) {
                        synchronized (mapKpi) {
                            Log_Kpi kpi = mapKpi.get(id);
                            if (kpi != null) {
                                kpiList.add(kpi);
                            }
                        }
                    }
                }
                return kpiList;
            }
        }


        /**
         * Processes entries passed to stacker.add in ajouter.
         */
        private static class KpiStacker extends fr.zalritia.core.utils.Utils.Stacker<Log_Kpi> {

            @Override
            protected void execute(Log_Kpi toInsert) {
                if (!DebugHolder.AF.isMyTablette()) {
                    return;
                }
                // Nothing is persisted here; the database is only fetched.
                DatabaseMaster.getInstance().getDatabase();
            }

        }

    }

    /**
     * Adds the statement text to the context and appends it to both the console and notifier text.
     */
    public static class KpiSQL extends Log_Kpi {
        private String sql;

        public KpiSQL(String sql) {
            super(KpiMetrics.SQL);
            this.sql = sql;
        }

        @Override
        protected void setInfosSupp() {
            addInfoSupp("sql", sql);
        }


        @Override
        protected String generateLogNotifier(long duration) {
            return super.generateLogNotifier(duration) + " [SQL : '" + sql + "']";
        }

        @Override
        protected String generateConsoleLogTrace(long duration) {
            return super.generateConsoleLogTrace(duration) + " ['" + sql + "']";
        }
    }

    /**
     * Adds url, prefixApi and api to the context; the displayed name is prefixApi and api joined
     * with no separator.
     */
    public static class KpiApi extends Log_Kpi {
        private String url;
        private String prefixApi;
        private String api;

        public KpiApi(String url, String prefixApi, String api) {
            super(KpiMetrics.API);
            this.url = url;
            this.prefixApi = prefixApi;
            this.api = api;
        }

        @Override
        protected void setInfosSupp() {
            addInfoSupp("url", url);
            addInfoSupp("prefixApi", prefixApi);
            addInfoSupp("api", api);
        }

        @Override
        protected String generateLogNotifier(long duration) {
            return super.generateLogNotifier(duration) + " [API : '" + prefixApi + api + "']";
        }

        @Override
        protected String generateConsoleLogTrace(long duration) {
            return super.generateConsoleLogTrace(duration) + " [API : '" + prefixApi + api + "']";
        }
    }

    /**
     * Adds the printer brand, model and the ordres count to the context; the text output is
     * unchanged.
     */
    public static class KpiPrint extends Log_Kpi {
        private String brand;
        private String model;
        private int ordres;

        public KpiPrint(String brand, String model, int ordres) {
            super(KpiMetrics.IMPRESSION);
            this.brand = brand;
            this.model = model;
            this.ordres = ordres;
        }

        @Override
        protected void setInfosSupp() {
            addInfoSupp("brand", brand);
            addInfoSupp("model", model);
            addInfoSupp("ordres", ordres);
        }
    }

    /**
     * Appends the whole context JSON, including the device fields, to the console line.
     */
    public static class KpiWithInfoSuppDisplayed extends Log_Kpi {
        public KpiWithInfoSuppDisplayed(KpiMetrics kpiMetrics) {
            super(kpiMetrics);
        }

        @Override
        protected String generateConsoleLogTrace(long duration) {
            return super.generateConsoleLogTrace(duration) + " infos supp : " + getInfosSupp().toString();
        }
    }

    /**
     * The article key is read when end runs, not at construction, so docLine and its article must
     * still be set then.
     */
    public static class KpiAjoutArticle extends Log_Kpi {

        private LMBDocLineStandard docLine;

        public KpiAjoutArticle(LMBDocLineStandard docLine) {
            super(KpiMetrics.PANIER_AJOUT_ARTICLE);
            this.docLine = docLine;
        }

        @Override
        protected void setInfosSupp() {
            addInfoSupp("id_article", docLine.getArticle().getKeyValue());
        }
    }

    public static class KpiTPE extends Log_Kpi {
        private String nameTPE;

        public KpiTPE(String nameTPE) {
            super(KpiMetrics.TPE);
            this.nameTPE = nameTPE;
        }

        @Override
        protected void setInfosSupp() {
            addInfoSupp("nameTPE", nameTPE);
        }

        /**
         * Replaces the text after the label; it must be called before end, because the entry's
         * message is fixed the first time it is built.
         */
        public void setMessage(String msg) {
            this.msg = msg;
        }
    }
}
