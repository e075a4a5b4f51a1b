/*
 * Compares the clients attached to two documents and makes exactly one callback: the second
 * document brings a new client, brings a different one, or nothing needs doing. A client counts as
 * present when it has a positive id, a non-blank internal reference or a non-blank
 * "numero_fidelite" data value.
 */
package fr.zalritia.core.process.retourArticle;

import fr.zalritia.core.model.document.LMDocument;
import fr.zalritia.core.utils.GetterUtil;

import org.apache.commons.lang3.StringUtils;

class CheckSameClient {

    interface ICheckSameClient {
        void onDifferentClient();
        void onNewClient();
        void onNothingToDo();
    }


    static void start(LMDocument document, LMDocument otherDocument, ICheckSameClient client) {

        long idClient = document.getIdClient();
        // With "" as the fallback, the blank checks and equals calls below work on strings.
        String clientRefInterne = GetterUtil.getString(document.getContactRefInterne(), "");
        String clientNumFidelite = GetterUtil.getString(document.getDataAsString("numero_fidelite"), "");
        boolean clientIsEmpty = idClient <= 0 && StringUtils.isBlank(clientRefInterne) && StringUtils.isBlank(clientNumFidelite);

        long otherIdClient = otherDocument.getIdClient();
        String otherClientRefInterne = GetterUtil.getString(otherDocument.getContactRefInterne(), "");
        String otherClientNumFidelite = GetterUtil.getString(otherDocument.getDataAsString("numero_fidelite"), "");
        boolean otherClientIsEmpty = otherIdClient <= 0 && StringUtils.isBlank(otherClientRefInterne) && StringUtils.isBlank(otherClientNumFidelite);

        // Only an empty first client with a present second one gives onNewClient; a present first
        // client is not replaced by an empty second one.
        if(clientIsEmpty){
            if(otherClientIsEmpty){
                client.onNothingToDo();
            } else {
                client.onNewClient();
            }
        } else {
            if(otherClientIsEmpty){
                client.onNothingToDo();
            } else {
                // The clients match if any one identifier is set on both sides and equal; for
                // example, ids 0 and 7 with the same loyalty number still match, so nothing is
                // done.
                boolean equalsId = idClient > 0 && otherIdClient > 0 && idClient == otherIdClient;
                boolean equalsRefClient = StringUtils.isNotBlank(clientRefInterne) && StringUtils.isNotBlank(otherClientRefInterne) && clientRefInterne.equals(otherClientRefInterne);
                boolean equalsNumFidelite = StringUtils.isNotBlank(clientNumFidelite) && StringUtils.isNotBlank(otherClientNumFidelite) && clientNumFidelite.equals(otherClientNumFidelite);
                if(equalsId || equalsRefClient || equalsNumFidelite){
                    client.onNothingToDo();
                } else {
                    client.onDifferentClient();
                }
            }
        }

    }
}
