/*
 * Shows the quote list by handing the tablet page content to the shared DevisActivity component,
 * with a localized title read through CommonsCore.
 */
package fr.zalritia.rovercash.tablet.ui.activity;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import fr.zalritia.commons.activities.devis.DevisActivity;
import fr.zalritia.core.CommonsCore;
import fr.zalritia.rovercash.R;

public class RCDevisActivity extends LMBTabletActivity {
    @Override
    public String getPageTitle() {
        return CommonsCore.getResourceString(this, R.string.liste_des_devis);
    }

    @Override
    protected View getContentLayout(LayoutInflater inflater, ViewGroup container) {
        // A new component is built for each layout request and no reference to it is kept.
        DevisActivity activity = new DevisActivity(this);
        return activity.getContentLayout(inflater, container);
    }
}
