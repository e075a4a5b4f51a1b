/*
 * Shows the after-sale ticket dialog for a sale, with four actions: preview the receipt, email it,
 * print it, or go back to payment when the sale is unpaid. Email and print are independent toggles
 * kept in isSendChecked and isPrintChecked. Each toggle recolours its label, and the validate
 * button stays visible while at least one toggle is on. Validating sends the mail first, then
 * builds a print queue for the favourite printer, and closes the dialog unless the mail address is
 * missing. Preview and pay close the dialog at once without validating.
 */
package fr.zalritia.commons.activities.phone.popup;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.ContextCompat;

import fr.zalritia.commons.R;
import fr.zalritia.core.CommonsCore;
import fr.zalritia.core.holder.DocHolder;
import fr.zalritia.core.internal.RoverCashMessageService;
import fr.zalritia.core.model.LMBImpression;
import fr.zalritia.core.model.LMBResendMail;
import fr.zalritia.core.model.document.LMBVente;
import fr.zalritia.core.printer.RCSinglePrinterManager;
import fr.zalritia.core.printer.printers.LMBAbstractPrinter;
import fr.zalritia.core.printer.utils.LMBPrinterUtils;
import fr.zalritia.core.printer.wrappers.LMBGieTicketWrapper;
import fr.zalritia.core.printer.wrappers.LMBWrapperQueue;
import fr.zalritia.core.printer.wrappers.document.DocumentWrapper;

import java.util.Collections;

import org.apache.commons.lang3.StringUtils;

public class PhonePopupTicket {

    private LMBVente vente;
    private AlertDialog alertDialog;
    private Activity activity;

    private View separator, validate, mailCross, blockMails;
    private TextView txtMail, txtPrint;
    private EditText mailInput;

    /**
     * Both toggles start off; the Boolean.FALSE values are auto-unboxed into the primitive fields.
     */
    private boolean isSendChecked = Boolean.FALSE;
    private boolean isPrintChecked = Boolean.FALSE;

    /**
     * Built only when printing is selected at validation; each such validation replaces it with a
     * new queue.
     */
    private LMBWrapperQueue ticketPrinter;

    public PhonePopupTicket(Activity activity, LMBVente vente) {
        this.activity = activity;
        this.vente = vente;
    }

    public void show() {
        LayoutInflater li = (LayoutInflater) activity.getSystemService(
                Context.LAYOUT_INFLATER_SERVICE);
        LinearLayout layout = (LinearLayout) li.inflate(R.layout.p_popup_histo, null, false);

        alertDialog = new AlertDialog.Builder(activity).create();
        alertDialog.setView(layout, 0, 0, 0, 0);


        txtMail = (TextView) layout.findViewById(R.id.p_txt_recu_mail);
        txtPrint = (TextView) layout.findViewById(R.id.p_txt_recu_print);
        blockMails = layout.findViewById(R.id.p_write_mail);
        separator = layout.findViewById(R.id.p_sepator);
        validate = layout.findViewById(R.id.p_validate_mail);
        mailInput = (EditText) layout.findViewById(R.id.edit_mail);
        mailCross = layout.findViewById(R.id.mail_cross);

        mailInput.addTextChangedListener(mailWatcher);
        mailCross.setOnClickListener(onClearMailInput);

        View afficheRecu = layout.findViewById(R.id.affiche_recu);
        View envoyer = layout.findViewById(R.id.envoyer_ticket);
        View imprimer = layout.findViewById(R.id.imprimer_ticket);

        afficheRecu.setOnClickListener(onClickAfficheRecu);
        envoyer.setOnClickListener(onClickEnvoyerTicket);
        imprimer.setOnClickListener(onClickImprimerTicket);

        // The pay button is shown and wired only for a sale that is not yet paid.
        if(!vente.isPaid()) {
            View pay = layout.findViewById(R.id.pay_ticket);
            pay.setVisibility(View.VISIBLE);
            pay.setOnClickListener(onPay);
        }

        validate.setOnClickListener(onClickValidate);

        alertDialog.show();
    }

    private View.OnClickListener onClickAfficheRecu = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            // The preview opens before this dialog closes, with the sale passed on as the document
            // to render.
            new PhoneTicketPreview(activity, vente).show();
            alertDialog.dismiss();
        }
    };

    private View.OnClickListener onClickEnvoyerTicket = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            // Turning mail off hides the address block and separator but keeps the typed text.
            // Validate is hidden only when printing is also off; for example, with mail on and
            // print off, one tap turns both off and hides validate.
            if (isSendChecked) {
                isSendChecked = !isSendChecked;
                txtMail.setTextColor(ContextCompat.getColor(activity, R.color.noir));
                blockMails.setVisibility(View.GONE);
                separator.setVisibility(View.GONE);
                if (!isPrintChecked) validate.setVisibility(View.GONE);
            } else {
                isSendChecked = !isSendChecked;
                txtMail.setTextColor(ContextCompat.getColor(activity, R.color.green));
                blockMails.setVisibility(View.VISIBLE);
                separator.setVisibility(View.VISIBLE);
                validate.setVisibility(View.VISIBLE);

				/*
				Pré-remplit le champ avec le mail du client, s'il en a un.
				 */

                if (vente.getClient() != null) {
                    String mail = vente.getClient().getDataAsString("mail");
                    // This runs every time mail is switched on, so a non-blank client address
                    // overwrites anything typed earlier.
                    if (StringUtils.isNotBlank(mail)) mailInput.setText(mail);
                }

            }
        }
    };

    private View.OnClickListener onPay = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            // Stores the sale as the current document in DocHolder, then sets result code 2 and
            // finishes the host activity.
            DocHolder.getInstance().setCurrentDocument(vente);
            alertDialog.dismiss();
            activity.setResult(2);
            activity.finish();
        }
    };

    private View.OnClickListener onClickImprimerTicket = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            // Mirrors the mail toggle: turning print off hides validate only if mail is off as
            // well.
            if (isPrintChecked) {
                isPrintChecked = !isPrintChecked;
                txtPrint.setTextColor(ContextCompat.getColor(activity, R.color.noir));
                if (!isSendChecked) validate.setVisibility(View.GONE);
            } else {
                isPrintChecked = !isPrintChecked;
                txtPrint.setTextColor(ContextCompat.getColor(activity, R.color.green));
                validate.setVisibility(View.VISIBLE);
            }
        }
    };

    private View.OnClickListener onClickValidate = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            // When mail is on, the typed address must not be empty.
            if (!isSendChecked || !mailInput.getText().toString().isEmpty()) {
                // Mail goes out before any printing is queued, whichever of the two options is
                // chosen.
                if (isSendChecked) {
                    LMBResendMail.resendMail(activity, vente, true, Collections.singletonList(mailInput.getText().toString()));
                }

                if (isPrintChecked) {
                    ticketPrinter = new LMBWrapperQueue();

                    // GIE ticket wrappers from the sale's payments are queued ahead of the sale
                    // document itself.
                    for (LMBGieTicketWrapper gie : vente.getReglements().getReglementsExtraGIETickets()) {
                        ticketPrinter.queueWrapper(gie);
                    }

                    ticketPrinter.queueWrapper(DocumentWrapper.createDocumentWrapper(vente, LMBImpression.TypeImpressions.impression));
                }

                // The favourite printer is looked up on every validation, even when only mail was
                // chosen.
                LMBAbstractPrinter favoriPrinter = LMBPrinterUtils.getFavoriPrinter();

                // There are three outcomes. With print selected and a favourite printer, the queue
                // is sent and printing starts. With print selected and no printer, a no-printer
                // message is posted. With mail only, the dialog just closes; for example, mail on
                // with an address typed and print off sends the mail, then takes the last branch.
                if (favoriPrinter != null && isPrintChecked) {
                    RCSinglePrinterManager.Queue(favoriPrinter, ticketPrinter);
                    RCSinglePrinterManager.Print(favoriPrinter, null);
                    alertDialog.dismiss();
                } else if(favoriPrinter == null && isPrintChecked) {
                    RoverCashMessageService.getInstance().postInfo(CommonsCore.getResourceString(activity, R.string.no_printer_added));
                    alertDialog.dismiss();
                } else {
                    alertDialog.dismiss();
                }
            } else {
                // Reached only when mail is on and the address is empty; the dialog stays open so
                // the user can type one.
                Toast.makeText(activity, CommonsCore.getResourceString(activity, R.string.histo_popup_no_mail), Toast.LENGTH_LONG).show();
            }
        }
    };

    private TextWatcher mailWatcher = new TextWatcher() {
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

    private View.OnClickListener onClearMailInput = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            // Setting empty text also fires the watcher, and the explicit call below hides the
            // cross as well.
            mailInput.setText("");
            mailCross.setVisibility(View.GONE);
        }
    };


}
