/*
 * Shows the cash-operations screen through an OperationCaisseActivity delegate and passes resume
 * and back presses to it. When the seller changes and the new seller may not administer cash
 * operations, the user is sent to the home screen instead.
 */
package fr.zalritia.rovercash.tablet.ui.activity.caisse;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import fr.zalritia.commons.activities.caisse.activity.OperationCaisseActivity;
import fr.zalritia.core.holder.VendeurHolder;
import fr.zalritia.rovercash.R;
import fr.zalritia.rovercash.tablet.ui.activity.LMBTabletActivity;
import fr.zalritia.rovercash.tablet.ui.activity.accueil.AccueilActivity;

public class RCEtatCaisseActivity extends LMBTabletActivity {
    
    private OperationCaisseActivity caisseActivity;

    @Override
    public String getPageTitle() {
        return String.valueOf(R.string.operations_de_caisse);
    }

    @Override
    protected void onVendeurSwitched() {
        // Checked on every seller switch, so losing the permission mid-session moves the user out
        // of this screen at once.
        if(!VendeurHolder.getCurrentVendeur().canAdminOperationsCaisse()){
            AccueilActivity.open(RCEtatCaisseActivity.this);
        }
    }

    @Override
    protected View getContentLayout(LayoutInflater  layoutInflater, ViewGroup rootMain) {
        // The delegate is assigned only here, so onResume and back presses rely on
        // getContentLayout having run first.
        caisseActivity = OperationCaisseActivity.get(this);
        return caisseActivity.getContentLayout(layoutInflater, rootMain);
    }

    @Override
    protected void onResume() {
        super.onResume();
        caisseActivity.onResume();
    }

    @Override
    protected boolean executeOnBackPressed() {
        return caisseActivity.onBackPressed();
    }
}
