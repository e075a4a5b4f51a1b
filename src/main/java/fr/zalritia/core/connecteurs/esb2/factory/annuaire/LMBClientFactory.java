/*
 * Builds client and client category models from messages and returns them for insert-or-update or
 * deletion. An update matches the client to a local row by uuid, fills in derived name and date
 * fields, and attaches its caracs. The caracs are saved right away only when the client already
 * exists locally.
 */
package fr.zalritia.core.connecteurs.esb2.factory.annuaire;

import fr.zalritia.core.connecteurs.esb2.LMBMessageResult;
import fr.zalritia.core.connecteurs.esb2.factory.FactoryUtils;
import fr.zalritia.core.connecteurs.esb2.factory.LMBFactory;
import fr.zalritia.core.connecteurs.esb2.factory.configuration.LMBMagasinFactory;
import fr.zalritia.core.database.UIFront;
import fr.zalritia.core.logger.Log_Dev;
import fr.zalritia.core.model.caracteristique.ClientCarac;
import fr.zalritia.core.model.caracteristique.LMBCaracteristique;
import fr.zalritia.core.model.clients.LMBClient;
import fr.zalritia.core.model.clients.LMBClientCategorie;
import fr.zalritia.core.utils.GetterUtil;

import java.util.ArrayList;
import java.util.List;

import org.apache.commons.lang3.StringUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class LMBClientFactory implements LMBFactory<LMBClient> {

    @Override
    public LMBMessageResult update(JSONObject json) {
        LMBClient client = new LMBClient();
        client.setDatas(FactoryUtils.jsonToMap(json));
        // A positive id means the client is already stored, and that id becomes the model's key so
        // the row is updated in place.
        Long id = UIFront.getIdByUuid(client);
        if (id > 0) {
            client.setKeyValue(id);
        }
        // The nom "X" and the prenom "Y" give "X Y".
        String nomComplet = client.getDataAsString("nom") + " " + client.getDataAsString("prenom");
        client.setData("nom_complet", nomComplet);
        // The ascii variants strip accents, so é is stored as e.
        client.setData("nom_complet_ascii", StringUtils.stripAccents(nomComplet));
        client.setData("organisation_complet_ascii", StringUtils.stripAccents(client.getDataAsString("organisation_complet")));
        // A blank modification date falls back to the creation date.
        if (StringUtils.isBlank(client.getDataAsString("date_modification"))) {
            client.setData("date_modification", client.getDataAsString("date_creation"));
        }
        // Caracs are saved under the local key found above; a new client's are saved by onSaved
        // once its row has its id.
        List<ClientCarac> list = manageCarac(GetterUtil.getJsonArray(json, "caracs"), id);
        client.setListCaracs(list);
        if (id > 0) {
            // For a known client, manageCarac has already saved each carac, and saveCaracs is then
            // called with the same id.
            client.saveCaracs(id);
        }
        return new LMBMessageResult(LMBMessageResult.MessageResultType.INSERT_OR_UPDATE, client);
    }

    @Override
    public LMBMessageResult delete(JSONObject json) {
        LMBClient client = new LMBClient();
        // Only the key is set from id_client; no other data is carried in the deletion.
        client.setKeyValue(GetterUtil.getLong(json, "id_client"));
        return new LMBMessageResult(LMBMessageResult.MessageResultType.DELETED, client);
    }


    /**
     * Each carac is saved as it is read when the client is known locally. Unknown carac ids and
     * malformed entries are logged and skipped, and the remaining entries are still processed.
     */
    private List<ClientCarac> manageCarac(JSONArray caracArray, Long idClient) {
        List<ClientCarac> caracList = new ArrayList<>();
        ClientCarac currentCarac;
        for (int i = 0; i < caracArray.length(); i++) {
            try {
                JSONObject carac = caracArray.getJSONObject(i);
                Long id = GetterUtil.getLong(carac, "id_carac");
                String valeur = GetterUtil.getString(carac, "valeur");
                LMBCaracteristique modelCarac = UIFront.getById(LMBCaracteristique.class, id);
                if (modelCarac != null) {
                    currentCarac = new ClientCarac(modelCarac, valeur);
                    // With an idClient of 0 or less, the carac is only collected into the list,
                    // not saved.
                    if (idClient > 0) {
                        currentCarac.saveCarac(idClient);
                    }
                    caracList.add(currentCarac);
                } else {
                    Log_Dev.edi.w(LMBMagasinFactory.class, "manageCarac", "Carac introuvable en bdd pour l'id " + id);
                }
            } catch (JSONException e) {
                Log_Dev.edi.w(LMBMagasinFactory.class, "manageCarac", e.getMessage());
            }
        }
        return caracList;
    }

    /**
     * Category messages reuse the same insert-or-update and delete-by-key pattern, keyed on
     * id_client_categorie.
     */
    public LMBMessageResult update_categ(JSONObject json) {
        LMBClientCategorie cat = new LMBClientCategorie();
        cat.setDatas(FactoryUtils.jsonToMap(json));
        return new LMBMessageResult(LMBMessageResult.MessageResultType.INSERT_OR_UPDATE, cat);
    }

    public LMBMessageResult delete_categ(JSONObject json) {
        LMBClientCategorie cat = new LMBClientCategorie();
        cat.setKeyValue(GetterUtil.getLong(json, "id_client_categorie"));
        return new LMBMessageResult(LMBMessageResult.MessageResultType.DELETED, cat);
    }
}
