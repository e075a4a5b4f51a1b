/*
 * Configures the marketplace module registered under the smile_and_pay ref by supplying
 * ModuleAdminView with its form fields, its edit button and its activation step. The form asks for
 * a numeric merchant id stored under id_client and a login stored under login.
 */
package fr.zalritia.commons.activities.modules;

import android.app.Activity;
import android.text.InputType;
import android.view.View;
import android.widget.LinearLayout;

import fr.zalritia.commons.R;
import fr.zalritia.core.CommonsCore;
import fr.zalritia.core.marketPlace.MarketplaceConfig;
import fr.zalritia.core.marketPlace.modules.LMBModule;
import fr.zalritia.core.marketPlace.modules.ModuleNorvaTec;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class NorvaTecAdmin extends ModuleAdminView<ModuleNorvaTec> {

    public NorvaTecAdmin(Activity activity, LinearLayout container, CloseAdminListener closeListener) {
        super(activity, container, LMBModule.RefModules.smile_and_pay, closeListener);
    }

    @Override
    protected List<ModuleData> getModulesDatas() {
        List<ModuleData> datas = new ArrayList<>();

        datas.add(new ModuleData(CommonsCore.getResourceString(activity, R.string.smp_merchant_id), "id_client", InputType.TYPE_CLASS_NUMBER));
        datas.add(new ModuleData(CommonsCore.getResourceString(activity, R.string.smp_login), "login"));

        return datas;
    }

    @Override
    protected List<ModuleButonAction> getButonAction(ModuleNorvaTec module) {
        // The only action offered is an edit button that opens the base class edition view for
        // this module.
        return Arrays.asList(new ModuleButonAction(CommonsCore.getResourceString(activity,R.string.edit), new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                launchEditionView(module);
            }
        }));
    }

    @Override
    protected void activateModule(MarketplaceConfig config) {
        // An inactive config only triggers the deactivation message; an active one is wrapped in a
        // ModuleNorvaTec, marked active and followed by the success message.
        if (!config.isActif()) {
            showDesactivationMessage();
        } else {
            ModuleNorvaTec module = new ModuleNorvaTec(config);
            module.setActif(true);
            showSuccessMessage();
        }
    }

}
