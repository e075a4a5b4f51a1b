/*
 * Hosts the seller history screen: open launches its activity, getContentLayout inflates the
 * layout and puts a tablet or phone fragment in its container depending on CommonsCore.isTabMode,
 * and onActivityResult forwards seller-search results to that fragment as refresh requests.
 * getContentLayout must run before onActivityResult, since the fragment field is only assigned
 * there.
 */
package fr.zalritia.commons.activities.historique.vendeur;

import android.app.Activity;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import fr.zalritia.commons.R;
import fr.zalritia.commons.activities.popup.PopupRechercheVendeur;
import fr.zalritia.commons.graphics.LMBRefreshData;
import fr.zalritia.commons.graphics.LMBRefreshFragments;
import fr.zalritia.core.CommonsCore;
import fr.zalritia.core.appBridge.ActivityBridge;

public class HistoriqueVendeur {

    private final Activity activity;
    /**
     * Set only by getContentLayout; onActivityResult calls refresh on it and fails with a
     * NullPointerException while it is null.
     */
    private LMBRefreshFragments fragment;

    public static void open(Activity activity) {
        Intent intent = new Intent(activity, ActivityBridge.getInstance().getHistoriqueVendeurActivity());
        activity.startActivity(intent);
    }

    public HistoriqueVendeur(Activity activity) {
        this.activity = activity;
    }

    public String getPageTitle() {
        return String.valueOf(R.string.config_menu_histo_vendeur);
    }

    public View getContentLayout(LayoutInflater inflater, ViewGroup container) {
        LinearLayout histoVendeurLayout = (LinearLayout) inflater.inflate(R.layout.histo_vendeur_activity, container, false);
        FrameLayout fragmentContainer = (FrameLayout) histoVendeurLayout.findViewById(R.id.historique_container_fragment);
        if (CommonsCore.isTabMode()) {
            fragment = new TabletHistoriqueVendeurFragment(activity, fragmentContainer);
        }else{
            fragment = new PhoneHistoriqueVendeurFragment(activity, fragmentContainer);
        }
        // The fragment is shown right after creation, before the inflated layout is returned to
        // the caller.
        fragment.show();

        return histoVendeurLayout;
    }

    public void onBackPressed() {
        // Back closes the whole activity rather than navigating within the fragment.
        activity.finish();
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        switch (requestCode) {
            // For the seller search, a selected seller refreshes with CODE_REFRESH_VENDEUR and the
            // chosen seller id, or -1 when the extra is absent; any other result refreshes with code -1. Any other request
            // code is ignored.
            case PopupRechercheVendeur.REQUEST_CODE_RECHERCHE_VENDEUR:
                // When the result is a selected seller, the data intent is read directly, so it
                // must be present.
                if(resultCode == PopupRechercheVendeur.RESULT_CODE_VENDEUR_SELECTED){
                    fragment.refresh(new LMBRefreshData(PhoneHistoriqueVendeurFragment.CODE_REFRESH_VENDEUR, Long.valueOf(data.getLongExtra("id_vendeur", -1L))));
                }else {
                    fragment.refresh(new LMBRefreshData(-1));
                }
        }
    }
}
