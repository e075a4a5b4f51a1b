/*
 * Supplies the basket preference blocs for the tablet and routes the favourites configuration to
 * the tablet's own favourites activity. The header-mode bloc appears only when its variable
 * reports itself displayable.
 */
package fr.zalritia.rovercash.tablet.ui.activity.configurations.preferences;

import android.app.Activity;

import fr.zalritia.commons.activities.configurationsNew.ConfigurationWindowManager;
import fr.zalritia.commons.activities.configurationsNew.configComponants.ConfigBloc;
import fr.zalritia.commons.activities.configurationsNew.preferences.PreferencesPanier;
import fr.zalritia.core.config.variable.instance.RoverCashVariableInstance;
import fr.zalritia.rovercash.tablet.ui.activity.configurations.RCConfigFavorisActivity;

import java.util.ArrayList;
import java.util.List;

public class RCPreferencesPanier extends PreferencesPanier {

    public RCPreferencesPanier(Activity activity, ConfigurationWindowManager windowManager, int plusEmptyColumns) {
        super(activity, windowManager, plusEmptyColumns);
    }

    /**
     * Called by the base class favourites bloc when its action is used; this override opens
     * RCConfigFavorisActivity from the current activity.
     */
    @Override
    protected void openConfigFavoris() {
        RCConfigFavorisActivity.open(activity);
    }

    @Override
    public List<ConfigBloc> getConfigBlocs() {
        List<ConfigBloc> configLines = new ArrayList<>();
        configLines.add(getPrefAmount());
        configLines.add(getNavPref());
        configLines.add(getPrefPanierDisplay());
        configLines.add(getConfigFavoris());
        configLines.add(getPrefSearchMode());
        // The header-mode setting decides whether it can be displayed, so this screen does not
        // repeat that rule.
        if(RoverCashVariableInstance.SHOW_HEADER_MODE.isDisplayable()){
            configLines.add(getHeaderMode());
        }
        return configLines;
    }
}
