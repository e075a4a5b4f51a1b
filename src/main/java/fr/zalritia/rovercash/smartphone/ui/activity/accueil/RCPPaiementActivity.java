/*
 * Payment screen of the phone interface, which hands its content and payment logic to a
 * PPaiementActivity helper built in getContentLayout. The helper gets three listeners from this
 * class, so it can set the footer text and its click action, switch the header when the
 * payment-mode groups show, and start the balance process on auto-validation. The footer click
 * opens PRecuActivity with request 4589. When that request comes back with RESULT_OK,
 * onActivityResult opens the home activity. The result, destroy and refresh events are passed on
 * to the helper.
 */
package fr.zalritia.rovercash.smartphone.ui.activity.accueil;

import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import fr.zalritia.commons.activities.encaissement.ReglementsModesGrid;
import fr.zalritia.commons.activities.phone.PPaiementActivity;
import fr.zalritia.commons.activities.phone.PRecuActivity;
import fr.zalritia.commons.utils.PerformedClickListener;
import fr.zalritia.core.CommonsCore;
import fr.zalritia.core.logger.Log_Dev;
import fr.zalritia.core.logger.Log_User;
import fr.zalritia.core.model.document.LMDocument;
import fr.zalritia.rovercash.R;
import fr.zalritia.rovercash.smartphone.ui.activity.RCPhoneActivity;

public class RCPPaiementActivity extends RCPhoneActivity {

    private PPaiementActivity phonePaiementActivity;

    /**
     * Lets the helper change this activity's footer, which it does not own.
     */
    private final PPaiementActivity.FooterListener footerListener = new PPaiementActivity.FooterListener() {
        @Override public void onFooterText(String text) {
            setFooterText(text);
        }

        @Override
        public void onFooterTextListener() {
            // Request code 4589 is the one onActivityResult tests to go back to the home screen
            // once the receipt is done.
            setFooterTextListener(new PerformedClickListener(Log_User.Element.GLOBAL_MENU_CLICK_ENCAISSEMENT) {
                @Override
                public void performClick(View view) {
                    startActivityForResult(new Intent(getActivity(), PRecuActivity.class), 4589);
                }
            });
        }

        @Override
        public void onHideFooter() {
            hideFooter();
        }
    };

    private final ReglementsModesGrid.DisplayGroupListener displayGroupListener = new ReglementsModesGrid.DisplayGroupListener() {
        @Override
        public void onDisplayGroup(boolean typeGroupDisplayed) {
            // If a group of payment modes is showing, the header menu is hidden; otherwise the
            // header is set with setHeaderOnBackArrow(false).
            if (typeGroupDisplayed) {
                hideHeaderMenu();
            } else {
                setHeaderOnBackArrow(false);
            }
        }
    };

    private final PPaiementActivity.AutoValidateListener autoValidateListener = new PPaiementActivity.AutoValidateListener() {
        @Override
        public void onAutoValidate(LMDocument currentDoc) {
            // Passes the document together with the value returned by its autoValidate() into the
            // helper's balance process; this relies on phonePaiementActivity already being set.
            phonePaiementActivity.startSoldeProcess(currentDoc, currentDoc.autoValidate());
        }
    };

    @Override
    protected String getActivityTitle() {
        return CommonsCore.getResourceString(RCPPaiementActivity.this, R.string.encaissement);
    }

    @Override
    protected View getContentLayout(LayoutInflater inflater, ViewGroup container) {
        // Sets up the header and menu before the helper is built and inflates its layout.
        setHeaderOnBackArrow(false);
        hideHeaderImgRight();
        hideMenu();

        phonePaiementActivity = new PPaiementActivity(this, PRecuActivity.class, footerListener, displayGroupListener, autoValidateListener);

        return phonePaiementActivity.getContentLayout(inflater, container);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Every result goes to the helper first; only a 4589 result with RESULT_OK also opens the
        // home activity.
        phonePaiementActivity.onActivityResult(requestCode, resultCode, data);
        if(requestCode == 4589 && resultCode == RESULT_OK){
            startActivity(new Intent(this, RCPhoneAccueilActivity.class));
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The helper is null if getContentLayout never ran, so it is only destroyed when it
        // exists.
        if(phonePaiementActivity != null){
            phonePaiementActivity.onDestroy();
        }
    }

    @Override
    protected void amRefresh() {
        Log_Dev.am.i(RCPhoneAccueilActivity.class, "amRefresh", "Refresh du panier");
        // As in onDestroy, a refresh before the helper exists does nothing.
        if(phonePaiementActivity != null){
            phonePaiementActivity.refreshDatas();
        }
    }
}
