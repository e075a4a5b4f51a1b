/*
 * Loads the ELK connection settings (url, port, user, password, index prefix) from the mapped
 * ELK_AUTHENTIFICATION variable into a lazily created singleton. The constructor reads and logs
 * them, then marks the settings usable when url, user and password are all non-blank.
 * refreshFromVariable rebuilds the singleton from the current variable value and starts
 * LogSendingProcess if it is not already working.
 */
package fr.zalritia.core.logger;

import fr.zalritia.core.config.MappingManager;
import fr.zalritia.core.config.variable.instance.RoverCashVariableInstance;
import fr.zalritia.core.utils.GetterUtil;

import org.apache.commons.lang3.StringUtils;
import org.json.JSONObject;

public class ELK_Datas {

    /**
     * Built on the first getInstance call and replaced by refreshFromVariable, so readers holding
     * an older reference keep the old values.
     */
    private static ELK_Datas INSTANCE = null;

    private static final String URL = "url";
    private static final String PORT = "port";
    private static final String USER = "user";
    private static final String PASSWORD = "password";
    private static final String PREFIX = "index_prefix";

    private String url;
    private int port;
    private String user;
    private String password;
    private String prefix;

    private boolean isAvailable;

    private ELK_Datas() {
        JSONObject params = MappingManager.getInstance().getVariableValue(RoverCashVariableInstance.ELK_AUTHENTIFICATION);
        url = GetterUtil.getString(params, URL);
        port = GetterUtil.getInt(params, PORT);
        user = GetterUtil.getString(params, USER);
        password = GetterUtil.getString(params, PASSWORD);
        prefix = GetterUtil.getString(params, PREFIX);
        // the password is left out of the log
        Log_Interne.log.d(ELK_Datas.class, "loadConfigs", URL + "=" + url + ", " + PORT + "=" + port + ", " + USER + "=" + user + ", " + PREFIX + "=" + prefix);
        // Port and prefix are not part of the check, so a missing prefix still counts as available
        // and index names are built from getIndex with an empty or null prefix.
        isAvailable = StringUtils.isNoneBlank(url, user, password);
    }

    /**
     * The new instance must be in place before start, because start reads isAvailable from the
     * singleton.
     */
    public static void refreshFromVariable() {
        INSTANCE = new ELK_Datas();
        if (!LogSendingProcess.getInstance().isWorking()) {
            LogSendingProcess.getInstance().start();
        }
    }

    public static ELK_Datas getInstance() {
        if (INSTANCE == null) {
            INSTANCE = new ELK_Datas();
        }
        return INSTANCE;
    }

    public boolean isAvailable() {
        return isAvailable;
    }

    public String getUrl() {
        return url;
    }

    public int getPort() {
        return port;
    }

    public String getUser() {
        return user;
    }

    public String getPassword() {
        return password;
    }

    public String getPrefix() {
        return prefix;
    }


}
