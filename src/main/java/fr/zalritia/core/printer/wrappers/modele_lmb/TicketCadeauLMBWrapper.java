/*
 * Builds the print payload for a gift receipt from a document and a chosen set of lines with
 * quantities. The constructors rebuild each chosen line from its persisted data, then keep the
 * given template or fall back to the shared gift-receipt template. initJsonWrapper runs the same
 * sequence as the base class, passes the lines to the template through a TicketCadeauModelParam,
 * and adds the not-valid-for-payment mention before the cut and end markers.
 */
package fr.zalritia.core.printer.wrappers.modele_lmb;

import android.content.Context;

import fr.zalritia.core.connecteurs.esb2.factory.FactoryUtils;
import fr.zalritia.core.model.document.LMDocument;
import fr.zalritia.core.objectTools.LineAndQtes;
import fr.zalritia.core.printer.ticket_modele.LMBImpressionTicketModele;
import fr.zalritia.core.printer.ticket_modele.TicketModelManager;
import fr.zalritia.core.printer.ticket_modele.param.LMBModelParam;
import fr.zalritia.core.printer.ticket_modele.param.TicketCadeauModelParam;
import fr.zalritia.core.printer.wrappers.JsonWrapper;
import fr.zalritia.core.printer.wrappers.LMBWrapper;
import fr.zalritia.core.utils.JsonUtils;

import java.util.List;

public class TicketCadeauLMBWrapper extends TicketModeleLMBWrapper {

    public static LMBWrapper getWrapper(LMDocument doc, List<LineAndQtes> lines){
        return new TicketCadeauLMBWrapper(doc, lines);
    }
    public static LMBWrapper getWrapper(LMDocument doc, List<LineAndQtes> lines, LMBImpressionTicketModele modele){
        return new TicketCadeauLMBWrapper(doc, lines, modele);
    }

    private List<LineAndQtes> lineAndQtes;
    private final LMBImpressionTicketModele ticketModele;

    public TicketCadeauLMBWrapper(LMDocument doc, List<LineAndQtes> lineAndQtes, LMBImpressionTicketModele modele) {
        super(doc);
        initLineAndQtes(lineAndQtes);
        // A null modele selects the default gift template from the TicketModelManager singleton,
        // so callers can pass null to get the standard layout.
        if(modele == null){
            ticketModele = TicketModelManager.getInstance().getTicketCadeauModel();
        }else{
            ticketModele = modele;
        }
    }

    /**
     * Each entry's docLine is replaced in place with a line reparsed from its own document id,
     * persistency map and article key. The caller's list object is kept as is, so the caller also
     * sees the rebuilt lines. A null list, or a line with no article, throws NullPointerException
     * here.
     */
    private void initLineAndQtes(List<LineAndQtes> newLines) {
        //Obliger de récréer les FULL DOCLINE
        for(LineAndQtes lineAndQte : newLines){
            lineAndQte.docLine = FactoryUtils.DocumentUtils.parseDocLineVente(lineAndQte.docLine.getIdDocument(),
                    JsonUtils.mapToJSON(lineAndQte.docLine.getMapForPersistency()), lineAndQte.docLine.getArticle().getKeyValue(),
                    null);
        }

        lineAndQtes = newLines;
    }

    /**
     * @see TicketCadeauLMBWrapper#getWrapper(LMDocument, List)
     */
    public TicketCadeauLMBWrapper(LMDocument doc, List<LineAndQtes> lineAndQtes){
        // Passes a null template so the three-argument constructor picks the default gift
        // template.
        this(doc, lineAndQtes, null);
    }

    @Override
    public void initJsonWrapper(Context context) {
        initBeforeJSON(context);

        loadArticles();
        LMBImpressionTicketModele lmbImpressionTicketCadeau = getModele();
        jsonWrapper = new JsonWrapper(1,doc.getKeyValue(), doc.getDocTypeString());
        modelParam = getModelParam();
        lmbImpressionTicketCadeau.generateWrapper(context, jsonWrapper, this.doc, modelParam);
        // Added after the template output and before the cut, so the mention prints at the foot of
        // the ticket.
        addNonValablePourEncaissement(context);
        jsonWrapper.addCut();
        jsonWrapper.end();
    }

    @Override
    protected LMBImpressionTicketModele getModele() {
        return ticketModele;
    }

    @Override
    protected LMBModelParam getModelParam() {
        // Builds a new param on each call, wrapping the lines stored by initLineAndQtes.
        return new TicketCadeauModelParam(lineAndQtes);
    }

    @Override
    public WrapperType getTypeObjet() {
        return WrapperType.TICKET_CADEAU;
    }
}
