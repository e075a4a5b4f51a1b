/*
 * Provides one logger object per functional category. Each logger has a priority level that
 * decides whether its info and debug messages are emitted; errors, fatals and warnings are always
 * emitted. Each message goes to the Android log under a tag built from the category. Through the
 * inherited trace method it is also written as a JSON record holding level, category, class path
 * and a numbered message. Priority levels per category are loaded lazily from a stored
 * configuration variable when the first instance is built, can be reloaded with
 * resetLogPriorities, and are written back when one category's level is changed.
 */
package fr.zalritia.core.logger;

import android.util.Log;

import fr.zalritia.core.config.MappingManager;
import fr.zalritia.core.config.variable.instance.RoverCashVariableInstance;
import fr.zalritia.core.display.LMBDateFormatters;
import fr.zalritia.core.holder.DebugHolder;
import fr.zalritia.core.utils.GetterUtil;

import java.lang.reflect.Field;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

import org.apache.log4j.Level;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Logs de développement hiérarchisés par type de log et niveau de priorité.
 * Les logs sont écrits dans les logs android et tracés sous l'index {@link #LOG_DEV_INDEX}.
 */
public class Log_Dev extends InternalLogger implements fr.zalritia.tpe.utils.logging.Log_Dev.ILog_Dev {
    /**
     * Prefix of every Android log tag; LogType.toString joins it to the category name, giving for
     * example LM_LOG_SQL.
     */
    private static final String LOG_LM = "LM_LOG";
    /**
     * Index name returned by getIndex for every record of this logger.
     */
    public static final String LOG_DEV_INDEX = "rc_logs_dev";

    /**
     * Keys of the JSON record built by generateFileLogTrace.
     */
    private static final String LEVEL = "level";
    private static final String TYPE = "log_type";
    private static final String CLASS = "class_path";
    private static final String MESSAGE = "message";

    /**
     * Raw priority numbers keyed by LogType name. It stays null until getLogPriorities first runs,
     * which happens while the first static instance below is being constructed. Numbers are kept
     * as read, so an out-of-range value stays in the map even though Priorities.get turns it into
     * LOW.
     */
    private static HashMap<String, Integer> logPriorities;


    /******     List de type de logs     ******/

    public static final Log_Dev api                           = new Log_Dev(LogType.API);
    /**
     * Any static field of type Log_Dev declared here is found by getLogs through reflection, so it
     * is refreshed by resetLogPriorities; building each one reads its priority from the lazily
     * loaded map.
     */
    public static final Log_Dev start                         = new Log_Dev(LogType.START);
    public static final Log_Dev general                       = new Log_Dev(LogType.GENERAL);
    public static final Log_Dev article                       = new Log_Dev(LogType.ARTICLE);
    public static final Log_Dev printers                      = new Log_Dev(LogType.PRINTERS);
    public static final Log_Dev ticket                        = new Log_Dev(LogType.TICKET);
    public static final Log_Dev afficheur                     = new Log_Dev(LogType.AFFICHEUR);
    public static final Log_Dev afficheur_screen              = new Log_Dev(LogType.AFFICHEUR_SCREEN);
    public static final Log_Dev vente                         = new Log_Dev(LogType.VENTE);
    public static final Log_Dev client                        = new Log_Dev(LogType.CLIENT);
    public static final Log_Dev am                            = new Log_Dev(LogType.ANIMATIONS_MARKETING);
    public static final Log_Dev edi                           = new Log_Dev(LogType.EDI);
    public static final Log_Dev retourArticle                 = new Log_Dev(LogType.RETOUR_ARTICLE);
    public static final Log_Dev remise                        = new Log_Dev(LogType.REMISE);
    public static final Log_Dev files                         = new Log_Dev(LogType.FILES);
    public static final Log_Dev init                          = new Log_Dev(LogType.INITIALISATION);
    public static final Log_Dev model                         = new Log_Dev(LogType.MODEL);
    public static final Log_Dev request                       = new Log_Dev(LogType.REQUEST);
    public static final Log_Dev vendeur                       = new Log_Dev(LogType.VENDEUR);
    public static final Log_Dev sql                           = new Log_Dev(LogType.SQL);
    public static final Log_Dev demos                         = new Log_Dev(LogType.DEMOS);
    public static final Log_Dev tpe                           = new Log_Dev(LogType.TPE);
    public static final Log_Dev activity                      = new Log_Dev(LogType.ACTIVITY);
    public static final Log_Dev nf                            = new Log_Dev(LogType.NF);
    public static final Log_Dev msr                           = new Log_Dev(LogType.MSR);
    public static final Log_Dev tuleap                        = new Log_Dev(LogType.TULEAP);
    public static final Log_Dev popup                         = new Log_Dev(LogType.POPUP);
    public static final Log_Dev porteMonnaie                  = new Log_Dev(LogType.PORTE_MONNAIE);
    public static final Log_Dev pad                           = new Log_Dev(LogType.PAD);
    public static final Log_Dev caisse                        = new Log_Dev(LogType.TIROIR_CAISSE);
    public static final Log_Dev configuration                 = new Log_Dev(LogType.CONFIGURATION);
    public static final Log_Dev commande                      = new Log_Dev(LogType.COMMANDE);
    public static final Log_Dev sequenceNumber                = new Log_Dev(LogType.SEQUENCE_NUMBER);
    public static final Log_Dev reglement                     = new Log_Dev(LogType.REGLEMENT);
    public static final Log_Dev licencesFonctionnalites       = new Log_Dev(LogType.LICENCES_FONTIONNALITES);
    public static final Log_Dev process                       = new Log_Dev(LogType.PROCESS);
    public static final Log_Dev inventaire                    = new Log_Dev(LogType.INVENTAIRES);
    public static final Log_Dev cap                           = new Log_Dev(LogType.CAP);
    public static final Log_Dev effetArticle                  = new Log_Dev(LogType.EFFET_ARTICLE);
    public static final Log_Dev ccm                           = new Log_Dev(LogType.CCM);
    public static final Log_Dev nfc                           = new Log_Dev(LogType.NFC);
    public static final Log_Dev sauvegarde                    = new Log_Dev(LogType.SAUVEGARDE);
    public static final Log_Dev thread                        = new Log_Dev(LogType.THREAD);
    public static final Log_Dev monnayeur                     = new Log_Dev(LogType.MONNAYEUR);
    public static final Log_Dev sso                           = new Log_Dev(LogType.SSO);

    /******     Type de logs     ******/

    public enum LogType {
        API,
        START,
        GENERAL,
        ARTICLE,
        INITIALISATION,
        VENTE,
        CLIENT,
        ANIMATIONS_MARKETING,
        RETOUR_ARTICLE,
        DEMOS,
        REMISE,
        EDI,
        VENDEUR,
        REQUEST,
        PRINTERS,
        TICKET,
        AFFICHEUR,
        AFFICHEUR_SCREEN,
        PAD,
        MODEL,
        TPE,
        FILES,
        ACTIVITY,
        TULEAP,
        POPUP,
        PORTE_MONNAIE,
        CONFIGURATION,
        COMMANDE,
        SQL,
        TIROIR_CAISSE,
        REGLEMENT,
        NF,
        /**
         * NF_ARCHIVE has no Log_Dev field above, so it gets an entry in the priority map but is
         * not part of getLogs.
         */
        NF_ARCHIVE,
        MSR,
        SEQUENCE_NUMBER,
        LICENCES_FONTIONNALITES,
        PROCESS,
        INVENTAIRES,
        CAP,
        EFFET_ARTICLE,
        CCM,
        NFC,
        SAUVEGARDE,
        THREAD,
        MONNAYEUR,
        SSO;

        Priorities defautLevel;

        LogType(){
            // Every constant uses this no-argument constructor, so the default is HIGH when
            // DebugHolder.isDebugOrStaging() is true at enum initialisation and NORMAL otherwise.
            this(DebugHolder.isDebugOrStaging() ? Priorities.HIGH : Priorities.NORMAL);
        }

        LogType(Priorities level){
           defautLevel = level;
        }

        @Override
        public String toString(){
            // Used as the Android log tag, e.g. SQL becomes LM_LOG_SQL.
            return LOG_LM + "_" + this.name();
        }

    }

    /**
     * Maps a stored number to a log4j threshold: LOW keeps info and debug closed, NORMAL opens
     * info, HIGH (Level.ALL) opens debug too; see normal() and high().
     */
    public enum Priorities {
        LOW(0, Level.WARN), NORMAL(1, Level.INFO), HIGH(2, Level.ALL);

        public int value;
        public Level lvl;

        Priorities(int value, Level lvl){
            this.value = value;
            this.lvl = lvl;
        }

        /**
         * Any number other than 1 or 2, including 0, negatives and anything above 2, becomes LOW;
         * a stored 5 yields LOW.
         */
        static Priorities get(int value){
            switch (value){
                case 1:
                    return NORMAL;
                case 2:
                    return HIGH;
                default :
                    return LOW;
            }
        }
    }

    /**
     * Collects timestamped lines during one operation and emits them as a single info entry of the
     * given logger, so the whole batch is subject to that logger's info gate at send time.
     */
    public static class LogStack {

        /**
         * One formatter shared by all LogStack objects.
         */
        private static SimpleDateFormat dateFormatter = LMBDateFormatters.getFullTimeMillisFormatter();

        private List<String> logs = new ArrayList<>();
        private Log_Dev type;
        private Class classe;
        private String method;

        public LogStack(Log_Dev type, Class classe, String method){
            this.type = type;
            this.classe = classe;
            this.method = method;
        }

        public void add(String log){
            // The time is taken when the line is added, not when send runs, so each line keeps its
            // own timing.
            String message = dateFormatter.format(new Date()) + " : "+log;
            logs.add(message);
            // Echoes each line to standard error when DebugHolder.AF.isMyTablette() is true,
            // independently of the info gate.
            if(DebugHolder.AF.isMyTablette()){
                System.err.println(message);
            }
        }

        public void send(){
            String bigLog = "";
            // An empty stack emits no entry at all rather than an empty one.
            if(logs.isEmpty()){
                return;
            }
            // Lines are joined with CRLF; every line, the last included, ends with one.
            for (String lg : logs) {
                bigLog += (lg + "\r\n");
            }

            // Goes through i, so nothing is written when the logger's priority is LOW.
            type.i(classe, method, bigLog);
        }

    }

    private LogType logType;
    /**
     * Current threshold; set at construction and changed by updatePriorityLevel and refresh.
     */
    private Priorities priority;

    /**
     * Sequence number shared by all categories and prefixed to each file record's message; see
     * generateFileLogTrace.
     */
    private static int log_cpt = 0;

    private Log_Dev(LogType type){
        this.logType = type;
        // LOW is used only when the type's name has no entry in the map.
        priority = getLogPriorities().containsKey(type.name()) ? Priorities.get(getLogPriorities().get(logType.name())) : Priorities.LOW;
    }

    @Override
    public String getIndex() {
        return LOG_DEV_INDEX;
    }

    public String getLogTypeName(){
        return logType.name();
    }

    /**Pour changer le niveau de priorité d'un type de log
     * @param level : Valeurs possibles :
     *              0 -> Seulement les warnings et erreurs
     *              1 -> Warnings, erreurs et infos
     *              2 -> Tout*/
    public void updatePriorityLevel(int level){
        // Level 2 gives HIGH; level 7 gives LOW in memory while the raw 7 is stored and read back
        // on the next load.
        this.priority = Priorities.get(level);
        // Written straight into the static map, which is already loaded because construction
        // called getLogPriorities; savePriorities then persists the whole map.
        logPriorities.put(logType.name(), level);
        savePriorities();
    }

    private void refresh(){
        // Re-reads this logger's threshold from the map after resetLogPriorities has rebuilt it.
        priority = getLogPriorities().containsKey(logType.name()) ? Priorities.get(getLogPriorities().get(logType.name())) : Priorities.LOW;
    }

    public static List<Log_Dev> getLogs(){
        // Reflection finds every static Log_Dev field; fields of other types, such as the map or
        // logType, are skipped by the type check.
        Field[] fields = Log_Dev.class.getDeclaredFields();
        List<Log_Dev> logs = new ArrayList<>();
        for(Field field : fields){
            if(field.getType() == Log_Dev.class){
                try {
                    // For a static field the argument to get is ignored, so passing the class
                    // object works.
                    logs.add((Log_Dev) field.get(Log_Dev.class));
                } catch (IllegalAccessException e) {
                    e.printStackTrace();
                }
            }
        }
        // Sorted by enum name, e.g. AFFICHEUR before API, so the order does not depend on field
        // declaration order.
        Collections.sort(logs, new Comparator<Log_Dev>() {
            @Override
            public int compare(Log_Dev o1, Log_Dev o2) {
                return o1.logType.name().compareTo(o2.logType.name());
            }
        });

        return logs;
    }

    public int getPriority(){
        // Returns 0, 1 or 2 even when a different raw number is stored.
        return priority.value;
    }

    /******     LEVELS     ******/

    private boolean normal() {
        // log4j orders ALL below INFO below WARN, so this holds for NORMAL (INFO) and HIGH (ALL)
        // and fails for LOW (WARN).
        return Priorities.NORMAL.lvl.isGreaterOrEqual(priority.lvl);
    }

    private boolean high() {
        // True only for HIGH, whose level is ALL, unless DebugHolder.AF.allowLogType(logType)
        // enables this type regardless of priority.
        return Priorities.HIGH.lvl.isGreaterOrEqual(priority.lvl) || DebugHolder.AF.allowLogType(logType);
    }


    /******     ERROR     ******/


    @Override
    public void e(Class source, String methodName, String message) {
        // Errors bypass the priority gate and by default also print the current thread's stack.
        e(source, methodName, message, true);
    }
    public void e(Class source, String methodName, String message, boolean withStacktrace) {
        String messageError = generateConsoleLogTrace(source, methodName, message);
        Log.e(logType.toString(), messageError);
        trace(generateFileLogTrace(Level.ERROR, source, methodName, message));
        // The stack printed is the current thread's, not an exception's; it is skipped when
        // DebugHolder.AF.isMyTablette() is true.
        if(withStacktrace && !DebugHolder.AF.isMyTablette()){
            printStackTrace(Level.ERROR, source, methodName, Thread.currentThread().getStackTrace());
        }
        // Errors pass true here, where w passes false for the same call.
        DebugHolder.DebugNotifier.addError(true, messageError);
    }

    public void e(Class source, String methodName, String message, Throwable th, boolean withStacktrace) {
        String messageError = generateConsoleLogTrace(source, methodName, message);
        Log.e(logType.toString(), messageError);
        trace(generateFileLogTrace(Level.ERROR, source, methodName, message));
        // Unlike the overload above, the frames come from th, and a null th prints no frames.
        if(withStacktrace && !DebugHolder.AF.isMyTablette() && th!=null){
            printStackTrace(Level.ERROR, source, methodName, th.getStackTrace());
        }
        DebugHolder.DebugNotifier.addError(true, messageError);
    }

    /**
     * Permet de logger une exception avec sa stacktrace
     * Le message affiché dans le log console sera le message {@link Throwable#getMessage()} de la cause.
     */
    public void e(Class source, String methodName, Throwable cause) {
        // A null cause still logs an entry, with an empty message and the current thread's stack;
        // a cause whose getMessage() is null shows as the text null.
        if(cause != null){
            e(source, methodName, cause.getMessage(), cause);
        }else{
            e(source, methodName, "");
        }
    }
    /**
     * Permet de logger une exception avec sa stacktrace
     */
    public void e(Class source, String methodName, String message, Throwable cause) {
        e(source, methodName, message, cause, true);
    }

    /**
     * Prints the given frames without the DebugHolder.AF check that the other overloads apply.
     */
    public void e(Class source, String methodName, String message, StackTraceElement[] trace) {
        String messageError = generateConsoleLogTrace(source, methodName, message);
        Log.e(logType.toString(), messageError);

        trace(generateFileLogTrace(Level.ERROR, source, methodName, message));
        printStackTrace(Level.ERROR, source, methodName, trace);
        DebugHolder.DebugNotifier.addError(true, messageError);
    }
    
    /**
     * Same as the array overload of e, but the file record has level FATAL; the Android log still
     * uses the error priority.
     */
    public void f(Class source, String methodName, String message, StackTraceElement[] trace){
        String messageError = generateConsoleLogTrace(source, methodName, message);
        Log.e(logType.toString(), messageError);

        trace(generateFileLogTrace(Level.FATAL, source, methodName, message));
        printStackTrace(Level.FATAL, source, methodName, trace);
        DebugHolder.DebugNotifier.addError(true, messageError);
    }

    /**
     * Writes one Android log line per frame, under the category tag plus method name, and gathers
     * the same text between START and END markers into a single file record at the given level.
     */
    private void printStackTrace(Level level, Class source, String methodName, StackTraceElement[] stackTrace) {
        String logtype = logType.toString();

        Log.e(logtype + " / " + methodName, "<<<<<<<<<<<<<<<<<<<<<<<<< START "+source+"."+methodName+">>>>>>>>>>>>>>>>>>>>>>>>>");
        String trace = "<<<<<<<<<<<<<<<<<<<<<<<<< START "+source+"."+methodName+">>>>>>>>>>>>>>>>>>>>>>>>>\n";
        for (StackTraceElement s : stackTrace) {
            // Skips any frame whose text contains Log_Dev, which drops this logger's own calls,
            // including those of LogStack since its frames read Log_Dev$LogStack.
            if(!s.toString().contains("Log_Dev")) {
                Log.e(logtype + " / " + methodName, s.toString());
                trace += (s.toString() + "\n");
            }
        }
        Log.e(logtype+" / "+methodName, "<<<<<<<<<<<<<<<<<<<<<<<<< END "+source+"."+methodName+">>>>>>>>>>>>>>>>>>>>>>>>>");
        trace += "<<<<<<<<<<<<<<<<<<<<<<<<< END "+source+"."+methodName+">>>>>>>>>>>>>>>>>>>>>>>>>";

        // The whole trace becomes one record, so it consumes a single sequence number.
        trace(generateFileLogTrace(level, source, methodName, trace));
    }


    /******     WARNING     ******/


    @Override
    public void w(Class source, String methodName, String message) {
        // Warnings are never gated by priority.
        String messageError = generateConsoleLogTrace(source, methodName, message);
        Log.w(logType.toString(), messageError);
        trace(generateFileLogTrace(Level.WARN, source, methodName, message));
        DebugHolder.DebugNotifier.addError(false, messageError);
    }


    /******     INFO     ******/


    @Override
    public boolean i(){
        // True for NORMAL and HIGH priority, false for LOW.
        return normal();
    }

    public void i(Class source, String methodName) {
        i(source, methodName, "");
    }

    @Override
    public void i(Class source, String methodName, String message) {
        if (i()) {
            // When the gate is open the message also goes to the file log; the Android priority is
            // error instead of info when DebugHolder.AF.isMyTablette() is true.
            if(DebugHolder.AF.isMyTablette())
                Log.e(logType.toString(), generateConsoleLogTrace(source, methodName, message)); //Pour pouvoir voir le message dans le Logcat en tuant l'appli
            else
                Log.i(logType.toString(), generateConsoleLogTrace(source, methodName, message));
            trace(generateFileLogTrace(Level.INFO, source, methodName, message));
        } else if (DebugHolder.GT.isMyTablette()){
            Log.i(logType.toString(), generateConsoleLogTrace(source, methodName, message));
        }
    }


    /******     DEBUG     ******/

    @Override
    public boolean d(){
        // True only for HIGH, or when DebugHolder.AF.allowLogType enables the type.
        return high();
    }

    public void d(Class source, String methodName) {
        d(source, methodName, "");
    }

    @Override
    public void d(Class source, String methodName, String message) {
        if (d()) {
            Log.d(logType.toString(), generateConsoleLogTrace(source, methodName, message));
            trace(generateFileLogTrace(Level.DEBUG, source, methodName, message));
        } else if(DebugHolder.GT.isMyTablette() || DebugHolder.AF.isMyTablette()){
            Log.d(logType.toString(), generateConsoleLogTrace(source, methodName, message));
        }
    }

    /******     METHODES COMMUNES     ******/


    private String generateConsoleLogTrace(Class source, String method, String message) {
        String name = source.getSimpleName();
        String emptySpaces_1 = "";
        // Pads the simple name with spaces to 20 characters, e.g. a 3-letter name gets 17; names
        // of 20 or more are left as they are, and an anonymous class's empty simple name becomes
        // 20 spaces.
        for (int i = 0; i < 20 - name.length(); i += 1) {
            emptySpaces_1 += " ";
        }
        name += emptySpaces_1;

        // A bracketed timestamp is prefixed only when DebugHolder.AF.isMyTablette() is true; the
        // rest is padded name, dot, method, colon and message.
        return (DebugHolder.AF.isMyTablette() ? "["+LMBDateFormatters.getFullTimeMillisFormatter().format(Calendar.getInstance().getTime())+"]" : "") + name + "." + method + ": " + message;
    }

    private JSONObject generateFileLogTrace(Level level, Class source, String methodName, String message) {
        // Starts from the base JSON given by the inherited getLogJson and adds the four keys.
        JSONObject logLM = getLogJson();
        try {
            // The counter runs 1, 2 … 999, 0, 1, so numbers repeat every 1000 records across all
            // categories. It is advanced before the puts, so a failed put still consumes a number.
            log_cpt = (log_cpt + 1) % 1000;
            logLM.put(LEVEL, level.toString());
            logLM.put(TYPE, logType.name());
            // getCanonicalName is null for anonymous and local classes, which makes this read
            // null.method.
            logLM.put(CLASS, source.getCanonicalName()+"."+methodName);
            logLM.put(MESSAGE, log_cpt +"/ "+message);

        } catch (JSONException e) {
            e.printStackTrace();
        }
        return logLM;
    }


    /************************** **************************** ****************************
     * ******** LOGS PRIORITE ***********
     * *************************** ****************************** ****************************/

    public static void resetLogPriorities(){
        // Replaces the map rather than clearing it, then parses the stored variable the same way
        // getLogPriorities does.
        logPriorities = new HashMap<>();

        MappingManager mapping = MappingManager.getInstance();
        JSONObject attributValue = mapping.getVariableValue(RoverCashVariableInstance.LOG_DEV_PRIORITY_LEVEL);
        // 2 is the fallback passed for default_level; a type listed in log_types_levels uses its
        // own number instead, so with default 1 and SQL set to 2, SQL becomes HIGH and the others
        // NORMAL.
        int defautLevel = GetterUtil.getInt(attributValue, "default_level", 2);
        JSONObject logTypesLevel = GetterUtil.getJson(attributValue, "log_types_levels");

        for(LogType logType : LogType.values()){
            try {
                logPriorities.put(logType.name(), logTypesLevel.has(logType.name()) ? GetterUtil.getInt(logTypesLevel.get(logType.name())) : defautLevel);
            } catch (JSONException e) {
                // A value that cannot be read gives that type the default level.
                logPriorities.put(logType.name(), defautLevel);
                e.printStackTrace();
            }
        }
        // Each static instance re-reads its threshold, since it cached the old one at
        // construction.
        for(Log_Dev logDev : getLogs()){
            logDev.refresh();
        }
    }

    private static HashMap<String, Integer> getLogPriorities(){
        // Lazy load; it runs while the first static instance is constructed, so the configuration
        // must be readable when this class is initialised.
        if(logPriorities == null){
            logPriorities = new HashMap<>();

            MappingManager mapping = MappingManager.getInstance();
            JSONObject attributValue = mapping.getVariableValue(RoverCashVariableInstance.LOG_DEV_PRIORITY_LEVEL);
            int defautLevel = GetterUtil.getInt(attributValue, "default_level", 2);
            JSONObject logTypesLevel = GetterUtil.getJson(attributValue, "log_types_levels");

            for(LogType logType : LogType.values()){
                try {
                    logPriorities.put(logType.name(), logTypesLevel.has(logType.name()) ? GetterUtil.getInt(logTypesLevel.get(logType.name())) : defautLevel);
                } catch (JSONException e) {
                    logPriorities.put(logType.name(), defautLevel);
                    e.printStackTrace();
                }
            }
        }
        return logPriorities;
    }

    private static void savePriorities(){
        MappingManager mapping = MappingManager.getInstance();
        // Stored with "default_level" and "log_types_levels", the shape the next load will parse.
        JSONObject pmFocus = new JSONObject();
        try {
            // default_level is copied from the currently stored value, with 2 as fallback, so only
            // the per-type part changes.
            pmFocus.put("default_level", GetterUtil.getInt(mapping.getVariableValue(RoverCashVariableInstance.LOG_DEV_PRIORITY_LEVEL), "default_level", 2));
            // The whole map is written, so after the first save every type is listed explicitly,
            // and a later change of default_level no longer affects any of them.
            pmFocus.put("log_types_levels", new JSONObject(logPriorities));
            mapping.setVariableValue(RoverCashVariableInstance.LOG_DEV_PRIORITY_LEVEL, pmFocus);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
}
