/*
 * Text input whose view is inflated from the edit_and_check layout; the field keeps its own copy
 * of the text and forwards edits to a replaceable OnValueChange listener. setSelectedValue only
 * stores the string, so it reaches the EditText only when generateView runs afterwards.
 * setInputType can be called before or after the view exists, because the type is stored and
 * applied again when the view is built.
 */
package fr.zalritia.commons.graphics.view.input;

import android.content.Context;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;

import fr.zalritia.commons.R;
import fr.zalritia.core.logger.Log_User;
import fr.zalritia.core.utils.DisplayUtils;

public class SimpleInputTextField extends AbstractInputField<String> {

    private EditText edt;
    private String value;
    private Context context;
    private int inputType;
    public interface OnValueChange{
        void newValue(String value);
    }
    /**
     * No-op default lets the text watcher call the listener without a null check; passing null to
     * setOnValueChange would remove that guarantee.
     */
    private OnValueChange listener = new OnValueChange() {
        @Override
        public void newValue(String value) {

        }
    };

    public SimpleInputTextField(Log_User.Element element, Object... otherParams) {
        super(element, otherParams);
    }

    @Override
    public String getSelectedValue() {
        return value;
    }

    @Override
    public void setSelectedValue(String value) {
        this.value = value;
    }

    public void setOnValueChange(OnValueChange listener){
        this.listener = listener;
    }

    @Override
    public View generateView(LayoutInflater inflater, ViewGroup container) {
        context = container.getContext();
        View result = View.inflate(context, R.layout.edit_and_check, null);
        edt = result.findViewById(R.id.edt);
        // The initial text is set before the watcher is attached, so filling the field does not
        // notify the listener.
        edt.setText(value);
        // Zero, the field's default, means no type was requested and the layout's own input type
        // is kept.
        if(inputType > 0)
            edt.setInputType(inputType);
        edt.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                // Each edit notifies the listener twice, here and again in afterTextChanged, while
                // the stored value is refreshed only here.
                listener.newValue(edt.getText().toString());
                value = edt.getText().toString();
            }

            @Override
            public void afterTextChanged(Editable editable) {
                listener.newValue(edt.getText().toString());
            }
        });

        customizeView(edt);
        return result;
    }

    /**
     * Padding is applied as given, while margins are converted from dp to pixels with the context
     * captured in generateView and replace the view's layout params with MATCH_PARENT width and
     * WRAP_CONTENT height LinearLayout params.
     */
    protected void customizeView(View layout) {
        if(padding != null) {
            layout.setPadding(padding.left, padding.top, padding.right, padding.bot);
        }

        if(margin != null){
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            params.setMargins(DisplayUtils.convertDpToPixelInt(margin.left, context), DisplayUtils.convertDpToPixelInt(margin.top, context), DisplayUtils.convertDpToPixelInt(margin.right, context), DisplayUtils.convertDpToPixelInt(margin.bot, context));
            layout.setLayoutParams(params);
        }
    }

    public void setInputType(int inputType) {
        if(edt != null)
            edt.setInputType(inputType);
        this.inputType = inputType;
    }
}
