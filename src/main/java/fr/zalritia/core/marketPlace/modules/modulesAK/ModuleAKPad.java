/*
 * Links the ak_pad module reference to the shared licence-limit module and offers a static lookup
 * of its licence limit.
 */
package fr.zalritia.core.marketPlace.modules.modulesAK;

import fr.zalritia.core.marketPlace.MarketplaceConfig;

public class ModuleAKPad extends ModulesAK {

    public ModuleAKPad(MarketplaceConfig marketplaceConfig) {
        super(marketplaceConfig);
    }

    @Override
    public RefModules getRefModule() {
        return RefModules.ak_pad;
    }

    /**
     * Gives 0 when no ak_pad module is registered. Otherwise it gives the nb_licence_max value
     * loaded from that module's config.
     */
    public static int getNbLicences(){
        ModuleAKPad module = (ModuleAKPad) getModule(RefModules.ak_pad);
        if(module != null)
            return module.getNbLicencesMax();
        return 0;
    }

}
