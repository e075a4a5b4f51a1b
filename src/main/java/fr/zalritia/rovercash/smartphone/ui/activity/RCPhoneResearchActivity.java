/*
 * Search screen that wraps a PhoneResearchActivity helper, forwarding creation, resume, pause and
 * back presses to it and taking the header title from its search mode. Callers start it through
 * open, which passes the terms and mode as extras and can add a request code. The footer's
 * back-to-basket text finishes it with result code 2, while a back press that the helper accepts
 * finishes it with RESULT_OK.
 */
package fr.zalritia.rovercash.smartphone.ui.activity;

import android.app.Activity;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import fr.zalritia.commons.activities.phone.PhoneResearchActivity;
import fr.zalritia.commons.utils.PerformedClickListener;
import fr.zalritia.core.logger.Log_User;
import fr.zalritia.rovercash.R;

public class RCPhoneResearchActivity extends RCPhoneActivity {

    private PhoneResearchActivity phoneResearchActivity;

    @Override
    protected void onResume() {
        super.onResume();
        // phoneResearchActivity is created in getContentLayout, so these forwards assume the
        // content was built before onResume and onPause first run.
        phoneResearchActivity.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
        phoneResearchActivity.onPause();
    }

    @Override
    protected String getActivityTitle() {
        return getResources().getString(R.string.search);
    }

    @Override
    protected View getContentLayout(LayoutInflater inflater, ViewGroup container) {
        phoneResearchActivity = new PhoneResearchActivity(RCPhoneResearchActivity.this);
        phoneResearchActivity.onCreate();
        // The search mode, which names the title, is read from the intent by getContentLayout.
        View content = phoneResearchActivity.getContentLayout(inflater, container, getIntent());
        setHeaderTitle(phoneResearchActivity.getTitleByMode());

        hideHeaderImgRight();
        setHeaderOnBackArrow(false);
        hideFooterLeftImg();
        hideFooterRightImg();
        setFooterText(getResources().getString(R.string.retour_panier));
        setFooterTextListener(goToVente);

        return content;
    }

    @Override
    protected boolean executeOnBackPressed() {

        // When the helper returns false, the activity stays open and the press is reported as not
        // handled.
        if (phoneResearchActivity.onBackPressed()) {
            setResult(RESULT_OK);
            finish();
            return true;
        }
        return false;
    }

    public static void open(Activity activity, String searchTerms, String searchMode) {
        // A request code of -1 means no result is expected and plain startActivity is used, so a
        // caller that passes -1 to the four-argument form gets the same behaviour.
        open(activity, searchTerms, searchMode, -1);
    }

    public static void open(Activity activity, String searchTerms, String searchMode, int requestCode) {
        Intent intent = new Intent(activity, RCPhoneResearchActivity.class);
        intent.putExtra(PhoneResearchActivity.getSelectedSearchTerms(), searchTerms);
        intent.putExtra(PhoneResearchActivity.getSelectedSearchMode(), searchMode);
        if (requestCode != -1)
            activity.startActivityForResult(intent, requestCode);
        else
            activity.startActivity(intent);
    }

    private final PerformedClickListener goToVente = new PerformedClickListener(Log_User.Element.GLOBAL_MENU_CLICK_ENCAISSEMENT) {
        @Override
        public void performClick(View v) {
            setResult(2);
            finish();
        }
    };
}
