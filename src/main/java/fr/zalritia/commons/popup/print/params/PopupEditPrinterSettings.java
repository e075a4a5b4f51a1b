/*
 * Shows a dialog for editing a printer's settings, where the only editable setting is the network
 * address. show inflates the layout, fills it through initSettings, wires the close, cancel and
 * validate buttons, then builds and displays the dialog. The view and alertDialog fields it sets
 * are read later by the click handlers. Validating writes the edited address back to the printer,
 * persists it with saveDevice and dismisses the dialog, and only then notifies the listener, so
 * the listener sees the printer already saved.
 */
package fr.zalritia.commons.popup.print.params;

import android.app.AlertDialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import fr.zalritia.commons.R;
import fr.zalritia.core.printer.printers.LMBAbstractPrinter;

public class PopupEditPrinterSettings {

    /**
     * Fired only by the validate handler after the printer has been saved; closing through the
     * cross, cancel, back or an outside touch does not call it.
     */
    public interface editPrinterSettingsListener{
        void onSettingsEdited();
    }

    private final Context context;
    private final LMBAbstractPrinter printer;
    private AlertDialog alertDialog;
    private editPrinterSettingsListener listener;
    private View view;

    public PopupEditPrinterSettings(Context context, LMBAbstractPrinter printer, editPrinterSettingsListener listener) {
        this.context = context;
        this.printer = printer;
        this.listener = listener;
    }

    public void show(){
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // If the system returns no inflater, nothing is built and no dialog appears.
        if(inflater != null) {
            AlertDialog.Builder builder = new AlertDialog.Builder(context);
            view = inflater.inflate(R.layout.edit_printer_settings_popup, null, false);
            initSettings();
            // The cross and cancel lambdas read alertDialog when clicked, and it is assigned below
            // before the dialog is shown, so a click always finds it set.
            view.findViewById(R.id.popup_cross).setOnClickListener((View v) -> alertDialog.dismiss());
            view.findViewById(R.id.cancel).setOnClickListener((View v) -> alertDialog.dismiss());
            view.findViewById(R.id.validate).setOnClickListener(save);

            alertDialog = builder.create();
            // Zero spacing on all four sides lets the inflated layout fill the dialog.
            alertDialog.setView(view, 0,0,0,0);
            alertDialog.setCancelable(true);
            alertDialog.setCanceledOnTouchOutside(true);
            alertDialog.show();

        }
    }

    private void initSettings(){
        // Only network printers show the address field, prefilled with their current address; for
        // others the container is hidden and the save handler skips the address.
        if(printer.isNetwork()){
            view.findViewById(R.id.container_ip).setVisibility(View.VISIBLE);
            ((TextView)view.findViewById(R.id.ip_value)).setText(printer.getAddress());
        }else{
            view.findViewById(R.id.container_ip).setVisibility(View.GONE);
        }
    }

    private final View.OnClickListener save = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if(printer.isNetwork()){
                printer.setAddress(((TextView)view.findViewById(R.id.ip_value)).getText().toString());
            }
            printer.saveDevice();
            alertDialog.dismiss();
            listener.onSettingsEdited();
        }
    };


}
