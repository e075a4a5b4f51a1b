/*
 * Prints on-hold documents through the inherited DocumentWrapper flow, using the on-hold ticket
 * model from the TicketModelManager singleton. It supplies no model parameter, since getModelParam
 * returns null, and its initNF override is left empty.
 */
package fr.zalritia.core.printer.wrappers.document;

import android.content.Context;

import fr.zalritia.core.model.LMBImpression;
import fr.zalritia.core.model.document.LMDocument;
import fr.zalritia.core.printer.ticket_modele.LMBImpressionTicketModele;
import fr.zalritia.core.printer.ticket_modele.TicketModelManager;
import fr.zalritia.core.printer.ticket_modele.param.LMBModelParam;

public class LMBDocumentEnAttenteWrapperNew extends DocumentWrapper {

    public LMBDocumentEnAttenteWrapperNew(LMDocument doc, LMBImpression.TypeImpressions type, boolean duplicata, int nbrArticles) {
        super(doc, type, duplicata, nbrArticles);
    }

    @Override
    protected LMBModelParam getModelParam() {
        return null;
    }

    @Override
    protected LMBImpressionTicketModele getTicketModele() {
        return TicketModelManager.getInstance().getTicketEnAttenteModel();
    }

    @Override
    public void initNF(Context c) {
    }
}
