/*
 * Asks the user for a quantity in a dialog and passes the chosen number to the subclass through
 * onQteSelected. createAlertDialog inflates the layout, shows the label as the title and wires the
 * close cross, the minus and plus buttons and the validate button. initQteBtn needs the views
 * already looked up, because it writes the starting quantity into the text field and attaches the
 * step listeners. After that the quantity lives only in the text field: each button press reads it
 * back, changes it by one and writes it out again, and validation reads it one last time.
 */
package fr.zalritia.commons.popup;

import android.app.AlertDialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import fr.zalritia.commons.R;
import fr.zalritia.commons.RCCommons;
import fr.zalritia.commons.popup.communication.IPopup;
import fr.zalritia.commons.ui.utils.KeyboardUtils;
import fr.zalritia.core.utils.GetterUtil;

public abstract class SelectQtePopup extends IPopup {

    /**
     * Called after the dialog is dismissed on validation, with the number read from the text field
     * at that moment.
     */
    protected abstract void onQteSelected(int qte);

    private View btnPlus;
    private View btnMoins;
    private EditText edtNb;
    private String lib;
    /**
     * Only the starting quantity; button presses change the field text, not this value.
     */
    private int qte = 1;
    private Context context;


    public SelectQtePopup(String lib){
        this(lib, 1);
    }

    public SelectQtePopup(String lib, int defaultQte) {
        this.lib = lib;
        this.qte = defaultQte;
    }

    @Override
    public AlertDialog createAlertDialog(Context context) {
        LinearLayout main = (LinearLayout) LayoutInflater.from(context).inflate(R.layout.select_qte_popup, null, false);
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        // Kept so initQteBtn can format the starting text through a string resource.
        this.context = context;
        alertDialog = builder.create();
        alertDialog.setView(main, 0, 0, 0, 0);
        TextView message = (TextView) main.findViewById(R.id.popup_print_ticket_title);
        message.setText(lib);
        btnMoins = main.findViewById(R.id.print_popup_action_moins);
        btnPlus = main.findViewById(R.id.print_popup_action_plus);
        edtNb = (EditText) main.findViewById(R.id.print_popup_edt_nb_exemplaires);
        main.findViewById(R.id.popup_cross).setOnClickListener(v -> {
            KeyboardUtils.hideKeyboard(context, v);
            alertDialog.dismiss();
        });
        // Must come after the findViewById calls above, since initQteBtn uses edtNb, btnMoins and
        // btnPlus.
        initQteBtn();
        View validate = main.findViewById(R.id.validate);
        validate.setBackground(RCCommons.getColoredDrawable(context, R.drawable.dr_arrondi_bot_green));
        validate.setOnClickListener(v->{
            onValidated();
        });
        alertDialog.setCancelable(true);
        alertDialog.setCanceledOnTouchOutside(true);
        return alertDialog;
    }

    private void onValidated(){
        // The dialog is dismissed before the subclass callback runs.
        alertDialog.dismiss();
        onQteSelected(GetterUtil.getInt(edtNb.getText()));
    }

    private void initQteBtn(){
        edtNb.setText(context.getString(R.string.escape_string, String.valueOf(qte)));

        btnMoins.setOnClickListener(v->{
            // The field is read with GetterUtil.getInt, as in onValidated, so an empty or non-numeric text does not throw.
            int tmp = GetterUtil.getInt(edtNb.getText());
            // The minus button stops at zero: from 1 a press gives 0, and from 0 a press changes
            // nothing.
            if (tmp > 0) {
                tmp--;
                edtNb.setText(String.valueOf(tmp));
            }
        });
        btnPlus.setOnClickListener(v->{
            int tmp = GetterUtil.getInt(edtNb.getText());
            // The plus button has no upper bound here.
            tmp++;
            edtNb.setText(String.valueOf(tmp));
        });
    }

}
