/*
 * Finds the client attached to a sales or order document and offers helpers for client lookup. A
 * client is tried on the document first, then in the local database by uuid or id, then through an
 * external search request whose JSON "clients" array becomes LMBClient objects. In the GL template
 * with an internal reference, the lookup goes through GL HTTP requests instead, with an optional
 * RH fallback. A static slot lets one caller store a client for one later retrieval.
 */
package fr.zalritia.core.model.clients;

import android.content.Intent;

import fr.zalritia.core.appTemplate.ApplicationTemplate;
import fr.zalritia.core.config.variable.instance.RoverCashVariableInstance;
import fr.zalritia.core.connecteurs.esb2.factory.FactoryUtils;
import fr.zalritia.core.database.QueryExecutor;
import fr.zalritia.core.database.UIFront;
import fr.zalritia.core.database.query.LMBSimpleSelectById;
import fr.zalritia.core.database.query.LMBSimpleSelectByUuid;
import fr.zalritia.core.internet.api.utils.ApiUtil;
import fr.zalritia.core.internet.httpRequest.GLHttpRequest;
import fr.zalritia.core.internet.httpRequest.HttpResponseNew;
import fr.zalritia.core.internet.httpRequest.LMBHttpRequestNew;
import fr.zalritia.core.internet.httpRequest.httpResponseListenerNew;
import fr.zalritia.core.internet.utils.SearchEngineParam;
import fr.zalritia.core.logger.Log_Dev;
import fr.zalritia.core.model.caracteristique.ClientCarac;
import fr.zalritia.core.model.caracteristique.LMBCaracteristique;
import fr.zalritia.core.model.caracteristique.VenteCarac;
import fr.zalritia.core.model.document.LMBVente;
import fr.zalritia.core.model.document.LMDocument;
import fr.zalritia.core.process.GLClientByCarte;
import fr.zalritia.core.utils.GetterUtil;
import fr.zalritia.tpe.utils.LockableObject;
import fr.zalritia.tpe.utils.Utils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.apache.commons.lang3.StringUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ClientUtils {
	public static final String IS_EXTERNE = "isExterne";

	public interface loadClientListener {
		void onClientLoaded(Client client);
		default void onError(String errorMessage){};
	}

	public interface ClientExterneListener {
		void onResult(List<LMBClient> lstClients);
	}


	/**
	 * Construit un client à partir des données du document, sans requête externe.
	 */
	public static Client loadFromDoc(LMDocument document){
		Client client = null;
		if(ApplicationTemplate.getCurrent() == ApplicationTemplate.RC_TEMPLATE){
			client  = ((LMBClient)UIFront.getByUuid(LMBClient.class, document.getDataAsString("client_uuid_lm")));

			if(client == null && !document.getDataAsString("client_uuid_lm").isEmpty()){
				client = new LMBClient();
				client.setKeyValue(document.getDataAsLong("id_client"));
				client.setNom_complet(document.getDataAsString("nom_client"));
				client.setData("uuid_lm", document.getDataAsString("client_uuid_lm"));
			}

		}
		else if(StringUtils.isNotBlank(document.getContactRefInterne())){
			GLClient glClient = new GLClient();
			glClient.setNom_complet(document.getDataAsString("nom_client"));
			glClient.setRef_interne( document.getContactRefInterne());
			client = glClient;
		}
		else{
			if(document instanceof LMBVente){
				LMBVente vente = (LMBVente) document;
				if(StringUtils.isNotBlank(vente.getNumCarteFidelite())){
					client = GLClientByCarte.instanciateDummyClient(vente.getNumCarteFidelite());
				}
			}
		}

		return client;
	}

	/**
	 * One-slot handoff between storeClient and getStoredClient; a later storeClient overwrites an
	 * unread value.
	 */
	private static Client clientStatic;

	public static void storeClient(Client client){
		clientStatic = client;
	}

	private static JSONArray clientCaracToArray(Client client){
		JSONArray array = new JSONArray();
		for(ClientCarac carac : client.lstCaracs){
			array.put(carac.toJsonObject());
		}
		return array;
	}

	/**
	 * GL_TEMPLATE yields a GLClient; every other template falls through to LMBClient.
	 */
	public static Client instanciateClient(){
		switch (ApplicationTemplate.getCurrent()){
			case GL_TEMPLATE:
				return new GLClient();
			default:
				return new LMBClient();
		}
	}

	public static Client getStoredClient(){
		Client client = clientStatic;
		// Clearing on read makes the stored client available exactly once; a second call returns
		// null until storeClient is called again.
		clientStatic = null;
		return client;
	}

	/**
	 * Reads the "caracs" extra as a JSON array of id_carac, libelle and valeur objects. An entry
	 * that fails to parse is logged and skipped, so the list can be shorter than the array.
	 */
	private static List<ClientCarac> getCaracsFrom(Intent intent) {
		JSONArray array = GetterUtil.getJsonArray(intent.getStringExtra("caracs"));
		List<ClientCarac> caracList = new ArrayList<>();
		for(int cpt = 0 ; cpt < array.length() ; cpt++){
			try {
				JSONObject caracJson = array.getJSONObject(cpt);
				caracList.add(new ClientCarac(
						GetterUtil.getLong(caracJson, "id_carac"),
						GetterUtil.getString(caracJson, "libelle"),
						GetterUtil.getString(caracJson, "valeur")));
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		return caracList;
	}


	/**
	 * Same as the three-argument form with tryRH false, so a failed GL lookup reports null instead
	 * of retrying through the RH search.
	 */
	public static void loadClientFromDoc(LMDocument document, final loadClientListener listener){
		loadClientFromDoc(document, listener, false);
	}

	public static void loadClientFromDoc(final LMDocument doc, final loadClientListener listener, final boolean tryRH){

		// GL path: a sale whose GL type characteristic starts with "rh_" goes straight to the RH
		// search. Otherwise the GL client request runs, and both error and not-found go to
		// onFailed.
		if(ApplicationTemplate.isGL() && StringUtils.isNotBlank(doc.getContactRefInterne())){
			if(hasClientRH(doc)){
				getClientRH(doc.getContactRefInterne(), listener);
			}
			else {
				GLHttpRequest.ClientRequest.get(doc.getContactRefInterne(), new GLHttpRequest.ClientRequest.GetClientListener() {
					@Override
					public void onFound(GLClient client) {
						listener.onClientLoaded(client);
					}

					@Override
					public void onError(String errorMessage) {
						onFailed();
					}

					@Override
					public void onNotFound() {
						onFailed();
					}

					private void onFailed() {
						if(tryRH) {
							getClientRH(doc.getContactRefInterne(), listener);
						}
						else{
							listener.onClientLoaded(null);
						}
					}
				});
			}
		}
		else {

			// A one-element array so the anonymous callbacks below can append to the log; a plain
			// local String could not be reassigned from inside them.
			final String[] log = new String[]{""};
			Client client = null;
			String clientUuid = doc.getClientUuidLm();
			if(StringUtils.isNotBlank(clientUuid)){
				log[0] += "\nClient uuid : "+clientUuid;

				// A client already on the document is reused only when its uuid equals the
				// document's uuid, which avoids a database or network lookup.
				if(doc.getClient() != null && doc.getClient().getLmUuid().equals(clientUuid)){
					client = doc.getClient();
					log[0] += "\nFound client already on doc : "+client;
				}

				if(client == null) {
					client = getClientByUUID(clientUuid, log);
				}
			}

			// The id fallback runs only when the uuid path found nothing and the document holds a
			// positive client id.
			if(client == null && doc.getIdClient() > 0L){
				log[0] += "\nClient id in doc : "+doc.getIdClient();
				client = (Client) UIFront.getById(new LMBSimpleSelectById(LMBClient.class, doc.getIdClient()));

				if(client == null){
					log[0] += "\nLoading client externe by id";
					client = (LMBClient) LockableObject.start(new LockableObject.ILocked() {
						@Override
						public void run(LockableObject lockTask) {
							final SearchEngineParam searchEngineParam = new SearchEngineParam();
							searchEngineParam.addFiltre("id_client", String.valueOf(doc.getIdClient()));

							rechercheExterne(searchEngineParam, true, new ClientExterneListener() {
								@Override
								public void onResult(List<LMBClient> lstClients) {
									log[0] += "\nResult : "+lstClients;
									if(lstClients.isEmpty()){
										log[0] += "\nNo client externe found";
										lockTask.release(null);
									}
									else{
										final LMBClient clientCloud = lstClients.get(0);
										// The search can return a different client, so only a
										// first result whose key equals the document's id is
										// accepted; anything else releases null.
										if(clientCloud.getKeyValue() == doc.getIdClient()){
											log[0] += "\nClient externe found : "+clientCloud;
											lockTask.release(clientCloud);
										}
										else{
											log[0] += "\nNo client externe found ("+clientCloud.getKeyValue()+" <> "+doc.getIdClient()+")";
											lockTask.release(null);
										}
									}
								}
							});
						}
					});
				}
				else{
					log[0] += "\nClient loaded in bdd by id : "+client;
				}
			}
			getLogDev(doc).i(ClientUtils.class, "loadClientFromDoc", log[0]);
			// When every lookup fails, the document's own client, possibly null, is passed on
			// instead of null.
			listener.onClientLoaded(client == null ? doc.getClient() : client);
		}

	}

	private static Log_Dev getLogDev(LMDocument doc) {
		if(doc.isCommande()){
			return Log_Dev.commande;
		}
		return Log_Dev.vente;
	}

	/**
	 * Récupère le client par uuid en bdd, sinon via une recherche externe.
	 */
	public static Client getClientByUUID(final String clientUUID){
		return getClientByUUID(clientUUID, new String[]{""});
	}

	/**
	 * The log array is appended to in place so the caller's log gathers these steps. A database
	 * miss starts an external search filtered on client_uuid_lm. Only the first result counts, and
	 * only when its uuid equals the requested one. The value released through the lock task
	 * becomes the result of LockableObject.start, cast to LMBClient.
	 */
	public static Client getClientByUUID(final String clientUUID, final String[] log){
		Client client = (Client) UIFront.getByUuid(new LMBSimpleSelectByUuid(LMBClient.class, clientUUID), false);
		if(client == null){
			log[0] += "\nLoading client externe by uuid";
			client = (LMBClient) LockableObject.start(new LockableObject.ILocked() {
				@Override
				public void run(LockableObject lockTask) {
					final SearchEngineParam searchEngineParam = new SearchEngineParam();
					searchEngineParam.addFiltre("client_uuid_lm", clientUUID);

					rechercheExterne(searchEngineParam, true, new ClientExterneListener() {
						@Override
						public void onResult(List<LMBClient> lstClients) {
							log[0] += "\nResult : "+lstClients;

							if(lstClients.isEmpty()){
								log[0] += "\nNo client externe found";
								lockTask.release();
							}
							else{
								final LMBClient clientCloud = lstClients.get(0);
								if(clientCloud.getLmUuid().equals(clientUUID)){
									log[0] += "\nClient externe found : "+clientCloud;
									lockTask.release(clientCloud);
								}
								else{
									log[0] += "\nNo client externe found ("+clientCloud.getLmUuid()+" <> "+clientUUID+")";
									lockTask.release();
								}
							}
						}
					});
				}
			});
		}
		else{
			log[0] += "\nClient loaded in bdd by uuid : "+client;
		}
		return client;
	}

	/**
	 * Found and dummy clients both reach the listener; not-found gives null; display messages are
	 * ignored.
	 */
	private static void getClientRH(String refInterne, final loadClientListener listener) {
		LMBHttpRequestNew.searchGLClient(refInterne, new LMBHttpRequestNew.SearchClientListener() {
			@Override
			public void onDummyClient(Client client, LMBHttpRequestNew.Origine origin) {
				listener.onClientLoaded(client);
			}

			@Override
			public void onNotFound(String displayMessage) {
				listener.onClientLoaded(null);
			}

			@Override
			public void onClientFound(Client client) {
				listener.onClientLoaded(client);
			}

			@Override
			public void onAfficheMessage(String message) {

			}
		});
	}

	/**
	 * True only for a sale that has a characteristic with the GL type characteristic's id and a
	 * value starting with "rh_". For example, a value "rh_employe" matches and "client" does not.
	 * Orders, or a missing type characteristic, give false.
	 */
	public static boolean hasClientRH(LMDocument document){
		LMBCaracteristique carac = GLClient.getGlTypeClientCarac();
		if (carac != null && document instanceof LMBVente) {
			LMBVente vente = (LMBVente) document;
			for (VenteCarac venteCarac : vente.getListOfCaracs()) {
				if (venteCarac.getIdCarac() == carac.getKeyValue()) {
					if (venteCarac.getValue().startsWith("rh_")) {
						return true;
					}
				}
			}
		}
		return false;
	}


	/**
	 * The listener always receives a list. A null parameter gives an empty list without any
	 * request, and an HTTP failure gives an empty list after a warning. On success each element of
	 * the body's "clients" array becomes an LMBClient with its characteristics loaded from its
	 * JSON. inBackground chooses whether the response is handled in the background.
	 */
	public static void rechercheExterne(SearchEngineParam searchEngineParam, final boolean inBackground, final ClientExterneListener listener){

		if(searchEngineParam != null){
			String params = searchEngineParam.toJSON().toString();

			LMBHttpRequestNew lmbHttpRequest = new LMBHttpRequestNew(ApiUtil.PrefixApi.WS, ApiUtil.APIs.SEARCH_CLIENT.toString(), new httpResponseListenerNew() {
				@Override
				public void onFailed(int errorCode, String message) {
					Log_Dev.request.w(getClass(), "refreshWhereClause.onFailed", "Erreur Code "+errorCode+", Message "+message);
					listener.onResult(new ArrayList<LMBClient>());
				}

				@Override
				public void onSuccess(HttpResponseNew response) {
					List<LMBClient> lstClients = new ArrayList<>();
					JSONObject body = response.body;
					JSONArray array = GetterUtil.getJsonArray(body, "clients");
					Log_Dev.request.d(getClass(), "refreshWhereClause.onSuccess", "body : " + (body != null ? body.toString() : "null"));
					for(int cpt = 0; cpt < array.length(); cpt++){
						HashMap<String, Object> map = FactoryUtils.jsonToMap(Utils.JSONUtils.getJSONObject(array, cpt));
						LMBClient client = new LMBClient(map);
						client.loadCaracsFromJson();
						lstClients.add(client);
					}
					listener.onResult(lstClients);
				}
			});

			lmbHttpRequest.responseInBackground(inBackground);
			lmbHttpRequest.executePost(params, false);
		}
		else{
			listener.onResult(new ArrayList<LMBClient>());
		}

	}

	/**
	 * Loads the category whose id is set in DEFAULT_CATEGORIE_CLIENT_ID. If that row is missing or
	 * empty, it falls back to the category with the lowest id.
	 */
	public static LMBClientCategorie getDefaultCategorieClient(){
		HashMap<String, Object> map = QueryExecutor.rawSelectById("SELECT * FROM clients_categories WHERE id_client_categorie=" + RoverCashVariableInstance.DEFAULT_CATEGORIE_CLIENT_ID.get());

		if (map == null || map.isEmpty()) {
			map = QueryExecutor.rawSelectById("SELECT * FROM clients_categories ORDER BY id_client_categorie LIMIT 1");
		}
		return new LMBClientCategorie(map);
	}


}
