/*
 * Builds a mock cash-drawer movement update message. Six ids are fetched through getRandomId, for
 * the drawer, movement type, client, payment type, payment and currency. A static counter supplies
 * the movement id and both amounts before it is advanced.
 */
package fr.zalritia.core.connecteurs.esb2.factory.MockConnecteurV2;

import fr.zalritia.core.database.QueryExecutor;
import fr.zalritia.core.model.LMBDevise;
import fr.zalritia.core.model.LMBReglements;
import fr.zalritia.core.model.clients.LMBClient;
import fr.zalritia.core.model.payment.ReglementType;
import fr.zalritia.core.model.terminalCaisse.LMBTiroirCaisse;
import fr.zalritia.core.model.terminalCaisse.TiroirCaisseMoveType;

import org.json.JSONException;
import org.json.JSONObject;

public class MockMessageTiroirCaisseMoveUpdate extends MockMessage {

    /**
     * Movement row count plus one, read once at class load; with 20 rows the first message has id
     * 21 and amount 21.
     */
    public static long number = QueryExecutor.getCountOf("tiroir_caisses_moves", "")+1;

    @Override
    public JSONObject getMessage() throws JSONException {
        Long idTiroirCaisse = getRandomId(LMBTiroirCaisse.class);
        Long idMoveType = getRandomId(TiroirCaisseMoveType.class);
        Long idClient = getRandomId(LMBClient.class);
        Long idReglementType = getRandomId(ReglementType.class);
        Long idReglement = getRandomId(LMBReglements.class);
        Long idDevise = getRandomId(LMBDevise.class);


        JSONObject obj = new JSONObject();
        obj.put("id_tiroir_caisse_move", number);
        obj.put("id_tiroir_caisse", idTiroirCaisse);
        obj.put("id_tiroir_caisse_move_type", idMoveType);
        obj.put("date", getCurrentFormattedDate());
        // Takes the id fetched for LMBClient.
        obj.put("id_user", idClient);
        obj.put("id_reglement_type", idReglementType);
        obj.put("id_reglement", idReglement);
        obj.put("montant", number);
        obj.put("montant_devise", number);
        obj.put("id_devise", idDevise);
        // Fixed at "1.0", so the currency amount equals the amount; both are set from the counter.
        obj.put("taux_conversion", "1.0");
        obj.put("norme", "");
        obj.put("info_supp", "");
        obj.put("source_type", "reglement");
        // Reuses the payment id, so the source refers to the same payment as id_reglement.
        obj.put("source_id", idReglement);
        number++;
        return obj;
    }

    @Override
    public String getRefTypeMessage() {
        return "tiroir_caisse_move.update";
    }
}
