/*
 * Builds and shows a dialog with one text field, set up through setters before show, and reports
 * the typed text to an OnInputPopupValidatedListener. show inflates a tablet or phone layout
 * depending on CommonsCore.isTabMode. It then applies the stored options to the views: input type,
 * width mode, default text, hint, scan button, and back-key and outside-touch behaviour. Last, it
 * wires the cross, the validate button and the keyboard Done/Enter action. Most options are read
 * only inside show, so they must be set first; setContent and setOnDismissListener also update
 * views that already exist. With forceInput set, blank text shows a toast and keeps the dialog
 * open instead of validating.
 */
package fr.zalritia.commons.popup.communication;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.text.InputType;
import android.text.method.DigitsKeyListener;
import android.text.method.PasswordTransformationMethod;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import fr.zalritia.commons.R;
import fr.zalritia.commons.ui.utils.KeyboardUtils;
import fr.zalritia.commons.utils.PerformedClickListener;
import fr.zalritia.core.CommonsCore;
import fr.zalritia.core.logger.Log_User;
import fr.zalritia.core.printer.utils.LMBPrinterUtils;
import fr.zalritia.core.utils.DisplayUtils;

import org.apache.commons.lang3.StringUtils;

public class InputPopupNice{

    /**
     * Logged directly when validation comes from the keyboard action; it is also handed to the
     * validate button's PerformedClickListener.
     */
    private Log_User.Element elementValidate;
    private View cross;
    public interface OnInputPopupValidatedListener{
        void onValidated(String value);
    }

    private View.OnClickListener onDismissListener;
    private View.OnClickListener onScanButtonClickedListener;
    private OnInputPopupValidatedListener onValidateListener;
    private String title;
    private String buttonText="";
    /**
     * Null until show finds the view, so a refreshContent call before that only keeps the text in
     * content.
     */
    private TextView contentView= null;
    private String hint=null;
    private String content=null;
    private String suffixe = "";
    private boolean isDisplayScan = false;

    private boolean onDecimal = false;

    private EditText input;
    private boolean forceInput;
    private String defaultValue="";
    private boolean mLargeInput;
    private boolean modeTicket;
    private boolean mMultiLineInput;
    protected LinearLayout additionalContent;

    private int inputType = InputType.TYPE_CLASS_TEXT;

    private boolean isBackable = false;
    private boolean isCancelable = false;

    /**
     * Width in dp used by the large and multi-line modes: 450 on tablets, 270 otherwise.
     */
    private final float VALUE_WIDTH_LARGE_INPUT = CommonsCore.isTabMode() ? 450 : 270;

    /**
     * Null before show; dismiss checks it, so calling dismiss before the dialog exists does
     * nothing.
     */
    private AlertDialog alertDialog = null;

    public InputPopupNice(String title, String buttonText){
        this.buttonText = buttonText;
        this.title = title;
    }

    public InputPopupNice(String title) {
        this.title = title;
    }

    public static InputPopupNice create(String title) {
        return new InputPopupNice(title);
    }

    public static InputPopupNice show(Activity activity, String title) {
        InputPopupNice popup = new InputPopupNice(title);
        popup.show(activity);
        return popup;
    }

    public void setHint(String hint){
        this.hint = hint;
    }

    public void setInputType(int inputType){
        this.inputType = inputType;
    }

    public void setForceInput(boolean force){
        this.forceInput = force;
    }

    public InputPopupNice setDefaultValue(String defaultValue){
        this.defaultValue = defaultValue;
        return this;
    }

    public void setLargeInput(boolean largeInput){
        this.mLargeInput = largeInput;

    }

    public void setModeTicket(boolean modeTicket){this.modeTicket = modeTicket;
    }

    public void setMultiLineInput(boolean multiLine){
        this.mMultiLineInput = multiLine;
    }

    public void setBackable(boolean backable){
        this.isBackable = backable;
    }

    public void setCancelable(boolean cancelable){
        this.isCancelable = cancelable;
    }

    public InputPopupNice setOnValidateListener(OnInputPopupValidatedListener onValidateListener){
        this.onValidateListener = onValidateListener;
        return this;
    }

    public InputPopupNice setElementValidate(Log_User.Element elementValidate) {
        this.elementValidate = elementValidate;
        return this;
    }

    /**
     * Before show the listener is only stored, and the cross handler built in show calls it after
     * dismissing. After show it replaces that handler on the cross, so the cross then runs only
     * this listener, without the logging, keyboard hiding or dismissal.
     */
    public void setOnDismissListener(View.OnClickListener listener) {
        this.onDismissListener = listener;
        if(cross != null){
            cross.setOnClickListener(listener);
        }
    }

    public void setScanButton(View.OnClickListener listener){
        this.isDisplayScan = true;
        this.onScanButtonClickedListener = listener;
    }

    /**
     * Also updates the visible text and its visibility if the dialog has already been shown.
     */
    public void setContent(String content){
        this.content = content;
        refreshContent();
    }



    public void show(final Context context){
        LayoutInflater inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        LinearLayout main =  (LinearLayout) inflater.inflate(CommonsCore.isTabMode() ? R.layout.input_popup_nice : R.layout.p_input_popup_nice, null, false);

        //Création de builder
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        // The dialog is created before any view is wired because the listeners below close over
        // alertDialog to dismiss it.
        alertDialog = builder.create();

        // Zero spacing lets the inflated layout fill the dialog without the default padding.
        alertDialog.setView(main, 0, 0, 0, 0);

        cross = main.findViewById(R.id.cross);
        input = (EditText) main.findViewById(R.id.input);
        TextView titreText = (TextView) main.findViewById(R.id.popup_title);
        Button yesButton = (Button) main.findViewById(R.id.yes_button);
        additionalContent = (LinearLayout) main.findViewById(R.id.additional_content);

        input.setInputType(inputType);
        // The masking transformation is added only when inputType equals this value exactly.
        if(inputType == InputType.TYPE_TEXT_VARIATION_PASSWORD) {
            input.setTransformationMethod(new PasswordTransformationMethod());
        }
        contentView = (TextView) main.findViewById(R.id.popup_content);
        refreshContent();

        if(onDecimal) {
            input.setKeyListener(DigitsKeyListener.getInstance(false, true));
        }

        // The three sizing blocks run in this order and each overwrites the width, so when several
        // modes are set the last one applied wins, with ticket mode taking precedence.
        if (mLargeInput){
            input.setMaxWidth((int) DisplayUtils.convertDpToPixel((VALUE_WIDTH_LARGE_INPUT), context));
            input.getLayoutParams().width = (int) DisplayUtils.convertDpToPixel((VALUE_WIDTH_LARGE_INPUT), context);
        }

        // Multi-line mode uses the large width, a height of 120 dp and up to five lines. It also
        // skips the Done/Enter listener below, so Enter inserts a line break instead of
        // validating.
        if(mMultiLineInput){
            input.setMaxWidth((int)DisplayUtils.convertDpToPixel((VALUE_WIDTH_LARGE_INPUT), context));
            input.getLayoutParams().width = (int)DisplayUtils.convertDpToPixel((VALUE_WIDTH_LARGE_INPUT), context);
            input.getLayoutParams().height = (int)DisplayUtils.convertDpToPixel(120, context);
            input.setInputType(input.getInputType() | InputType.TYPE_TEXT_FLAG_MULTI_LINE);
            input.setSingleLine(false);
            input.setMaxLines(5);
        }

        // Ticket mode sizes the field from the favourite printer's line length at 8 pixels per
        // character, with no dp conversion: a 48-character line gives 384 pixels. Without a
        // favourite printer it falls back to 300 dp.
        if (modeTicket){
            if(LMBPrinterUtils.getFavoriPrinter() != null){
                input.setMaxWidth(LMBPrinterUtils.getFavoriPrinter().getLineLenght() * 8);
                input.getLayoutParams().width = LMBPrinterUtils.getFavoriPrinter().getLineLenght() * 8;
            } else {
                input.setMaxWidth((int)DisplayUtils.convertDpToPixel((300), context));
                input.getLayoutParams().width = (int)DisplayUtils.convertDpToPixel((300), context);
            }
            input.getLayoutParams().height = (int)DisplayUtils.convertDpToPixel(120, context);
            input.setInputType(input.getInputType() | InputType.TYPE_TEXT_FLAG_MULTI_LINE);
            input.setSingleLine(false);
            input.setMaxLines(5);
        }

        if(StringUtils.isNotBlank(title)){
            titreText.setText(title);
        }

        if(StringUtils.isNotBlank(buttonText)){
            yesButton.setText(buttonText);
        }

        // A blank default, hint, title or button text leaves the layout's own value in place.
        if(StringUtils.isNotBlank(defaultValue)){
            input.setText(defaultValue);
        }

        if(StringUtils.isNotBlank(hint)){
            input.setHint(hint);
        }

        if(StringUtils.isNotBlank(suffixe)) {

            TextView suffixeView = (TextView) main.findViewById(R.id.input_popup_suffixe);
            suffixeView.setText(suffixe);
        }

        // The cross hides the keyboard and dismisses before notifying onDismissListener; no
        // validation listener is called.
        cross.setOnClickListener(view -> {
            Log_User.logClick(Log_User.Element.POPUP_INPUT_NICE_CROSS);
            KeyboardUtils.hideKeyboard(context, input);
            alertDialog.dismiss();
            if(onDismissListener != null) {
                onDismissListener.onClick(view);
            }
        });

        if(!mMultiLineInput) {
            // Reacts to the IME Done action and to a hardware Enter key-down; any other event
            // returns false so the framework handles it normally.
            input.setOnEditorActionListener((textView, actionId, keyEvent) -> {
                boolean handled = false;
                if (actionId == EditorInfo.IME_ACTION_DONE || (keyEvent != null && keyEvent.getAction() == KeyEvent.ACTION_DOWN && keyEvent.getKeyCode() == KeyEvent.KEYCODE_ENTER)) {
                    String intputValue = input.getText().toString();
                    // Returning false leaves the event unconsumed and the dialog open.
                    if (StringUtils.isBlank(intputValue) && forceInput) {
                        RCToast.makeText(context, CommonsCore.getResourceString(context, R.string.empty_search), Toast.LENGTH_SHORT);
                        return false;
                    }
                    KeyboardUtils.hideKeyboard(context, input);
                    // On this path the listener runs before dismissal and elementValidate is
                    // logged here, whereas the button below dismisses first and then notifies.
                    if (onValidateListener != null) {
                        onValidateListener.onValidated(intputValue);
                    }
                    if(elementValidate != null) {
                        Log_User.logClick(elementValidate);
                    }
                    alertDialog.dismiss();
                    return true;
                }

                return handled;
            });
        }

        yesButton.setOnClickListener(new PerformedClickListener(elementValidate) {
            @Override
            public void performClick(View v) {
                String intputValue = input.getText().toString();
                if(StringUtils.isBlank(intputValue) && forceInput) {
                    RCToast.makeText(context, CommonsCore.getResourceString(context,R.string.empty_search), Toast.LENGTH_SHORT);
                    return ;
                }
                KeyboardUtils.hideKeyboard(context,input);
                alertDialog.dismiss();
                if(onValidateListener != null) {
                    onValidateListener.onValidated(intputValue);
                }
            }
        });

        // The scan area is left as the layout defines it unless setScanButton was called.
        if(isDisplayScan){
            View scanView = main.findViewById(R.id.layout_scanner);
            scanView.setVisibility(View.VISIBLE);
            scanView.setOnClickListener(onScanButtonClickedListener);
        }


        //Affichage de l'AlertDialog
        alertDialog.setCancelable(isBackable);
        // isBackable controls the back key through setCancelable on the line above; isCancelable
        // controls touches outside the dialog.
        alertDialog.setCanceledOnTouchOutside(isCancelable);
        input.setContentDescription("popup_champ_text");
        yesButton.setContentDescription("popup_btn_valider");
        alertDialog.show();
        // Focus is requested after show, once the field belongs to a visible window.
        input.requestFocus();
    }

    private void refreshContent() {
        if(contentView != null){
            // A blank content hides the view with GONE; a null content also leaves the previous
            // text in place instead of clearing it.
            contentView.setVisibility(StringUtils.isBlank(content) ? View.GONE : View.VISIBLE);
            if(content != null) {
                contentView.setText(content);
            }
        }
    }

    public void dismiss() {
        if(alertDialog != null) {
            alertDialog.dismiss();
        }
    }
}
