/*
 * Popup that asks for an e-mail address, filled in from the document's client, and resends the
 * document to it. createAlertDialog builds the dialog, and the validate listener passes the typed
 * address to the static send. send checks the address with Apache Commons EmailValidator before
 * calling LMBResendMail, and it can also be called on its own.
 */
package fr.zalritia.commons.popup.ticket;

import android.app.AlertDialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Toast;

import fr.zalritia.commons.R;
import fr.zalritia.commons.graphics.componants.CustomCheckbox;
import fr.zalritia.commons.popup.communication.IPopup;
import fr.zalritia.commons.ui.utils.KeyboardUtils;
import fr.zalritia.core.logger.Log_Dev;
import fr.zalritia.core.model.LMBResendMail;
import fr.zalritia.core.model.clients.Client;
import fr.zalritia.core.model.clients.ClientUtils;
import fr.zalritia.core.model.document.LMBCommande;
import fr.zalritia.core.model.document.LMDocument;
import fr.zalritia.core.profile.ProfileHolder;

import java.util.ArrayList;
import java.util.List;

import org.apache.commons.validator.routines.EmailValidator;

public class PopupSendMailTicket extends IPopup {
    private EditText mail;
    /**
     * Only mail is read back: the invoice box stays hidden and price is forced to checked, so
     * mails sent from this popup always include prices.
     */
    private CustomCheckbox facture, price, noPrice;
    private LMDocument doc;
    private boolean isReloadClient;

    public PopupSendMailTicket(LMDocument doc) {
        this.doc = doc;
    }

    public PopupSendMailTicket(LMDocument doc, boolean reloadClient) {
        this.doc = doc;
        this.isReloadClient = reloadClient;
    }

    @Override
    public AlertDialog createAlertDialog(final Context context) {

        // Inflation and the builder use the context field of IPopup, not the context parameter.
        final LayoutInflater layoutInflater = (LayoutInflater) this.context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        LinearLayout layout = (LinearLayout) layoutInflater.inflate(R.layout.popup_send_mail_ticket, null, false);
        alertDialog = new AlertDialog.Builder(this.context, R.style.CustomDialog).create();
        alertDialog.setView(layout, 0, 0, 0, 0);

        final View close = layout.findViewById(R.id.popup_cross);
        close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                KeyboardUtils.hideKeyboard(context, view);
                alertDialog.dismiss();
            }
        });
        mail = layout.findViewById(R.id.popup_send_mail_mail);
        facture = layout.findViewById(R.id.popup_send_mail_send_facture);
        // The invoice checkbox is always hidden; the order label and the profile check below only
        // act on it while it is hidden.
        facture.setVisibility(View.GONE);
        if (doc instanceof LMBCommande) {
            facture.setText(context.getResources().getString(R.string.popup_send_mail_send_commande));
        }
        if(!ProfileHolder.isActiveProfileLMB()){
            facture.setVisibility(View.GONE);
        }
        price = layout.findViewById(R.id.popup_send_mail_send_price);

        price.setVisibility(View.GONE);
        price.setChecked(true);

        // With reloadClient, the client is loaded again and its address overwrites the field when
        // the callback arrives, which can be after the direct fill below; the null checks cover a
        // missing client or field.
        if(isReloadClient && doc.getClient() != null) {
            ClientUtils.loadClientFromDoc(doc, new ClientUtils.loadClientListener() {
                @Override
                public void onClientLoaded(Client client) {
                    if(mail != null && client != null) {
                        mail.setText(client.getMail());
                    }
                }
            });
        }
        if(doc.getClient() != null) {
            mail.setText(doc.getClient().getMail());
        }

        layout.findViewById(R.id.validate).setOnClickListener(onValidate);

        alertDialog.setCancelable(true);
        alertDialog.setCanceledOnTouchOutside(false);
        return alertDialog;
    }

    /**
     * The dialog closes after send whatever its result, so an invalid address only produces the
     * toast.
     */
    private View.OnClickListener onValidate = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            String mailString = mail.getText().toString();

            send(context, doc, mailString, price.isChecked());
            KeyboardUtils.hideKeyboard(context, mail);
            alertDialog.dismiss();
        }
    };

    /**
     * @return : true si la fonction c'est bien déroulée
     */
    public static boolean send(Context context, LMDocument doc, String mailAddress, boolean avecPrix){
        // Returns true once the address passes EmailValidator and the resend is requested, false
        // otherwise; an empty or malformed address shows the invalid-mail toast and sends nothing.
        boolean res = true;
        if (EmailValidator.getInstance().isValid(mailAddress)) {
            Log_Dev.vente.i(PopupSendMailTicket.class, "onValidate.onClick", "envoi du doc " + doc.getReference() + " à " + mailAddress);
            List<String> toMailList = new ArrayList<>();
            // The resend call takes a list of recipients, which here always holds the single
            // validated address.
            toMailList.add(mailAddress);
            LMBResendMail.resendMail(context, doc, avecPrix, toMailList);
            // The sent toast comes straight after the resendMail call, without any result from it.
            Toast.makeText(context, "Mail envoyé", Toast.LENGTH_SHORT).show();
        } else {
            res = false;
            Toast.makeText(context, context.getResources().getString(R.string.invalid_mail), Toast.LENGTH_SHORT).show();
        }
        return res;
    }

}
