/*
 * Callback for key events before the IME; true means consumed.
 */
package fr.zalritia.commons.graphics.searchComponants;

import android.view.KeyEvent;

public interface OnKeyPreIme {

	public boolean onKeyPreIme(int keyCode, KeyEvent event);

}
