/*
 * Tablet page hosting the shared LMBWebView with no page title, forwarding resume events to it.
 */
package fr.zalritia.rovercash.tablet.ui.activity;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import fr.zalritia.commons.activities.LMBWebView;

public class TabletWebViewActivity extends LMBTabletActivity {

    private LMBWebView lmbWebView;

    @Override
    public String getPageTitle() {
        return null;
    }

    @Override
    protected View getContentLayout(LayoutInflater inflater, ViewGroup container) {
        lmbWebView = new LMBWebView(getActivity());
        return lmbWebView.getContentLayout(inflater, container);
    }

    @Override
    protected void onResume() {
        // Uses the web view created in getContentLayout, so that method must have run before the
        // activity resumes.
        super.onResume();
        lmbWebView.onResume();
    }
}
