/*
 * Builds the pricing preference blocs. The default-price bloc is always present, and the
 * price-list bloc is added only when more than one price list exists.
 */
package fr.zalritia.rovercash.tablet.ui.activity.configurations.preferences;

import android.app.Activity;

import fr.zalritia.commons.activities.configurationsNew.ConfigurationWindowManager;
import fr.zalritia.commons.activities.configurationsNew.configComponants.ConfigBloc;
import fr.zalritia.commons.activities.configurationsNew.preferences.PreferencesTarification;
import fr.zalritia.core.model.articles.LMBTarifs;

import java.util.ArrayList;
import java.util.List;

public class RCPreferencesTarification extends PreferencesTarification {

    public RCPreferencesTarification(Activity activity, ConfigurationWindowManager windowManager, int emptyColums) {
        super(activity, windowManager, emptyColums);
    }

    @Override
    protected List<ConfigBloc> getConfigBlocs() {
        List<ConfigBloc> configLines = new ArrayList<>();
        List<LMBTarifs> tarifs = LMBTarifs.getListTarifs();
        configLines.add(getDefautTarif());
        // With a single price list, for example size 1, only the default-price bloc is returned;
        // with 3 lists both blocs appear. An empty list also leaves just the default bloc.
        if (tarifs.size() > 1) {
            configLines.add(getListTarifs());
        }
        return configLines;
    }
}
