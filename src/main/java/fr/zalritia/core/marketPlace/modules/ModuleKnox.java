/*
 * Knox module holding two license keys, read from the config JSON under klm_key and elm_key and
 * written back under the same names by dataJsonConverter.
 */
package fr.zalritia.core.marketPlace.modules;

import fr.zalritia.core.marketPlace.MarketplaceConfig;
import fr.zalritia.core.utils.GetterUtil;

import org.json.JSONException;
import org.json.JSONObject;

public class ModuleKnox extends LMBModule {

    public static final String KLM_KEY = "klm_key";
    public static final String ELM_KEY = "elm_key";

    private String ELMKey;
    private String KLMKey;

    public ModuleKnox(MarketplaceConfig config) {
        super(config);
    }

    /**
     * Returns the elm_key value, while getCodeKnox returns the klm_key value.
     */
    public String getCodeLicence() {
        return ELMKey;
    }

    public String getCodeKnox() {
        return KLMKey;
    }

    @Override
    protected void loadConfigDatas(JSONObject newConf) {
        ELMKey = GetterUtil.getString(newConf, ELM_KEY);
        KLMKey = GetterUtil.getString(newConf, KLM_KEY);
    }

    @Override
    public void setConfigs(JSONObject newConf) {
        ELMKey = GetterUtil.getString(newConf, ELM_KEY);
        KLMKey = GetterUtil.getString(newConf, KLM_KEY);
    }

    @Override
    public RefModules getRefModule() {
        return RefModules.knox;
    }

    @Override
    public JSONObject dataJsonConverter() {
        JSONObject conf = new JSONObject();
        try {
            // Passing a null value to org.json put removes that key, so unset keys are left out of
            // the output.
            conf.put(KLM_KEY, KLMKey);
            conf.put(ELM_KEY, ELMKey);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return conf;
    }
}
