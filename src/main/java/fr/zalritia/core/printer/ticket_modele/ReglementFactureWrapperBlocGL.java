/*
 * Invoice version of the GL payment block. It prints a "reglements" heading and then delegates to
 * the parent. It changes how each payment string is formatted and asks for a space before the
 * currency.
 */
package fr.zalritia.core.printer.ticket_modele;

import android.content.Context;

import fr.zalritia.core.R;
import fr.zalritia.core.model.document.LMDocument;
import fr.zalritia.core.printer.JsonWrapperReader;
import fr.zalritia.core.printer.ticket_modele.param.LMBModelParam;
import fr.zalritia.core.printer.utils.ColLine;
import fr.zalritia.core.printer.wrappers.JsonWrapper;
import fr.zalritia.core.utils.StringsUtils;

public class ReglementFactureWrapperBlocGL extends ReglementTicketWrapperBlocGL {
    @Override
    public BlocType getType() {
        return BlocType.ReglementFacture;
    }

    @Override
    protected String formatString(String reglement) {
        // Each payment string is prefixed with " : " and filled with spaces to a width of 11; the
        // true flag is passed on to fill.
        return " : " +  StringsUtils.fill(reglement, " ", 11, true);
    }

    @Override
    public JsonWrapper manageJSONWrapper(Context c, JsonWrapper jsonWrapper, LMDocument d, LMBModelParam params) {
        // The heading is added before the parent runs, so it appears above the payment lines.
        jsonWrapper.addLine(new ColLine(c.getString(R.string.reglements), JsonWrapperReader.TextAlign.LEFT));
        super.manageJSONWrapper(c, jsonWrapper, d, params);
        return jsonWrapper;
    }

    @Override
    protected boolean isSpaceBeforeDevise(){
        return true;
    }
}
