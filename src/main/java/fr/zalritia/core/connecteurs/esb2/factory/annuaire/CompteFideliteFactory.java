/*
 * Handles fidelity account messages for a client identified by its uuid. An update returns an
 * OTHER result at once and does the actual write later, inside a Runnable registered with
 * setMessageTraited, so nothing is stored until that Runnable runs. A delete loads the account of
 * the client and programme and returns it in a DELETED result.
 */
package fr.zalritia.core.connecteurs.esb2.factory.annuaire;

import fr.zalritia.core.connecteurs.esb2.LMBMessageResult;
import fr.zalritia.core.connecteurs.esb2.factory.FactoryUtils;
import fr.zalritia.core.connecteurs.esb2.factory.LMBFactory;
import fr.zalritia.core.database.QueryExecutor;
import fr.zalritia.core.database.UIFront;
import fr.zalritia.core.logger.Log_Dev;
import fr.zalritia.core.model.clients.LMBClient;
import fr.zalritia.core.model.fidelity.LMBFideliteCompteClient;
import fr.zalritia.core.utils.GetterUtil;

import org.json.JSONObject;

public class CompteFideliteFactory implements LMBFactory<LMBFideliteCompteClient> {
    @Override
    public LMBMessageResult update(final JSONObject json) {
        LMBMessageResult result = new LMBMessageResult(LMBMessageResult.MessageResultType.OTHER, null);
        result.setMessageTraited(new Runnable() {
            @Override
            public void run() {
                LMBFideliteCompteClient client = new LMBFideliteCompteClient();
                client.setDatas(FactoryUtils.jsonToMap(json));
                // The local client id is resolved from client_uuid_lm when the Runnable runs, not
                // when update is called.
                Long idClient = UIFront.getIdByUuid(LMBClient.class, GetterUtil.getString(json, "client_uuid_lm"));

                client.setData("id_client", idClient);
                // Reusing the existing id_fid_compte makes insertOrReplace overwrite that account
                // row; for example, client 12 in programme 3 with account 40 keeps key 40.
                client.setKeyValue(QueryExecutor.rawSelectLong("SELECT id_fid_compte FROM " +
                        "fidelite_comptes WHERE " +
                        "id_client = " + idClient + " AND " +
                        "id_fid_programme = " + client.getIdProgramme()));
                // The key lookup above runs even for an unknown client, but only a positive client
                // id leads to a write.
                if (idClient > 0) {
                    QueryExecutor.insertOrReplace(client);
                } else {
                    Log_Dev.client.w(CompteFideliteFactory.class, "update", "Pas de client");
                }
            }
        });
        return result;
    }

    public LMBMessageResult delete(final JSONObject json) {
        Long idClient = UIFront.getIdByUuid(LMBClient.class, GetterUtil.getString(json, "client_uuid_lm"));
        Long idProgramme = GetterUtil.getLong(json, "id_fid_programme");

        // The account is found by client id and programme id, with the programme id read from the
        // message rather than from a model.
        LMBFideliteCompteClient fidelityCount = UIFront.get(LMBFideliteCompteClient.class,
                "id_client = " + idClient + " AND " +
                        "id_fid_programme = " + idProgramme);
        return new LMBMessageResult(LMBMessageResult.MessageResultType.DELETED, fidelityCount);
    }
}
