/*
 * Builds a mock "impression_ticket_modele.delete" message carrying only a ticket-template id
 * returned by getRandomId for LMBImpressionTicketModele.
 */
package fr.zalritia.core.connecteurs.esb2.factory.MockConnecteurV2;

import fr.zalritia.core.printer.ticket_modele.LMBImpressionTicketModele;

import org.json.JSONException;
import org.json.JSONObject;

public class MockMessageTicketModeleDelete extends MockMessage {
    @Override
    public JSONObject getMessage() throws JSONException {
        Long idModele = getRandomId(LMBImpressionTicketModele.class);
        JSONObject obj = new JSONObject();
        obj.put("id_impression_ticket_modele", idModele);
        return obj;
    }

    @Override
    public String getRefTypeMessage() {
        return "impression_ticket_modele.delete";
    }
}
