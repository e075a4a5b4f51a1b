/*
 * Octo module whose only setting is a url stored under the "url" key of its config JSON; it is
 * read on load and exported by dataJsonConverter.
 */
package fr.zalritia.core.marketPlace.modules;

import fr.zalritia.core.marketPlace.MarketplaceConfig;
import fr.zalritia.core.utils.GetterUtil;

import org.json.JSONException;
import org.json.JSONObject;

public class ModuleOcto extends LMBModule {

    private static final String OCTO_URL = "url";
    private String url;

    public ModuleOcto(MarketplaceConfig config) {
        super(config);
    }

    public String getUrl() {
        return url;
    }

    /**
     * Runs during construction, so getUrl is ready as soon as the module is built, and runs again
     * on setConfigs.
     */
    @Override
    protected void loadConfigDatas(JSONObject newConf) {
        url = GetterUtil.getString(newConf, OCTO_URL);
    }


    @Override
    public RefModules getRefModule() {
        return RefModules.octo;
    }

    @Override
    public JSONObject dataJsonConverter() {
        JSONObject conf = new JSONObject();
        try {
            // A null url removes the key, giving an empty object.
            conf.put(OCTO_URL, url);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return conf;
    }

}
