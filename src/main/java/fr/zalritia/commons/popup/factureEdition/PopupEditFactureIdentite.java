/*
 * Dialog for editing an invoice's identity fields. createAlertDialog inflates the layout and fills
 * blocs_container with a new FactureEditionBlocs for the given facture. On validate it saves every
 * section, runs the finish callback, then dismisses. The dialog cannot be cancelled, so the
 * validate button is the only way this code closes it.
 */
package fr.zalritia.commons.popup.factureEdition;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;

import fr.zalritia.commons.R;
import fr.zalritia.commons.popup.communication.IPopup;
import fr.zalritia.commons.utils.PerformedClickListener;
import fr.zalritia.core.model.document.LMBFacture;

public class PopupEditFactureIdentite extends IPopup {


    private Activity activity;
    private LMBFacture facture;
    private Runnable onEditFinish;

    /**
     * The runnable is stored as onEditFinish and runs after each validate, so it must be non-null.
     */
    public PopupEditFactureIdentite(Activity activity, LMBFacture facture, Runnable onFirstBlocFill) {
        this.activity = activity;
        this.facture = facture;
        this.onEditFinish = onFirstBlocFill;
    }

    @Override
    public AlertDialog createAlertDialog(Context context) {

        View layout = LayoutInflater.from(context).inflate(R.layout.popup_edit_facture, null, false);
        // This assigns the alertDialog field inherited from IPopup, and the same dialog is
        // returned at the end.
        alertDialog = new AlertDialog.Builder(context).create();
        alertDialog.setCancelable(false);
        alertDialog.setCanceledOnTouchOutside(false);
        alertDialog.setView(layout, 0,0,0,0);

        LinearLayout containerCompte = (LinearLayout) layout.findViewById(R.id.blocs_container);
        View btnValidate = layout.findViewById(R.id.btn_validate);
        // New sections are built on each call, so the fields are prefilled from the facture's
        // current values.
        final FactureEditionBlocs blocs = new FactureEditionBlocs(activity, facture);
        blocs.addViewToContainer(containerCompte);

        btnValidate.setOnClickListener(new PerformedClickListener(null) {
            @Override
            public void performClick(View v) {
                // Saving happens before the callback, so the callback sees the updated facture.
                blocs.save();

                onEditFinish.run();
                PopupEditFactureIdentite.this.dismiss();
            }
        });

        return alertDialog;
    }
}
