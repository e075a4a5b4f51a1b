/*
 * Turns incoming JSON messages into ticket print models and applies them to the TicketModelManager
 * singleton. update builds the whole model from the JSON fields and passes it to majIfExite.
 * delete sets only the id_impression_ticket_modele key and passes that key to deleteIfExiste. Each
 * method returns an LMBMessageResult that tags the model as INSERT_OR_UPDATE or DELETED.
 */
package fr.zalritia.core.connecteurs.esb2.factory.configuration;

import fr.zalritia.core.connecteurs.esb2.LMBMessageResult;
import fr.zalritia.core.connecteurs.esb2.factory.FactoryUtils;
import fr.zalritia.core.connecteurs.esb2.factory.LMBFactory;
import fr.zalritia.core.printer.ticket_modele.LMBImpressionTicketModele;
import fr.zalritia.core.printer.ticket_modele.TicketModelManager;
import fr.zalritia.core.utils.GetterUtil;

import org.json.JSONObject;

public class TicketModelFactory implements LMBFactory<LMBImpressionTicketModele> {

    @Override
    public LMBMessageResult update(JSONObject object) {
        LMBImpressionTicketModele ticketModel = new LMBImpressionTicketModele(FactoryUtils.jsonToMap(object));
        TicketModelManager.getInstance().majIfExite(ticketModel);
        return new LMBMessageResult(LMBMessageResult.MessageResultType.INSERT_OR_UPDATE, ticketModel);
    }

    @Override
    public LMBMessageResult delete(JSONObject object) {
        // The model stays empty apart from its key, so the DELETED result carries only the id.
        LMBImpressionTicketModele ticketModel = new LMBImpressionTicketModele();
        ticketModel.setKeyValue(GetterUtil.getLong(object, "id_impression_ticket_modele"));
        TicketModelManager.getInstance().deleteIfExiste(ticketModel.getKeyValue());
        return new LMBMessageResult(LMBMessageResult.MessageResultType.DELETED, ticketModel);
    }
}
