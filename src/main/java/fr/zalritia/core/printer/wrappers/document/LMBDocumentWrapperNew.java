/*
 * Abstract base for document wrappers whose model parameter is an InfoNfParam built from the
 * inherited ticketInfoNF and isDuplicata fields. A new parameter object is made on every
 * getModelParam call, so it reflects the fields' values at that moment.
 */
package fr.zalritia.core.printer.wrappers.document;

import fr.zalritia.core.model.LMBImpression;
import fr.zalritia.core.model.document.LMDocument;
import fr.zalritia.core.printer.ticket_modele.LMBImpressionTicketModele;
import fr.zalritia.core.printer.ticket_modele.param.InfoNfParam;
import fr.zalritia.core.printer.ticket_modele.param.LMBModelParam;

public abstract class LMBDocumentWrapperNew extends DocumentWrapper {
    public LMBDocumentWrapperNew(LMDocument doc, LMBImpression.TypeImpressions type, boolean duplicata, int nbrArticles, LMBImpressionTicketModele impressionTicketModele) {
        super(doc, type, duplicata, nbrArticles);
    }

    @Override
    protected LMBModelParam getModelParam(){
        return new InfoNfParam(ticketInfoNF, isDuplicata);
    }
}
