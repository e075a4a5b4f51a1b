/*
 * Admin screen for the two AK modules (ak_cuisine and ak_pad, as chosen by
 * ModuleAdminView.getAdminFor); it asks for one editable value and adds no extra buttons when the
 * module is active.
 */
package fr.zalritia.commons.activities.modules;

import android.app.Activity;
import android.widget.LinearLayout;

import fr.zalritia.commons.R;
import fr.zalritia.core.CommonsCore;
import fr.zalritia.core.marketPlace.MarketplaceConfig;
import fr.zalritia.core.marketPlace.modules.LMBModule;
import fr.zalritia.core.marketPlace.modules.modulesAK.ModulesAK;

import java.util.ArrayList;
import java.util.List;

public class AKModulesAdminView extends ModuleAdminView<ModulesAK> {

    public AKModulesAdminView(Activity _activity, LinearLayout _admincontainer, LMBModule.RefModules ref, CloseAdminListener closeAdminListener) {
        super(_activity, _admincontainer, ref, closeAdminListener);
    }

    @Override
    protected List<ModuleData> getModulesDatas() {
        ArrayList<ModuleData> datas = new ArrayList<>();
        // The key names the entry in the module's JSON config; ModuleEditionAdapter reads and
        // writes the typed value under this exact key.
        datas.add(new ModuleData(CommonsCore.getResourceString(activity, R.string.modules_ak_nb_licences_max), "nb_licence_max"));
        return datas;
    }

    @Override
    protected List<ModuleButonAction> getButonAction(ModulesAK mod) {
        return new ArrayList<>();
    }

    @Override
    protected void activateModule(MarketplaceConfig mkpConfig) {

    }

}
