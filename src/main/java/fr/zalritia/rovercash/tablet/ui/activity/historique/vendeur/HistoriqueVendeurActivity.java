/*
 * Tablet host for the seller history. open() starts this activity in tab mode and
 * PHistoriqueVendeurActivity otherwise. The screen hands its layout, title, activity results and
 * back handling to a HistoriqueVendeur that is created in getContentLayout.
 */
package fr.zalritia.rovercash.tablet.ui.activity.historique.vendeur;

import android.app.Activity;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import fr.zalritia.commons.activities.historique.vendeur.HistoriqueVendeur;
import fr.zalritia.commons.activities.phone.configuration.windows.PHistoriqueVendeurActivity;
import fr.zalritia.core.CommonsCore;
import fr.zalritia.rovercash.tablet.ui.activity.LMBTabletActivity;

public class HistoriqueVendeurActivity extends LMBTabletActivity{
    private HistoriqueVendeur historiqueVendeur;

    public static void open(Activity activity){
        if(CommonsCore.isTabMode()){
            activity.startActivity(new Intent(activity, HistoriqueVendeurActivity.class));
        } else {
            activity.startActivity(new Intent(activity, PHistoriqueVendeurActivity.class));
        }
    }

    @Override
    public String getPageTitle() {
        return historiqueVendeur.getPageTitle();
    }

    @Override
    protected View getContentLayout(LayoutInflater inflater, ViewGroup inViews) {
        historiqueVendeur = new HistoriqueVendeur(this);
        return historiqueVendeur.getContentLayout(inflater, inViews);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        historiqueVendeur.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    protected boolean executeOnBackPressed() {
        // Back is always delegated to the seller history, which decides what happens; this method
        // never calls finish itself.
        historiqueVendeur.onBackPressed();
        return true;
    }
}
