/*
 * Non-cancellable dialog that asks for a supervisor to authorise an action, showing a message and
 * details followed by the label of each required permission. The supervisor button swaps the
 * buttons for an IdentificationSuperviseurComponent. That component's result comes back through
 * onPermissionsSelected and is forwarded to whichever of the two callbacks the constructor
 * received. The cross and cancel buttons report a refusal with a null seller. pop() shows the
 * dialog and then clears the window flags that keep the soft keyboard from appearing.
 */
package fr.zalritia.commons.popup;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.TextView;

import fr.zalritia.commons.PermissionsManager;
import fr.zalritia.commons.R;
import fr.zalritia.commons.activities.login.IdentificationSuperviseurComponent;
import fr.zalritia.commons.popup.communication.IPopup;
import fr.zalritia.commons.ui.utils.KeyboardUtils;
import fr.zalritia.core.logger.Log_User;
import fr.zalritia.core.model.LMBPermission;
import fr.zalritia.core.model.LMBVendeur;
import fr.zalritia.core.model.document.LMBDocLineStandard;

import java.util.List;

public class IdentificationSuperviseurPopup extends IPopup {

    private String message, details;
    private List<LMBPermission> lstPermissions;
    private PermissionsManager.OnPermissionAccepted onPermissionAccepted;
    private PermissionsManager.OnSuperviseurLogged onSuperviseurLogged;
    private LMBDocLineStandard docLine;
    private View mainView;

    /**
     * Result handler given to the identification component. It logs the choice, hides the
     * keyboard, closes the dialog and then forwards the accept flag and the seller to the callback
     * that was set.
     */
    private OnPermissionAccepted onPermissionsSelected = new OnPermissionAccepted() {
        @Override
        public void accepted(boolean accept, LMBVendeur vendeurAuto) {
            Log_User.logClick(Log_User.Element.CLICK_PERMISSION_UTILISATEUR, accept, vendeurAuto.getNomComplet());
            KeyboardUtils.hideKeyboard(context,mainView);
            alertDialog.dismiss();
            if (onPermissionAccepted != null) {
                onPermissionAccepted.accepted(accept, vendeurAuto);
            }
            if (onSuperviseurLogged != null) {
                onSuperviseurLogged.onSuperviseurLogged(vendeurAuto);
            }
        }
    };

    /**
     * Each constructor sets only one of the two callbacks; the other stays null and is skipped by
     * the null checks.
     */
    public IdentificationSuperviseurPopup(String message, String details, List<LMBPermission> lstPermissions, LMBDocLineStandard docLine, PermissionsManager.OnPermissionAccepted onPermissionAccepted) {
        this.message = message;
        this.details = details;
        this.lstPermissions = lstPermissions;
        this.docLine = docLine;
        this.onPermissionAccepted = onPermissionAccepted;
    }

    public IdentificationSuperviseurPopup(String message, String details, List<LMBPermission> lstPermissions, LMBDocLineStandard docLine, PermissionsManager.OnSuperviseurLogged onSuperviseurLogged) {
        this.message = message;
        this.details = details;
        this.lstPermissions = lstPermissions;
        this.docLine = docLine;
        this.onSuperviseurLogged = onSuperviseurLogged;
    }

    public void pop(Activity activity) {
        show(activity);
        // AlertDialog windows may carry these flags, which stop the soft keyboard from showing.
        // The window only exists once show() has run, so they are cleared afterwards.
        alertDialog.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE | WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM);
    }

    @Override
    public AlertDialog createAlertDialog(Context context) {
        LayoutInflater layoutInflater = LayoutInflater.from(context);
        mainView = layoutInflater.inflate(R.layout.identification_superviseur_popup, null, false);
        alertDialog = new AlertDialog.Builder(context).create();
        // Back press and outside touches are blocked, so the only exits are the explicit cancel
        // controls or a result from the component.
        alertDialog.setCancelable(false);
        alertDialog.setCanceledOnTouchOutside(false);
        alertDialog.setView(mainView, 0, 0, 0, 0);
        initContent();
        return alertDialog;
    }

    private void initContent() {
        final LinearLayout container = mainView.findViewById(R.id.identification_superviseur_popup_container);
        TextView txtMessage = mainView.findViewById(R.id.txt_message_identification_superviseur);
        TextView txtDetails = mainView.findViewById(R.id.txt_details_identification_superviseur);
        txtMessage.setText(message);
        // A newline is added to the details only when they already have text, then each non-null
        // permission's label is appended on its own line. For example, "Remise" with permissions A
        // and B becomes "Remise\nA\nB\n".
        if (!details.isEmpty()) {
            details += "\n";
        }
        for (LMBPermission permission : lstPermissions) {
            if (permission != null) {
                details += permission.getLib() + "\n";
            }
        }
        txtDetails.setText(details);

        // Hides the keyboard and dismisses the dialog before reporting the refusal, so the
        // callbacks run with the dialog already closed.
        View.OnClickListener onAnnuler = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                KeyboardUtils.hideKeyboard(context,v);
                alertDialog.dismiss();
                if (onPermissionAccepted != null) {
                    onPermissionAccepted.accepted(false, null);
                }
                if (onSuperviseurLogged != null) {
                    onSuperviseurLogged.onSuperviseurLogged(null);
                }
            }
        };

        mainView.findViewById(R.id.identification_superviseur_popup_cross).setOnClickListener(onAnnuler);
        mainView.findViewById(R.id.btn_annuler).setOnClickListener(onAnnuler);
        // Hides the choice buttons and replaces the container's content with the identification
        // component, built from the permissions and the document line. The keyboard flags are
        // cleared again because the component's inputs are added after the dialog was shown.
        mainView.findViewById(R.id.btn_superviseur).setOnClickListener(v -> {
            mainView.findViewById(R.id.layout_buttons_identification_superviseur).setVisibility(View.GONE);
            container.removeAllViews();
            container.addView(new IdentificationSuperviseurComponent(
                    (Activity) context, container, lstPermissions, docLine, onPermissionsSelected).getView());
            alertDialog.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE | WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM);
        });
    }

    /**
     * Callback used between the identification component and this popup, separate from
     * PermissionsManager.OnPermissionAccepted.
     */
    public interface OnPermissionAccepted {
        void accepted(boolean accept, LMBVendeur vendeur);
    }
}
