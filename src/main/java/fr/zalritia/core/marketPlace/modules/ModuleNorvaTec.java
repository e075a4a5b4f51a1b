/*
 * Module for the smile_and_pay ref that reads a client id and a login from the config JSON and
 * writes them back under the same keys.
 */
package fr.zalritia.core.marketPlace.modules;

import fr.zalritia.core.marketPlace.MarketplaceConfig;
import fr.zalritia.core.utils.GetterUtil;

import org.json.JSONException;
import org.json.JSONObject;

public class ModuleNorvaTec extends LMBModule{

    private String idClient;
    private String login;

    public static final String ID_CLIENT = "id_client";
    public static final String LOGIN = "login";

    public ModuleNorvaTec(MarketplaceConfig config) {
        super(config);

    }

    /**
     * Called by the LMBModule constructor and by the inherited setConfigs, so both fields follow
     * the latest JSON.
     */
    @Override
    protected void loadConfigDatas(JSONObject newConf) {
        login = GetterUtil.getString(newConf, LOGIN);
        idClient = GetterUtil.getString(newConf, ID_CLIENT);
    }

    public String getIdClient() {
        return idClient;
    }

    public String getLogin() {
        return login;
    }

    @Override
    public RefModules getRefModule() {
        return RefModules.smile_and_pay;
    }

    @Override
    public JSONObject dataJsonConverter() {
        JSONObject conf = new JSONObject();
        // Fields left unset stay null and are therefore dropped from the output by put.
        try {
            conf.put(ID_CLIENT, idClient);
            conf.put(LOGIN, login);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return conf;
    }
}
