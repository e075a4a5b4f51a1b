/*
 * A label-only row in the printer parameter list: it reuses the numeric line layout but hides its
 * input, so it carries no editable value.
 */
package fr.zalritia.commons.popup.print.params;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import fr.zalritia.commons.R;
import fr.zalritia.commons.graphics.componants.DecimalEditText;

public class PrinterParamComment extends PrinterParam {

    public PrinterParamComment(Context context, String lib) {
        // The value is fixed to an empty string and the listener does nothing, since the row
        // offers nothing to edit.
        super(context, lib, "", new PrinterParam.ParamEditionListener() {
            @Override
            public void onParamEdited(Object value) {
            }
        });
    }

    @Override
    public View generateView(LinearLayout printerParamsPopupContainer) {
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View view = inflater.inflate(R.layout.popup_edit_printer_params_line, printerParamsPopupContainer, false);
        ((TextView) view.findViewById(R.id.param_lib)).setText(lib);
        ((DecimalEditText) view.findViewById(R.id.param_value)).setVisibility(View.GONE);
        return view;
    }
}
