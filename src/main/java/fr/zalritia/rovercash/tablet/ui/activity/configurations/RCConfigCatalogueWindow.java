/*
 * Catalogue section of the tablet configuration. It supplies the RC article-display preferences
 * window and a category list window whose edit popup is the RC variant, and it exposes the
 * variable bloc windows via the Catalogue interface.
 */
package fr.zalritia.rovercash.tablet.ui.activity.configurations;

import android.app.Activity;

import fr.zalritia.commons.activities.configurationsNew.ConfigurationWindowManager;
import fr.zalritia.commons.activities.configurationsNew.catalogue.Catalogue;
import fr.zalritia.commons.activities.configurationsNew.windows.ConfigurationWindow;
import fr.zalritia.commons.activities.configurationsNew.windows.tablet.TabletConfigElementWindow;
import fr.zalritia.commons.popup.PopupManageCategArticle;
import fr.zalritia.core.model.MetaFilter.LMBCategArticle;
import fr.zalritia.rovercash.R;
import fr.zalritia.rovercash.tablet.ui.activity.configurations.preferences.RCPreferencesArticlesDisplay;

import java.util.List;

public class RCConfigCatalogueWindow extends TabletConfigElementWindow implements Catalogue {

    public RCConfigCatalogueWindow(Activity activity, ConfigurationWindowManager windowManager) {
        super(activity, R.string.cata, windowManager);
    }

    @Override
    public ConfigurationWindow getPreferencesArticles(Activity activity, ConfigurationWindowManager windowManager) {
        return new RCPreferencesArticlesDisplay(activity, windowManager, 1);
    }

    @Override
    public ConfigurationWindow getPreferencesCategories(Activity activity, ConfigurationWindowManager windowManager) {
        // An anonymous subclass is used so that category edits open
        // RCPopupTabletManageCategArticle, which hides the colour and icon/image options.
        return new RCTabletConfigHandleCategArticle(activity, windowManager, 1) {
            @Override
            protected PopupManageCategArticle getPopupManageCategArticle(LMBCategArticle categArticle) {
                return new RCPopupTabletManageCategArticle(categArticle);
            }
        };
    }

    @Override
    public List<ConfigurationWindow> getConfigurationVariableBlocWindows() {
        // Delegates to the two-argument overload, passing this window's activity and window
        // manager.
        return getConfigurationVariableBlocWindows(activity, windowManager);
    }
}
