/*
 * One row of an AbovePopup: a subclass builds the row's view, and the stored link runs when the
 * row is tapped.
 */
package fr.zalritia.commons.popup.abovePopup;

import android.view.View;
import android.view.ViewGroup;

public abstract class AbovePopupLine {

    private AbovePopupLink listener;

    public AbovePopupLine(AbovePopupLink listener) {
        this.listener = listener;
    }

    public AbovePopupLink getListener() {
        return listener;
    }

    public abstract View getView(ViewGroup viewGroup);


}
