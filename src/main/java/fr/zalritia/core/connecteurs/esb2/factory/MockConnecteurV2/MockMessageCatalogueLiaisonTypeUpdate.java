/*
 * Builds catalogue_liaisons_type.update payloads that create link types with sequential ids,
 * starting from the catalogue_liaisons_types row count plus one.
 */
package fr.zalritia.core.connecteurs.esb2.factory.MockConnecteurV2;

import fr.zalritia.core.database.QueryExecutor;

import org.json.JSONException;
import org.json.JSONObject;

public class MockMessageCatalogueLiaisonTypeUpdate extends MockMessage {
    public static long number = QueryExecutor.getCountOf("catalogue_liaisons_types", "") + 1;


    @Override
    public JSONObject getMessage() throws JSONException {
        JSONObject data = new JSONObject();
        data.put("id_article_liaison_type", number);
        data.put("lib", "Type de liaison "+number);
        // Display order reuses the id, so each new type sorts after the earlier generated ones.
        data.put("ordre", number);
        number++;
        return data;
    }

    @Override
    public String getRefTypeMessage() {
        return "catalogue_liaisons_type.update";
    }
}
