/*
 * Builds a mock ticket-template update message by copying the key, references, label and JSON
 * model of the template held by the TicketModelManager singleton, with the actif, favori and
 * systeme flags set to 1. It keeps no counter, so it reuses an existing template's id instead of
 * creating a new one.
 */
package fr.zalritia.core.connecteurs.esb2.factory.MockConnecteurV2;

import fr.zalritia.core.printer.ticket_modele.LMBImpressionTicketModele;
import fr.zalritia.core.printer.ticket_modele.TicketModelManager;

import org.json.JSONException;
import org.json.JSONObject;

public class MockMessageTicketModeleUpdate extends MockMessage {


    @Override
    public JSONObject getMessage() throws JSONException {
        JSONObject obj = new JSONObject();
        LMBImpressionTicketModele modele = TicketModelManager.getInstance().getTicketModele();

        obj.put("id_impression_ticket_modele", modele.getKeyValue());
        obj.put("ref_impression_ticket_modele", modele.getRefModele());
        obj.put("lib", modele.getLib());
        obj.put("ref_impression_ticket_modele_type", modele.getRefModeleType());
        obj.put("json_modele", modele.getModeleJSON());
        obj.put("actif", 1);
        obj.put("favori", 1);
        obj.put("systeme", 1);
        return obj;
    }

    @Override
    public String getRefTypeMessage() {
        return "impression_ticket_modele.update";
    }
}
