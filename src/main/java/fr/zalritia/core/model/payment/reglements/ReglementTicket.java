/*
 * Base class for voucher-style payments identified by a barcode. Setting the barcode asks the
 * mode's ticket manager for the price and uses it as the amount. canBeUsed with a listener runs a
 * chain of checks: first the subclass's own canBeUsed, then a search of the held document's
 * payments for the same barcode, then, when the mode asks for it, a GET request to the web
 * service. Each outcome is reported once through the listener.
 */
package fr.zalritia.core.model.payment.reglements;

import android.app.Activity;
import android.os.Parcel;

import fr.zalritia.core.GetResponse;
import fr.zalritia.core.holder.DocHolder;
import fr.zalritia.core.internet.api.utils.ApiUtil;
import fr.zalritia.core.internet.httpRequest.HttpResponseNew;
import fr.zalritia.core.internet.httpRequest.LMBHttpRequestNew;
import fr.zalritia.core.internet.httpRequest.httpResponseListenerNew;
import fr.zalritia.core.logger.Log_Dev;
import fr.zalritia.core.model.payment.ReglementMode;
import fr.zalritia.core.model.payment.ReglementsTypes;
import fr.zalritia.core.utils.GetterUtil;

import java.math.BigDecimal;
import java.util.List;

import org.apache.commons.lang3.StringUtils;
import org.json.JSONObject;

public abstract class ReglementTicket extends Reglement {

    public enum TicketStatut{
        OK,
        UNKNOW,
        UNSUPORTED,
        DATE_IN_PAST,
        ALREADY_USED
    }

    /**
     * onAlreadyUse receives the date the server returned for a ticket already used; every other
     * outcome arrives through onResponse.
     */
    public interface UseTicketListener extends GetResponse<TicketStatut> {
        void onAlreadyUse(String date);
    }

    public static final String TYPE_SAISIE = "type_saisie";
    public static final String CODE_BARRE_TICKET = "code_barre_ticket";

    public ReglementTicket(ReglementMode reglementMode, BigDecimal amount) {
        super(reglementMode, amount);
    }

    public ReglementTicket(ReglementMode reglementMode, JSONObject jsonObject) {
        super(reglementMode, jsonObject);
    }

    @Override
    public void setAmount(BigDecimal amount) {
        super.setAmount(amount);
        super.setAmountDevise(amount);
    }

    protected ReglementTicket(Parcel in) {
        super(in);
    }

    @Override
    public String getReglementIdGL() {
        return "3270";
    }

    public void canBeUsed(UseTicketListener listener){
        TicketStatut ticketStatut = canBeUsed();
        // Any status other than OK from the subclass goes straight to the listener, with no
        // further checks.
        if(ticketStatut == TicketStatut.OK) {
            for (Reglement reglement : (List<Reglement>) DocHolder.getInstance().getReglementList()) {
                // A barcode already present on a ticket payment in the held document stops the
                // chain with ALREADY_USED. getCodeBarreTicket is passed to String.matches, so it
                // is used as a regular expression.
                if (reglement instanceof ReglementTicket && ((ReglementTicket) reglement).getCodeBarreTicket().matches(getCodeBarreTicket())) {
                    listener.onResponse(TicketStatut.ALREADY_USED);
                    return;
                }
            }
            // Without the control setting, the ticket is accepted after the local checks. With it,
            // the answer comes asynchronously from checkTicketOnLMB.
            if(reglementMode.controleNumeroTicket()){
                checkTicketOnLMB(getCodeBarreTicket(), listener);
            }else{
                Log_Dev.reglement.i(ReglementTicket.class, "canBeUsed", "controle du numéro inactif");
                listener.onResponse(ticketStatut);
            }
        }else {
            listener.onResponse(ticketStatut);
        }
    }

    public abstract TicketStatut canBeUsed();

    @Override
    public String getDisplayableLib(Activity activity, int indexReglement) {
        String codeBarre = getCodeBarreTicket();
        // Example: with no barcode and an index of 2, the label is getLibelle() followed by " 2".
        if(StringUtils.isNoneBlank(codeBarre)){
            return codeBarre;
        }else{
            return getLibelle() + " " + indexReglement;
        }
    }

    public void setCodeBarreTicket(String codeBarre){
        setExtra(CODE_BARRE_TICKET, codeBarre);
        // The cast assumes the mode's manager is a TicketManager. The price derived from the
        // barcode replaces the current amount through setAmount.
        BigDecimal price = ((ReglementsTypes.TicketManager) reglementMode.getReglementManager()).getPriceFromCodeBarre(codeBarre);
        setAmount(price);
    }

    public String getCodeBarreTicket(){
        return GetterUtil.getString(getExtras(), CODE_BARRE_TICKET);
    }

    private void checkTicketOnLMB(String codebarre, UseTicketListener listener) {
        Log_Dev.reglement.i(ReglementTicket.class, "checkTicketOnLMB", codebarre);
        LMBHttpRequestNew lmbhrn = new LMBHttpRequestNew(ApiUtil.PrefixApi.WS, ApiUtil.APIs.REGLEMENT_TICKET5.toString(), new httpResponseListenerNew() {
            @Override
            public void onFailed(int errorCode, String errorMessage) {
                Log_Dev.reglement.e(ReglementTicket.class, "checkTicketOnLMB", "ERREUR sur l'appel: return OK : " + errorMessage, false);
                // A failed request is reported as OK, so the ticket is accepted when the server
                // cannot be reached.
                listener.onResponse(TicketStatut.OK);
            }

            @Override
            public void onSuccess(HttpResponseNew hrn2) {
                JSONObject result = hrn2.body;
                boolean used = GetterUtil.getBoolean(result, "used");
                Log_Dev.reglement.i(ReglementTicket.class, "checkTicketOnLMB", "code used : " + used + " >> " + codebarre);
                if (used) {
                    listener.onAlreadyUse(GetterUtil.getString(result, "date"));
                } else {
                    listener.onResponse(TicketStatut.OK);
                }
            }
        });
        // The server is queried by barcode and by the reference of this payment's type.
        lmbhrn.addParams("numero", codebarre);
        lmbhrn.addParams("reglement_type", getReglementType().getRefReglementType());
        lmbhrn.executeGet();
    }
}
