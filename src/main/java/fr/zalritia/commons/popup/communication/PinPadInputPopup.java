/*
 * Shows a non-cancelable dialog with a pin pad that either builds a text entry key by key or, in
 * direct mode, returns a single key value at once. open() constructs the popup and calls show(),
 * which inflates the layout and assigns the view fields. setDirect, setInputType, showMinus and
 * showComma use those fields, so they are called after show(). Each key press goes through the
 * PinPad callback, which reads the shared direct flag. A direct key press and the validate button
 * both close the dialog before handing the string to the listener.
 */
package fr.zalritia.commons.popup.communication;

import android.app.AlertDialog;
import android.content.Context;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import fr.zalritia.commons.R;
import fr.zalritia.core.utils.DisplayUtils;
import fr.zalritia.tpe.ui.PinPad;

import org.apache.commons.lang3.StringUtils;

public class PinPadInputPopup {
    private AlertDialog alertDialog;
    private LinearLayout view;
    private TextView txtTitle;
    private PinPad pinPad;
    private TextView txtInput;
    private View corriger;
    private OnPopupValidatedListener onPopupValidated;
    private View validate;
    /**
     * When true, a key press closes the popup and delivers only that key's string; the input field
     * and the correction and validate buttons are hidden.
     */
    private boolean direct;

    public interface OnPopupValidatedListener {
        void onPopupValidated(String result);
    }

    private Context context;
    private String title;

    public static PinPadInputPopup open(Context context, String title) {
        PinPadInputPopup pinPadInputPopup = new PinPadInputPopup(context, title);
        pinPadInputPopup.show();
        return pinPadInputPopup;
    }

    private PinPadInputPopup(Context context, String title) {
        this.context = context;
        this.title = title;
    }

    public void setOnValidateListener(OnPopupValidatedListener listener) {
        this.onPopupValidated = listener;
    }

    public void setInputType(Integer type) {
        // A null type leaves the field's current input type in place.
        if (type != null) {
            this.txtInput.setInputType(type);
        }
    }

    public void setCancelable(boolean cancelable) {
    }

    public void showMinus(boolean show) {
        pinPad.showMinus(show);
    }

    public void showComma(boolean show) {
        pinPad.showComma(show);
    }

    /**
     * Instantly validates the PinPad on each key press
     */
    public void setDirect(boolean direct) {
        this.direct = direct;
        this.txtInput.setVisibility(this.direct ? View.GONE : View.VISIBLE);
        this.corriger.setVisibility(this.direct ? View.GONE : View.VISIBLE);
        this.validate.setVisibility(this.direct ? View.GONE : View.VISIBLE);
        // Outside direct mode the minus and comma keys are hidden, so a caller that wants them
        // calls showMinus or showComma after setDirect(false).
        if (!this.direct) {
            pinPad.showMinus(false);
            pinPad.showComma(false);
        }
    }

    public void show() {
        view = (LinearLayout) ((LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.pinpad_popup_nice, null, false);
        txtTitle = view.findViewById(R.id.popup_title);
        // The title is parsed as HTML; a blank title leaves the layout's own text untouched.
        if (StringUtils.isNotBlank(title)) {
            txtTitle.setText(Html.fromHtml(title));
        }

        txtInput = view.findViewById(R.id.txtInput);
        pinPad = new PinPad(view.findViewById(R.id.pin_pad), new PinPad.OnClickValue() {
            @Override
            public void onClick(PinPad.Value value) {
                // The flag is read at press time, so calling setDirect after show() changes how
                // later presses behave.
                if (direct) {
                    PinPadInputPopup.this.close();
                    if (onPopupValidated != null) {
                        onPopupValidated.onPopupValidated(value.str);
                    }
                } else {
                    // Keys append to the current text: pressing 1 then 2 on an empty field gives
                    // "12".
                    txtInput.setText(txtInput.getText().toString() + value.str);
                }
            }
        });

        corriger = view.findViewById(R.id.corriger);
        corriger.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onClickCorriger();
            }
        });
        DisplayUtils.addRippleEffect(R.color.gris_clair, corriger);

        validate = view.findViewById(R.id.validate);
        validate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String txt = txtInput.getText().toString();
                // Blank or whitespace-only input is ignored: the dialog stays open and the
                // listener is not called.
                if (StringUtils.isNotBlank(txt)) {
                    PinPadInputPopup.this.close();
                    if (onPopupValidated != null) {
                        onPopupValidated.onPopupValidated(txt);
                    }
                }
            }
        });

        alertDialog = new AlertDialog.Builder(context).create();
        alertDialog.setView(view, 0, 0, 0, 0);
        // The back key and outside touches cannot dismiss the dialog, so it closes only through
        // validation, a direct key press or close().
        alertDialog.setCancelable(false);
        alertDialog.setCanceledOnTouchOutside(false);


        // A display failure is printed and swallowed; the view fields are already set, so later
        // setter calls still reach the views.
        try {
            alertDialog.show();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void onClickCorriger() {
        String txt = txtInput.getText().toString();
        int length = txt.length();
        // Removes the last character, so "123" becomes "12"; empty text is left as is.
        if (length > 0) {
            txtInput.setText(txt.substring(0, length - 1));
        }
    }

    public void close() {
        // Before show() there is no dialog, so the call does nothing.
        if (alertDialog != null) {
            alertDialog.dismiss();
        }
    }
}
