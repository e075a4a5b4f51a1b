/*
 * Builds caisses_terminaux_modes_ouverture.update payloads that create opening modes with
 * sequential ids, numbered labels and abbreviations, an empty description, and an empty
 * payment-mode list sent as text.
 */
package fr.zalritia.core.connecteurs.esb2.factory.MockConnecteurV2;

import fr.zalritia.core.database.QueryExecutor;

import org.json.JSONException;
import org.json.JSONObject;

public class MockMessageCaisseModeOuvertureUpdate extends MockMessage {
    /**
     * Static counter starting at the table's row count plus one, shared by all instances.
     */
    public static long number = QueryExecutor.getCountOf("caisses_terminaux_modes_ouverture", "") + 1;


    @Override
    public JSONObject getMessage() throws JSONException {
        JSONObject data = new JSONObject();
        data.put("id_terminal_caisse_mode_ouverture", number);
        data.put("lib", "Mode Ouverture Caisse "+number);
        // For example, id 7 gives the abbreviation MOC7.
        data.put("abrev", "MOC"+number);
        data.put("description", "");
        data.put("actif", 1);
        data.put("liste_reglements_modes", "[]");
        number++;
        return data;
    }

    @Override
    public String getRefTypeMessage() {
        return "caisses_terminaux_modes_ouverture.update";
    }
}
