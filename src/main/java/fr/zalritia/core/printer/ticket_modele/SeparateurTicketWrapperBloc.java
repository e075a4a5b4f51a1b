/*
 * Ticket bloc of type Separateur: manageJSONWrapper adds the wrapper's dashed separator lines and
 * returns that same wrapper, leaving the document, context and params unread.
 */
package fr.zalritia.core.printer.ticket_modele;

import android.content.Context;

import fr.zalritia.core.model.document.LMDocument;
import fr.zalritia.core.printer.ticket_modele.param.LMBModelParam;
import fr.zalritia.core.printer.wrappers.JsonWrapper;

public class SeparateurTicketWrapperBloc extends TicketWrapperBloc{
    @Override
    public BlocType getType() {
        return BlocType.Separateur;
    }

    @Override
    public JsonWrapper manageJSONWrapper(Context ctx, JsonWrapper wrapper, LMDocument doc, LMBModelParam param) {
        wrapper.addDashLines();
        return wrapper;
    }
}
