/*
 * Holds the one licence limit shared by the cuisine and pad modules. loadConfigDatas reads the
 * limit from the module's JSON config, and dataJsonConverter writes it back under the same key.
 * getNbLicencesFor routes a tablet device type to the static lookup of the matching subclass.
 */
package fr.zalritia.core.marketPlace.modules.modulesAK;

import fr.zalritia.core.clientServeur.devices.TabletDevice;
import fr.zalritia.core.marketPlace.MarketplaceConfig;
import fr.zalritia.core.marketPlace.modules.LMBModule;
import fr.zalritia.core.utils.GetterUtil;

import org.json.JSONException;
import org.json.JSONObject;

public abstract class ModulesAK extends LMBModule {

    public static final String NB_LICENCES_MAX = "nb_licence_max";

    private int nbLicencesMax;

    public ModulesAK(MarketplaceConfig marketplaceConfig) {
        super(marketplaceConfig);
    }

    @Override
    protected void loadConfigDatas(JSONObject dataModule) {
        // When the key is absent, the module allows 0 licences.
        this.nbLicencesMax = GetterUtil.getInt(dataModule, NB_LICENCES_MAX, 0);
    }

    public int getNbLicencesMax() {
        return nbLicencesMax;
    }

    @Override
    public JSONObject dataJsonConverter() {
        JSONObject toRet = new JSONObject();
        try {
            // Uses the same key that loadConfigDatas reads, so the output can be loaded again
            // unchanged.
            toRet.put(NB_LICENCES_MAX, nbLicencesMax);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return toRet;
    }

    /**
     * A device type other than cuisine or pad gets 0 licences. So does a type whose module is not
     * registered.
     */
    public static int getNbLicencesFor(TabletDevice.DeviceType type){
        if(type == TabletDevice.DeviceType.cuisine){
            return ModuleAKCuisine.getNbLicences();
        }else if(type == TabletDevice.DeviceType.pad){
            return ModuleAKPad.getNbLicences();
        }
        return 0;
    }

}
