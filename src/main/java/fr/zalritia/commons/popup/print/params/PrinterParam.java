/*
 * Base for one editable printer parameter row: it holds a label (lib), a current value and a
 * listener. Each subclass inflates its own row into the container and keeps value updated as the
 * user edits, read back through getValue.
 */
package fr.zalritia.commons.popup.print.params;

import android.content.Context;
import android.view.View;
import android.widget.LinearLayout;

public abstract class PrinterParam {

    public interface ParamEditionListener {
        void onParamEdited(Object value);
    }

    String lib = "";
    /**
     * Typed as Object so subclasses can store a boxed Integer or Boolean.
     */
    Object value = "";
    Context context;
    public PrinterParam.ParamEditionListener editionListener;

    public PrinterParam(Context context, String lib, Object value, PrinterParam.ParamEditionListener editionListener){
        this.context = context;
        this.lib = lib;
        this.value = value;
        this.editionListener = editionListener;
    }

    public Object getValue(){
        return value;
    }

    public abstract View generateView(LinearLayout printerParamsPopupContainer);
}
