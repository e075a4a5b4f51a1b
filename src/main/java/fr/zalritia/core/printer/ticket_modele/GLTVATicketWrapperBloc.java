/*
 * Prints the VAT summary followed by the loyalty programme summary at the bottom of a ticket. The
 * VAT lines come from the inherited addTvaResumeLines and are skipped for documents that don't
 * print VAT or are cancelling or cancelled. A blank line always separates them from the loyalty
 * section. addFidelityResume prints a title, new balance, available vouchers and points to the
 * next voucher for each loyalty detail. It does so only when the customer belongs to the loyalty
 * programme.
 */
package fr.zalritia.core.printer.ticket_modele;

import android.content.Context;

import fr.zalritia.core.CommonsCore;
import fr.zalritia.core.R;
import fr.zalritia.core.model.clients.Client;
import fr.zalritia.core.model.clients.GLClient;
import fr.zalritia.core.model.document.LMDocument;
import fr.zalritia.core.model.fidelity.fidelityDetails.DetailFidelite;
import fr.zalritia.core.printer.JsonWrapperReader;
import fr.zalritia.core.printer.ticket_modele.param.LMBModelParam;
import fr.zalritia.core.printer.utils.ColLine;
import fr.zalritia.core.printer.wrappers.JsonWrapper;

import java.util.List;

public class GLTVATicketWrapperBloc extends TVATicketWrapperBloc {

    @Override
    public BlocType getType() {
        return BlocType.TVAGL;
    }

    @Override
    public JsonWrapper manageJSONWrapper(Context context, JsonWrapper printerWrapper, LMDocument doc, LMBModelParam modelParam){
        // Stored on the instance for use by the inherited summary code.
        this.modelParam = modelParam;
        if(doc.printTva() && !doc.isCancelling() && !doc.isCancelled()){
            addTvaResumeLines(context, printerWrapper, doc);
        }
        printerWrapper.jumpLine();
        addFidelityResume(context, printerWrapper, doc);
        return printerWrapper;
    }
    private void addFidelityResume(Context context, JsonWrapper printerWrapper, LMDocument doc) {
        Client theClient = doc.getClient();
        // Details of other loyalty types in the list are skipped; each matching detail prints its
        // own four-line group followed by a blank line.
        if (theClient instanceof GLClient && doc.getDetailsFidelite().size() > 0) {
            for (DetailFidelite detailFidelite : (List<DetailFidelite>) doc.getDetailsFidelite()) {
                if (detailFidelite instanceof DetailFidelite.GLDetailFidelite) {
                    String titre = CommonsCore.getResourceString(context, R.string.document_wrapper_galeries_programme_fidelite);
                    printerWrapper.addLine(new ColLine(titre, JsonWrapperReader.TextAlign.LEFT));
                    // BigDecimal values are printed with toPlainString so that no exponent
                    // notation reaches the ticket.
                    String ligne = CommonsCore.getResourceString(context, R.string.document_wrapper_galeries_nouveau_solde, detailFidelite.getNewSolde().toPlainString());
                    printerWrapper.addLine(new ColLine(ligne, JsonWrapperReader.TextAlign.LEFT));
                    ligne = CommonsCore.getResourceString(context, R.string.document_wrapper_galeries_bons_dispos, String.valueOf(((DetailFidelite.GLDetailFidelite)detailFidelite).getAvailableBA()));
                    printerWrapper.addLine(new ColLine(ligne, JsonWrapperReader.TextAlign.LEFT));
                    ligne = CommonsCore.getResourceString(context, R.string.document_wrapper_galeries_prochains_bons, ((DetailFidelite.GLDetailFidelite)detailFidelite).getRemainingPoints().toPlainString());
                    printerWrapper.addLine(new ColLine(ligne, JsonWrapperReader.TextAlign.LEFT));
                    printerWrapper.jumpLine();
                }
            }
        }
    }
}
