/*
 * Builds article_effet.update payloads that create new effects with sequential ids, fixed labels,
 * a fixed type, and a fixed params object.
 */
package fr.zalritia.core.connecteurs.esb2.factory.MockConnecteurV2;

import fr.zalritia.core.database.QueryExecutor;

import org.json.JSONException;
import org.json.JSONObject;

public class MockMessageArticleEffetUpdate extends MockMessage{
    /**
     * Static, so all instances share one counter. It is read once, when the class loads, as the
     * articles_effets row count plus one. For example, with 4 rows the first message gets id 5.
     */
    public static long number = QueryExecutor.getCountOf("articles_effets", "") + 1;

    @Override
    public JSONObject getMessage() throws JSONException {
        JSONObject rtn = new JSONObject();
        rtn.put("id_article_effet", number);
        rtn.put("lib", "Effet "+number);
        rtn.put("effet_type", "chargement_carte");

        manageParams(rtn);

        rtn.put("actif", 1);

        // Advances only after the payload is complete, so the next call gets the next id.
        number++;
        return rtn;
    }

    private void manageParams(JSONObject object) throws JSONException {
        JSONObject params = new JSONObject();
        params.put("montant", "20");
        params.put("operateur", "prosodie");
        params.put("activation", 1);
        params.put("rechargement", 1);
        object.put("params", params);
    }

    @Override
    public String getRefTypeMessage() {
        return "article_effet.update";
    }
}
