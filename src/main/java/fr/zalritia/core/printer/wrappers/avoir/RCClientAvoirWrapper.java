/*
 * Default credit note layout used outside the GL template. The header gives a large title, the
 * issue date, a line joining the till reference and the cashier pseudo, and the associated ticket
 * number when an origin document has a barcode. The footer gives the note's barcode and its text,
 * an optional configured note and the company identity block, and extra info is left empty.
 */
package fr.zalritia.core.printer.wrappers.avoir;

import fr.zalritia.core.CommonsCore;
import fr.zalritia.core.R;
import fr.zalritia.core.config.MappingManager;
import fr.zalritia.core.config.variable.instance.RoverCashVariableInstance;
import fr.zalritia.core.display.LMBDateDisplay;
import fr.zalritia.core.holder.VendeurHolder;
import fr.zalritia.core.model.clients.LMBClientAvoir;
import fr.zalritia.core.model.codeBarre.LMBCodeBarreIndex;
import fr.zalritia.core.model.document.LMDocument;
import fr.zalritia.core.printer.JsonWrapperReader;
import fr.zalritia.core.printer.ticket_modele.IdentiteEntrepriseTicketWrapperBloc;
import fr.zalritia.core.printer.utils.ColLine;
import fr.zalritia.core.printer.wrappers.JsonWrapper;

import org.apache.commons.lang3.StringUtils;

public class RCClientAvoirWrapper extends ClientAvoirWrapper {

    /**
     * Package-private: created by createAvoirWrapper or extended by the preview layout.
     */
    RCClientAvoirWrapper(LMBClientAvoir avoir, LMDocument documentOrigine) {
        super(avoir, documentOrigine);
    }

    @Override
    protected void addAvoirHeader() {
        jsonWrapper.addLine(new ColLine(CommonsCore.getResourceString(context, R.string.avoir).toUpperCase(), JsonWrapperReader.TextAlign.CENTER, 100), JsonWrapper.TextStyle.TAILLE2);
        jsonWrapper.jumpLine();

        jsonWrapper.addLine(new ColLine(CommonsCore.getResourceString(context, R.string.avoir_wrapper_emis_le, LMBDateDisplay.getDisplayableDateAndTime(avoir.getDateCreation(), false)), JsonWrapperReader.TextAlign.LEFT));

        StringBuilder caisseVendeur = new StringBuilder();

        String refCaisse = MappingManager.getInstance().getVariableValue(RoverCashVariableInstance.CAISSE_REF_INTERNE);
        // A till reference that is null, empty or the text "null" is skipped, and the cashier part
        // then starts the line with no leading space.
        if (refCaisse != null && !refCaisse.isEmpty() && !refCaisse.equals("null")) {
            caisseVendeur.append(CommonsCore.getResourceString(context, R.string.document_wrapper_caisse_space, refCaisse));
        }

        if (caisseVendeur.length() > 0) {
            caisseVendeur.append(" ");
        }
        // Accents are stripped from the current seller's pseudo before printing.
        caisseVendeur.append(context.getResources().getString(R.string.document_wrapper_caissier, StringUtils.stripAccents(VendeurHolder.getCurrentVendeur().getDataAsString("pseudo"))));
        jsonWrapper.addLine(new ColLine(caisseVendeur.toString(), JsonWrapperReader.TextAlign.LEFT));

        jsonWrapper.jumpLine();

        if(documentOrigine != null) {
            String refTicketAssocie = documentOrigine.getCodeBarre();
            // A blank origin barcode prints nothing. Otherwise the barcode goes through
            // LMBCodeBarreIndex.getCodeBarreNumber before display, followed by a separator and a
            // blank line.
            if (StringUtils.isNotBlank(refTicketAssocie)) {
                refTicketAssocie = LMBCodeBarreIndex.getCodeBarreNumber(refTicketAssocie);
                jsonWrapper.addLine(new ColLine(CommonsCore.getResourceString(context, R.string.document_wrapper_ticket_associe, refTicketAssocie), JsonWrapperReader.TextAlign.LEFT));
                jsonWrapper.addDashLines();
                jsonWrapper.jumpLine();
            }
        }
    }

    @Override
    protected void addFooter() {
        jsonWrapper.jumpLine();

        jsonWrapper.addBarCode(avoir.getCodeBarre());
        jsonWrapper.addLine(new ColLine(avoir.getCodeBarre()));
        jsonWrapper.jumpLine();

        // The AVOIR_NOTE text is printed only when it is non-empty, and the blank line after it is
        // added either way.
        String note = mappingManager.getVariableValue(RoverCashVariableInstance.AVOIR_NOTE);
        if(note.length() > 0) {
            jsonWrapper.addLine(new ColLine(note));
        }
        jsonWrapper.jumpLine();

        // The company identity details are taken from the profit-centre source.
        addInfosEntreprise(context, IdentiteEntrepriseTicketWrapperBloc.Source.centre_profit);
    }

    @Override
    protected void addInfosSupp() {
    }
}
