/*
 * Ticket bloc of type SautLigne: manageJSONWrapper asks the wrapper for one line jump and returns
 * that same wrapper, without reading the document, the context or the params.
 */
package fr.zalritia.core.printer.ticket_modele;

import android.content.Context;

import fr.zalritia.core.model.document.LMDocument;
import fr.zalritia.core.printer.ticket_modele.param.LMBModelParam;
import fr.zalritia.core.printer.wrappers.JsonWrapper;

public class SautLigneTicketWrapperBloc extends TicketWrapperBloc {
    @Override
    public BlocType getType() {
        return BlocType.SautLigne;
    }

    @Override
    public JsonWrapper manageJSONWrapper(Context ctx, JsonWrapper wrapper, LMDocument doc, LMBModelParam param) {
        wrapper.jumpLine();
        return wrapper;
    }
}
