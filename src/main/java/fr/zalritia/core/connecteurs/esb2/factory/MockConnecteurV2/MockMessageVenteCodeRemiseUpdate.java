/*
 * Builds mock discount-code update messages with a numbered id and label, a random numeric code,
 * and a fixed-rate rule nested under codec_taux. The static counter starts one past the row count
 * of ventes_codes_remises and moves forward once per message.
 */
package fr.zalritia.core.connecteurs.esb2.factory.MockConnecteurV2;

import fr.zalritia.core.database.QueryExecutor;

import org.json.JSONException;
import org.json.JSONObject;

public class MockMessageVenteCodeRemiseUpdate extends MockMessage {

    /**
     * Seeded once at class load, for example 10 rows gives id_code_remise 11 on the first call.
     */
    public static long number = QueryExecutor.getCountOf("ventes_codes_remises", "")+1;

    @Override
    public JSONObject getMessage() throws JSONException {
        JSONObject message = new JSONObject();
        message.put("id_code_remise", number);
        message.put("lib", "Code remise " + number);
        message.put("code_remise", generateRandomInt());
        message.put("type_remise", "taux_fixe");
        // The nested rate of 20 and ceiling of 80 sit next to the top-level plafond of 80 set
        // further down.
        manageCodecTaux(message);
        message.put("dispo_unitaire", 1);
        message.put("dispo_globale", 1);
        // The three date fields each call the formatter separately, so they can differ if the
        // clock ticks between calls.
        message.put("date_creation", getCurrentFormattedDate());
        message.put("date_modification", getCurrentFormattedDate());
        message.put("date_archivage", getCurrentFormattedDate());
        message.put("regle", "taux");
        message.put("actif", 1);
        message.put("plafond", 80);
        message.put("regle_application", "CASCADE");
        // Incremented after all puts succeed, so the id and the "Code remise N" label always
        // match.
        number++;
        return message;
    }

    private void manageCodecTaux(JSONObject message) throws JSONException {
        JSONObject codec = new JSONObject();
        codec.put("taux_fixe", 20);
        codec.put("plafond", 80);
        message.put("codec_taux", codec);
    }

    @Override
    public String getRefTypeMessage() {
        return "code_remise.update";
    }
}
