/*
 * Holds the cash-drawer movement factory, which implements only the update hook of LMBFactory for
 * TiroirCaisseMove and returns null without reading its input.
 */
package fr.zalritia.core.connecteurs.esb2.factory.configuration;

import fr.zalritia.core.connecteurs.esb2.LMBMessageResult;
import fr.zalritia.core.connecteurs.esb2.factory.LMBFactory;
import fr.zalritia.core.model.terminalCaisse.TiroirCaisseMove;

import org.json.JSONObject;

public class CaisseMouvFactory implements LMBFactory<TiroirCaisseMove> {

    @Override
    public LMBMessageResult update(JSONObject variablesJson) {
        return null;
    }
}
