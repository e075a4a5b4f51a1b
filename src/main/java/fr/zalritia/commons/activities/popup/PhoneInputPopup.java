/*
 * Shows a dialog that the user cannot cancel, with a title message and one text input, and reports
 * either the typed text to a validate listener or a close to a close listener. Listeners and input
 * type must be set before show, since show reads them while building the dialog. The Done key and
 * the validate button share one rule: blank input gets a toast under the field; otherwise the
 * keyboard is hidden, the dialog is dismissed and then the listener is called.
 */
package fr.zalritia.commons.activities.popup;

import android.app.AlertDialog;
import android.content.Context;
import android.text.InputType;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import fr.zalritia.commons.R;
import fr.zalritia.commons.popup.communication.ToastPopup;
import fr.zalritia.commons.ui.utils.KeyboardUtils;
import fr.zalritia.commons.ui.utils.UiUtils;
import fr.zalritia.core.CommonsCore;

import org.apache.commons.lang3.StringUtils;

public class PhoneInputPopup {
    private Context context;
    private String message;

    /**
     * No-op defaults let show call both listeners without checks; a listener passed to a setter
     * must not be null.
     */
    private OnInputPopupValidatedListener onPopupValidated = s -> {
    };
    private OnInputPopupCloseListener onPopupCancelled = () -> {
    };
    /**
     * Read only inside show, so changing it after show does not affect a dialog that is already
     * open.
     */
    private int inputType = InputType.TYPE_CLASS_TEXT;

    public PhoneInputPopup(Context context, String message) {
        this.context = context;
        this.message = message;
    }

    public void setOnCloseListener(OnInputPopupCloseListener listener) {
        onPopupCancelled = listener;
    }

    public interface OnInputPopupCloseListener {
        void onClose();
    }

    public void setOnValidateListener(OnInputPopupValidatedListener listener) {
        onPopupValidated = listener;
    }

    public interface OnInputPopupValidatedListener {
        void onValidated(String input);
    }

    public void setInputType(int inputType) {
        this.inputType = inputType;
    }

    public void show() {
        LayoutInflater layoutInflater
                = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Inflated without a parent because the dialog supplies the window; setView then adds no
        // spacing around it.
        LinearLayout popupView = (LinearLayout) layoutInflater.inflate(R.layout.p_input_popup, null, false);

        AlertDialog popup = new AlertDialog.Builder(context).create();
        popup.setView(popupView, 0, 0, 0, 0);

        TextView tvTitre = popupView.findViewById(R.id.p_title);
        TextView tvValidate = popupView.findViewById(R.id.p_popup_validate);
        EditText edtInput = popupView.findViewById(R.id.p_popup_edit);
        View pCross = popupView.findViewById(R.id.p_popup_cross);

        edtInput.setInputType(inputType);
        edtInput.setTextColor(ContextCompat.getColor(context, android.R.color.black));

        tvTitre.setText(message);

        // The cross is the only way to cancel: it hides the keyboard, calls the close listener,
        // then dismisses.
        pCross.setOnClickListener(view -> {
            KeyboardUtils.hideKeyboard(context, edtInput);
            onPopupCancelled.onClose();
            popup.dismiss();
        });

        // Returns true only when the input is accepted, which consumes the Done action; blank
        // input returns false after showing the toast.
        edtInput.setOnEditorActionListener((v, actionId, event) -> {
            if (actionId == EditorInfo.IME_ACTION_DONE) {
                String search = edtInput.getText().toString();
                if (StringUtils.isBlank(search)) {
                    ToastPopup toast = new ToastPopup(context, CommonsCore.getResourceString(context, R.string.empty_search));
                    // Places the toast at the bottom-left corner of the input, in absolute screen
                    // coordinates.
                    toast.setToastPosition(UiUtils.getAbsoluteLeft(edtInput), UiUtils.getAbsoluteBottom(edtInput));
                    toast.show();
                } else {
                    KeyboardUtils.hideKeyboard(context, edtInput);
                    // The validate listener runs after the dialog has already been dismissed.
                    popup.dismiss();
                    onPopupValidated.onValidated(search);
                    return true;
                }
            }
            return false;
        });
        // Same rule as the Done key, applied to the validate button.
        tvValidate.setOnClickListener(view -> {
            String search = edtInput.getText().toString();
            if (StringUtils.isBlank(search)) {
                ToastPopup toast = new ToastPopup(context, CommonsCore.getResourceString(context, R.string.empty_search));
                toast.setToastPosition(UiUtils.getAbsoluteLeft(edtInput), UiUtils.getAbsoluteBottom(edtInput));
                toast.show();
            } else {
                KeyboardUtils.hideKeyboard(context, edtInput);
                popup.dismiss();
                onPopupValidated.onValidated(search);
            }
        });

        // Back presses and outside touches are ignored, so only the cross or a non-blank entry
        // closes the dialog.
        popup.setCancelable(false);
        popup.setCanceledOnTouchOutside(false);
        Window window = popup.getWindow();
        if(window != null) {
            // Keeps the keyboard shown as soon as the dialog appears; getWindow can return null,
            // hence the check.
            window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
        }

        popup.show();
    }
}
