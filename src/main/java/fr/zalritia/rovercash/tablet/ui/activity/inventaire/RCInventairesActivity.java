/*
 * Tablet inventory list screen. It builds an InventairesActivity, giving it
 * RCInventaireDetailActivity as the detail screen class, and returns its layout. Through the
 * OnAfficheInventaire callback it asks that object to display the inventories again.
 */
package fr.zalritia.rovercash.tablet.ui.activity.inventaire;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import fr.zalritia.commons.activities.inventaire.InventaireDetailFragment;
import fr.zalritia.commons.activities.inventaire.InventairesActivity;
import fr.zalritia.rovercash.tablet.ui.activity.LMBTabletActivity;

public class RCInventairesActivity extends LMBTabletActivity implements InventaireDetailFragment.OnAfficheInventaire{

    private InventairesActivity inventairesActivity;

    public RCInventairesActivity() {
    }

    @Override
    public String getPageTitle() {
        return null;
    }

    @Override
    protected View getContentLayout(LayoutInflater inflater, ViewGroup inViews) {
        inventairesActivity = new InventairesActivity(this, RCInventaireDetailActivity.class);
        return inventairesActivity.getContentLayout(inflater, inViews);
    }

    @Override
    public void onAfficheInventaire() {
        // Depends on getContentLayout having run first, since inventairesActivity is only set
        // there.
        inventairesActivity.afficheInventaires();
    }
}
