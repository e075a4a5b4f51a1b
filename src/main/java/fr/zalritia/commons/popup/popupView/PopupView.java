/*
 * Shows a subclass's popup content either in a dialog or inline inside a container view. Each
 * subclass builds the content in getView and gets a holder picked by tablet or phone mode. Both
 * static helpers give getView a Runnable that the content runs to close itself. In a dialog,
 * closing hides the keyboard and dismisses the dialog. Inline, closing empties the container and
 * shows the background view again.
 */
package fr.zalritia.commons.popup.popupView;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import fr.zalritia.commons.ui.utils.KeyboardUtils;
import fr.zalritia.core.CommonsCore;

public abstract class PopupView<HOLDER extends PopupViewHolder> {

    /**
     * The holder is picked once, while the instance is being built, from CommonsCore.isTabMode().
     */
    protected HOLDER holder = CommonsCore.isTabMode()?getTabletHolder():getPhoneHolder();
    protected abstract HOLDER getTabletHolder();
    protected abstract HOLDER getPhoneHolder();

    public static void popInPopup(final Context aContext, PopupView aPopupView) {
        final AlertDialog aPopup = new AlertDialog.Builder(aContext).create();
        final View aView = aPopupView.getView(aContext, null, new Runnable() {
            @Override
            public void run() {
                // aContext must be an Activity for this cast, or closing the popup throws
                // ClassCastException.
                KeyboardUtils.hideKeyboard((Activity) aContext);
                aPopup.dismiss();
            }
        });
        aPopup.setView(aView, 0, 0, 0, 0);
        aPopup.setCancelable(true);
        aPopup.setCanceledOnTouchOutside(true);
        aPopup.show();
    }

    public static void popInView(Context aContext, ViewGroup aViewGroup, View aViewBG, PopupView aPopupView) {
        // The container is emptied and the background view hidden, so the popup replaces whatever
        // was shown there. The close Runnable below undoes both steps.
        aViewGroup.removeAllViews();
        aViewBG.setVisibility(View.GONE);
        aViewGroup.setVisibility(View.VISIBLE);
        View aChildView = aPopupView.getView(aContext, aViewGroup, new Runnable() {
            @Override
            public void run() {
                aViewGroup.removeAllViews();
                aViewGroup.setVisibility(View.GONE);
                aViewBG.setVisibility(View.VISIBLE);
            }
        });
        aViewGroup.addView(aChildView);
    }

    public abstract View getView(Context aContext, ViewGroup aParentView, Runnable onPopupClosed);

}
