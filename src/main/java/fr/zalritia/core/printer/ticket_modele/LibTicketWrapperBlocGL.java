/*
 * Title bloc variant that shows the title only for some documents and always ends with a separate
 * special marker object.
 */
package fr.zalritia.core.printer.ticket_modele;

import android.content.Context;

import fr.zalritia.core.model.document.LMBVente;
import fr.zalritia.core.model.document.LMDocument;
import fr.zalritia.core.printer.JsonWrapperReader;
import fr.zalritia.core.printer.ticket_modele.param.LMBModelParam;
import fr.zalritia.core.printer.wrappers.JsonWrapper;
import fr.zalritia.tpe.utils.Utils;

import org.json.JSONObject;

public class LibTicketWrapperBlocGL extends LibTicketWrapperBloc {
    @Override
    public JsonWrapper manageJSONWrapper(Context context, JsonWrapper jsonWrapper, LMDocument doc, LMBModelParam modelParam) {
        jsonWrapper = super.manageJSONWrapper(context, jsonWrapper, doc, modelParam);

        // This marker object is added even when the parent printed no title, for example for an
        // LMBVente printed as ticket_RC without a duplicate.
        JSONObject jsonLine = new JSONObject();
        Utils.JSONUtils.put(jsonLine, "special", JsonWrapperReader.Special.DUPLICATA_TITLE);
        jsonWrapper.put(jsonLine);

        return jsonWrapper;
    }

    @Override
    protected boolean isDisplayTypeDoc(LMDocument doc, LMBModelParam params) {
        // The title shows for any document that is not an LMBVente, for any duplicate, and for
        // ticket_en_attente models.
        return !(doc instanceof LMBVente) || isDuplicata((params)) || modelType.equals(LMBImpressionTicketModele.ImpressionTicketModelType.ticket_en_attente);
    }
}
