/*
 * Writes the signature section of a ticket into the JSON print wrapper. A demo profile
 * short-circuits everything: two centred upper-case lines from string resources are printed and
 * nothing else is added. Otherwise output appears only when the document implements
 * NormeNFBehavior and the parameters are an InfoNfParam holding non-null ticket NF info. In that
 * case a bold version line is printed, followed by each prepared signature request.
 */
package fr.zalritia.core.printer.ticket_modele;

import android.content.Context;

import fr.zalritia.core.CommonsCore;
import fr.zalritia.core.R;
import fr.zalritia.core.model.document.LMDocument;
import fr.zalritia.core.nf525.NormeNFBehavior;
import fr.zalritia.core.printer.JsonWrapperReader;
import fr.zalritia.core.printer.ticket_modele.param.InfoNfParam;
import fr.zalritia.core.printer.ticket_modele.param.LMBModelParam;
import fr.zalritia.core.printer.utils.ColLine;
import fr.zalritia.core.printer.wrappers.JsonWrapper;
import fr.zalritia.core.profile.ProfileHolder;

import org.json.JSONObject;

public class SignatureNFTicketWrapperBloc extends TicketWrapperBloc {

    @Override
    public BlocType getType() {
        return BlocType.Signature;
    }

    @Override
    public JsonWrapper manageJSONWrapper(Context c, JsonWrapper wrapper, LMDocument document, LMBModelParam params) {

        // The early return means demo tickets never receive the NF version or signature lines,
        // even when the NF parameters are present.
        if (ProfileHolder.isActiveProfileDemo()) {
            wrapper.addLine(new ColLine(CommonsCore.getResourceString(c, R.string.mode_ecole).toUpperCase(), JsonWrapperReader.TextAlign.CENTER));
            wrapper.addLine(new ColLine(CommonsCore.getResourceString(c, R.string.non_valable_encaissement).toUpperCase(), JsonWrapperReader.TextAlign.CENTER));
            return wrapper;
        }

        if (document instanceof NormeNFBehavior && params instanceof InfoNfParam) {
            InfoNfParam ticketInfosNF = (InfoNfParam) params;
            if (ticketInfosNF.getTicketInfosNF() != null) {
                wrapper.addLine(new ColLine(ticketInfosNF.getTicketInfosNF().getInfoVersion()), JsonWrapper.PrintModes.MODE_TEXT, JsonWrapper.TextStyle.BOLD);
                for (JSONObject formatRequest : ticketInfosNF.getTicketInfosNF().getTicketNFSignature()) {
                    // Each signature request object is handed to the wrapper as is, in the order
                    // the list returns them.
                    wrapper.put(formatRequest);
                }
            }
        }
        return wrapper;
    }
}
