/*
 * Builds a mock valuation-unit update message in the quantity group. Its id and label suffixes
 * come from a static counter, and its reference comes from generateRandomAlphaNumeric.
 */
package fr.zalritia.core.connecteurs.esb2.factory.MockConnecteurV2;

import fr.zalritia.core.database.QueryExecutor;
import fr.zalritia.core.model.articles.LMBArticlesValorisations;

import org.json.JSONException;
import org.json.JSONObject;

public class MockMessageValorisationUpdate extends MockMessage {

    /**
     * Valuation row count plus one, read once at class load; with 8 rows the message carries id 9
     * and "quantité9".
     */
    public static long number = QueryExecutor.getCountOf("articles_valorisations","") + 1;

    @Override
    public JSONObject getMessage() throws JSONException {
        JSONObject obj = new JSONObject();
        obj.put("id_valorisation", number);
        obj.put("ref_valorisation", generateRandomAlphaNumeric());
        // The group is sent as the text returned by the enum constant's toString().
        obj.put("groupe", LMBArticlesValorisations.Groupe.Quantite.toString());
        obj.put("lib", "quantité"+ number);
        obj.put("libs", "quantités"+ number);
        obj.put("abrev", "Qte"+ number);
        obj.put("defaut_qte_nb_decimales", 2);
        obj.put("ordre", 1);
        obj.put("actif", 1);
        obj.put("systeme", 1);
        return obj;
    }

    @Override
    public String getRefTypeMessage() {
        return "valorisation.update";
    }
}
