/*
 * Builds a dialog shown after a print fails, offering to retry or give up. The title names the
 * favourite printer. When more than one usable printer exists, a spinner lets the user pick
 * another one. Retrying dismisses the dialog and passes the chosen printer, or the favourite one,
 * to the OnLanceReimpression callback. The caller's dismiss listener is attached to the dialog, so
 * it fires however the dialog closes.
 */
package fr.zalritia.commons.popup.print;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Spinner;
import android.widget.TextView;

import fr.zalritia.commons.R;
import fr.zalritia.commons.graphics.spinners.LMBAdvancedSpinnerAdapter;
import fr.zalritia.commons.popup.communication.IPopup;
import fr.zalritia.core.CommonsCore;
import fr.zalritia.core.printer.printers.LMBAbstractPrinter;
import fr.zalritia.core.printer.utils.LMBPrinterUtils;

import java.util.List;

public class EchecImpressionPopup extends IPopup {

    private ViewGroup view;
    private DialogInterface.OnDismissListener onDismiss;
    private OnLanceReimpression onLanceReimpression;
    private Spinner spinnerImprimantes;
    private Context context;

    /**
     * Builds the popup and shows it through the inherited IPopup.show, then returns it so the
     * caller can keep a reference.
     */
    public static EchecImpressionPopup open(Context context, OnLanceReimpression onLanceReimpression, DialogInterface.OnDismissListener onDismiss){
        EchecImpressionPopup echecImpressionPopup = new EchecImpressionPopup(onLanceReimpression, onDismiss);
        echecImpressionPopup.show(context);
        return echecImpressionPopup;
    }

    public EchecImpressionPopup(OnLanceReimpression onLanceReimpression, DialogInterface.OnDismissListener onDismiss) {
        this.onLanceReimpression = onLanceReimpression;
        this.onDismiss = onDismiss;
    }

    @Override
    public AlertDialog createAlertDialog(Context context) {
        this.context = context;
        LayoutInflater systemService = (LayoutInflater) context.getSystemService(Activity.LAYOUT_INFLATER_SERVICE);
        view = (ViewGroup) systemService.inflate(R.layout.echec_impression_popup, null, false);

        // alertDialog is inherited from IPopup; the click handlers below dismiss this same
        // instance.
        alertDialog = new AlertDialog.Builder(this.context).create();
        alertDialog.setView(view, 0, 0, 0, 0);

        ((TextView) view.findViewById(R.id.popup_title)).setText(CommonsCore.getResourceString(context, R.string.retenter_impression_sur_imprimante, LMBPrinterUtils.getFavoriPrinter().getDeviceName()));
        // The cross and the abandon button both just dismiss the dialog: no reprint is requested,
        // and only onDismiss runs.
        view.findViewById(R.id.cross).setOnClickListener((vLinear)-> {
            alertDialog.dismiss();
        });
        view.findViewById(R.id.btn_abandonner_impression).setOnClickListener((vLinear)-> {
            alertDialog.dismiss();
        });

        List<LMBAbstractPrinter> printerDeviceAvalaible = LMBPrinterUtils.getUsablePrinterDevices();
        // With zero or one usable printer the spinner stays hidden and spinnerImprimantes stays
        // null, so the retry handler falls back to the favourite printer.
        if(printerDeviceAvalaible.size() > 1 ){
            spinnerImprimantes = view.findViewById(R.id.spinner_imprimante);
            spinnerImprimantes.setVisibility(View.VISIBLE);
            LMBAdvancedSpinnerAdapter spinnerAdapter = new LMBAdvancedSpinnerAdapter("", printerDeviceAvalaible);
            spinnerAdapter.setBaseLayoutID(R.layout.spinner_base_bold);
            spinnerImprimantes.setAdapter(spinnerAdapter);
        }


        view.findViewById(R.id.btn_reassayer_impression).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                alertDialog.dismiss();
                // spinnerImprimantes is non-null only when the spinner was set up above, so its
                // selection is used only when there was a choice to make.
                if(spinnerImprimantes != null) {
                    onLanceReimpression.onLanceReimpression((LMBAbstractPrinter) spinnerImprimantes.getSelectedItem());
                } else {
                    onLanceReimpression.onLanceReimpression(LMBPrinterUtils.getFavoriPrinter());
                }
            }
        });
        alertDialog.setOnDismissListener(onDismiss);

        // The dialog cannot be cancelled by back or by an outside touch, so it closes only through
        // the cross, abandon or retry.
        alertDialog.setCancelable(false);
        alertDialog.setCanceledOnTouchOutside(false);
        return alertDialog;
    }

    /**
     * Receives the printer to print to again when the user chooses to retry.
     */
    public interface OnLanceReimpression{
        void onLanceReimpression(LMBAbstractPrinter printerDevice);
    }
}
