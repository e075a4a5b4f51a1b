/*
 * Lets the user email a document's ticket from a dialog. show() inflates the layout, wires the
 * input watcher, the clear cross and the validate button, and prefills the address from the
 * document's client when there is one. Validating with a non-empty address passes it as a
 * one-element recipient list to LMBResendMail.resendMail and closes the dialog. Otherwise a toast
 * asks for an address and the dialog stays open.
 */
package fr.zalritia.commons.activities.phone.popup;

import android.app.AlertDialog;
import android.content.Context;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Toast;

import fr.zalritia.commons.R;
import fr.zalritia.commons.activities.phone.PHistorique;
import fr.zalritia.core.CommonsCore;
import fr.zalritia.core.model.LMBResendMail;
import fr.zalritia.core.model.document.LMDocument;

import java.util.Collections;

import org.apache.commons.lang3.StringUtils;

public class PhonePopupEnvoiTicket {

    private final PHistorique activity;
    private final LMDocument document;
    private EditText mailInput;
    private AlertDialog alertDialog;
    private View mailCross;


    public PhonePopupEnvoiTicket(PHistorique activity, LMDocument document) {
        this.activity = activity;
        this.document = document;
    }

    public void show() {
        LayoutInflater li = (LayoutInflater) activity.getSystemService(
                Context.LAYOUT_INFLATER_SERVICE);
        LinearLayout layout = (LinearLayout) li.inflate(R.layout.p_popup_envoi_ticket, null, false);

        alertDialog = new AlertDialog.Builder(activity).create();
        alertDialog.setView(layout, 0, 0, 0, 0);

        mailInput = (EditText) layout.findViewById(R.id.edit_mail);
        mailCross = layout.findViewById(R.id.mail_cross);

        // The watcher is attached before the prefill below, so a prefilled client address also
        // makes the clear cross visible.
        mailInput.addTextChangedListener(mailWatcher);
        mailCross.setOnClickListener(onClearMailInput);

        if (document.getClient() != null) {
            String mail = document.getClient().getDataAsString("mail");
            // A blank or missing client address leaves the field empty, so the cross stays hidden.
            if (StringUtils.isNotBlank(mail)) mailInput.setText(mail);
        }

        View validate = layout.findViewById(R.id.p_validate_mail);
        validate.setOnClickListener(onClickValidate);

        alertDialog.show();
    }

    /**
     * The listener fields are assigned when the object is constructed, before show() can run, even
     * though they are declared below it.
     */
    private final View.OnClickListener onClickValidate = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            // Only emptiness is checked, so text made of spaces, or text without an @, is still
            // sent as the address.
            if (!mailInput.getText().toString().isEmpty()) {
                envoi();
                alertDialog.dismiss();
            } else {
                Toast.makeText(activity, CommonsCore.getResourceString(activity, R.string.histo_popup_no_mail), Toast.LENGTH_LONG).show();
            }
        }
    };

    private final TextWatcher mailWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            // The cross is visible exactly when the field holds at least one character.
            if (mailInput.getText().toString().isEmpty()) {
                mailCross.setVisibility(View.GONE);
            } else {
                mailCross.setVisibility(View.VISIBLE);
            }
        }

        @Override
        public void afterTextChanged(Editable s) {
        }
    };

    private final View.OnClickListener onClearMailInput = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            mailInput.setText("");
            mailCross.setVisibility(View.GONE);
        }
    };

    private void envoi() {
        LMBResendMail.resendMail(activity, document, true, Collections.singletonList(mailInput.getText().toString()));
    }
}
