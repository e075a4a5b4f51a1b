package fr.zalritia.commons.activities.configuration;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import fr.zalritia.commons.R;
import fr.zalritia.commons.activities.phone.LMBPhoneActivity;
import fr.zalritia.core.CommonsCore;

/**
 * Phone "my account" screen: hosts the shared CompteUserActivity content (password, rights,
 * avatar), as RCCompteUserActivity does on the tablet.
 */
public class PCompteUserActivity extends LMBPhoneActivity {

    @Override
    protected String getActivityTitle() {
        return CommonsCore.getResourceString(this, R.string.menu_compte_user);
    }

    @Override
    protected View getContentLayout(LayoutInflater inflater, ViewGroup container) {
        setHeaderOnBackArrow();
        hideHeaderImgRight();
        CompteUserActivity compteUser = new CompteUserActivity(this);
        return compteUser.getContentLayout(inflater, container);
    }
}
