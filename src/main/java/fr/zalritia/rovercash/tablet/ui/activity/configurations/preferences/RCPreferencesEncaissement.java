/*
 * Lists the payment preference blocs for the tablet. It combines free payment, credit-note
 * handling, the active payment methods, auto-validation and, except under an LMB profile, till
 * management. All the getters come from the shared payment preferences base class.
 */
package fr.zalritia.rovercash.tablet.ui.activity.configurations.preferences;

import android.app.Activity;

import fr.zalritia.commons.activities.configurationsNew.ConfigurationWindowManager;
import fr.zalritia.commons.activities.configurationsNew.configComponants.ConfigBloc;
import fr.zalritia.commons.activities.configurationsNew.preferences.PreferencesEncaissement;
import fr.zalritia.core.profile.ProfileHolder;

import java.util.ArrayList;
import java.util.List;

public class RCPreferencesEncaissement extends PreferencesEncaissement {


    public RCPreferencesEncaissement(Activity activity, ConfigurationWindowManager windowManager, int emptyColums) {
        super(activity, windowManager, emptyColums);

    }

    @Override
    protected List<ConfigBloc> getConfigBlocs() {
        List<ConfigBloc> configLines = new ArrayList<>();
        configLines.add(getEncaissementLibre());
        configLines.add(getGestionAvoirs());
        // addAll is used because getActivePayments returns several blocs, which are inserted
        // inline between credit notes and auto-validation.
        configLines.addAll(getActivePayments());
        configLines.add(getAutoValidation());
        // Till management is hidden whenever the active profile is an LMB one.
        if(!ProfileHolder.isActiveProfileLMB()){
            configLines.add(getGestionCaisse());
        }
        return configLines;
    }
}
