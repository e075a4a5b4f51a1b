/*
 * Hosts the multi-criteria client search on a phone: the header is reduced to a back arrow and the
 * content view is built by a ClientAdvanceResearch created around this activity.
 */
package fr.zalritia.commons.activities.phone;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import fr.zalritia.commons.R;
import fr.zalritia.commons.activities.popup.ClientAdvanceResearch;
import fr.zalritia.commons.ui.utils.KeyboardUtils;
import fr.zalritia.core.CommonsCore;

/**
 * La version smartphone de la recherche multicritères de clients
 * ({@link fr.zalritia.commons.activities.popup.ClientAdvanceResearch}).
 */
public class PClientAdvanceResearch extends LMBPhoneActivity {

    @Override
    protected String getActivityTitle() {
        return CommonsCore.getResourceString(this, R.string.advanced_search);
    }

    @Override
    protected View getContentLayout(LayoutInflater inflater, ViewGroup categoriesListLayout) {
        hideFooter();
        setHeaderOnBackArrow();
        hideTxtBack();
        hideHeaderImgRight();
        hideMenu();
        // A new ClientAdvanceResearch is built on each call, and only its content view is kept for
        // this screen.
        return new ClientAdvanceResearch(this).getContentLayout(inflater, categoriesListLayout);
    }

    @Override
    protected boolean executeOnBackPressed() {
        // Any open soft keyboard is closed on back press, then false is handed back to the base
        // activity's back handling.
        KeyboardUtils.hideKeyboard(PClientAdvanceResearch.this);
        return false;
    }
}
