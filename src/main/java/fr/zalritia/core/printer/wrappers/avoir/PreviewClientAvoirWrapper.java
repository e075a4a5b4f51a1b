/*
 * Preview layout for a credit note, built on the RC variant with no origin document. It replaces
 * the header, company header, extra info and footer, so the output is the base logo block, an
 * untitled date and till/cashier header, the shared amount row, and just the barcode.
 */
package fr.zalritia.core.printer.wrappers.avoir;

import android.content.Context;

import fr.zalritia.core.CommonsCore;
import fr.zalritia.core.R;
import fr.zalritia.core.config.MappingManager;
import fr.zalritia.core.config.variable.instance.RoverCashVariableInstance;
import fr.zalritia.core.display.LMBDateDisplay;
import fr.zalritia.core.holder.VendeurHolder;
import fr.zalritia.core.model.clients.LMBClientAvoir;
import fr.zalritia.core.printer.JsonWrapperReader;
import fr.zalritia.core.printer.utils.ColLine;

import org.apache.commons.lang3.StringUtils;

public class PreviewClientAvoirWrapper extends RCClientAvoirWrapper{

    public PreviewClientAvoirWrapper(LMBClientAvoir avoir) {
        // A null origin means no associated-ticket or origin data is available to the layout.
        super(avoir, null);
    }

    @Override
    protected void addAvoirHeader() {

        // If formatting the creation date throws, the header falls back to the note's date string.
        try {
            jsonWrapper.addLine(new ColLine(CommonsCore.getResourceString(context, R.string.avoir_wrapper_emis_le, LMBDateDisplay.getDisplayableDateAndTime(avoir.getDateCreation(), false)), JsonWrapperReader.TextAlign.LEFT));
        }catch (Exception e){
            jsonWrapper.addLine(new ColLine(CommonsCore.getResourceString(context, R.string.avoir_wrapper_emis_le, avoir.getDateCreationAsString(), JsonWrapperReader.TextAlign.LEFT)));
        }

        StringBuilder caisseVendeur = new StringBuilder();

        String refCaisse = MappingManager.getInstance().getVariableValue(RoverCashVariableInstance.CAISSE_REF_INTERNE);
        // A till reference that is null, empty or the literal text "null" is left out.
        if (refCaisse != null && !refCaisse.isEmpty() && !refCaisse.equals("null")) {
            caisseVendeur.append(CommonsCore.getResourceString(context, R.string.document_wrapper_caisse_space, refCaisse));
        }

        // The space separates the till and the cashier only when a till prefix was added.
        if (caisseVendeur.length() > 0) {
            caisseVendeur.append(" ");
        }
        // Accents are stripped from the current seller's pseudo before it is printed.
        caisseVendeur.append(context.getResources().getString(R.string.document_wrapper_caissier, StringUtils.stripAccents(VendeurHolder.getCurrentVendeur().getDataAsString("pseudo"))));
        jsonWrapper.addLine(new ColLine(caisseVendeur.toString(), JsonWrapperReader.TextAlign.LEFT));

        jsonWrapper.jumpLine();
    }

    @Override
    protected void addCompanyHeader(Context context) { }

    @Override
    protected void addFooter() {
        jsonWrapper.jumpLine();

        jsonWrapper.addBarCode(avoir.getCodeBarre());
        jsonWrapper.addLine(new ColLine(avoir.getCodeBarre()));
    }

    @Override
    protected void addInfosSupp() {
    }
}
