/*
 * Chooses which client preference blocs the tablet shows, using the getters from the shared client
 * preferences base class. The category and new-client blocs depend on the application template.
 * The characteristics bloc depends on an access right. The cards bloc is always last.
 */
package fr.zalritia.rovercash.tablet.ui.activity.configurations.preferences;

import android.app.Activity;

import fr.zalritia.commons.activities.configurationsNew.ConfigurationWindowManager;
import fr.zalritia.commons.activities.configurationsNew.configComponants.ConfigBloc;
import fr.zalritia.commons.activities.configurationsNew.preferences.PreferencesClients;
import fr.zalritia.core.ActionAccess;
import fr.zalritia.core.appTemplate.ApplicationTemplate;
import fr.zalritia.core.model.licencesFonctionnalites.Fonctionnalites;

import java.util.ArrayList;
import java.util.List;

public class RCPreferencesClients extends PreferencesClients {

    public RCPreferencesClients(Activity activity, ConfigurationWindowManager windowManager, int emptyColums) {
        super(activity, windowManager, emptyColums);
    }
    @Override
    protected List<ConfigBloc> getConfigBlocs() {
        List<ConfigBloc> blocs = new ArrayList<>();
            // Client categories need two conditions: the application must not be a GL template,
            // and the client-categories feature must be on.
            if(!ApplicationTemplate.isGL() && Fonctionnalites.clients.clientCategories.get()){
                blocs.add(getHandleCategs());
            }
            if(ActionAccess.getInstance().caracClients()) {
                blocs.add(getHandleCaracsClient());
            }
            // GL templates lose both the category and new-client blocs, so on them only
            // characteristics and cards can appear.
            if(!ApplicationTemplate.isGL()){
                blocs.add(getNewClients());
            }
            blocs.add(getPrefCards());
        return blocs;
    }
}
