/*
 * Holds two small factories that store a JSON array from the message into a
 * RoverCashVariableInstance setting and return no result. One saves paiement_scan_rapide into
 * PAIMENT_SCAN_RAPIDE, and the other saves panier_scan_rapide into PANIER_SCAN_RAPIDE.
 */
package fr.zalritia.core.connecteurs.esb2.factory.configuration;

import fr.zalritia.core.config.variable.instance.RoverCashVariableInstance;
import fr.zalritia.core.connecteurs.esb2.LMBMessageResult;
import fr.zalritia.core.connecteurs.esb2.factory.LMBFactory;
import fr.zalritia.core.utils.GetterUtil;

import org.json.JSONArray;
import org.json.JSONObject;

public class SomeFactories {

    public static class PaimentQRCodeFactory implements LMBFactory {

        @Override
        public LMBMessageResult update(JSONObject json_data) {
            RoverCashVariableInstance.PAIMENT_SCAN_RAPIDE.set(GetterUtil.getJsonArray(json_data, "paiement_scan_rapide"));
            // Returning null means this message produces no further result.
            return null;
        }

    }

    public static class RechercheUniverselleFactory implements LMBFactory {

        @Override
        public LMBMessageResult update(JSONObject json_data) {
            JSONArray panierScanRapide = GetterUtil.getJsonArray(json_data, "panier_scan_rapide");
            RoverCashVariableInstance.PANIER_SCAN_RAPIDE.set(panierScanRapide);
            return null;
        }

    }

}
