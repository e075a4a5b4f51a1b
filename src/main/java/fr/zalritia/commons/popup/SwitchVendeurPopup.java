/*
 * Shows a dialog that holds a SwitchVendeurComponent and reports a selection to the caller's
 * listener. createAlertDialog inflates the layout from the stored activity and builds the dialog,
 * then initContent wires the close cross and puts the component's view into the container. The
 * component gets its own listener, which first dismisses this dialog and then forwards the event
 * to the caller's listener.
 */
package fr.zalritia.commons.popup;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.view.View;
import android.widget.LinearLayout;

import fr.zalritia.commons.R;
import fr.zalritia.commons.activities.login.LoginComponent;
import fr.zalritia.commons.activities.login.SwitchVendeurComponent;
import fr.zalritia.commons.popup.communication.IPopup;
import fr.zalritia.commons.ui.utils.KeyboardUtils;

public class SwitchVendeurPopup extends IPopup {
    private final OnVendeurSelectedListener onVendeurSelectedListener;
    private View mainView;
    private final Activity activity;

    public SwitchVendeurPopup(Activity activity, OnVendeurSelectedListener onVendeurSelectedListener) {
        this.activity = activity;
        this.onVendeurSelectedListener = onVendeurSelectedListener;
    }

    @Override
    public AlertDialog createAlertDialog(Context context) {
        mainView = activity.getLayoutInflater().inflate(R.layout.switch_vendeur_popup, null, false);
        // Built from the stored activity; the context argument of this method is not used.
        alertDialog = new AlertDialog.Builder(activity).create();
        alertDialog.setView(mainView, 0, 0, 0, 0);
        // Back presses and outside touches do not close it, so the cross or a selection is the
        // only way out.
        alertDialog.setCancelable(false);
        alertDialog.setCanceledOnTouchOutside(false);
        initContent();
        return alertDialog;
    }

    private void initContent() {
        mainView.findViewById(R.id.switch_vendeur_popup_cross).setOnClickListener(view -> {
            KeyboardUtils.hideKeyboard(activity, view);
            dismiss();
        });

        LinearLayout container = (LinearLayout) mainView.findViewById(R.id.switch_vendeur_popup_container);
        LoginComponent switchVendeurComponent = new SwitchVendeurComponent(activity, container, new OnVendeurSelectedListener() {
            @Override
            public void onVendeurSelected() {
                // Dismissed before forwarding, so the caller's listener runs while this popup is
                // closing.
                dismiss();
                onVendeurSelectedListener.onVendeurSelected();
            }
        });
        // Clears whatever the layout placed in the container so that only the component's view
        // remains.
        container.removeAllViews();
        container.addView(switchVendeurComponent.getView());
    }

    /**
     * Callback with no arguments, fired once a vendeur has been picked in the component.
     */
    public interface OnVendeurSelectedListener {
        void onVendeurSelected();
    }
}
