/*
 * Restricts the statistics preferences to the daily and monthly goal blocs from the shared
 * statistics base class.
 */
package fr.zalritia.rovercash.tablet.ui.activity.configurations.preferences;

import android.app.Activity;

import fr.zalritia.commons.activities.configurationsNew.ConfigurationWindowManager;
import fr.zalritia.commons.activities.configurationsNew.configComponants.ConfigBloc;
import fr.zalritia.commons.activities.configurationsNew.preferences.PreferencesStatistiques;

import java.util.ArrayList;
import java.util.List;

public class RCPreferencesStats extends PreferencesStatistiques {

    public RCPreferencesStats(Activity activity, ConfigurationWindowManager windowManager, int emptyColums) {
        super(activity, windowManager, emptyColums);
    }

    @Override
    protected List<ConfigBloc> getConfigBlocs() {
        List<ConfigBloc> blocs = new ArrayList<>();
           // Only these two blocs are returned, in this order, whatever the base class offers.
           blocs.add(getQuotGoals());
           blocs.add(getMensGoals());

        return blocs;
    }
}
