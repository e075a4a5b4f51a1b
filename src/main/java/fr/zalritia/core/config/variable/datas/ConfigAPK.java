/*
 * Reads the APK configuration JSON stored in RoverCashVariableInstance.CONFIG_APK and exposes
 * typed views of it: server credentials, per-key timeouts, daemon polling delays, a mode, and
 * flags. The typed lookups read through get(), which caches the JSON after the first successful
 * read. The helpers parse the string values it returns and cache the parsed objects in static
 * fields. Daemon configs carry mutable delay state that lives in that cache. reset() drops the
 * JSON and all caches together, so the next call reparses the current stored config.
 */
package fr.zalritia.core.config.variable.datas;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import fr.zalritia.core.config.variable.instance.RoverCashVariableInstance;
import fr.zalritia.core.holder.DebugHolder;
import fr.zalritia.core.internal.RoverCashMessageService;
import fr.zalritia.core.logger.Log_Dev;
import fr.zalritia.core.utils.GetterUtil;
import fr.zalritia.tpe.utils.Utils;

import java.util.HashMap;

import org.apache.commons.lang3.StringUtils;
import org.json.JSONObject;

public class ConfigAPK {


    /**
     * Top-level keys of the configuration JSON; get() looks each one up by its exact enum name, so
     * renaming a constant changes the key that is read.
     */
    public enum Key {
        serveur_gl,
        serveur_cap,
        ref_interne_ug_pve,
        mode_apk,
        timeouts,
        daemons,
        CCMPA,
        CCMPB,
        CCMRA,
        CCMRC,
        logs,
        NO_SSO,
        NO_AFFICHEUR,
        active_stat_visite;
    }

    /**
     * Resolved timeouts per key, filled lazily by getTimeout and emptied by reset().
     */
    private static HashMap<TimeoutConfig.TimeoutKey, Integer> mapTimeout = new HashMap<>();
    /**
     * Config JSON cached by get(); null until the stored value is first available, and null again
     * after reset().
     */
    private static JSONObject json;
    /**
     * Parsed daemon configs per key; keeping the same instance here is what preserves each
     * daemon's currentDelay between calls.
     */
    private static HashMap<DaemonConfig.DaemonKey, DaemonConfig> mapDaemon = new HashMap<>();
    private static HashMap<Key, ServeurConfig> mapServeurConfig = new HashMap<>();
    /**
     * Parsed lazily by isIntersport and kept until reset().
     */
    private static ModeAPK modeAPK;
    /**
     * Sent as arg1 of the message that Logs posts when it announces the api_lmb flag.
     */
    public final static int LOG_LMB_ACTIVATION = 12;

    /**
     * Returns the value under key as a string, or an empty string while the config is not stored
     * yet.
     */
    public static String get(Key key) {
        if (json == null) {
            JSONObject variable = RoverCashVariableInstance.CONFIG_APK.get();
            // A missing value is not cached, so a later call retries the read.
            if(variable == null){
                Log_Dev.configuration.e(ConfigAPK.class, "get", "Get du config APK trop tot");
                return "";
            } else {
                json = variable;
            }
        }
        Object object = Utils.JSONUtils.search(json, key.name());
        // When DebugHolder.AF.isMyTablette() is true, serveur_gl and serveur_cap return a fixed
        // JSON built here instead of the stored value; other keys are unaffected.
        if (DebugHolder.AF.isMyTablette()) {
            JSONObject debugConfig = new JSONObject();
            if (key == Key.serveur_gl) {
                Utils.JSONUtils.put(debugConfig, ServeurConfig.URL, "http://203.0.113.10:1608");
                Utils.JSONUtils.put(debugConfig, ServeurConfig.LOGIN, "debug_user");
                Utils.JSONUtils.put(debugConfig, ServeurConfig.PASSWORD, "PASSWORD_PLACEHOLDER");
                return debugConfig.toString();
            } else if (key == Key.serveur_cap) {
                Utils.JSONUtils.put(debugConfig, ServeurConfig.URL, "http://203.0.113.10:1608");
                Utils.JSONUtils.put(debugConfig, ServeurConfig.LOGIN, "debug_user");
                Utils.JSONUtils.put(debugConfig, ServeurConfig.PASSWORD, "PASSWORD_PLACEHOLDER");
                return debugConfig.toString();
            }
        }

        return GetterUtil.getString(object);
    }

    /**
     * Call this after the stored config changes, otherwise the cached values keep being served.
     */
    public static void reset() {
        json = null;
        mapServeurConfig = new HashMap<>();
        mapTimeout = new HashMap<>();
        mapDaemon = new HashMap<>();
        modeAPK = null;
        // The current Logs instance is kept as the previous one, so the next Logs build can
        // compare its api_lmb flag with the old one.
        Logs.clear();
        Log_Dev.general.i(ConfigAPK.class, "reset", "Reset des variables du config APK");
    }

    public static boolean isActiveStatVisite() {
        boolean res = GetterUtil.getBoolean(ConfigAPK.get(Key.active_stat_visite));
        Log_Dev.configuration.i(ConfigAPK.class, "activeStatVisite", "Value = " + res);
        return res;
    }

    /**
     * True unless NO_SSO reads as true.
     */
    public static boolean useSSO() {
        boolean result = !GetterUtil.getBoolean(ConfigAPK.get(ConfigAPK.Key.NO_SSO));
        Log_Dev.sso.i(ConfigAPK.class, "useSSO", "Value = " + result);
        return result;
    }

    public static boolean useAfficheur() {
        // NO_AFFICHEUR is read with false as the fallback, so the display is used unless the flag
        // is set.
        return !GetterUtil.getBoolean(ConfigAPK.get(ConfigAPK.Key.NO_AFFICHEUR), false);
    }

    /**
     * Resolves each key once and caches it until reset(); the first lookup for a key reparses the
     * whole timeouts object.
     */
    public static int getTimeout(final TimeoutConfig.TimeoutKey key) {
        if (mapTimeout.containsKey(key) && mapTimeout.get(key) != null) {
            return mapTimeout.get(key);
        } else {
            JSONObject jsonTimeout = GetterUtil.getJson(ConfigAPK.get(Key.timeouts));
            TimeoutConfig timeOut = new TimeoutConfig(jsonTimeout);
            int value = timeOut.getTimeout(key);
            Log_Dev.configuration.d(ConfigAPK.class, "getTimeOut", "Timeout trouvé pour " + key.toString() + " : " + value);
            mapTimeout.put(key, value);
            return value;
        }
    }

    /**
     * Not cached: each call reparses the timeouts object.
     */
    public static int getDefaultTimeout() {
        JSONObject jsonTimeout = GetterUtil.getJson(ConfigAPK.get(Key.timeouts));
        TimeoutConfig timeOut = new TimeoutConfig(jsonTimeout);
        int value = timeOut.getDefaultTimeout();
        Log_Dev.configuration.d(ConfigAPK.class, "getDefaultTimeout", "Timeout trouvé pour default : " + value);
        return value;
    }

    /**
     * Builds a DaemonConfig on first use of a key and returns the cached instance afterwards;
     * incrementDelay and resetDelay rely on getting the same instance back.
     */
    private static DaemonConfig getDaemonConfig(DaemonConfig.DaemonKey key) {
        if (mapDaemon.containsKey(key) && mapDaemon.get(key) != null) {
            return mapDaemon.get(key);
        } else {
            JSONObject jsonDaemon = GetterUtil.getJson(ConfigAPK.get(Key.daemons));
            DaemonConfig daemonConfig = new DaemonConfig(jsonDaemon, key);
            Log_Dev.configuration.d(ConfigAPK.class, "getLimitMessages", "Config du daemon " + key.toString() + " trouvé : " + GetterUtil.getJson(jsonDaemon, key.toString()).toString());
            mapDaemon.put(key, daemonConfig);
            return mapDaemon.get(key);
        }
    }

    /**
     * With the getMessages defaults, successive calls return 30, 45 and 60, then stay at 60.
     */
    public static int incrementDelay(DaemonConfig.DaemonKey key) {
        return getDaemonConfig(key).incrementDelay();
    }

    public static int resetDelay(DaemonConfig.DaemonKey key) {
        return getDaemonConfig(key).resetDelay();
    }

    public static int getLimitMessages(DaemonConfig.DaemonKey key) {
        return getDaemonConfig(key).getLimitMessages();
    }

    public static int getCurrentDelay(DaemonConfig.DaemonKey key) {
        return getDaemonConfig(key).getCurrentDelay();
    }

    /**
     * Parses the value under key as a server config and caches it per key until reset(); the
     * ServeurConfig toString used in the log masks the password.
     */
    public static ServeurConfig getServeurConfig(Key key) {
        if (mapServeurConfig.containsKey(key) && mapServeurConfig.get(key) != null) {
            Log_Dev.tuleap.i(ServeurConfig.class,"getServeurConfig", "mapServeurConfi has key: "+key.name());
            return mapServeurConfig.get(key);
        } else {
            JSONObject jsonObject = GetterUtil.getJson(ConfigAPK.get(key));
            ServeurConfig serverConfig = new ServeurConfig(jsonObject);
            Log_Dev.configuration.i(ConfigAPK.class, "getServeurConfig", "ConfigServeurGL trouvé pour " + key.toString() + " : " + serverConfig.toString());
            mapServeurConfig.put(key, serverConfig);
            Log_Dev.tuleap.d(ServeurConfig.class,"getServeurConfig", "serveurConfig = "+serverConfig);
            return serverConfig;
        }
    }

    /**
     * Parses mode_apk once; any value other than the exact name intersport, including an empty
     * one, gives classic.
     */
    public static boolean isIntersport() {
        if (modeAPK != null) {
            return modeAPK.getMode().equals(ModeAPK.Mode.intersport);
        } else {
            modeAPK = new ModeAPK(ConfigAPK.get(Key.mode_apk));
            Log_Dev.configuration.d(ConfigAPK.class, "isIntersport", "ModeApk trouvé : " + modeAPK.toString());
            return modeAPK.getMode().equals(ModeAPK.Mode.intersport);
        }
    }

    /**
     * Each timeout key falls back to the "default" entry, and that entry is itself read with 5 as
     * its fallback.
     */
    public static class TimeoutConfig {
        private JSONObject config;
        private int defaultTimeout;

        public TimeoutConfig(JSONObject config) {
            this.config = config;
            this.defaultTimeout = GetterUtil.getInt(config, "default", 5);
        }

        /**
         * Reads the entry named after the enum, e.g. cap_mail.
         */
        public int getTimeout(TimeoutKey key) {
            return GetterUtil.getInt(config, key.toString(), defaultTimeout);
        }

        public int getDefaultTimeout() {
            return defaultTimeout;
        }


        public enum TimeoutKey {
            detaxe,
            cap_adresse,
            cap_mail,
            cap_phone,
            oms,
            clm_ticket,
            clm_ticket_repeat,
            clm_compte_fidelite,
            socle;
        }
    }

    /**
     * Per-daemon polling delay that starts at tmin and grows by the key's increment toward tmax.
     * The bounds and the limit come from the daemon's sub-object, or from the DaemonKey defaults.
     */
    public static class DaemonConfig {

        private static final String TMIN = "tmin";
        private static final String TMAX = "tmax";
        private static final String LIMIT_MESSAGES = "limitMessages";

        int tmax;
        int tmin;
        int currentDelay;
        int limitMessage;
        int incrementValue;

        public DaemonConfig(JSONObject json, DaemonKey daemonKey) {
            JSONObject daemonJson = GetterUtil.getJson(json, daemonKey.toString());
            tmin = GetterUtil.getInt(daemonJson, TMIN, daemonKey.defaut_t_min);
            tmax = GetterUtil.getInt(daemonJson, TMAX, daemonKey.defaut_t_max);
            limitMessage = GetterUtil.getInt(daemonJson, LIMIT_MESSAGES, daemonKey.defaut_limit_messages);
            incrementValue = daemonKey.increment;
            currentDelay = tmin;
        }

        public int getCurrentDelay() {
            return currentDelay;
        }

        /**
         * The bound is checked before adding, so a tmax that tmin plus whole increments does not
         * reach exactly is overshot: tmin 15, tmax 50, increment 15 gives 30, 45, 60, then stays
         * at 60.
         */
        public int incrementDelay() {
            if (currentDelay >= tmax) return currentDelay;
            return currentDelay += incrementValue;
        }

        public int resetDelay() {
            return currentDelay = tmin;
        }

        public int getLimitMessages() {
            return limitMessage;
        }

        /**
         * Constructor arguments in order are tmin, tmax, message limit and increment; the
         * increment always comes from here, never from the JSON.
         */
        public enum DaemonKey {
            defaultDaemon(2, 30, 50, 2),
            getMessages(15, 60, 50, 15),
            handleMessages(2, 30, 50, 2),
            pushMessages(15, 60, 50, 15);

            int defaut_t_min;
            int defaut_t_max;
            int defaut_limit_messages;
            int increment;

            DaemonKey(int defaut_t_min, int defaut_t_max, int defaut_limit_messages, int increment) {
                this.defaut_t_min = defaut_t_min;
                this.defaut_t_max = defaut_t_max;
                this.defaut_limit_messages = defaut_limit_messages;
                this.increment = increment;
            }
        }
    }

    /**
     * Wraps one server's JSON; each getter reads its value on every call, not at construction.
     */
    public static class ServeurConfig {

        /**
         * Also used by ConfigAPK.get to build the fixed server objects.
         */
        private static String URL = "url";
        private static String LOGIN = "login";
        private static String PASSWORD = "password";

        private JSONObject config;


        public ServeurConfig(JSONObject jsonObject) {
            this.config = jsonObject;
        }

        public String getURL() {
            String url = GetterUtil.getString(config, URL);
            if(StringUtils.isBlank(url)){
                // Only the keys are logged so the password stays out of the logs
                Log_Dev.tuleap.i(ServeurConfig.class, "getURL", "Config: "+(config != null ? config.names() : null));
            }
            return url;
        }

        public String getLOGIN() {
            return GetterUtil.getString(config, LOGIN);
        }

        public String getPASSWORD() {
            return GetterUtil.getString(config, PASSWORD);
        }

        @Override
        public String toString() {
            return "URL : " + getURL() +
                    " / LOGIN : " + getLOGIN() +
                    " / PASSWORD : ****";
        }
    }

    /**
     * Holds the api_lmb flag of the logs object; isApiLmbActive builds it lazily, and reset()
     * discards it so it is rebuilt from fresh config.
     */
    public static class Logs {

        final static String API_LMB = "api_lmb";
        /**
         * The previous instance, kept by clear() so the constructor can detect that the flag was
         * on before the reset.
         */
        private static Logs oldLog = null;
        private static Logs logs;
        /**
         * True only until the first Logs is constructed; it is reported as arg2 of the posted
         * message.
         */
        private static boolean init = true;
        private boolean apiLmb;

        static void clear() {
            oldLog = null;
            if(logs != null){
                oldLog = logs;
            }
            logs = null;
        }

        private Logs() {
            JSONObject jsonLogs = GetterUtil.getJson(ConfigAPK.get(Key.logs));
            apiLmb = GetterUtil.getBoolean(jsonLogs, API_LMB);
            // A message is posted when the flag is on now, or when an earlier instance had it on.
            // The first build with the flag off posts nothing. An earlier true and a new false
            // posts a message carrying false.
            if ((oldLog == null && apiLmb) || (oldLog != null && (apiLmb || oldLog.apiLmb))) {
                Handler handler = new Handler(Looper.getMainLooper());
                // what is 8, arg1 is LOG_LMB_ACTIVATION, arg2 is 1 on the very first build and 0
                // afterwards, and obj is the new flag.
                Message message = Message.obtain(handler, 8, LOG_LMB_ACTIVATION, init ? 1 : 0, apiLmb);
                RoverCashMessageService.getInstance().post(message);
            }
            init = false;
        }

        /**
         * Turns the flag off in the live instance and writes api_lmb false back into the stored
         * config, so the instance rebuilt after a reset reads false.
         */
        public static void stop() {
            logs.apiLmb = false;
            JSONObject config = RoverCashVariableInstance.CONFIG_APK.get();
            JSONObject stopJsonLogs = GetterUtil.getJson(ConfigAPK.get(Key.logs));
            Utils.JSONUtils.put(stopJsonLogs, API_LMB, false);
            Utils.JSONUtils.put(config, Key.logs.name(), stopJsonLogs);
            RoverCashVariableInstance.CONFIG_APK.set(config);
        }

        public static boolean isApiLmbActive() {
            if (logs == null) {
                logs = new Logs();
            }
            return logs.apiLmb;
        }
    }

    public static class ModeAPK {
        public enum Mode {
            classic,
            intersport;
        }

        private Mode mode;

        /**
         * Mode.valueOf is case-sensitive and throws on null or unknown names; any exception maps
         * to classic.
         */
        public ModeAPK(String s) {
            try {
                mode = Mode.valueOf(s);
            } catch (Exception e) {
                mode = Mode.classic;
            }
        }

        public Mode getMode() {
            return mode;
        }

        @Override
        public String toString() {
            return mode.toString();
        }
    }
}
