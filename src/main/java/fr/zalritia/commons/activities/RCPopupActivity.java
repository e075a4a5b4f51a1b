/*
 * Base for popup-styled activities: sets up the popup theme and shows popup views through
 * PopupView.popInPopup.
 */
package fr.zalritia.commons.activities;

import fr.zalritia.commons.RCCommons;
import fr.zalritia.commons.popup.popupView.PopupView;
import fr.zalritia.commons.ui.RCFragmentActivity;

public abstract class RCPopupActivity extends RCFragmentActivity {

	@Override
	protected void initializeTheme() {
		RCCommons.initializeForPopup(this);
	}

	@Override
	public void pop(PopupView popupView) {
		PopupView.popInPopup(this, popupView);
	}

}
