/*
 * Builds a catalogue_liaisons_type.delete payload whose only field is the id of a randomly chosen
 * existing link type.
 */
package fr.zalritia.core.connecteurs.esb2.factory.MockConnecteurV2;

import fr.zalritia.core.model.CatalogueLiaisonType;

import org.json.JSONException;
import org.json.JSONObject;

public class MockMessageCatalogueLiaisonTypeDelete extends MockMessage {
    @Override
    public JSONObject getMessage() throws JSONException {
        Long id_catalogue_liaisons_type = getRandomId(CatalogueLiaisonType.class);

        JSONObject data = new JSONObject();
        data.put("id_article_liaison_type", id_catalogue_liaisons_type);
        return data;
    }

    @Override
    public String getRefTypeMessage() {
        return "catalogue_liaisons_type.delete";
    }

}
