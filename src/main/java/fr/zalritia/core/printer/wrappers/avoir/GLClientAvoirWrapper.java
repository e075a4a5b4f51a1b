/*
 * Lays out the GL variant of the credit note ticket through the base wrapper's hooks. It prints a
 * store logo and website, then a large title with the issue date, then the store name and the
 * origin ticket with each distinct returned sale ticket, and last the usage messages, validity,
 * thanks and the note's barcode. Several lines depend on optional data: the origin document, its
 * returned lines and a configured favourite printer.
 */
package fr.zalritia.core.printer.wrappers.avoir;

import android.content.Context;

import fr.zalritia.core.CommonsCore;
import fr.zalritia.core.R;
import fr.zalritia.core.config.manager.RoverCashProfiles;
import fr.zalritia.core.config.variable.instance.RoverCashVariableInstance;
import fr.zalritia.core.display.LMBDateDisplay;
import fr.zalritia.core.model.clients.LMBClientAvoir;
import fr.zalritia.core.model.document.LMBDocLineStandard;
import fr.zalritia.core.model.document.LMDocument;
import fr.zalritia.core.model.document.details.DetailsQte;
import fr.zalritia.core.printer.JsonWrapperReader;
import fr.zalritia.core.printer.utils.ColLine;
import fr.zalritia.core.printer.utils.LMBPrinterUtils;
import fr.zalritia.core.printer.wrappers.JsonWrapper;
import fr.zalritia.core.utils.DisplayUtils;

import java.util.ArrayList;
import java.util.List;

public class GLClientAvoirWrapper extends ClientAvoirWrapper {

    /**
     * Package-private; instances come from ClientAvoirWrapper.createAvoirWrapper.
     */
    GLClientAvoirWrapper(LMBClientAvoir avoir, LMDocument documentOrigine) {
        super(avoir, documentOrigine);
    }

    @Override
    protected void addCompanyHeader(Context context) {
        // Always prints the store logo and the website line, without the profile-logo check or the
        // parent header used by the base override.
        jsonWrapper.addBitmap(RoverCashProfiles.getMagasinLogo());
        jsonWrapper.addLine(new ColLine(CommonsCore.getResourceString(context, R.string.galeries_website), JsonWrapperReader.TextAlign.CENTER));
        jsonWrapper.jumpLine();
    }

    @Override
    protected void addAvoirHeader() {
        jsonWrapper.addLine(new ColLine(CommonsCore.getResourceString(context, R.string.avoir).toUpperCase(), JsonWrapperReader.TextAlign.CENTER, 100), JsonWrapper.TextStyle.TAILLE2);
        jsonWrapper.jumpLine();

        String emisLe = CommonsCore.getResourceString(context, R.string.avoir_wrapper_galeries_emis_le, LMBDateDisplay.getDisplayableDateAndTime(avoir.getDateCreation(), false));
        jsonWrapper.addLine(new ColLine(emisLe, JsonWrapperReader.TextAlign.LEFT));

        jsonWrapper.jumpLine();
        jsonWrapper.addDashLines();
        jsonWrapper.jumpLine();
    }

    @Override
    protected void addInfosSupp() {
        jsonWrapper.jumpLine();

        // The store name comes from the mapped MAGASIN_NAME variable, through the mappingManager
        // set in initJsonWrapper.
        String magasin = CommonsCore.getResourceString(context, R.string.avoir_wrapper_galeries_magasin, mappingManager.getVariableValue(RoverCashVariableInstance.MAGASIN_NAME));
        jsonWrapper.addLine(new ColLine(magasin, JsonWrapperReader.TextAlign.LEFT));

        // Without an origin document, only the store line and the closing separator are printed.
        if (documentOrigine != null) {
            String refCaisse = documentOrigine.getCodeBarre();
            // The till label uses the first three characters of the origin barcode; for example
            // "123004567" gives "123". A null barcode or one of two characters or fewer leaves the
            // till label empty.
            String shortRefCaisse = (refCaisse != null && refCaisse.length() > 2) ? refCaisse.substring(0, 3) : null;

            String caisse = CommonsCore.getResourceString(context, R.string.document_wrapper_caisse, shortRefCaisse == null ? "" : shortRefCaisse);
            jsonWrapper.addLine(new ColLine(caisse, JsonWrapperReader.TextAlign.LEFT));
            jsonWrapper.jumpLine();

            // The ticket line shows the full origin barcode, not the shortened till part.
            String ticket = CommonsCore.getResourceString(context, R.string.avoir_wrapper_galeries_ticket_num, refCaisse);
            jsonWrapper.addLine(new ColLine(ticket, JsonWrapperReader.TextAlign.LEFT));

            List<LMBDocLineStandard> contentList = documentOrigine.getContentList();

            // Records the sale barcodes already printed so each one appears once, in first-seen
            // order. For example, returned lines with sale barcodes [A, B] and [B, C] print A, B,
            // C.
            List<String> refTicketArticleRetourne = new ArrayList<>();
            for (LMBDocLineStandard doc : contentList) {
                // Only returned lines that carry quantity details add sale tickets; the other
                // lines are skipped.
                if(doc.isRetour()) {
                    DetailsQte detailsQte = doc.getDetailsQte();

                    if (detailsQte != null) {
                        List<String> listCodeBarreVente = detailsQte.getListCodeBarreVente();
                        for (String ref : listCodeBarreVente) {
                            if(!refTicketArticleRetourne.contains(ref)) {
                                refTicketArticleRetourne.add(ref);
                                String article = CommonsCore.getResourceString(context, R.string.avoir_wrapper_galeries_ticket_retourne, ref);
                                jsonWrapper.addLine(new ColLine(article, JsonWrapperReader.TextAlign.LEFT));
                            }
                        }
                    }
                }
            }
        }
        jsonWrapper.addDashLines();
    }

    @Override
    protected void addFooter() {
        jsonWrapper.jumpLine();

        // The two usage messages are printed only when a favourite printer exists, because each
        // one is wrapped to that printer's line length.
        if(LMBPrinterUtils.getFavoriPrinter() != null) {
            String message1 = CommonsCore.getResourceString(context, R.string.avoir_wrapper_galeries_conserver_document);
            for (String s : DisplayUtils.writeOnMultipleLines(message1, LMBPrinterUtils.getFavoriPrinter().getLineLenght())){
                jsonWrapper.addLine(new ColLine(s, JsonWrapperReader.TextAlign.LEFT));
            }
            jsonWrapper.jumpLine();

            String message2 = CommonsCore.getResourceString(context, R.string.avoir_wrapper_galeries_avoir_utilisation);
            for (String s : DisplayUtils.writeOnMultipleLines(message2, LMBPrinterUtils.getFavoriPrinter().getLineLenght())){
                jsonWrapper.addLine(new ColLine(s, JsonWrapperReader.TextAlign.LEFT));
            }
            jsonWrapper.jumpLine();
        }

        // The validity text comes from the base helper, which falls back to a default duration
        // label when the configured value cannot be read.
        jsonWrapper.addLine(new ColLine(getMessageAvoirDureeValidite(context)));
        jsonWrapper.jumpLine();

        jsonWrapper.addLine(new ColLine(CommonsCore.getResourceString(context, R.string.avoir_wrapper_galeries_merci_fidelite)));
        jsonWrapper.jumpLine();

        // The barcode graphic is followed by the same code as text; the base then adds the cut.
        jsonWrapper.addBarCode(avoir.getCodeBarre());
        jsonWrapper.addLine(new ColLine(avoir.getCodeBarre()));
    }
}
