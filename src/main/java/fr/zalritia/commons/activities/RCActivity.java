/*
 * Base activity whose popup views are shown through PopupView.popInPopup.
 */
package fr.zalritia.commons.activities;

import fr.zalritia.commons.popup.popupView.PopupView;
import fr.zalritia.commons.ui.RCFragmentActivity;

public abstract class RCActivity extends RCFragmentActivity {

	@Override
	public void pop(PopupView popupView) {
		PopupView.popInPopup(this, popupView);
	}

}
