/*
 * Shows a dialog where the user types a manual discount, chooses between a fixed amount in the
 * current currency and a percentage, and on validation adds the discount to the given LMDocument.
 * The mode toggle only flips promIsPercent and swaps the button backgrounds. The value is read
 * once, when validate is pressed, and the caller is told through OnValidateRemise afterwards.
 */
package fr.zalritia.commons.popup.ticket;

import android.app.AlertDialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;

import androidx.core.content.ContextCompat;

import fr.zalritia.commons.Appium;
import fr.zalritia.commons.R;
import fr.zalritia.commons.RCCommons;
import fr.zalritia.commons.graphics.componants.DecimalEditText;
import fr.zalritia.commons.ui.utils.KeyboardUtils;
import fr.zalritia.core.holder.DeviseHolder;
import fr.zalritia.core.model.document.LMDocument;
import fr.zalritia.core.remises.Remise;

import java.math.BigDecimal;

public class PopupAddRemise {
    // remise
    private Context context;
    /**
     * Starts false, so a discount counts as an amount until the percent button is pressed.
     */
    private boolean promIsPercent = false;
    private LMDocument doc;
    private AlertDialog alertDialog;
    private OnValidateRemise onValidateRemise;

    public void setOnValidateRemise(OnValidateRemise onValidateRemise) {
        this.onValidateRemise = onValidateRemise;
    }

    public PopupAddRemise(Context context, LMDocument doc) {
        this.doc = doc;
        this.context =context;
    }

    /**
     * Builds a new view and dialog on every call but does not reset promIsPercent, so the chosen
     * mode carries over between shows of the same instance.
     */
    public void show() {
        LayoutInflater layoutInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        LinearLayout layout = (LinearLayout) layoutInflater.inflate(R.layout.popup_add_remise, null, false);

        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        alertDialog = builder.create();
        alertDialog.setView(layout, 0, 0, 0, 0);


        layout.findViewById(R.id.popup_cross).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                KeyboardUtils.hideKeyboard(context, view);
                alertDialog.dismiss();
            }
        });

        final Button remiseAmt = Appium.findView(layout, R.id.remise_amt, "popup_remise_montant");
        final Button remisePercent = Appium.findView(layout, R.id.remise_percent, "popup_remise_percent");

        //Gestion remise amount
        remiseAmt.setText(DeviseHolder.getInstance().getCurrentDevise().getAbrev());

        remiseAmt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                remiseAmt.setBackground(ContextCompat.getDrawable(context, RCCommons.getArrondiRounded(context)));
                remisePercent.setBackground(ContextCompat.getDrawable(context, R.drawable.dr_arrondi_gris2));
                promIsPercent = false;
            }
        });

        remisePercent.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                remiseAmt.setBackground(ContextCompat.getDrawable(context, R.drawable.dr_arrondi_gris2));
                remisePercent.setBackground(ContextCompat.getDrawable(context, RCCommons.getArrondiRounded(context)));
                promIsPercent = true;
            }
        });

        final DecimalEditText decimalEditText = Appium.findView(layout, R.id.editRemise, "popup_remise_edt");
        decimalEditText.setText("");

        Appium.findView(layout, R.id.validate, "popup_remise_validate").setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The type comes from the toggle (TAUX for percent, MONTANT for amount) and the
                // value from the edit field; the other arguments are the same fixed values for
                // every manual discount.
                Remise.RemiseManuelle remiseManuelle = new Remise.RemiseManuelle(
                        promIsPercent ? Remise.Type.TAUX : Remise.Type.MONTANT,
                        decimalEditText.getValue(),
                        Remise.RegleApplication.CASCADE,
                        new BigDecimal(100L),
                        -1, "");
                // The discount is added before the dialog closes and before onRemiseAdded fires,
                // so the listener sees the document already updated; setOnValidateRemise must be
                // called before validate is pressed.
                doc.addRemise(remiseManuelle);
                KeyboardUtils.hideKeyboard(context, decimalEditText);
                alertDialog.dismiss();
                onValidateRemise.onRemiseAdded();
            }
        });

        // Back press and an outside touch close the dialog without adding anything.
        alertDialog.setCancelable(true);
        alertDialog.setCanceledOnTouchOutside(true);
        alertDialog.show();
    }
    public interface OnValidateRemise {
        void onRemiseAdded();
    }
}
