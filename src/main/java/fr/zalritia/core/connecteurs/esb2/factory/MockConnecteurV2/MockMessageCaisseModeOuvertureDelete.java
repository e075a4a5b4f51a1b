/*
 * Builds a caisses_terminaux_modes_ouverture.delete payload holding the id of a randomly chosen
 * existing terminal opening mode.
 */
package fr.zalritia.core.connecteurs.esb2.factory.MockConnecteurV2;

import fr.zalritia.core.model.caisseControle.LMBTerminalModeOuverture;

import org.json.JSONException;
import org.json.JSONObject;

public class MockMessageCaisseModeOuvertureDelete extends MockMessage {
    @Override
    public JSONObject getMessage() throws JSONException {
        Long id_terminal_mode_ouvertures = getRandomId(LMBTerminalModeOuverture.class);

        JSONObject data = new JSONObject();
        data.put("id_terminal_caisse_mode_ouverture", id_terminal_mode_ouvertures);
        return data;
    }

    @Override
    public String getRefTypeMessage() {
        return "caisses_terminaux_modes_ouverture.delete";
    }

}
