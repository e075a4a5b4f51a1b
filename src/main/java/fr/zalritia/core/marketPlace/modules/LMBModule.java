/*
 * Base for marketplace modules whose settings live in a MarketplaceConfig row with a JSON "config"
 * field. Static getModule finds the module row by its ref, loads its config, or an empty one, and
 * builds the matching subclass. The constructor passes the parsed JSON straight to the subclass's
 * loadConfigDatas. setConfigs writes new JSON into the config and reloads it, setActif saves the
 * active flag, and the module row is loaded lazily for the label.
 */
package fr.zalritia.core.marketPlace.modules;

import android.database.DatabaseUtils;

import fr.zalritia.core.database.QueryExecutor;
import fr.zalritia.core.database.UIFront;
import fr.zalritia.core.database.query.LMBSimpleSelect;
import fr.zalritia.core.marketPlace.MarketplaceConfig;
import fr.zalritia.core.marketPlace.MarketplaceModule;
import fr.zalritia.core.marketPlace.modules.modulesAK.ModuleAKCuisine;
import fr.zalritia.core.marketPlace.modules.modulesAK.ModuleAKPad;
import fr.zalritia.core.utils.GetterUtil;

import org.json.JSONObject;

public abstract class LMBModule {

    /**
     * Each constant's name is used as the ref_mkp_module value in queries; the flag is exposed
     * through canBeLocallyAdded.
     */
    public enum RefModules {
        smile_and_pay(true),
        easy_transac(false),
        knox(true),
        garviMex(true),
        ak_pad(false),
        ak_cuisine(false),
        octo(false)
        ;

        private boolean canBeLocallyAdd;

        RefModules(boolean canBeLocallyAdd) {
            this.canBeLocallyAdd = canBeLocallyAdd;
        }

        public boolean canBeLocallyAdded() {
            return canBeLocallyAdd;
        }
    }

    private MarketplaceConfig mkpConfigs;
    private MarketplaceModule mkpModule;

    public static <T extends LMBModule> T getModule (RefModules refModule) {
        // Returns null when no module row matches the ref, which the demo seed in GetAllModules
        // reads as the module not being installed.
        MarketplaceModule marketplaceModule = UIFront.get(new LMBSimpleSelect<>(MarketplaceModule.class,"ref_mkp_module = " + DatabaseUtils.sqlEscapeString(refModule.toString())),false);
        if(marketplaceModule==null){
            return null;
        }
        MarketplaceConfig config = UIFront.get(new LMBSimpleSelect<>(MarketplaceConfig.class,"id_mkp_module = " + marketplaceModule.getKeyValue()),false);
        // A missing config row is replaced by a new MarketplaceConfig, so the subclass always
        // receives a non-null config.
        return getModule(refModule, config !=null ? config : new MarketplaceConfig());
    }

    /**
     * Returns null for refs with no case, such as garviMex. The caller picks T, so a mismatched
     * type fails only on assignment.
     */
    public static <T extends LMBModule> T getModule (RefModules refModule, MarketplaceConfig configs) {
        switch (refModule){
            case smile_and_pay:
                return (T) new ModuleNorvaTec(configs);
            case easy_transac:
                return (T) new ModuleEasytransac(configs);
            case knox:
                return (T) new ModuleKnox(configs);
            case ak_pad:
                return (T) new ModuleAKPad(configs);
            case ak_cuisine:
                return  (T) new ModuleAKCuisine(configs);
            case octo:
                return (T) new ModuleOcto(configs);
            default:
                return null;
        }
    }

    /**
     * loadConfigDatas runs inside this super constructor, before subclass field initializers run,
     * so any field it sets must have no initializer or that value would overwrite the loaded one.
     */
    public LMBModule(MarketplaceConfig configs) {
        mkpConfigs = configs;
        loadConfigDatas(GetterUtil.getJson(mkpConfigs.getDataAsString("config")));
    }

    public MarketplaceConfig getMkpConfigs() {
        return mkpConfigs;
    }

    public void setConfigs(JSONObject newConf){
        // The JSON is stored in the config before it is parsed, so getMkpConfigs reflects the new
        // values.
        mkpConfigs.setData("config", newConf);
        loadConfigDatas(newConf);
    }

    protected abstract void loadConfigDatas(JSONObject newConf);

    @Override
    public String toString() {
        return getMarketplaceModule().getLib();
    }

    public abstract RefModules getRefModule();

    public abstract JSONObject dataJsonConverter();

    public boolean isActif() {
        return mkpConfigs.isActif();
    }

    public void setActif(boolean validated) {
        // Stores 1 or 0 and saves or updates the config row right away.
        mkpConfigs.setData("actif", validated ? 1 : 0);
        QueryExecutor.doSaveOrUpdate(mkpConfigs);
    }

    public String getLib() {
        return toString();
    }

    public MarketplaceModule getMarketplaceModule() {
        // The row is cached after the first lookup; a null result is not cached, so the query
        // repeats until a row exists.
        if(mkpModule==null){
            mkpModule = UIFront.get(new LMBSimpleSelect<>(MarketplaceModule.class,"ref_mkp_module = " + DatabaseUtils.sqlEscapeString(getRefModule().toString())),false);
        }
        return mkpModule;
    }
}
