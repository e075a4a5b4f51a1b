/*
 * Phone screen that shows an LMBWebView under a back-arrow header with no menu and no right header
 * image, and forwards onResume to the web view.
 */
package fr.zalritia.rovercash.smartphone.ui.activity;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import fr.zalritia.commons.activities.LMBWebView;
import fr.zalritia.commons.activities.phone.LMBPhoneActivity;

public class PhoneWebViewActivity extends LMBPhoneActivity {

    private LMBWebView lmbWebView;

    @Override
    protected View getContentLayout(LayoutInflater inflater, ViewGroup container) {

        hideHeaderImgRight();
        hideMenu();
        setHeaderOnBackArrow();

        lmbWebView = new LMBWebView(getActivity());
        return lmbWebView.getContentLayout(inflater, container);
    }

    @Override
    protected String getActivityTitle() {
        return null;
    }

    @Override
    protected void onResume() {
        super.onResume();
        // lmbWebView is only created in getContentLayout, so this line relies on the content
        // having been built before the first onResume; otherwise the field is still null.
        lmbWebView.onResume();
    }
}
