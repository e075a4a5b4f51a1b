/*
 * Shows a message, a text field and a validate button inside a SoftPopup dialog. The button, the
 * keyboard's Done action and Enter all run validate. validate passes the text to the check
 * listener. When the check passes, validate hides the keyboard, hands the same text to the
 * validate listener and dismisses the popup. When it fails, the field turns red, the error message
 * appears and the popup stays open. A cancel button is shown only when the popup is cancellable.
 */
package fr.zalritia.commons.popup.abstraction;

import android.content.Context;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.TextView;

import fr.zalritia.commons.R;
import fr.zalritia.commons.graphics.typeface.EditTextColored;
import fr.zalritia.commons.ui.utils.KeyboardUtils;
import fr.zalritia.core.logger.Log_Dev;

import org.apache.commons.lang3.StringUtils;

public class SoftInputPopup extends SoftPopup {

    private String message;
    private ValidateListener validateListener;
    /**
     * The default accepts any value, so without setOnCheckValueListener any input validates,
     * including blank input.
     */
    private CheckValueListener checkValueListener = new CheckValueListener() {
        @Override
        public boolean isOk(String value) {
            return true;
        }
    };

    public SoftInputPopup(String message) {
        this(message, false);
    }

    public SoftInputPopup(String message, boolean cancellable) {
        super(cancellable);
        this.message = message;
    }

    /**
     * validate calls this listener without a null check, so it must be set before the user can
     * validate.
     */
    public void setOnValidateListener(ValidateListener listener) {
        validateListener = listener;
    }

    public void setOnCheckValueListener(CheckValueListener listener) {
        checkValueListener = listener;
    }

    @Override
    protected View initView(final Context context) {
        LayoutInflater layoutInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View view = layoutInflater.inflate(R.layout.soft_input_popup, null, false);
        TextView messageView = view.findViewById(R.id.soft_input_popup_message);
        final EditTextColored input = view.findViewById(R.id.solft_input_popup_input);
        final TextView errorMsg = view.findViewById(R.id.soft_input_popup_error_msg);
        TextView validate = view.findViewById(R.id.soft_input_popup_button);

        messageView.setText(message);
        validate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                validate(context, input, errorMsg);
            }
        });

        input.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView textView, int actionId, KeyEvent event) {
                // The Done action, or a key-down with Enter, validates just like the button;
                // returning true consumes the event.
                if (actionId == EditorInfo.IME_ACTION_DONE
                        || (event != null && event.getAction() == KeyEvent.ACTION_DOWN && actionId == KeyEvent.KEYCODE_ENTER)) {
                    validate(context, input, errorMsg);
                    return true;
                }
                return false;
            }
        });

        // The cancel button only becomes visible and wired when the popup is cancellable;
        // otherwise it keeps the visibility set in the layout.
        if (cancellable) {
            View close = view.findViewById(R.id.soft_input_popup_button_cancel);
            close.setVisibility(View.VISIBLE);
            close.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    SoftInputPopup.this.dismiss();
                }
            });
        }

        // The log entry uses SoftPopup.class as its source, as SoftMessagePopup does.
        Log_Dev.popup.i(SoftPopup.class, "start", "Popup affichée, titre : " + message);

        return view;

    }

    private void validate(Context context, EditTextColored input, TextView errorMsg) {
        if (checkValueListener.isOk(StringUtils.defaultIfBlank(input.getText(), "").toString())) {
            // The keyboard is hidden before the dialog closes.
            KeyboardUtils.hideKeyboard(context, input);
            validateListener.onValidate(StringUtils.defaultIfBlank(input.getText(), "").toString());
            dismiss();
        } else {
            // On a failed check the popup stays open so the user can correct the input.
            input.setStrokeColor(R.color.red);
            errorMsg.setVisibility(View.VISIBLE);
        }
    }


    public interface ValidateListener {
        void onValidate(String valid);
    }

    public interface CheckValueListener {
        boolean isOk(String value);
    }
}
