/*
 * Builds and sends the request to resend a ticket or an invoice by mail. resendMail wraps the
 * document for email printing, then takes one of two paths. Without an active LMB profile it hands
 * the wrapper and recipients to the mailing API. With an LMB profile it fills an LMBResendMail
 * event from the document, the e-ticket recipients, the ticket JSON and the print JSON, and sends
 * it as a custom event. A static queue stores requests from queue() until sendQueue replays them
 * in insertion order.
 */
package fr.zalritia.core.model;

import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;

import fr.zalritia.core.CommonsCore;
import fr.zalritia.core.R;
import fr.zalritia.core.internal.RoverCashMessageService;
import fr.zalritia.core.json.parcelable.JSONArrayParcelable;
import fr.zalritia.core.model.document.LMBFacture;
import fr.zalritia.core.model.document.LMDocument;
import fr.zalritia.core.model.mailing.RCClientMailing;
import fr.zalritia.core.printer.wrappers.document.DocumentWrapper;
import fr.zalritia.core.profile.ProfileHolder;

import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang3.StringUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Event à envoyer à LMB pour le renvoi des tickets/factures par mail.
 */

public class LMBResendMail extends LMBMetaModel {

    public static final String EVT_MODEL_NAME_FACTURE = "caisse_vente.email_facture";
    public static final String EVT_MODEL_NAME_TICKET = "caisse_vente.email";

    public static final String TYPE_DOC = "type_doc";
    public static final String ID_DOC= "id_doc";
    public static final String UUID_DOC= "doc_uuid_lm";
    public static final String CODE_BARRE= "code_barre";
    public static final String ETICKET = "eticket";
    public static final String LIST_MAILS = "mails";

    public static final String TICKET_NF = "ticket_nf";
    public static final String ETICKET_LIST_MAILS = "mails_eticket";
    /**
     * Kept so getEvtModelName and getParams can tell an invoice from a ticket; it is set only by
     * setDoc.
     */
    private LMDocument doc;

    /**
     * Shared by every caller in the process; entries stay here until sendQueue drains them.
     */
    private static List<Queued> queue = new ArrayList<>();

    /**
     * Must get a non-null document, since each field is read from it; call it before
     * getEvtModelName or getParams so the invoice check sees the document.
     */
    public void setDoc(LMDocument doc) {

        this.doc = doc;
        setData(TYPE_DOC, doc.getDocTypeString());
        setData(ID_DOC, doc.getKeyValue());
        setData(UUID_DOC, doc.getLmUuid());
        setData(CODE_BARRE, doc.getCodeBarre());
    }

    @Override
    public String getSQLTable() {
        return "";
    }

    @Override
    public int getIdRefType() {
        return 0;
    }

    @Override
    public String getEvtModelName() {
        // With no document set, instanceof is false, so the ticket event name is used.
        return doc instanceof LMBFacture ? EVT_MODEL_NAME_FACTURE : EVT_MODEL_NAME_TICKET;
    }

    @Override
    public String[] getDBModel() {
        return new String[0];
    }

    @Override
    public Map<String, Object> getParams() {
        // Rebuilds the event payload from the stored data; mail lists are parsed back from their
        // string form into JSON arrays.
        Map<String, Object> params = new HashMap<>(7);
        params.put(TYPE_DOC, getDataAsString(TYPE_DOC));
        params.put(ID_DOC, getDataAsLong(ID_DOC));
        params.put(UUID_DOC, getDataAsString(UUID_DOC));
        params.put(CODE_BARRE, getDataAsString(CODE_BARRE));
        params.put(ETICKET, getDataAsInt(ETICKET));
        params.put(TICKET_NF, getDataAsString(TICKET_NF));
        params.put("imprime", getDataAsString("imprime"));
        try {
            // A blank list is left out of the map, and a list that fails to parse is also left out
            // after its stack trace is printed.
            if(StringUtils.isNotBlank(getDataAsString(LIST_MAILS)))
                params.put(LIST_MAILS, new JSONArrayParcelable(getDataAsString(LIST_MAILS)));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        try {
            if(StringUtils.isNotBlank(getDataAsString(ETICKET_LIST_MAILS)))
                params.put(ETICKET_LIST_MAILS, new JSONArrayParcelable(getDataAsString(ETICKET_LIST_MAILS)));
        } catch (JSONException e) {
            e.printStackTrace();
        }

        // Only invoices carry the sale's bar code, read from the document's own data.
        if(doc instanceof LMBFacture)
            params.put("code_barre_vente", doc.getData("code_barre_vente"));

        return params;
    }

    /////// TOOLS
    public static void queue(LMDocument document, boolean withPrice, List<String> mails){
        // Stores the arguments only; nothing is sent until sendQueue runs.
        queue.add(new Queued(document, withPrice, mails));
    }

    public static void sendQueue(Context context){
        // Removing from the head before each call keeps the original order and ensures each entry
        // is sent at most once.
        while(!queue.isEmpty()){
            Queued q = queue.remove(0);
            LMBResendMail.resendMail(context, q.doc, q.withPrice, q.mails);
        }
    }

    /**
     * Defaults withPrice to true, so the e-ticket flag and recipient list are set on the LMB path.
     */
    public static void resendMail(Context context, LMDocument document, List<String> recipients) {
        resendMail(context, document, true, recipients);
    }
    public static void resendMail(Context context, LMDocument document, boolean withPrice, String recipients) {
        // Wraps the single address in a one-element immutable list.
        resendMail(context, document, withPrice, Collections.singletonList(recipients));
    }

    public static void resendMail(Context context, LMDocument document, boolean withPrice, List<String> recipients) {
        // Created before the branch because both paths need it: the API call on one side, and the
        // ticket JSON, print JSON and onSuccess on the other.
        final DocumentWrapper docWrapper = DocumentWrapper.createDocumentWrapper(document, LMBImpression.TypeImpressions.email);

        if(!ProfileHolder.isActiveProfileLMB()){
            //On ne peut pas renvoyer directement les mails si on n'est pas lié à LMB, on passe par l'API
            try {
                // If the hash algorithm is missing the stack trace is printed and nothing else is
                // sent.
                RCClientMailing.sendTicketByApi(context, docWrapper, recipients);
            } catch (NoSuchAlgorithmException e) {
                e.printStackTrace();
            }

        }else{
            //Lié à LMB : on construit l'event nécessaire
            final LMBResendMail event = new LMBResendMail();
            event.setDoc(document);
            // The e-ticket flag and its recipients are stored only when withPrice is true, which
            // also decides the confirmation message below.
            if(withPrice){
                event.setData(ETICKET, 1);
                event.setData(ETICKET_LIST_MAILS, new JSONArray(recipients));
            }

            try {
                //On construit le Json à mettre dans l'event pour le TICKET_NF
                JSONObject ticketNFMailEvent = RCClientMailing.constructJSONMailToApi(context, docWrapper, recipients);
                // If the JSON building throws, TICKET_NF and imprime may be missing, but the event
                // is still sent.
                event.setData(TICKET_NF, ticketNFMailEvent);
                //On construit le Json à mettre dans l'event pour l'impression
                event.setData("imprime", docWrapper.getJsonWrapper(context).getArray());

            } catch (NoSuchAlgorithmException e) {
                e.printStackTrace();
            }

            if(ProfileHolder.isActiveProfileLMB()){
                event.send(LMBEvent.Type.CUSTOM);
                docWrapper.onSuccess();
            }

            // The flag is 1 only when the withPrice branch above set it, so the message is posted
            // only then.
            if(event.getDataAsInt(ETICKET) == 1){
                RoverCashMessageService.getInstance().postInfo(CommonsCore.getResourceString(context, R.string.resend_ticket_ok));
            }
        }
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Writes only the base data, and the private Parcel constructor reads only that back, so a
        // restored event has a null document and reports the ticket event name.
        super.writeToParcel(dest, flags);
    }

    public static final Parcelable.Creator<LMBResendMail> CREATOR = new Parcelable.Creator<LMBResendMail>() {
        @Override
        public LMBResendMail createFromParcel(Parcel source) {
            return new LMBResendMail(source);
        }

        @Override
        public LMBResendMail[] newArray(int size) {
            return new LMBResendMail[size];
        }
    };

    private LMBResendMail(Parcel source) {
        super(source);
    }

    public LMBResendMail() {
        super();
    }

    /**
     * Holds the arguments of one deferred resendMail call.
     */
    private static class Queued {
        LMDocument doc;
        boolean withPrice;
        List<String> mails;

        public Queued(LMDocument doc, boolean withPrice, List<String> mails) {
            this.doc = doc;
            this.withPrice = withPrice;
            this.mails = mails;
        }
    }
}
