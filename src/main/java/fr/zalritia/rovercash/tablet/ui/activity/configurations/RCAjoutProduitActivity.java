/*
 * Tablet wrapper that hosts the shared AjoutProduitsActivity content as a full-page screen,
 * without the menu button or vendeur preview.
 */
package fr.zalritia.rovercash.tablet.ui.activity.configurations;

import android.app.Activity;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import fr.zalritia.commons.activities.configurationsNew.AjoutProduitsActivity;
import fr.zalritia.rovercash.tablet.ui.activity.LMBTabletActivity;

public class RCAjoutProduitActivity extends LMBTabletActivity {

    public static void open(Activity activity) {
        Intent intent = new Intent(activity, RCAjoutProduitActivity.class);
        // REQUEST_ADD_PRODUIT is what the favourites screen checks to reload its grid when this
        // screen returns.
        activity.startActivityForResult(intent, AjoutProduitsActivity.REQUEST_ADD_PRODUIT);
    }

    @Override
    protected View getContentLayout(LayoutInflater inflater, ViewGroup container) {
        // The shared class builds the layout and any extra content, and this activity then adds
        // that content around it.
        AjoutProduitsActivity ajoutProduitsActivity = new AjoutProduitsActivity(this);
        View layout = ajoutProduitsActivity.getContentLayout(inflater, container);
        addAdditionalContent(ajoutProduitsActivity.getAdditionnalContent());
        // The menu button and vendeur preview are hidden, which keeps this screen a single-purpose
        // page that is left by returning.
        hideMenuButton();
        setPreviewVendeurVisible(View.GONE);
        return layout;
    }

    @Override
    public String getPageTitle() {
        return null;
    }
}
