/*
 * Phone configuration screen for the catalogue, titled with the R.string.cata resource, that acts
 * as a Catalogue provider. It builds the article-preferences window and the category-handling
 * window. It lists its variable bloc windows by calling the inherited two-argument overload with
 * its own activity and window manager.
 */
package fr.zalritia.rovercash.smartphone.ui.activity.configuration_new.windows;

import android.app.Activity;

import fr.zalritia.commons.activities.configurationsNew.ConfigurationWindowManager;
import fr.zalritia.commons.activities.configurationsNew.catalogue.Catalogue;
import fr.zalritia.commons.activities.configurationsNew.windows.ConfigurationWindow;
import fr.zalritia.commons.activities.phone.configuration.PhoneConfigElementWindow;
import fr.zalritia.commons.activities.phone.configuration.windows.PhoneConfigHandleCategArticle;
import fr.zalritia.commons.activities.phone.configuration.windows.preferences.PhonePreferencesArticlesDisplay;
import fr.zalritia.rovercash.R;

import java.util.List;

public class RCPhoneConfigCatalogueWindow extends PhoneConfigElementWindow implements Catalogue {

    public RCPhoneConfigCatalogueWindow(Activity activity, ConfigurationWindowManager windowManager) {
        super(activity, R.string.cata, windowManager);
    }

    /**
     * Passes 1 as the third constructor argument, the same value getPreferencesCategories gives to
     * PhoneConfigHandleCategArticle below; keep the two in step when changing either.
     */
    @Override
    public ConfigurationWindow getPreferencesArticles(Activity activity, ConfigurationWindowManager windowManager) {
        return new PhonePreferencesArticlesDisplay(activity, windowManager, 1);
    }

    @Override
    public ConfigurationWindow getPreferencesCategories(Activity activity, ConfigurationWindowManager windowManager) {
        return new PhoneConfigHandleCategArticle(activity, windowManager, 1);
    }

    /**
     * Bridges the no-argument Catalogue form to the two-argument overload, filling it in with the
     * inherited activity and windowManager fields.
     */
    @Override
    public List<ConfigurationWindow> getConfigurationVariableBlocWindows() {
        return getConfigurationVariableBlocWindows(activity, windowManager);
    }
}
