/*
 * Lets the user edit and test one printer's settings in a dialog. At construction, a list of
 * PrinterParam editors is built from the printer's current values. Each editor carries a listener
 * that writes its value back to the printer, sometimes after clamping it. show inflates a tablet
 * or phone layout and adds one view per editor. Validate applies every editor's value, saves the
 * printer and closes the dialog. The test link applies the values without saving and prints a test
 * line while a loading HUD is shown.
 */
package fr.zalritia.commons.popup.print;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.graphics.Paint;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;

import fr.zalritia.commons.R;
import fr.zalritia.commons.graphics.typeface.TypefaceTextView;
import fr.zalritia.commons.popup.LMBSVProgressHUD;
import fr.zalritia.commons.popup.communication.MessagePopupNice;
import fr.zalritia.commons.popup.print.params.PrinterParam;
import fr.zalritia.commons.popup.print.params.PrinterParamComment;
import fr.zalritia.commons.popup.print.params.PrinterParamLine;
import fr.zalritia.commons.popup.print.params.PrinterParamToggle;
import fr.zalritia.core.CommonsCore;
import fr.zalritia.core.printer.RCSinglePrinterManager;
import fr.zalritia.core.printer.printerServices.LMBPrintingCallback;
import fr.zalritia.core.printer.printers.LMBAbstractPrinter;
import fr.zalritia.core.printer.wrappers.RCTestLineWrapper;
import fr.zalritia.core.utils.GetterUtil;

import java.util.ArrayList;
import java.util.List;

public class PopupEditPrinterParams {

    private Context context;
    private LMBAbstractPrinter printer;
    private OnShowMessageListener onShowMessageListener;
    private AlertDialog alertDialog;
    private LayoutInflater inflater;

    private List<PrinterParam> printerParams;

    public PopupEditPrinterParams(Context context, LMBAbstractPrinter printer, OnShowMessageListener onShowMessageListener){
        this.context = context;
        this.printer = printer;
        this.onShowMessageListener = onShowMessageListener;
        // The editor list is built here, so the dialog starts from the printer's values at
        // construction time, not at show time.
        initPrinterParamList();
    }

    public void show(){
        inflater = (LayoutInflater) context.getSystemService(Activity.LAYOUT_INFLATER_SERVICE);
        LinearLayout layout;

        // If no inflater is available, the method returns with no dialog and no listeners set.
        if(inflater != null){
            if(CommonsCore.isTabMode()) {
                layout = (LinearLayout) inflater.inflate(R.layout.edit_line_lenght_popup, null, false);
            } else {
                layout = (LinearLayout) inflater.inflate(R.layout.p_edit_line_lenght_popup, null, false);
            }
            alertDialog = new AlertDialog.Builder(context).create();
            alertDialog.setView(layout, 0, 0, 0, 0);
            alertDialog.setCancelable(true);
            alertDialog.setCanceledOnTouchOutside(true);
            alertDialog.show();
        } else{
            return;
        }

        layout.findViewById(R.id.cancel).setOnClickListener((view) -> {alertDialog.dismiss();});

        TypefaceTextView tv_test_printer = (TypefaceTextView) layout.findViewById(R.id.test_printer);
        tv_test_printer.setOnClickListener(printTest);
        // The underline flag is OR-ed in, so the paint flags already set on the text view are
        // kept.
        tv_test_printer.setPaintFlags(tv_test_printer.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);

        layout.findViewById(R.id.validate).setOnClickListener(save);

        LinearLayout layout_edit_printer_params = layout.findViewById(R.id.popup_edit_printer_param_container);
        initEditionParams(layout_edit_printer_params);
    }

    private void initPrinterParamList(){
        printerParams = new ArrayList<>();
        // The timeout is clamped to at least 2: entering 0 or 2 stores 2, entering 5 stores 5.
        printerParams.add(new PrinterParamLine(context, context.getResources().getString(R.string.printer_time_out_duration), printer.getTimeOut(), o -> {
            if(GetterUtil.getInt(o) <= 2 ){
                o = 2;
            }
            printer.setTimeOut(GetterUtil.getInt(o));
        }));

        // This value, the title size, the title width and the logo width go through getValidValue:
        // -3 becomes 1 with an error popup, and 40 stays 40.
        printerParams.add(new PrinterParamLine(context, context.getResources().getString(R.string.printer_nb_char_line_title), printer.getLineLenght(), o -> {
            Integer value = getValidValue(GetterUtil.getInt(o), context.getResources().getString(R.string.printer_nb_char_line));
            printer.setLineLenght(GetterUtil.getInt(value));
        }));

        // The bottom space is stored as entered, with no lower bound, so 0 or a negative number is
        // passed through.
        printerParams.add(new PrinterParamLine(context, context.getResources().getString(R.string.printer_space_bottom), printer.getBottomSpace(), object -> {
            printer.setBottomSpace(GetterUtil.getInt(object));
        }));

        printerParams.add(new PrinterParamLine(context, context.getResources().getString(R.string.printing_title_size), printer.getTitleTextSize(), o -> {
            Integer value = getValidValue(GetterUtil.getInt(o), context.getResources().getString(R.string.printing_title_size));
            printer.setTitleTextSize(GetterUtil.getInt(value));
        }));

        printerParams.add(new PrinterParamLine(context, context.getResources().getString(R.string.printing_title_width), printer.getTitleWidth(), o -> {
            Integer value = getValidValue(GetterUtil.getInt(o), context.getResources().getString(R.string.printing_title_width));
            printer.setTitleWidth(GetterUtil.getInt(value));
        }));

        printerParams.add(new PrinterParamLine(context, context.getResources().getString(R.string.printing_logo_width), printer.getMaxLogoWidth(), o -> {
            Integer value = getValidValue(GetterUtil.getInt(o), context.getResources().getString(R.string.printing_logo_width));
            printer.setMaxLogoWidth(GetterUtil.getInt(value));
        }));

        // A toggle is offered only when the printer supports styles natively; otherwise a comment
        // row explains why, and no editor is added.
        if(printer.isStyleDisplaybleNative()) {
            printerParams.add(new PrinterParamToggle(context, context.getResources().getString(R.string.printing_police), printer.isStyleDisplayable(), o -> {
                printer.setStyleDisplayable(GetterUtil.getBoolean(o));
            }));
        } else {
            printerParams.add(new PrinterParamComment(context, context.getResources().getString(R.string.no_police)));
        }

        if(printer.isSymbolDisplayableNative()) {
            printerParams.add(new PrinterParamToggle(context, context.getResources().getString(R.string.printiing_symbol), printer.isSymbolDisplayable(), o -> {
                printer.setSymbolDisplayable(GetterUtil.getBoolean(o));
            }));
        } else {
            printerParams.add(new PrinterParamComment(context, context.getResources().getString(R.string.no_symbol)));
        }
    }

    /**
     * The container is emptied first, so calling this again does not duplicate rows; views are
     * added in the order of printerParams.
     */
    private void initEditionParams(LinearLayout layout){
        layout.removeAllViews();
        for(PrinterParam printerParam : printerParams){
            layout.addView(printerParam.generateView(layout));
        }
    }

    /**
     * Any value at or below zero shows an error naming the parameter and is replaced with 1;
     * positive values come back unchanged.
     */
    private int getValidValue(int value, String param){
        if(value <= 0){
            MessagePopupNice.show(context, param + " " + context.getResources().getString(R.string.printer_value_min),
                    context.getResources().getString(R.string.error));
            value = 1;
        }
        return value;
    }

    /**
     * The listeners run in list order and may show error popups for values that were replaced. The
     * replaced values are still saved by saveDevice before the dialog is dismissed.
     */
    private View.OnClickListener  save = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            for(PrinterParam printerParam : printerParams){
                printerParam.editionListener.onParamEdited(printerParam.getValue());
            }
            printer.saveDevice();
            alertDialog.dismiss();
        }
    };

    /**
     * The edited values are written to the printer object before printing, so the test uses them.
     * saveDevice is not called here, so the printer object keeps those values in memory even if
     * the popup is then cancelled.
     */
    private View.OnClickListener  printTest = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            LMBSVProgressHUD loading = new LMBSVProgressHUD(context).showInView(500);
            loading.setAsDialog(true);
            for(PrinterParam printerParam : printerParams){
                printerParam.editionListener.onParamEdited(printerParam.getValue());
            }

            // A test-line job is queued for this printer, then Print is called with a callback.
            // Either result dismisses the loading HUD, and a failure first shows the error
            // message.
            RCSinglePrinterManager.Queue(printer, new RCTestLineWrapper(printer));
            RCSinglePrinterManager.Print(printer, new LMBPrintingCallback() {
                @Override
                public void onDone() {
                    loading.dismiss();
                }

                @Override
                public void onFailed(String error) {
                    MessagePopupNice.show(context, error);
                    loading.dismiss();
                }
            });
        }
    };

    public interface OnShowMessageListener{
        void onShowMessage(String message);
    }
}
