/*
 * Builds the phone catalogue-display preferences as a list of configuration blocs for the parent
 * catalogue screen. getConfigBlocs orders them: variant display, image display, the stock bloc
 * only when stock access is granted, then the new-article delay, the first and last coming from
 * the parent. The image bloc writes one of two string values to the image-size variable and
 * notifies the window manager when it changes.
 */
package fr.zalritia.commons.activities.phone.configuration.windows.preferences;

import android.app.Activity;

import fr.zalritia.commons.R;
import fr.zalritia.commons.activities.configurationsNew.ConfigurationWindowManager;
import fr.zalritia.commons.activities.configurationsNew.configComponants.ConfigBloc;
import fr.zalritia.commons.activities.configurationsNew.configComponants.ConfigToggleLine;
import fr.zalritia.commons.activities.configurationsNew.configComponants.ConfigVariableCheckLine;
import fr.zalritia.commons.activities.configurationsNew.configVariables.ConfigVariableString;
import fr.zalritia.commons.activities.configurationsNew.preferences.PreferencesCatalogue;
import fr.zalritia.core.ActionAccess;
import fr.zalritia.core.config.variable.instance.RoverCashVariableInstance;

import java.util.ArrayList;
import java.util.List;

public class PhonePreferencesArticlesDisplay extends PreferencesCatalogue {

    public PhonePreferencesArticlesDisplay(Activity activity, ConfigurationWindowManager configWindowManager, int profileId) {
        super(activity, configWindowManager, profileId);
    }

    @Override
    protected List<ConfigBloc> getConfigBlocs() {
        List<ConfigBloc> blocs = new ArrayList<>();
        blocs.add(getDeclinaisonDisplay());
        blocs.add(getImageDisplayPhone());
        // Without stock access the list holds three blocs instead of four, so no stock-display
        // setting is offered.
        if (ActionAccess.getInstance().stock()) {
            blocs.add(getPrefDisplayStock());
        }
        blocs.add(getNewArticleDelay());
        return blocs;
    }

    private ConfigBloc getImageDisplayPhone(){
        // Only two choices on phone, no image or small image; each pairs the value stored in the
        // variable with its on-screen label.
        List allPossibilities = new ArrayList<>();
        allPossibilities.add(new ConfigVariableString("rovercash_no_article_image", activity.getResources().getString(R.string.config_catalogue_display_sans_image)));
        allPossibilities.add(new ConfigVariableString("rovercash_article_image_size_small", activity.getResources().getString(R.string.config_catalogue_display_with_image)));
        // Check lines are generated from the image-size variable and the two choices; the bloc is
        // set to refresh on change and to notify the window manager with code 102.
        return new ConfigBloc<>(activity.getResources().getString(R.string.config_catalogue_display_image_size), ConfigVariableCheckLine.getConfigCheckLines(RoverCashVariableInstance.ROVERCASH_ARTICLE_IMAGE_SIZE, allPossibilities))
                .setRefreshOnChanged()
                .setOnListener(() -> windowManager.notifyConfigUpdate(102));
    }

    private ConfigBloc getPrefDisplayStock() {
        return new ConfigBloc<>(
                activity.getResources().getString(R.string.config_catalogue_display_stock),
                new ConfigToggleLine(activity, R.string.config_catalogue_active_display_stock, RoverCashVariableInstance.ROVERCASH_ARTICLE_DISPLAY_STOCK_ACTIVE));
    }
}
