/*
 * A boolean printer parameter row: a toggle is set from the stored value, and each toggle change
 * overwrites value, which getValue then returns.
 */
package fr.zalritia.commons.popup.print.params;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import fr.zalritia.commons.R;
import fr.zalritia.commons.graphics.animation.ToggleButtonAnimation;
import fr.zalritia.core.utils.GetterUtil;

public class PrinterParamToggle extends PrinterParam {

    public PrinterParamToggle(Context context, String lib, boolean value, PrinterParam.ParamEditionListener editionListener){
        super(context, lib, value, editionListener);
    }

    @Override
    public View generateView(LinearLayout printerParamsPopupContainer) {
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View view = inflater.inflate(R.layout.popup_edit_printer_params_toggle, printerParamsPopupContainer, false);
        ((TextView) view.findViewById(R.id.param_lib)).setText(lib);
        ToggleButtonAnimation pPTB = ((ToggleButtonAnimation) view.findViewById(R.id.param_toggle));
        // GetterUtil.getBoolean reads the boxed Boolean back from the Object field to set the
        // starting state.
        pPTB.setToggled(GetterUtil.getBoolean(value));
        // The new state replaces value directly; as in the other rows, editionListener is not
        // invoked here.
        pPTB.setOnToggledListener((toggleButton, toggled) -> value = toggled);
        return view;
    }
}
