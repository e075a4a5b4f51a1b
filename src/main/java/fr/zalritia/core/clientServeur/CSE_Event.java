/*
 * Defines three exchange events, for a client, a seller and a document. generateBody turns the
 * held object into the JSON body on the sending side. recepteurManageResponse rebuilds the object
 * from received JSON on the other side, links it to the local row and saves it. The no-argument
 * constructors leave the held object null until recepteurManageResponse assigns it.
 */
package fr.zalritia.core.clientServeur;

import android.database.DatabaseUtils;

import fr.zalritia.core.clientServeur.exchange.ClientServerExchange;
import fr.zalritia.core.database.QueryExecutor;
import fr.zalritia.core.logger.Log_Dev;
import fr.zalritia.core.model.LMBVendeur;
import fr.zalritia.core.model.clients.LMBClient;
import fr.zalritia.core.model.document.LMDocument;
import fr.zalritia.core.utils.GetterUtil;
import fr.zalritia.core.utils.JsonUtils;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Regroupe un tas de classes à envoyer au master
 * pour mises-à-jours diverses.
 */
public class CSE_Event {


    public static class Client extends ClientServerExchange.Event {

        private LMBClient client;

        public Client() {

        }

        public Client(LMBClient client) {
            this.client = client;
        }

        @Override
        protected String generateBody() {
            // Sends the client's parameter map as a JSON object.
            return new JSONObject(client.getParams()).toString();
        }

        @Override
        protected void recepteurManageResponse(String result) {
            client = new LMBClient(JsonUtils.jsonToMap(GetterUtil.getJson(result)));
            String lmUuid = client.getLmUuidFromData();
            // Finds the local id by the uuid the client carries, escaped as a SQL literal, then
            // saves under that key.
            Long id = QueryExecutor.rawSelectLong("SELECT id_client FROM clients WHERE " + client.getUuidCol() + " = " + DatabaseUtils.sqlEscapeString(lmUuid));
            client.setKeyValue(id);
            client.saveAndSend();
        }
    }

    public static class Vendeur extends ClientServerExchange.Event {

        private LMBVendeur vendeur;

        public Vendeur() {

        }

        public Vendeur(LMBVendeur vendeur) {
            this.vendeur = vendeur;
        }

        @Override
        protected String generateBody() {
            return new JSONObject(vendeur.getParams()).toString();
        }

        @Override
        protected void recepteurManageResponse(String result) {
            vendeur = new LMBVendeur(JsonUtils.jsonToMap(GetterUtil.getJson(result)));
            // Matches the seller by login rather than by uuid.
            Long id = QueryExecutor.rawSelectLong("SELECT id_vendeur FROM vendeurs WHERE login = " + DatabaseUtils.sqlEscapeString(vendeur.getLogin()));
            // Saves only when a local seller with this login exists; otherwise it only logs, so no
            // seller is created here.
            if(id > 0){
                vendeur.setKeyValue(id);
                vendeur.saveAndSend();
            } else{
                Log_Dev.pad.e(CSE_Event.class, "Vendeur#recepteurManageResponse", vendeur.getLogin() + " non trouvé");
            }
        }
    }


    //Bien plus complexe que les autres. Un document, étant envoyé, RemoteIds, etc.
    public static class Doc extends ClientServerExchange.Event {

        private LMDocument doc;

        public Doc() {

        }

        public Doc(LMDocument doc){
            this.doc = doc;
        }

        @Override
        protected String generateBody() {
            JSONObject json = new JSONObject();
            try {
                // The class name travels with the document so the receiver can load that subclass
                // with Class.forName.
                json.put("doc_class", this.doc.getClass().getCanonicalName());
                json.put("LMDocument", CSE_utils.getDocJson(doc));
            } catch (JSONException e) {
                e.printStackTrace();
            }
            return json.toString();
        }

        @Override
        protected void recepteurManageResponse(String result) {
            JSONObject json = GetterUtil.getJson(result);
            try {
                // Rebuilds the document and its lines and payments through docReceiveFromPAD, then
                // saves it once more.
                doc = CSE_utils.docReceiveFromPAD(Class.forName(GetterUtil.getString(json, "doc_class")), GetterUtil.getJson(json, "LMDocument"));
                doc.doSaveOrUpdate();
            } catch (ClassNotFoundException | IllegalAccessException | InstantiationException e) {
                e.printStackTrace();
            }
        }
    }

}
