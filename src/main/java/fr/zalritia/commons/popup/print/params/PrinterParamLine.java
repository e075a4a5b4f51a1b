/*
 * An integer printer parameter row: the label comes from lib, and a DecimalEditText is filled with
 * the stored value and writes every text change back into value, so getValue returns the number
 * currently typed. The keyboard's done action hides the keyboard.
 */
package fr.zalritia.commons.popup.print.params;

import android.content.Context;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.LinearLayout;
import android.widget.TextView;

import fr.zalritia.commons.R;
import fr.zalritia.commons.graphics.componants.DecimalEditText;
import fr.zalritia.commons.ui.utils.KeyboardUtils;
import fr.zalritia.core.utils.GetterUtil;

public class PrinterParamLine extends PrinterParam {

    public PrinterParamLine(Context context, String lib, int value, PrinterParam.ParamEditionListener editionListener){
        // The int argument is boxed to an Integer and kept in the Object value field.
        super(context, lib, value, editionListener);
    }

    @Override
    public View generateView(LinearLayout printerParamsPopupContainer) {
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View view = inflater.inflate(R.layout.popup_edit_printer_params_line, printerParamsPopupContainer, false);
        ((TextView) view.findViewById(R.id.param_lib)).setText(lib);
        final DecimalEditText paramValue = (DecimalEditText) view.findViewById(R.id.param_value);
        // GetterUtil.getInt turns the Object field back into an int for display.
        paramValue.setValue(GetterUtil.getInt(value));
        paramValue.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Runs on every keystroke, so value follows the field continuously; it is updated
                // in place without going through editionListener.
                value = paramValue.getValue().intValue();
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });

        paramValue.setOnEditorActionListener((v, actionId, event) -> {
            if(actionId == EditorInfo.IME_ACTION_DONE){
                KeyboardUtils.hideKeyboard(context, paramValue);
            }

            // Returning false leaves the action unconsumed, so the editor's default handling of it
            // still runs after the keyboard is hidden.
            return false;
        });

        return view;
    }
}
