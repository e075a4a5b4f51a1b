/*
 * Adds the customer signature to order tickets: when the document is an order with an attached
 * signature, it writes a blank line, a centred caption, the signature bitmap and another blank
 * line; otherwise it returns the wrapper unchanged.
 */
package fr.zalritia.core.printer.ticket_modele;

import android.content.Context;

import fr.zalritia.core.model.document.LMDocument;
import fr.zalritia.core.printer.JsonWrapperReader;
import fr.zalritia.core.printer.ticket_modele.param.LMBModelParam;
import fr.zalritia.core.printer.utils.ColLine;
import fr.zalritia.core.printer.wrappers.JsonWrapper;

public class SignatureCommandeWrapperBloc extends TicketWrapperBloc{

    @Override
    public BlocType getType() {
        return BlocType.SignatureCommande;
    }

    @Override
    public JsonWrapper manageJSONWrapper(Context c, JsonWrapper wrapper, LMDocument doc, LMBModelParam params) {
        // Both conditions are required, so an order without a signature, or a signed non-order
        // document, adds nothing.
        if(doc.isCommande() && doc.hasAttachedSignature()) {
            wrapper.jumpLine();
            wrapper.addLine(new ColLine("Signature client", JsonWrapperReader.TextAlign.CENTER));
            wrapper.addBitmap(doc.getAttachedSignature());
            wrapper.jumpLine();
        }
        return wrapper;
    }

}
