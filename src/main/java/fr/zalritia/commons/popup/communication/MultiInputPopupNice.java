/*
 * Builds a dialog with a variable number of text fields. The setters store per-row arrays (type,
 * hint, default text, editable, password, width, multi-line), and refreshInputs applies them to
 * each row. show() creates the dialog and the rows. An optional add button raises the row count
 * and rebuilds every row while keeping what was typed. The confirm button reads each row's field
 * in order and hands the texts to a listener whose boolean result decides whether the dialog
 * closes. Array setters take effect at the next rebuild, while setTitre and setCancelable also
 * update a dialog that is already shown.
 */
package fr.zalritia.commons.popup.communication;

import android.app.AlertDialog;
import android.content.Context;
import android.text.Html;
import android.text.InputType;
import android.text.Spanned;
import android.text.method.PasswordTransformationMethod;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.LinearLayout.LayoutParams;
import android.widget.TextView;

import fr.zalritia.commons.R;
import fr.zalritia.commons.graphics.typeface.TypefaceTextView;
import fr.zalritia.commons.ui.utils.KeyboardUtils;
import fr.zalritia.commons.ui.utils.UiUtils;
import fr.zalritia.core.CommonsCore;
import fr.zalritia.core.LMBLog;
import fr.zalritia.core.utils.DisplayUtils;

import java.util.ArrayList;
import java.util.List;

import org.apache.commons.lang3.StringUtils;

public class MultiInputPopupNice {

    /**
     * Only buttonText starts as an empty string; title and message start as null and are skipped
     * while blank.
     */
    private String title, message, buttonText = "";
    private String hint[] = null;
    private AlertDialog alertDialog = null;
    private View cross;
    private TextView titleZone;
    protected Button validate;
    /**
     * Field width in dp, converted to pixels for each row.
     */
    private float width = 150;
    /**
     * Width in dp of the name label shown left of each field; the constructor lowers it to 100
     * outside tablet mode.
     */
    private float header_width = 150;
    protected EditText inputs[] = null;
    private boolean mEditable[] = null;
    private boolean isPasswordRequired[] = null;
    private boolean mLargeInput[] = null;
    private boolean mMultiLineInput[] = null;
    private boolean showInputName = false;

    private boolean cancelable = false;

    private int nbInput;

    private String[] defaultValue = null;

    private Integer[] inputType = null;

    protected LinearLayout multipleInput;
    /**
     * By default any input is accepted and closes the dialog, and closing does nothing extra.
     */
    private OnInputPopupValidatedListener onValidateListener = param -> true;
    private OnInputPopupCloseListener onCloseListener = () -> {};


    private boolean showAddButton;
    private String addButtonText;
    /**
     * Texts saved by addInput, indexed by row, so that rebuilding the rows does not lose typed
     * input.
     */
    private final List<String> values;

    public MultiInputPopupNice(String title, int nbInput){
        this(title, "", nbInput);
    }

    public MultiInputPopupNice(String title, String buttonText, int nbInput){
        this.buttonText = buttonText;
        this.title = title;
        this.nbInput = nbInput;
        // Capacity hint only; the list starts empty.
        values = new ArrayList<>(nbInput);
        if (!CommonsCore.isTabMode()) {
            header_width = 100;
        }
    }

    /**
     * Une méthode afin de pouvoir apeller des Lambda
     */
    public interface OnInputPopupValidatedListener {
        /**
         * Receives one string per row, in row order. Returning false keeps the dialog open, for
         * example so the user can correct a value.
         */
        boolean onValidated(String... param);
    }

    public interface OnInputPopupCloseListener {
        void onClose();
    }

    public void setMessage(String pMessageRes) {
        this.message = pMessageRes;
    }

    public void showAddButton(String text){
        // Only read by show(), so it must be called before show() to have any effect.
        this.showAddButton = true;
        this.addButtonText = text;
    }

    public void setTitre(String pTitre){
        this.title = pTitre;
        if(titleZone != null){
            titleZone.setText(title);
        }
    }

    public void setInputWidth(float width){
        this.width = width;
    }

    public void setHint(String... hint){
        this.hint = hint;
    }

    public void setInputType(Integer... inputType){
        this.inputType = inputType;
    }

    public void setPasswordType(boolean... isPasswordRequired) { this.isPasswordRequired = isPasswordRequired; }

    public void setDefaultValue(String... pDefaultValue) { this.defaultValue = pDefaultValue; }

    /**
     * Élargit les champs indiqués (largeur adaptée au contenu, 450dp au plus)
     * */
    public void setLargeInput(boolean... bSetLargeInput) { this.mLargeInput = bSetLargeInput; }

    public void setMultiLineInput(boolean... bSetMultiLineInput) { this.mMultiLineInput = bSetMultiLineInput; }

    public void setHintAsInputName(boolean show){
        this.showInputName = show;
    }

    public void setEditable(boolean... editable) { this.mEditable = editable; }

    public void setCancelable(boolean pCancelAble) {
        this.cancelable = pCancelAble;
        if(cross != null) {
            // INVISIBLE keeps the cross's space in the layout, unlike GONE.
            cross.setVisibility((cancelable)?View.VISIBLE:View.INVISIBLE);
        }
        if(alertDialog != null) {
            alertDialog.setCancelable(cancelable);
            alertDialog.setCanceledOnTouchOutside(cancelable);
        }
    }

    public void dismiss(){
        if(alertDialog != null){
            alertDialog.dismiss();
        }
    }

    public void setOnCloseListener(OnInputPopupCloseListener onCloseListener){
        this.onCloseListener = onCloseListener;
    }

    public void setOnValidateListener(OnInputPopupValidatedListener onValidateListener){
        this.onValidateListener = onValidateListener;
    }

    public void show(Context context)  {
        View popupView;
        LayoutInflater inflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        popupView = inflater.inflate(R.layout.multi_input_popup_nice, null, false);

        alertDialog = new AlertDialog.Builder(context).create();
        alertDialog.setView(popupView, 0, 0, 0, 0);

        titleZone = (TextView) popupView.findViewById(R.id.popup_title);
        validate = (Button) popupView.findViewById(R.id.yes_button);

        multipleInput = (LinearLayout) popupView.findViewById(R.id.multi_input_container);
        // The rows are built before the rest of the setup, so the container is already filled when
        // the dialog appears.
        refreshInputs(context);

        if (StringUtils.isNotBlank(title)) {
            titleZone.setText(title);
        }
        if (StringUtils.isNotBlank(buttonText)) {
            validate.setText(buttonText);
        }
        if(showAddButton){
            LinearLayout addButton = popupView.findViewById(R.id.add_button);
            TextView addButtonTxt = popupView.findViewById(R.id.add_button_text);
            addButtonTxt.setText(addButtonText);
            addButton.setVisibility(View.VISIBLE);
            addButton.setOnClickListener((view) -> {
                addInput(context);
            });
        }

        if(StringUtils.isNotBlank(message)){
            TextView message_view = (TextView) popupView.findViewById(R.id.multi_input_message);
            message_view.setVisibility(View.VISIBLE);
            // The message is parsed as HTML, so tags in it are rendered rather than shown as text.
            Spanned text = Html.fromHtml(message);
            message_view.setText(text);
        }

        cross = popupView.findViewById(R.id.cross);
        cross.setVisibility((cancelable)?View.VISIBLE:View.INVISIBLE);
        cross.setOnClickListener(v -> {
            KeyboardUtils.hideKeyboard(context, v);
            onCloseListener.onClose();
            alertDialog.dismiss();
        });

        validate.setOnClickListener(v -> {
            boolean exit;
            // A fresh array on each click, separate from the values field.
            String[] values = new String[nbInput];
            LinearLayout linearLayout;
            for(int j = 0; j < nbInput; j++){
                linearLayout = (LinearLayout)multipleInput.getChildAt(j);
                // Scans each row from its last child. The field is added after the optional name
                // label, so the first EditText found from the end is the row's field.
                for(int i = linearLayout.getChildCount()-1; i >= 0; i--){
                    View v1 = linearLayout.getChildAt(i);
                    if(v1 instanceof EditText){
                        values[j] = ((EditText) v1).getText().toString();
                        KeyboardUtils.hideKeyboard(context, v1);
                        break;
                    }
                }
            }
            // Every field's keyboard is hidden before the listener runs, including when the
            // listener keeps the dialog open.
            exit = onValidateListener.onValidated(values);

            if(exit){
                alertDialog.dismiss();
            }
        });
        alertDialog.setCancelable(cancelable);
        alertDialog.setCanceledOnTouchOutside(cancelable);
        validate.setContentDescription("popup_btn_valider");
        alertDialog.show();
    }

    private void addInput(Context ctx){
        // Copies the current text of every existing field into values, adding entries the first
        // time and overwriting them afterwards. For example, rows holding "a" and "b" leave values
        // as [a, b], and the rebuild then adds an empty third row.
        for(int idx = 0; idx < inputs.length; idx++){
            if(values.size() <= idx)
                values.add(inputs[idx].getText().toString());
            else
                values.set(idx,inputs[idx].getText().toString());
        }
        nbInput++;
        refreshInputs(ctx);
    }

    /**
     * Rebuilds every field from scratch; the arrays set through setters are indexed by row, and
     * rows beyond the end of mEditable, isPasswordRequired, mLargeInput, mMultiLineInput or hint
     * get the default behaviour.
     */
    private void refreshInputs(Context ctx){
        // Every previous row is discarded and inputs is reallocated, so any reference to an old
        // EditText is stale after a rebuild.
        multipleInput.removeAllViews();
        inputs = new EditText[nbInput];
        for(int i = 0; i < nbInput; i++){
            LinearLayout container = new LinearLayout(ctx);
            ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            container.setLayoutParams(params);
            container.setOrientation(LinearLayout.HORIZONTAL);

            View inputPane = LayoutInflater.from(ctx).inflate(R.layout.input_popup_nice, null);
            EditText editText = inputPane.findViewById(R.id.input);

            inputs[i] = editText;
            // A view can have only one parent, so the field is detached from the inflated pane
            // before it is added to this row.
            if(editText.getParent() !=null) {
                ((ViewGroup)editText.getParent()).removeView(editText);
            }

            // The minimum width keeps every field at least width dp wide, large ones included.
            editText.setMinWidth((int) DisplayUtils.convertDpToPixel(width, ctx));
            editText.setMaxLines(4);

            // Rows beyond the end of the inputType array get plain text.
            if (inputType != null && i < inputType.length) {
                editText.setInputType(inputType[i]);
            }
            else
            {
                editText.setInputType(InputType.TYPE_CLASS_TEXT);
            }
            // A non-editable row is disabled, and its input type is forced to TYPE_NULL,
            // overriding the type set above.
            if(mEditable != null && i < mEditable.length && !mEditable[i]) {
                editText.setEnabled(false);
                editText.setInputType(InputType.TYPE_NULL);
            }
            if (isPasswordRequired != null && i < isPasswordRequired.length && isPasswordRequired[i]) {
                editText.setTransformationMethod(PasswordTransformationMethod.getInstance());
            }

            // Large rows grow with their content between width dp and 450 dp; other rows are fixed
            // at width dp.
            if(mLargeInput != null && i < mLargeInput.length && mLargeInput[i]) {
                editText.setMaxWidth((int) DisplayUtils.convertDpToPixel(450f, ctx));
                editText.getLayoutParams().width = ViewGroup.LayoutParams.WRAP_CONTENT;
            }
            else {
                editText.setWidth((int)DisplayUtils.convertDpToPixel(width, ctx));
                editText.getLayoutParams().width = (int)DisplayUtils.convertDpToPixel(width, ctx);
            }

            //Si la ligne possède plusieurs lignes ou paragraphes
            if (mMultiLineInput != null && i < mMultiLineInput.length && mMultiLineInput[i]){
                editText.setMaxWidth((int)DisplayUtils.convertDpToPixel(450f, ctx));
                editText.getLayoutParams().width = (int)DisplayUtils.convertDpToPixel(450f, ctx);
                editText.getLayoutParams().height = (int)DisplayUtils.convertDpToPixel( 120, ctx);
                editText.setInputType(editText.getInputType() | InputType.TYPE_TEXT_FLAG_MULTI_LINE);
                editText.setSingleLine(false);
                editText.setMaxLines(5);
            }

            // When names are shown, the hint text goes into the label instead of the field.
            if(hint!=null && !showInputName && i < hint.length)
                editText.setHint(hint[i]);
            // Blank defaults are skipped.
            if (defaultValue != null && defaultValue.length > i && StringUtils.isNotBlank(defaultValue[i])) {
                try {
                    editText.setText(defaultValue[i]);
                }
                catch (Exception e){}
            }

            LayoutParams paramsEditTex = (LayoutParams)editText.getLayoutParams();
            // These margins are in pixels, not dp.
            paramsEditTex.setMargins(0,5,0,5);
            editText.setLayoutParams(paramsEditTex);

            // Text saved by addInput is applied after the default, so typed text wins over
            // defaultValue.
            if(values.size()-1 >= i){
                editText.setText(values.get(i));
            }

            if(showInputName){
                TypefaceTextView input_name = new TypefaceTextView(ctx, null);
                // The label is header_width dp wide, and its margins of 10 are in pixels.
                LayoutParams name_params = new LayoutParams((int)DisplayUtils.convertDpToPixel(header_width, ctx), LayoutParams.WRAP_CONTENT);
                input_name.setGravity(Gravity.START | Gravity.CENTER_VERTICAL);
                name_params.gravity = Gravity.CENTER;
                name_params.setMargins(10,0,10,0);
                input_name.setLayoutParams(name_params);
                input_name.setTextAppearance(ctx, R.style.TextViewDefault);
                UiUtils.setDefaultFont(input_name);
                input_name.setText(i < hint.length ? hint[i] : "");
                container.addView(input_name);
            }

            container.addView(editText);

            LMBLog.d("MultipleInputPopup","Container children : "+container.getChildCount());


            multipleInput.addView(container);
        }
    }

}
