/*
 * Phone activity that hosts a HistoriqueVendeur: it sets up the header, builds the
 * HistoriqueVendeur in getContentLayout, and forwards activity results and back presses to it.
 */
package fr.zalritia.commons.activities.phone.configuration.windows;

import android.app.Activity;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import fr.zalritia.commons.R;
import fr.zalritia.commons.activities.historique.vendeur.HistoriqueVendeur;
import fr.zalritia.commons.activities.phone.LMBPhoneActivity;
import fr.zalritia.core.CommonsCore;

public class PHistoriqueVendeurActivity extends LMBPhoneActivity {

    private HistoriqueVendeur historiqueVendeur;

    /**
     * Starts this activity from any activity with an explicit intent.
     */
    public static void open(Activity activity){
        activity.startActivity(new Intent(activity, PHistoriqueVendeurActivity.class));
    }

    @Override
    protected String getActivityTitle() {
        return CommonsCore.getResourceString(this, R.string.config_menu_histo_vendeur);
    }

    @Override
    protected View getContentLayout(LayoutInflater inflater, ViewGroup container) {
        setHeaderOnBackArrow();
        hideHeaderImgRight();
        // The object is created here, so getContentLayout must run before onActivityResult or a
        // back press, both of which use it.
        historiqueVendeur = new HistoriqueVendeur(this);
        return historiqueVendeur.getContentLayout(inflater, container);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        historiqueVendeur.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    protected boolean executeOnBackPressed() {
        // Every back press is handed to HistoriqueVendeur and reported as handled, so the default
        // back handling never runs from here.
        historiqueVendeur.onBackPressed();
        return true;
    }
}
