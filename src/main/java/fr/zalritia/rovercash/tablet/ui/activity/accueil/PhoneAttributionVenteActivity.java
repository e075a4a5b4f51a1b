/*
 * Shows AttributionVenteFragment alone on a phone screen that keeps only the header back arrow.
 * The activity closes itself when the fragment reports code 213.
 */
package fr.zalritia.rovercash.tablet.ui.activity.accueil;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import fr.zalritia.commons.activities.phone.LMBPhoneActivity;
import fr.zalritia.commons.graphics.OnDataRefresh;
import fr.zalritia.rovercash.R;

public class PhoneAttributionVenteActivity extends LMBPhoneActivity {

	/**
	 * Every refresh code other than 213 is ignored, so the screen stays open.
	 */
	private OnDataRefresh onAttributionFragmentRefreshed = data -> {
			if(data.code == 213) {
				finish();
			}

	};

	@Override
	protected String getActivityTitle() {
		return getActivity().getResources().getString(R.string.assign_vendor);
	}

	@Override
	protected View getContentLayout(LayoutInflater inflater, ViewGroup container) {
		LinearLayout ll = new LinearLayout(this);
		hideFooter();
		setHeaderOnBackArrow();
		hideFooterRightImg();
		hideHeaderImgRight();
		hideTxtBack();
		hideMenu();

		// The fragment draws into the empty LinearLayout, which becomes the screen's whole
		// content.
		new AttributionVenteFragment(getActivity(), ll, onAttributionFragmentRefreshed).show();
		return ll;
	}

}
