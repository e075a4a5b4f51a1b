/*
 * Abstract tablet category list window whose view toggles do nothing. Callers supply the popup
 * through an anonymous subclass, as RCConfigCatalogueWindow does.
 */
package fr.zalritia.rovercash.tablet.ui.activity.configurations;

import android.app.Activity;

import fr.zalritia.commons.activities.configurationsNew.ConfigurationWindowManager;
import fr.zalritia.commons.activities.configurationsNew.windows.handleList.TabletConfigHandleCategArticle;

public abstract class RCTabletConfigHandleCategArticle extends TabletConfigHandleCategArticle {
    public RCTabletConfigHandleCategArticle(Activity activity, ConfigurationWindowManager windowManager, int sourceActivite) {
        super(activity, windowManager, sourceActivite);
    }

    @Override
    protected void displayViewsToggle() {
        //rien
    }
}
