/*
 * Easytransac marketplace module with no settings: it reads nothing from its config and exports an
 * empty JSON object.
 */
package fr.zalritia.core.marketPlace.modules;

import fr.zalritia.core.marketPlace.MarketplaceConfig;

import org.json.JSONObject;

public class ModuleEasytransac extends LMBModule {

    public ModuleEasytransac(MarketplaceConfig configs) {
        super(configs);
    }

    @Override
    protected void loadConfigDatas(JSONObject newConf) {

    }

    @Override
    public RefModules getRefModule() {
        return RefModules.easy_transac;
    }

    @Override
    public JSONObject dataJsonConverter() {
        // Always empty, since no fields are loaded.
        return new JSONObject();
    }
}
