/*
 * Hosts the shared cash-register screen in a tablet activity by handing work to a
 * Caisse.CaisseActivity delegate. The activity passes the page title, the content layout and back
 * presses to the delegate. The delegate reaches this activity through getParentActivity and shows
 * or hides the back button through its listener.
 */
package fr.zalritia.rovercash.tablet.ui.activity.caisse;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import fr.zalritia.commons.AbstractTabletActivity;
import fr.zalritia.commons.activities.caisse.activity.Caisse;
import fr.zalritia.rovercash.tablet.ui.activity.LMBTabletActivity;

public class RCCaisseActivity extends LMBTabletActivity {

    /**
     * Created during field initialization, so the delegate exists before any lifecycle method asks
     * it for the title or layout.
     */
    private Caisse.CaisseActivity caisseActivity = new Caisse.CaisseActivity(new Caisse.CaisseActivity.OnChangeScreenBackButtonListener() {
                @Override
                public void onChangeScreenBackButton(boolean canGoto) {
                    if(canGoto){
                        showBackButton();
                    } else {
                        hideBackButton();
                    }
                }
            }) {

                @Override
                public AbstractTabletActivity getParentActivity() {
                    return RCCaisseActivity.this;
                }
            };

    @Override
    public String getPageTitle() {
        return caisseActivity.getPageTitle();
    }

    @Override
    protected View getContentLayout(LayoutInflater  layoutInflater, ViewGroup rootMain) {
        return caisseActivity.getContentLayout(layoutInflater, rootMain);
    }

    @Override
    protected boolean executeOnBackPressed() {
        caisseActivity.onBackPressed();
        // Returns true no matter what the delegate does with the press.
        return true;
    }
}
