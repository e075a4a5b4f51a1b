/*
 * Builds the ordered list of catalogue configuration windows. Article preferences always come
 * first. Category preferences and the brands window are added only under a free licence, the
 * ConfigHandleCaracs window only when its feature flag is on, and the
 * ConfigHandleRapportDePerformance window only for the GL template. Implementers supply the two
 * preference windows, and the others are constructed here with the given activity and manager.
 */
package fr.zalritia.commons.activities.configurationsNew.catalogue;

import android.app.Activity;

import fr.zalritia.commons.activities.configurationsNew.ConfigurationWindowManager;
import fr.zalritia.commons.activities.configurationsNew.performance.ConfigHandleRapportDePerformance;
import fr.zalritia.commons.activities.configurationsNew.windows.ConfigurationWindow;
import fr.zalritia.commons.activities.configurationsNew.windows.handleList.ConfigHandleBrands;
import fr.zalritia.commons.activities.configurationsNew.windows.handleList.ConfigHandleCaracs;
import fr.zalritia.core.RoverCashLicense;
import fr.zalritia.core.appTemplate.ApplicationTemplate;
import fr.zalritia.core.model.licencesFonctionnalites.Fonctionnalites;

import java.util.ArrayList;
import java.util.List;

public interface Catalogue {

    default List<ConfigurationWindow> getConfigurationVariableBlocWindows(Activity activity, ConfigurationWindowManager manager){
        List<ConfigurationWindow> windows = new ArrayList<>();
        windows.add(getPreferencesArticles(activity, manager));
        // For example, with a free licence, the Caracs flag off and a non-GL template, the list
        // holds three windows in this order: articles, categories, brands.
        if (RoverCashLicense.isCurrentLicenceFree()) {
            windows.add(getPreferencesCategories(activity, manager));
            windows.add(new ConfigHandleBrands(activity, manager, 1));
        }

        if (Fonctionnalites.catalogue.catalogueCaracs.get()) {
            windows.add(new ConfigHandleCaracs(activity, manager, 1));
        }

        if(ApplicationTemplate.isGL()) {
            windows.add(new ConfigHandleRapportDePerformance(activity, manager, 1));
        }

        return windows;
    }

    ConfigurationWindow getPreferencesArticles(Activity activity, ConfigurationWindowManager manager);
    ConfigurationWindow getPreferencesCategories(Activity activity, ConfigurationWindowManager manager);

}
