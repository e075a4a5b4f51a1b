/*
 * Links the ak_cuisine module reference to the shared licence-limit module and offers a static
 * lookup of its licence limit.
 */
package fr.zalritia.core.marketPlace.modules.modulesAK;

import fr.zalritia.core.marketPlace.MarketplaceConfig;

public class ModuleAKCuisine extends ModulesAK {

    public ModuleAKCuisine(MarketplaceConfig marketplaceConfig) {
        super(marketplaceConfig);
    }

    @Override
    public RefModules getRefModule() {
        return RefModules.ak_cuisine;
    }

    /**
     * Gives 0 when no ak_cuisine module is registered. Otherwise it gives the nb_licence_max value
     * loaded from that module's config.
     */
    public static int getNbLicences(){
        ModuleAKCuisine module = (ModuleAKCuisine) getModule(RefModules.ak_cuisine);
        if(module != null)
            return module.getNbLicencesMax();
        return 0;
    }

}
