/*
 * Builds sales documents from JSON. update creates the document at once but defers line parsing,
 * client naming and saving to a callback in the result. The generic createFromJson instantiates an
 * LMDocument type by reflection and fills data, client, vendor, global discount, status and
 * characteristics; createAndFillFromJSON adds lines, a parameter refresh, prices, the store name
 * and a barcode-based ID lookup.
 */
package fr.zalritia.core.connecteurs.esb2.factory.vente;

import android.database.DatabaseUtils;

import fr.zalritia.core.connecteurs.esb2.LMBMessageResult;
import fr.zalritia.core.connecteurs.esb2.factory.FactoryUtils;
import fr.zalritia.core.connecteurs.esb2.factory.LMBFactory;
import fr.zalritia.core.database.QueryExecutor;
import fr.zalritia.core.database.UIFront;
import fr.zalritia.core.holder.VendeurHolder;
import fr.zalritia.core.logger.Log_Dev;
import fr.zalritia.core.model.caracteristique.LMBCaracteristique;
import fr.zalritia.core.model.clients.LMBClient;
import fr.zalritia.core.model.document.LMBVente;
import fr.zalritia.core.model.document.LMDocument;
import fr.zalritia.core.model.document.LMDocumentWithCarac;
import fr.zalritia.core.model.utils.DocumentUtils;
import fr.zalritia.core.remises.RemisesInstanceObject;
import fr.zalritia.core.utils.GetterUtil;

import org.apache.commons.lang3.StringUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Factory de création de LMBVente
 */

public class LMBVenteFactory implements LMBFactory<LMBVente> {

    @Override
    public LMBMessageResult update(final JSONObject jsonObject) {
        final LMBVente vente = createFromJson(jsonObject);

        LMBMessageResult lmbMessageResult = new LMBMessageResult(LMBMessageResult.MessageResultType.INSERT_OR_UPDATE, vente);
        // Nothing in this callback runs until the result's callback is run; the save comes last,
        // after the lines and client name are set.
        lmbMessageResult.setMessageTraited(new Runnable() {
            @Override
            public void run() {
                vente.setDocLines(FactoryUtils.DocumentUtils.parseDocLines(vente, jsonObject));

                // org.json's isNull is true for a missing key or a JSON null, so either clears the
                // client before getIdClient is read.
                if(jsonObject.isNull("id_client")){
                    vente.setClient(null);
                }
                long idClient = vente.getIdClient();
                if(idClient > 0){
                    LMBClient clt = new LMBClient();
                    // Only these four columns are loaded into the client, and the key is set
                    // separately since id_client is not selected.
                    clt.setDatas(QueryExecutor.rawSelectById("SELECT "+ StringUtils.join(new String[]{"type_client", "id_forme_juridique", "nom_complet", "organisation_complet"}, ", ")+" FROM clients WHERE id_client = "+ idClient));
                    clt.setKeyValue(idClient);
                    vente.setData("nom_client", clt.getDisplayableName());
                    clt.createClientAchats(vente);
                }
                vente.doSaveOrUpdate();
            }
        });
        return lmbMessageResult;

    }

    public static LMBVente createFromJson(JSONObject jsonObject){
        return createFromJson(LMBVente.class, jsonObject);
    }

    /**
     * newInstance needs docClass to have an accessible no-argument constructor; a failure is
     * logged.
     */
    private static <T extends LMDocument> T createFromJson(Class<T> docClass, JSONObject jsonObject){
        T document = null;
        try {
            document = docClass.newInstance();
        } catch (IllegalAccessException | InstantiationException e) {
            Log_Dev.vente.e(LMBVenteFactory.class, "createFromJson", e);
        }
        document.setDatas(FactoryUtils.jsonToMap(jsonObject));
        document.initClientByUuid(GetterUtil.getString(jsonObject, "client_uuid_lm"));
        document.onLoadedFromDatabase();
        // Only an absent or null id_vendeur gets the system vendor.
        if(jsonObject.isNull("id_vendeur")){
            document.setVendeur(VendeurHolder.VENDEUR_SYSTEM);
        }
        document.setRemisesInstanceObject( RemisesInstanceObject.Doc.fromJSON(document, GetterUtil.getJson(jsonObject, "codec_remise_globale")) );
        String v = document.getDataAsString("vente_statut");
        // matches needs the whole string to match, so only exactly 'valide' is converted: the
        // status becomes validee and date_validation takes date_saisie.
        if(v.matches("valide")){
            document.setData("date_validation", document.getDataAsString("date_saisie"));
            document.setData("vente_statut", LMBVente.VenteStatus.validee);
        }

        JSONArray caracs = GetterUtil.getJsonArray(jsonObject, "caracs");
        for (int k = 0; k < caracs.length(); k++) {
            try {
                JSONObject carac = caracs.getJSONObject(k);
                // Each characteristic is looked up locally by id_carac; an unknown id, or a
                // document that is not an LMDocumentWithCarac, sets nothing. A bad entry prints
                // its stack trace and the loop goes on.
                LMBCaracteristique lmbCarac = UIFront.getById(LMBCaracteristique.class, GetterUtil.getLong(carac, "id_carac"));
                if(lmbCarac != null){
                    if(document instanceof LMDocumentWithCarac) {
                        ((LMDocumentWithCarac) document).setCaracValue(lmbCarac, GetterUtil.getString(carac, "valeur"));
                    }
                }

            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return document;
    }

    public static <T extends LMDocument> T createAndFillFromJSON(Class<T> docClass, JSONObject jsonObject) {
        T vente = createFromJson(docClass, jsonObject);

        // Lines are parsed before refreshDocumentWithParams and updatePrices, so those steps run
        // with them in place.
        vente.setDocLines(FactoryUtils.DocumentUtils.parseDocLines(vente, jsonObject));
        DocumentUtils.refreshDocumentWithParams(vente);
        vente.updatePrices();
        vente.setMagasin(GetterUtil.getString(jsonObject, "lib_magasin"));

        //Vente sans id : recherche de l'id par son code barre.
        if(vente.getKeyValue() <= 0 && StringUtils.isNotBlank(vente.getCodeBarre()) && vente.isVente()) {
            Long id_doc = QueryExecutor.rawSelectLong("SELECT id_vente FROM ventes WHERE code_barre = "+DatabaseUtils.sqlEscapeString(vente.getCodeBarre()));
            if(id_doc > 0) {
                vente.setKeyValue(id_doc);
            }
        }

        return vente;
    }
}
