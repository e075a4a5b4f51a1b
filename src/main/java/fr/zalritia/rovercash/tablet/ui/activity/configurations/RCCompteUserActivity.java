/*
 * Tablet wrapper that shows the shared CompteUserActivity content under the localised
 * menu_compte_user title.
 */
package fr.zalritia.rovercash.tablet.ui.activity.configurations;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import fr.zalritia.commons.activities.configuration.CompteUserActivity;
import fr.zalritia.core.CommonsCore;
import fr.zalritia.rovercash.R;
import fr.zalritia.rovercash.tablet.ui.activity.LMBTabletActivity;

public class RCCompteUserActivity extends LMBTabletActivity {

    @Override
    public String getPageTitle() {
        return CommonsCore.getResourceString(this, R.string.menu_compte_user);
    }

    @Override
    protected View getContentLayout(LayoutInflater inflater, ViewGroup container) {
        // CompteUserActivity is only a content builder here, bound to this activity.
        CompteUserActivity activity = new CompteUserActivity(this);
        return activity.getContentLayout(inflater, container);
    }
}
