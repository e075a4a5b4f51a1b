/*
 * Sends the app's HTTP calls to the server configured under serveur_gl and turns the answers into
 * callbacks on listeners supplied by the caller. Nested classes group the endpoints: order lookups
 * (OMS), loyalty accounts (CompteFidelityRequest), ticket posting (PostTicketRequest), customer
 * search, read and save (ClientRequest) and the tax-free check (TaxFreeRequest). Each endpoint
 * builds a request object whose getKey picks the timeout. Ticket posting works differently:
 * postTicket builds the ticket JSON, records it as an action on the document, then queues a
 * PostTickDegrade task through Queuer instead of sending at once. That task can be saved with
 * paramsToJSON and rebuilt with setParams. It fills in the client reference from a card number in
 * prepareRequest when needed, and sends in execute through a fresh GLHttpRequest.
 */
package fr.zalritia.core.internet.httpRequest;

import android.content.Context;

import com.alibaba.fastjson.JSON;

import fr.zalritia.core.CommonsCore;
import fr.zalritia.core.GL.CCM.CCM_CommandeActionInfosPaiementAcompte;
import fr.zalritia.core.GL.CCM.CCM_CommandeActionInfosRemboursement;
import fr.zalritia.core.R;
import fr.zalritia.core.compta.Maths;
import fr.zalritia.core.config.variable.datas.ConfigAPK;
import fr.zalritia.core.config.variable.datas.InformationEnseigne;
import fr.zalritia.core.connecteurs.esb2.factory.factoryExterne.GLClientFactory;
import fr.zalritia.core.display.LMBDateFormatters;
import fr.zalritia.core.holder.VendeurHolder;
import fr.zalritia.core.internet.api.utils.HttpMethods;
import fr.zalritia.core.logger.Log_Dev;
import fr.zalritia.core.model.LMBEvent;
import fr.zalritia.core.model.caracteristique.MagasinCarac;
import fr.zalritia.core.model.clients.Client;
import fr.zalritia.core.model.clients.GLClient;
import fr.zalritia.core.model.clients.GLClients.GLClientCommande;
import fr.zalritia.core.model.clients.GLClientsMapper;
import fr.zalritia.core.model.document.LMBDocLineStandard;
import fr.zalritia.core.model.document.LMBDocLineVente;
import fr.zalritia.core.model.document.LMBVente;
import fr.zalritia.core.model.document.LMDocument;
import fr.zalritia.core.model.fidelity.fidelityDetails.DetailFidelite;
import fr.zalritia.core.model.payment.reglements.Reglement;
import fr.zalritia.core.process.GLClientByCarte;
import fr.zalritia.core.remises.Remise;
import fr.zalritia.core.remises.RemiseInstanceType;
import fr.zalritia.core.utils.DateUtils;
import fr.zalritia.core.utils.GetterUtil;
import fr.zalritia.core.utils.Queuer;
import fr.zalritia.tpe.utils.Utils;

import java.math.BigDecimal;
import java.net.HttpURLConnection;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.time.ZoneId;
import java.time.format.DateTimeFormatter;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

import org.apache.commons.lang3.StringUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Base request for the GL endpoints: a GLSigninRequest aimed at the serveur_gl URL. The factories
 * in the nested classes mostly subclass it anonymously just to override getKey, so each endpoint
 * reads its own timeout setting.
 */
public class GLHttpRequest extends GLSigninRequest {

    /**
     * Sent as the "channel" query parameter when a loyalty account is created and when a ticket is
     * posted.
     */
    private static final String GL_CHANNEL = "L";

    /**
     * The server URL always comes from the serveur_gl setting; only api and prefixApi vary. Codes
     * 201 and 206 are added as success codes, so creations and the partial-save answer that
     * ClientRequest.save checks for reach onSuccess instead of onFailed.
     */
    public GLHttpRequest(String api, String prefixApi, httpResponseListenerNew responseListener){
        super(ConfigAPK.getServeurConfig(ConfigAPK.Key.serveur_gl).getURL(), api, prefixApi, responseListener);
        addAcceptedSuccessCode(201, 206);
    }

    /**
     * Only delegates. Declaring it final stops the anonymous subclasses created below from
     * changing how the request is built.
     */
    @Override
    protected final void buildRequest() {
        super.buildRequest();
    }

    /**
     * Returns null here; every factory below (fidelity, ticket, client, tax-free) overrides it
     * with a concrete TimeoutConfig key.
     */
    @Override
    public ConfigAPK.TimeoutConfig.TimeoutKey getKey() {
        return null;
    }

    /**
     * Queues the send instead of running it. The PostTickDegrade task copies this request's API
     * path, prefix, finish URL and listener, always uses POST with acceptUtf8 true, and carries
     * datas (the formatted flag and card number) for prepareRequest to use later.
     */
    private void executePostTicketDegrade(JSONObject datas, String body){
        Queuer.queue(new PostTickDegrade(GLHttpRequestTask.HttpMethod.POST, this, body, true, datas));
    }

    ////// QUEUED REQUESTS ////

    public abstract static class GLHttpRequestTask extends Queuer.Task {

        /**
         * Only POST and PUT can be queued, since execute has no branch for any other verb.
         */
        public enum HttpMethod {
            POST,
            PUT;

            /**
             * Matches by identity against the HttpMethods constants and returns null for any other
             * OkMethod, such as a GET.
             */
            public static HttpMethod get(HttpMethods.OkMethod okMethod) {
                if (okMethod == HttpMethods.POST) {
                    return POST;
                } else if (okMethod == HttpMethods.PUT) {
                    return PUT;
                }
                return null;
            }
        }

        /**
         * Caller's listener, taken from the request when the task is created. A task rebuilt
         * through setParams has none because nothing restores it, so every use is null-checked.
         */
        protected httpResponseListenerNew listener;
        protected HttpMethod method;
        protected String prefixApi, postApi, body, finishURL;
        protected boolean acceptUtf8;
        /**
         * The initializer value 2 is always replaced, because both constructors assign
         * ConfigAPK.getTimeout to this field.
         */
        protected int timeout = 2;

        private int INTERNAL_ERROR = 500;

        /**
         * Path for a task that will be filled by setParams. It reads the timeout from
         * getKeyRepeat, while the full constructor uses getKey. Both are called before any
         * subclass field is set, so the overrides must not depend on subclass state;
         * PostTickDegrade's overrides return constants.
         */
        private GLHttpRequestTask() {
            super();
            this.timeout = ConfigAPK.getTimeout(getKeyRepeat());
        }

        /**
         * Copies everything needed to rebuild the URL, including the finish URL that holds the
         * query string, so the task no longer needs the original request object.
         */
        private GLHttpRequestTask(HttpMethod method, GLHttpRequest request, String body, boolean acceptUtf8) {
            super();
            this.method = method;
            this.prefixApi = request.prefixApi;
            this.postApi = request.api;
            this.body = body;
            this.acceptUtf8 = acceptUtf8;
            this.finishURL = request.getFinishURL();
            this.listener = request.responseListener;
            this.timeout = ConfigAPK.getTimeout(getKey());
        }

        /**
         * Reads back exactly the keys paramsToJSON writes. HttpMethod.valueOf accepts only the
         * exact names POST or PUT.
         */
        @Override
        public void setParams(JSONObject params) {
            this.method = HttpMethod.valueOf(Utils.JSONUtils.getString(params, "method"));
            this.prefixApi = Utils.JSONUtils.getString(params, "prefixApi");
            this.postApi = Utils.JSONUtils.getString(params, "postApi");
            this.body = Utils.JSONUtils.getString(params, "body");
            this.acceptUtf8 = Utils.JSONUtils.getBoolean(params, "acceptUtf8");
            this.finishURL = Utils.JSONUtils.getString(params, "finishURL");
        }

        @Override
        public JSONObject paramsToJSON() {
            // Stores method, path pieces, body and the UTF-8 flag. Timeout and listener are not
            // stored: a restored task takes its timeout from its constructor and has no listener.
            // method.name() requires a non-null method.
            JSONObject out = new JSONObject();
            Utils.JSONUtils.put(out, "method", this.method.name());
            Utils.JSONUtils.put(out, "prefixApi", this.prefixApi);
            Utils.JSONUtils.put(out, "postApi", this.postApi);
            Utils.JSONUtils.put(out, "body", this.body);
            Utils.JSONUtils.put(out, "acceptUtf8", this.acceptUtf8);
            Utils.JSONUtils.put(out, "finishURL", this.finishURL);
            return out;
        }

        @Override
        protected void execute() {
            // Each run builds a new GLHttpRequest from the stored pieces. Its listener first
            // forwards to the caller's listener, then reports the outcome to the queue through
            // onEnd.
            GLHttpRequest r = new GLHttpRequest(postApi, prefixApi, new httpResponseListenerNew(){
                @Override
                public void onFailed(final int errorCode, String message) {
                    // The forwarded message embeds the HTTP or custom code, e.g. "code : 500 //
                    // message : <server text>".
                    final String finalmessage = "code : " + errorCode + " // message : " + message;
                    Log_Dev.client.w(GLHttpRequestTask.class, "execute.onFailed", "Echec de l'appel api : " + postApi + " : code " + errorCode + " message " + finalmessage);
                    if(listener != null){
                        listener.onFailed(errorCode, finalmessage);
                    }
                    // Offline and timeout failures end the task with the second flag true; every
                    // other failure, including HTTP error codes, ends it with false. The queue
                    // therefore hears about the two groups differently.
                    if (errorCode == HttpRequestNew.CustomHttpErrorCode.NETWORK_OFFLINE.getErrorCode()
                            || errorCode == HttpRequestNew.CustomHttpErrorCode.TIMEOUT.getErrorCode()) {
                        onEnd(false, true, finalmessage);
                    } else {
                        onEnd(false, false, finalmessage);
                    }
                }
                @Override
                public void onSuccess(HttpResponseNew response) {
                    JSONObject res = response.body;
                    Log_Dev.client.d(GLHttpRequestTask.class, "execute.onSuccess", "Resultat de l'appel api de " + postApi + " : " + res.toString());
                    if(listener != null){
                        listener.onSuccess(response);
                    }
                    // Success ends the task with the response body as text. The caller's listener
                    // has already been notified.
                    onEnd(true, res.toString());
                }
            });

            // Re-attaches the query string captured at queue time, such as the user, channel and
            // site parameters built in postTicket.
            r.addFinishURL(finishURL);

            // Uses the same configured value for all three timeouts.
            r.setTimeouts(timeout, timeout, timeout);

            // If method were null, neither branch would run and no callback would fire, so the
            // task would never call onEnd.
            if (this.method == HttpMethod.POST) {
                HttpRequestNew.executePost(r, body, acceptUtf8);
            }
            if (this.method == HttpMethod.PUT) {
                HttpRequestNew.executePut(r, body, acceptUtf8);
            }
        }

        /**
         * getKey gives the timeout for a task created from a live request; getKeyRepeat gives the
         * one for a task rebuilt from stored parameters.
         */
        public abstract ConfigAPK.TimeoutConfig.TimeoutKey getKey();
        public abstract ConfigAPK.TimeoutConfig.TimeoutKey getKeyRepeat();
    }

    /**
     * Queued ticket post. datas holds the PostTicketDatas JSON, which tells prepareRequest whether
     * the body still needs the client's GL reference.
     */
    public static class PostTickDegrade extends GLHttpRequestTask {

        private JSONObject datas;

        /**
         * Public no-argument entry used before setParams; through the base constructor it takes
         * the clm_ticket_repeat timeout.
         */
        public PostTickDegrade() {
            super();
        }

        private PostTickDegrade(HttpMethod method,  GLHttpRequest request, String body, boolean acceptUtf8, JSONObject ticketDatas) {
            super(method, request, body, acceptUtf8);
            this.datas = ticketDatas;
        }

        @Override
        public void setParams(JSONObject params) {
            super.setParams(params);
            // Restores the extra datas object, written under the same key by paramsToJSON.
            this.datas = GetterUtil.getJson(params, "datas");
        }

        @Override
        public JSONObject paramsToJSON() {
            JSONObject out = super.paramsToJSON();
            try {
                // A JSONException here is only printed, so the stored parameters would then lack
                // datas.
                out.put("datas", this.datas);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            return out;
        }

        @Override
        public ConfigAPK.TimeoutConfig.TimeoutKey getKey() {
            return ConfigAPK.TimeoutConfig.TimeoutKey.clm_ticket;
        }

        @Override
        public ConfigAPK.TimeoutConfig.TimeoutKey getKeyRepeat() {
            return ConfigAPK.TimeoutConfig.TimeoutKey.clm_ticket_repeat;
        }

        /**
         * à l'envoi du ticket en dégrade, on  n'a pas la ref GL du client,
         * on a donc récupéré le numéro de carte pour le retrouver en base et
         * incorporer la ref GL du client à la requête.
         */

        @Override
        protected void prepareRequest(final Queuer.PrepareRequestListener prepareListener) {
            // When formatted is true the body already carries a client reference and sending goes
            // ahead at once. Otherwise the client is looked up by card number and the result is
            // reported to the queue as OK, KO or FATAL through shouldSend.
            final PostTicketDatas postDatas = new PostTicketDatas(this.datas);
            if (!postDatas.formatted) {
                GLClientByCarte.get(CommonsCore.getContext(), postDatas.numCarte, null, new LMBHttpRequestNew.SearchClientListener() {
                    @Override
                    public void onAfficheMessage(String message) {
                        Log_Dev.client.i(PostTickDegrade.class, "prepareRequest.onAfficheMessage", "Message affiché : " + message);
                    }
                    @Override
                    public void onDummyClient(Client dummyClient, LMBHttpRequestNew.Origine origine) {
                        // Every failure branch also tells the caller's listener, if present, with
                        // code -1 and an empty message, before answering the queue.
                        Log_Dev.client.i(PostTickDegrade.class, "prepareRequest.onDummyClient", "Echec de recherche de client pour la carte n° " + postDatas.numCarte);
                        if(listener != null){
                            listener.onFailed(-1, "");
                        }
                        // A dummy client returned because of an error origin gives KO; a dummy
                        // from any other origin gives FATAL, as does a card with no client.
                        prepareListener.shouldSend(origine == LMBHttpRequestNew.Origine.erreur ? Queuer.PREPARE_RESULT.KO : Queuer.PREPARE_RESULT.FATAL);
                    }
                    @Override
                    public void onNotFound(String s) {
                        Log_Dev.client.i(PostTickDegrade.class, "prepareRequest.onNotFound", "Client non trouvé pour la carte n° " + postDatas.numCarte);
                        if(listener != null){
                            listener.onFailed(-1, "");
                        }
                        prepareListener.shouldSend(Queuer.PREPARE_RESULT.FATAL);
                    }
                    @Override
                    public void onClientFound(Client client) {
                        Log_Dev.client.i(PostTickDegrade.class, "prepareRequest.onClientFound", "Client trouvé pour la carte n° " + postDatas.numCarte + " => nom du client : " + client.getDisplayableName());
                        updateBodyWith(prepareListener, client);
                    }
                });
            } else {
                prepareListener.shouldSend(Queuer.PREPARE_RESULT.OK);
            }
        }

        /**
         * The parameter named listener is the queue's prepare listener and shadows the field;
         * this.listener is the caller's response listener. Only clients with an active loyalty
         * account are accepted; any other client gives FATAL.
         */
        private void updateBodyWith(Queuer.PrepareRequestListener listener, Client client){
            if(client.hasActiveFidelityAccount()){
                JSONObject currentBody = GetterUtil.getJson(this.body);
                try {
                    currentBody.put("clientId", client.getRef_interne());
                    // Writing the new body back to the field makes execute send it, and
                    // paramsToJSON would store it from then on. Example: a body without clientId
                    // gains "clientId":"<ref_interne>".
                    this.body = currentBody.toString();
                    listener.shouldSend(Queuer.PREPARE_RESULT.OK);
                } catch (JSONException e) {
                    if(this.listener != null){
                        this.listener.onFailed(-1, "");
                    }
                    e.printStackTrace();
                    // If the JSON update fails, the result is KO, not FATAL.
                    listener.shouldSend(Queuer.PREPARE_RESULT.KO);
                }

            } else {
                if(this.listener != null){
                    this.listener.onFailed(-1, "");
                }
                listener.shouldSend(Queuer.PREPARE_RESULT.FATAL);
            }

        }
    }

    //// COMMAND RECUP ////

    public static class OMS {
        /**
         * Widens the range to whole days: dateFrom is moved to its first hour and dateTo to its
         * last hour before the query is built. On success the body is turned into a list of
         * orders.
         */
        public static void getClientCommandes(String reference, Date dateFrom, Date dateTo, final OMS_Commandes_listener listener){
            Log_Dev.client.i(OMSHttpRequest.class, "getClientCommandes", "Récupération des commandes du client : " + reference);
            OMSHttpRequest clientCommandesRequest = OMSHttpRequest.getCommandesClients(reference, DateUtils.getDateAtFirstHourOfDay(dateFrom), DateUtils.getDateAtLastHourOfDay(dateTo), new httpResponseListenerNew() {
                @Override
                public void onSuccess(HttpResponseNew httpResponse) {
                    List<GLClientCommande> glClientCommandes = GLClientCommande.getListFromJSON(httpResponse.body);
                    Log_Dev.client.i(OMSHttpRequest.class, "getClientCommandes", "Récupération de " + glClientCommandes.size() + " commandes");
                    listener.loadedCommandes(glClientCommandes);
                }

                @Override
                public void onFailed(int httpCode, String message) {
                    Log_Dev.client.w(OMSHttpRequest.class, "getClientCommandes", "Echec lors de l'appel OMS, code : " + httpCode + " message : " + message);
                    // onFail always fires first. When a bouchon flag is set, loadedCommandes then
                    // also fires with that bouchon() data, so a listener can receive onFail
                    // followed by one or two loaded lists.
                    listener.onFail();
                    if(CCM_CommandeActionInfosRemboursement.useBouchon){
                        JSONObject result  = CCM_CommandeActionInfosRemboursement.bouchon();
                        List<GLClientCommande> glClientCommandes = GLClientCommande.getListFromJSON(result);
                        listener.loadedCommandes(glClientCommandes);
                    }
                    if(CCM_CommandeActionInfosPaiementAcompte.useBouchon){
                        JSONObject result  = CCM_CommandeActionInfosPaiementAcompte.bouchon();
                        List<GLClientCommande> glClientCommandes = GLClientCommande.getListFromJSON(result);
                        listener.loadedCommandes(glClientCommandes);
                    }
                }
            });

            // A 204 answer is routed to onSuccess, so an empty result still goes through
            // getListFromJSON.
            clientCommandesRequest.addAcceptedSuccessCode(204);
            clientCommandesRequest.executeGet();

        }

        /**
         * Looks up orders by code and hands only the first match to loadedCommande; an empty list
         * gives onFail.
         */
        public static void getCommande(String reference, final OMS_Commande_listener listener){
            Log_Dev.client.i(OMSHttpRequest.class, "getCommande", "Récupération des commandes de ref : " + reference);
            OMSHttpRequest clientCommandesRequest = OMSHttpRequest.getCommande(reference, new httpResponseListenerNew() {
                @Override
                public void onSuccess(HttpResponseNew httpResponse) {
                    JSONObject body = httpResponse.body;
                    onReceivedBody(body);
                }

                @Override
                public void onFailed(int httpCode, String message) {
                    Log_Dev.client.w(OMSHttpRequest.class, "getCommande", "Echec lors de l'appel OMS, code : " + httpCode + " message : " + message);
                    // With either bouchon flag set, a failure is treated as a received null body,
                    // which onReceivedBody then replaces with the bouchon() data.
                    if(!CCM_CommandeActionInfosRemboursement.useBouchon && !CCM_CommandeActionInfosPaiementAcompte.useBouchon){
                        listener.onFail();
                    } else {
                        onReceivedBody(null);
                    }
                }

                private void onReceivedBody(JSONObject body){
                    // When both flags are set, the PaiementAcompte data wins because it is applied
                    // last.
                    JSONObject result  = CCM_CommandeActionInfosRemboursement.useBouchon ? CCM_CommandeActionInfosRemboursement.bouchon() : body;
                    result = CCM_CommandeActionInfosPaiementAcompte.useBouchon ? CCM_CommandeActionInfosPaiementAcompte.bouchon() : result;
                    List<GLClientCommande> glClientCommandes = GLClientCommande.getListFromJSON(result);
                    Log_Dev.client.i(OMSHttpRequest.class, "getCommande", "Récupération de " + glClientCommandes.size() + " commandes");
                    if(!glClientCommandes.isEmpty()){
                        listener.loadedCommande(glClientCommandes.get(0));
                    } else listener.onFail();
                }
            });

            clientCommandesRequest.addAcceptedSuccessCode(204);
            clientCommandesRequest.executeGet();
        }

        public interface OMS_Commandes_listener {
            void loadedCommandes(List<GLClientCommande> commandes);
            void onFail();
        }

        public interface OMS_Commande_listener {
            void loadedCommande(GLClientCommande commandes);
            void onFail();
        }

        /**
         * OMS calls use the same serveur_gl URL with their own prefix and the oms timeout key. The
         * path is the fixed api string followed by the query built by the static factories.
         */
        private static class OMSHttpRequest extends GLSigninRequest {

            private static final String PREFIX_API = "/ws/omsapi";

            private static final String api = "/rest/v1/orders/query?type=COMMERCIAL&q=";

            @Override
            public ConfigAPK.TimeoutConfig.TimeoutKey getKey() {
                return ConfigAPK.TimeoutConfig.TimeoutKey.oms;
            }

            /**
             * Formats an Instant as local wall-clock time in the device's default zone, with no
             * offset. The zone is required: a DateTimeFormatter cannot format an Instant without
             * one.
             */
            static DateTimeFormatter formatter = DateTimeFormatter.ofPattern("yyyy-MM-dd'T'HH:mm:ss", Locale.FRANCE)
                    .withZone(ZoneId.systemDefault());

            private static final String SUFFIX_COMMANDES_CLIENTS = "customer.customerIdRef==";
            private static final String PARAM_DATE_FROM = ";creationDate=gt=";
            private static final String PARAM_DATE_TO = ";creationDate=lt=";
            private static final String PARAM_SIZE = "&size=";

            /**
             * Builds a query of the form
             * customer.customerIdRef==<ref>;creationDate=gt=<from>;creationDate=lt=<to>&size=100,
             * so at most 100 orders come back. Both date bounds are strict comparisons.
             */
            static OMSHttpRequest getCommandesClients(String customerRef, Date dateFrom, Date dateTo, httpResponseListenerNew listener){
                String query = SUFFIX_COMMANDES_CLIENTS + customerRef;
                query += PARAM_DATE_FROM + formatter.format(dateFrom.toInstant());
                query += PARAM_DATE_TO + formatter.format(dateTo.toInstant());
                query += PARAM_SIZE + "100";
                return new OMSHttpRequest(query, listener);
            }

            private static final String SUFFIX_DETAIL_COMMANDE = "code==";

            /**
             * Builds code==<ref>, which selects orders whose code equals the reference.
             */
            static OMSHttpRequest getCommande(String ref, httpResponseListenerNew listener){
                String query = SUFFIX_DETAIL_COMMANDE + ref;
                return new OMSHttpRequest(query, listener);
            }

            private OMSHttpRequest(String query, httpResponseListenerNew  listener) {
                super(ConfigAPK.getServeurConfig(ConfigAPK.Key.serveur_gl).getURL(), api + query, PREFIX_API, listener);
            }

        }

    }

    //// EVENTUELLE SOUSCRIPTION A UN COMPTE FIDELITE ////

    public static class CompteFidelityRequest {
        /**
         * INVALID_ENSEIGNE is not an HTTP code: get passes it to onError when the returned account
         * fails the enseigne check. NO_ACCOUNT (404) is turned into noCompteFound rather than an
         * error.
         */
        public final static int INVALID_ENSEIGNE = 666;
        public final static int INACTIF_ACCOUNT = 400;
        private final static int NO_ACCOUNT = 404;

        /**
         * Loyalty account request under /ws/clmloyalty, using the clm_compte_fidelite timeout.
         */
        private static GLHttpRequest createFidelityRequest(String finalApi, httpResponseListenerNew listener) {
            return new GLHttpRequest(finalApi, "/ws/clmloyalty", listener) {
                @Override
                public ConfigAPK.TimeoutConfig.TimeoutKey getKey() {
                    return ConfigAPK.TimeoutConfig.TimeoutKey.clm_compte_fidelite;
                }
            };
        }

        private final static String API_ACCOUNT = "/accounts";
        private final static String API_CARTE = "/accounts/byidentifier";

        /**
         * Creates the account from the client's ref_interne, the current time formatted with
         * GLClient.clientDateFormatter, and the card number. On success, the returned "id" is
         * stored in the client's Support array as {"Type":"FID","Value":id} and the client is
         * saved with ClientRequest.save.
         */
        public static void create(final GLClient glClient, String numCarte, final GLClientCompteUpdateListener listener) {
            JSONObject body = new JSONObject();
            try {
                body.put("clientId", glClient.getDataAsString("ref_interne"));
                body.put("enrolmentDate", GLClient.clientDateFormatter.format(Calendar.getInstance().getTime()));
                body.put("identifier", numCarte);
            } catch (JSONException e) {
                e.printStackTrace();
            }

            Log_Dev.client.d(CompteFidelityRequest.class, "create", "Body : " + String.valueOf(body));

            GLHttpRequest request = createFidelityRequest(API_ACCOUNT, new httpResponseListenerNew() {
                @Override
                public void onFailed(int errorCode, String message) {
                    Log_Dev.client.w(CompteFidelityRequest.class, "create.onFailed", "Code : " + errorCode + " Message : " + message);
                    JSONObject resultAsJSON = GetterUtil.getJson(message);
                    // The failure message is parsed as JSON and its "description" is shown under
                    // the title "Attention".
                    listener.onFieldError("Attention", GetterUtil.getString(resultAsJSON, "description"));
                }

                @Override
                public void onSuccess(HttpResponseNew response) {
                    JSONObject result = response.body;
                    JSONObject map = GLClientsMapper.format(glClient);
                    JSONArray jsonArray = new JSONArray();
                    JSONObject item = new JSONObject();
                    try {
                        item.put("Type", "FID");
                        item.put("Value", GetterUtil.getString(result, "id"));
                        jsonArray.put(item);
                        map.put("Support", jsonArray);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    Log_Dev.client.d(CompteFidelityRequest.class, "create.onSuccess", "Body : " + String.valueOf(result));
                    ClientRequest.save(glClient, map, new ClientRequest.GLClientUpdateListener() {
                        @Override
                        public void onSuccess(GLClient glClient) {
                            // Both save outcomes send a CREATE event and report plain success; the
                            // warning text from a partial save is not passed on.
                            glClient.send(LMBEvent.Type.CREATE);
                            listener.onSuccess(glClient);
                        }

                        @Override
                        public void onSuccess(GLClient glClient, String message) {
                            glClient.send(LMBEvent.Type.CREATE);
                            listener.onSuccess(glClient);
                        }

                        @Override
                        public void onFieldError(String message, String description) {
                            listener.onFieldError(message, description);
                        }
                    });
                }
            });
            // Query string is ?user=<seller pseudo>&channel=<GL_CHANNEL>&site=<GL site ref>,
            // appended in three addFinishURL calls before the POST.
            request.addFinishURL("/?user=" + VendeurHolder.getInstance().getCurrent().getPseudo()).addFinishURL("&channel=" + GL_CHANNEL).addFinishURL("&site=" + MagasinCarac.getRefGL()).executePost(body.toString());
        }

        public static void getById(String idCompte, GLGetCompteListener listener) {
            get(API_ACCOUNT + "/" + idCompte, listener);
        }

        public static void getByNumCarte(String numCarte, GLGetCompteListener listener) {
            get(API_CARTE + "/" + numCarte, listener);
        }

        /**
         * Looks up an account by id or by card identifier. A 404 means no account; any other
         * failure is passed on with its code. A found account is accepted only if
         * InformationEnseigne says it belongs to this enseigne.
         */
        private static void get(String finalApi, final GLGetCompteListener listener) {
            Log_Dev.client.d(CompteFidelityRequest.class, "get", "Api : " + finalApi);
            GLHttpRequest request = createFidelityRequest(finalApi, new httpResponseListenerNew() {
                @Override
                public void onFailed(int errorCode, String message) {
                    Log_Dev.client.d(CompteFidelityRequest.class, "get.onFailed", "Code : " + errorCode + " Message : " + message);
                    if (errorCode == NO_ACCOUNT) {
                        listener.noCompteFound();
                    } else {
                        listener.onError(errorCode);
                    }
                }

                @Override
                public void onSuccess(HttpResponseNew response) {
                    JSONObject result = response.body;
                    if (InformationEnseigne.get().isFidelityCompteFromThisEnseigne(result)) {
                        GLClient.GLFideliteCompteClient res = new GLClient.GLFideliteCompteClient(result);
                        Log_Dev.client.d(CompteFidelityRequest.class, "get.onSuccess", "Body : " + String.valueOf(result));
                        listener.onCompteFound(res);
                    } else {
                        listener.onError(INVALID_ENSEIGNE);
                    }
                }
            });
            request.executeGet();
        }

        public interface GLPostTicketListener {
            void onSuccess(DetailFidelite.GLDetailFidelite detailFidelite);
            void onNoAccount();
            void onFailed(int httpResponseCode, String errorMessage);
        }

        public interface GLGetCompteListener {
            void onCompteFound(GLClient.GLFideliteCompteClient glFideliteCompteClient);
            void noCompteFound();
            void onError(int code);
        }

        public interface GLClientCompteUpdateListener {
            void onSuccess(GLClient glClient);
            void onFieldError(String message, String description);
        }

    }

    //// POST DU TICKET ////

    public static class PostTicketRequest {

        /**
         * Output includes milliseconds and a numeric zone offset, such as "+0100", in the device's
         * default locale.
         */
        private static final SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSSZ", Locale.getDefault());

        /**
         * The ticket endpoint lives under /ws/enrichmentLoyalty/ticket, so the api passed in is
         * only the query string.
         */
        private static GLHttpRequest createFidelityRequest(String finalApi, httpResponseListenerNew listener) {
            return new GLHttpRequest(finalApi, "/ws/enrichmentLoyalty/ticket", listener) {
                @Override
                public ConfigAPK.TimeoutConfig.TimeoutKey getKey() {
                    return ConfigAPK.TimeoutConfig.TimeoutKey.clm_ticket;
                }
            };
        }

        /**
         * The document's client must be a GLClient for the cast to succeed. With a non-blank
         * ref_interne the datas are formatted and the card number is empty; otherwise the loyalty
         * number is carried so the queued task can find the client before sending.
         */
        public static void postTicket(final LMDocument doc, final CompteFidelityRequest.GLPostTicketListener postListener){
            final GLClient client = (GLClient) doc.getClient();

            final PostTicketDatas datas = StringUtils.isNotBlank(client.getRef_interne()) ?
                    new PostTicketDatas() :
                    new PostTicketDatas(client.getNum_fidelite());

            JSONObject jsonBody = getPostJson(doc);
            JSONObject action = datas.toJson();

            String api = "?user=" + VendeurHolder.getInstance().getCurrent().getPseudo() +
                    "&channel=" + GL_CHANNEL +
                    "&site=" + MagasinCarac.getRefGL();

            String body = jsonBody.toString();

            // Records the full request (URL, datas and body fields) on the document as a
            // GL_TICKET_POST action, so it can be marked degraded on failure.
            final LMDocument.ActionLMB actionLMB = new LMDocument.ActionLMB(LMDocument.ActionLMB.Type.GL_TICKET_POST);
            actionLMB.addParam("url", api);
            actionLMB.addParams(action);
            actionLMB.addParams(jsonBody);
            doc.addActionLMB(actionLMB);

            Log_Dev.client.i(PostTickDegrade.class, "PostTickDegrade", "Post d'un ticket de la vente " + GetterUtil.getString(doc.getParams(), "code_barre") + " vers le service fidelite des GL");

            GLHttpRequest request = createFidelityRequest(api, new httpResponseListenerNew() {
                @Override
                public void onSuccess(HttpResponseNew response) {
                    postListener.onSuccess(DetailFidelite.GLDetailFidelite.fromMoovitApi(response.body));
                }

                @Override
                public void onFailed(int errorCode, String message) {
                    // Only an offline failure marks the action as degraded; a timeout or an HTTP
                    // error does not. The listener hears about every failure, including the -1
                    // failures from prepareRequest.
                    if (errorCode == HttpRequestNew.CustomHttpErrorCode.NETWORK_OFFLINE.getErrorCode()) {
                        doc.setActionDegrade(actionLMB);
                    }
                    postListener.onFailed(errorCode, message);
                }
            });

            // Goes through the queue; postListener is reached only while the queued task still
            // holds the request's listener.
            request.executePostTicketDegrade(action, body);

        }

        /**
         * The date is parsed first. If that parse fails, the ParseException is only printed and an
         * empty ticket object is returned. A JSONException later returns whatever keys were
         * already set.
         */
        private static JSONObject getPostJson(LMDocument doc){
            JSONObject ticket = new JSONObject();
            try {
                Date date = LMBDateFormatters.getFormatterForRequest().parse(doc.getDataAsString("date_validation"));
                ticket.put("date", formatter.format(date));
                ticket.put("ticketId", doc.getData("code_barre"));
                ticket.put("value", doc.getDataAsBigDecimal("montant_ttc"));
                // When the client has no ref_interne, prepareRequest later overwrites clientId
                // with the reference found by card number.
                ticket.put("clientId", GetterUtil.getLong(doc.getClient().getRef_interne()));

                JSONArray coupons = new JSONArray();
                // Every payment that carries a num_bon_achat extra adds that voucher number to
                // couponsToUse.
                for(Reglement reglement : doc.getReglements().getList()){
                    if(reglement.hasExtra("num_bon_achat")){
                        coupons.put(reglement.getExtra("num_bon_achat"));
                    }
                }
                ticket.put("couponsToUse", coupons);

                JSONArray lines = new JSONArray();

                List<LMBDocLineStandard> docLines = doc.getContentList();

                //Get ticket origine
                if(doc instanceof LMBVente && doc.hasDocLineRetour()){
                    List<LMBDocLineVente> docLineVentes = doc.getContentList();
                    JSONObject originalTicket = new JSONObject();
                    for(LMBDocLineVente line : docLineVentes){
                        if(line.isRetour()){
                            String origin = line.getDetailsQte().getFirstCodeBarreVenteOrigine();
                            if(StringUtils.isNotBlank(origin)){
                                originalTicket.put("ticketId", origin);
                                break;
                            }
                        }
                    }
                    if(originalTicket.length() > 0){
                        ticket.put("refund", originalTicket);
                    }
                }

                // Each document line becomes one JSON line: article category fields plus code,
                // quantity, amounts and discounts.
                for(LMBDocLineStandard lineVente : docLines){
                    JSONObject line = new JSONObject();
                    //Get Categ Json
                    JSONObject article = lineVente.getArticle().getCategJson();
                    String codeBarre = lineVente.getArticle().getCodeBarre();
                    // A blank article barcode is sent as the code "1".
                    if(StringUtils.isBlank(codeBarre)){
                        codeBarre = "1";
                    }
                    article.put("code", codeBarre);
                    line.put("article", article);
                    line.put("quantity", lineVente.getQuantity());
                    // The paid value is made positive, while taxValue is computed from the signed
                    // amount. A line at -20.00 is sent with paidValue 20.00.
                    line.put("paidValue", lineVente.getMontantTtcWithGlobale().abs());

                    BigDecimal taxValue = Maths.getMontantTVABaseTTC(lineVente.getMontantTtcWithGlobale(), lineVente.getTva());
                    line.put("taxValue", taxValue);
                    line.put("originalValue", lineVente.getMontantTtcSansRemise());

                    //Get discounts
                    JSONObject discounts = new JSONObject();
                    try {
                        // Unit, line and multi-line discounts are mapped from code to value. A
                        // blank code is sent as "43", and two discounts with the same code keep
                        // only the last value, because put replaces. Any exception is swallowed
                        // and leaves the map as built so far.
                        List<Remise> remises = lineVente.getRemises(RemiseInstanceType.unitaire, RemiseInstanceType.ligne, RemiseInstanceType.multilignes);
                        for(Remise remise : remises){
                            String codeRemise = remise.getCodeRemise();
                            if(StringUtils.isBlank(codeRemise)) codeRemise = "43";
                            discounts.put(codeRemise, remise.getValue());
                        }
                    } catch (Exception e) {
                    }
                    //<codeRemise, montant>
                    line.put("discounts", discounts);

                    lines.put(line);
                }
                ticket.put("lines", lines);

                //Get payment
                JSONObject payment = new JSONObject();
                try {
                    List<Reglement> reglements = doc.getReglements().getList();
                    for(Reglement reglement : reglements){
                        // Amounts are summed per GL payment id. Two payments sharing an id, of
                        // 10.00 and 5.00, give one entry of 15.00. Any exception is swallowed and
                        // the partial map is still sent.
                        if(payment.has(reglement.getReglementIdGL())){
                            //On peut avoir le même GLId pour deux règlements.
                            BigDecimal currentVal = GetterUtil.getBigDecimal(payment, reglement.getReglementIdGL(), BigDecimal.ZERO);
                            payment.put(reglement.getReglementIdGL(), currentVal.add(reglement.getAmount()));
                        } else {
                            payment.put(reglement.getReglementIdGL(), reglement.getAmount());
                        }
                    }
                } catch (Exception e) {
                }

                ticket.put("payment", payment);

            } catch (JSONException e) {
                e.printStackTrace();
            } catch (ParseException e) {
                e.printStackTrace();
            }
            return ticket;
        }
    }

    /**
     * Extra data kept with a ticket post. formatted true means the body already holds the client
     * reference; false means numCarte must be used to look it up. toJson and the JSON constructor
     * use the same two keys, so the object survives queue storage.
     */
    public static class PostTicketDatas {
        private static final String FORMATTED = "formatted";
        private static final String NUM_CARTE = "num_carte";
        public PostTicketDatas() {
            this.formatted = true;
            this.numCarte = "";
        }
        public PostTicketDatas(String numCarte) {
            this.formatted = false;
            this.numCarte = numCarte;
        }
        public PostTicketDatas(JSONObject json) {
            this.formatted = GetterUtil.getBoolean(json, FORMATTED);
            this.numCarte = GetterUtil.getString(json, NUM_CARTE);
        }
        boolean formatted;
        String numCarte;
        public JSONObject toJson() {
            JSONObject json = new JSONObject();
            try {
                json.put(FORMATTED, formatted);
                json.put(NUM_CARTE, this.numCarte);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            return json;
        }
    }

    //// CLIENT REQUEST ////

    public static class ClientRequest {
        /**
         * Sent as "size" in both search bodies, limiting results to 100 customers.
         */
        private final static int SEARCH_LIMIT = 100;

        private final static String SEARCH = "search";
        private final static String ADVANCED = "advanced";
        private final static String SIMPLE = "simple";
        private final static String PHONETIC = "phonetic";
        private final static String SIZE = "size";
        private final static String FILTERS = "filters";

        /**
         * Customer requests go under /ws/socli/v2/customer with the socle timeout.
         */
        private static GLHttpRequest createClientRequest(String finalApi, httpResponseListenerNew listener) {
            return new GLHttpRequest(finalApi, "/ws/socli/v2/customer", listener) {

                @Override
                public ConfigAPK.TimeoutConfig.TimeoutKey getKey() {
                    return ConfigAPK.TimeoutConfig.TimeoutKey.socle;
                }
            };
        }

        public static void get(String id, GetClientListener listener) {
            GLHttpRequest request = createClientRequest("/" + id, listener);
            request.executeGet();
        }

        /**
         * A plain name search is an advanced search with only "nom", posted to /search.
         */
        public static void search(SearchClientListener resultListener, String clientNom) {
            HashMap<String, String> param = new HashMap<>();
            param.put("nom", clientNom);
            searchAdvanced(resultListener, param, true);
        }

        /**
         * Posts {size:100, search:{phonetic:false, simple:{text, fields:[Nom,Prenom]}},
         * filters:<enseigne filter>} to the customer root path.
         */
        public static void searchSimple(final SearchClientListener resultListener, String text) {

            JSONObject body = new JSONObject();
            try {
                JSONObject search = new JSONObject();
                search.put(PHONETIC, false);

                JSONObject simple = getJSONforSimpleSearch(text);
                search.put(SIMPLE, simple);

                body.put(SIZE, SEARCH_LIMIT);
                body.put(SEARCH, search);
                body.put(FILTERS, getClientTypeFilter());
            } catch (JSONException e) {
                e.printStackTrace();
            }

            GLHttpRequest request = createClientRequest("", resultListener);
            request.executePost(body.toString());

        }

        /**
         * Same body shape as searchSimple, with an "advanced" field map instead of "simple".
         * isAvanced chooses between the /search path and the root path.
         */
        public static void searchAdvanced(SearchClientListener resultListener, HashMap<String, String> param, boolean isAvanced) {
            JSONObject body = new JSONObject();
            try {
                JSONObject search = new JSONObject();
                search.put(PHONETIC, false);

                JSONObject advanced = formatForSearch(param);
                search.put(ADVANCED, advanced);

                body.put(SIZE, SEARCH_LIMIT);
                body.put(SEARCH, search);
                body.put(FILTERS, getClientTypeFilter());
            } catch (JSONException e) {
                e.printStackTrace();
            }

            GLHttpRequest request = createClientRequest(isAvanced ?  "/search" : "", resultListener);
            request.executePost(body.toString());
        }

        /**
         * Turns a successful body into GLClient objects through GLClientFactory and calls onFound
         * with them; every failure is logged and becomes onError with no details.
         */
        public abstract static class SearchClientListener implements httpResponseListenerNew {

            @Override
            public void onSuccess(HttpResponseNew httpResponse) {
                GLClientFactory.getClients(httpResponse.body, new GLClientFactory.getClientsListener() {
                    @Override
                    public void result(List<GLClient> clients) {
                        SearchClientListener.this.onFound(clients);
                    }
                });
            }

            @Override
            public void onFailed(int httpCode, String message) {
                Log_Dev.client.w(GLHttpRequest.class, "SearchClientListener.onFailed", "Erreur lors de l'appel de recherche de client code : " + httpCode + " message : " + message);
                onError();
            }

            protected abstract void onError();
            protected abstract void onFound(List<GLClient> clients);

        }
        public abstract static class GetClientListener implements httpResponseListenerNew {

            @Override
            public void onSuccess(HttpResponseNew httpResponse) {
                // Only HTTP 200 loads a client. The constructor also accepts 201 and 206, and
                // those reach the else branch.
                if (httpResponse.code == HttpURLConnection.HTTP_OK /*Succès*/) {
                    final JSONObject response = httpResponse.body;
                    GLClientFactory.get(response, new GLClientFactory.ClientLoaderListener() {
                        @Override
                        public void onClientLoaded(GLClient glClient) {
                            Log_Dev.client.i(GLHttpRequest.class, "onSuccess", "Récupération d'un client GL : " + glClient.getDisplayableName());
                            Log_Dev.client.d(GLHttpRequest.class, "onSuccess", "Body recu de l'API GET CLIENT GL : " + response.toString());
                            onFound(glClient);
                        }
                    });
                } else {
                    // Tout autre code de succès est traité comme un client introuvable
                    onNotFound();
                }
            }

            @Override
            public void onFailed(int httpCode, String message) {
                // Looks for "description", then "message", in a JSON error body; if neither is
                // present, the error text is empty. A message that does not parse to a non-empty
                // object is passed on unchanged.
                JSONObject response = GetterUtil.getJson(message);
                if (response.length() > 0) {
                    String errorMessage = GetterUtil.getString(response, "description");
                    if (errorMessage == null) {
                        errorMessage = GetterUtil.getString(response, "message");
                    }
                    if (errorMessage == null) {
                        Log_Dev.api.e(GetClientListener.class, "onFailed", "Le JSON a changé de format : " + message);
                        errorMessage = "";
                    }
                    onError(errorMessage);
                } else {
                    onError(message);
                }
            }

            protected abstract void onError(String messages);

            protected abstract void onNotFound();

            protected abstract void onFound(GLClient client);

        }
        /**
         * Maps the whole client with GLClientsMapper before sending; create uses the private
         * overload to send a map with the Support array added.
         */
        public static void save(GLClient glClient, GLClientUpdateListener listener) {
            JSONObject body = GLClientsMapper.format(glClient);
            save(glClient, body, listener);
        }
        /**
         * A non-blank ref_interne sends PUT /<ref>/update, which updates that record; a blank one
         * sends PUT to the root path, which creates a record.
         */
        private static void save(GLClient glClient, JSONObject body, GLClientUpdateListener listener) {
            final Context context = CommonsCore.getContext();
            String finalApi = StringUtils.isNotBlank(glClient.getRef_interne()) ? "/" + glClient.getRef_interne() + "/update" : "";
            Log_Dev.client.i(GLHttpRequest.class, "save", "Creation/Modification d'un client GL : " + glClient.getDisplayableName());
            Log_Dev.client.d(GLHttpRequest.class, "save", "Body de l'api PUT CLIENT GL : " + body.toString());
            GLHttpRequest request = createClientRequest(finalApi, new httpResponseListenerNew() {
                @Override
                public void onFailed(int errorCode, String message) {
                    Log_Dev.client.w(GLHttpRequest.class, "save", "Creation/Modification KO, code : " + errorCode + " message : " + message);
                    JSONObject resultAsJSON = GetterUtil.getJson(message);
                    switch (errorCode) {
                        case HttpURLConnection.HTTP_BAD_REQUEST:
                            // For a 400, the title is the top-level "description" and the detail
                            // is the first entry of "errors". If that array is empty,
                            // getJSONObject throws, the exception is printed, and the detail stays
                            // "".
                            String errorMesage = GetterUtil.getString(resultAsJSON, "description");
                            JSONArray errorDetails = GetterUtil.getJsonArray(resultAsJSON, "errors");
                            String detail = "";
                            try {
                                detail = GetterUtil.getString(errorDetails.getJSONObject(0), "description");
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                            listener.onFieldError(errorMesage, detail);
                            break;
                        // Code 8 gets a message that includes the configured socle timeout value;
                        // any other code gets a generic message with the code itself.
                        case 8:
                            final int timeout = ConfigAPK.getTimeout(ConfigAPK.TimeoutConfig.TimeoutKey.socle);
                            String titre = context.getString(R.string.warning);
                            String desc = context.getString(R.string.impossible_save_client_socle_timeout_, timeout);
                            listener.onFieldError(titre, desc);
                            break;
                        default:
                            titre = context.getString(R.string.warning);
                            desc = context.getString(R.string.impossible_save_client_error_socle_code_, errorCode);
                            listener.onFieldError(titre, desc);
                            break;
                    }
                }

                @Override
                public void onSuccess(HttpResponseNew response) {
                    Log_Dev.client.i(GLHttpRequest.class, "save", "Creation/Modification OK, code : " + response.code);
                    GLClientFactory.get(response.body, new GLClientFactory.ClientLoaderListener() {
                        @Override
                        public void onClientLoaded(GLClient glClient) {
                            Log_Dev.client.i(GLHttpRequest.class, "save", "Client récupéré, code : " + response.code);
                            // The client is rebuilt from the response body in both cases. A 206
                            // sends onSuccess with a warning text, and any other success code
                            // sends plain onSuccess.
                            if (response.code == 206) { // Code retour partiel : enregistrement OK mais pb
                                JSONObject resultAsJSON = response.body;
                                manageDuplication(glClient, resultAsJSON);
                            } else {
                                // Sinon populate
                                listener.onSuccess(glClient);
                            }
                        }
                    });
                }

                // output_code must equal a DuplicationErrors constant name exactly, such as
                // "PARTIAL_PHONE"; any unmatched name falls back to fiche_pas_prise_en_compte. The
                // client is reported as saved either way.
                private void manageDuplication(GLClient p, JSONObject j) {
                    String rawCode = GetterUtil.getString(j, "output_code");
                    String errorDescription;
                    try {
                        DuplicationErrors errorCode = DuplicationErrors.valueOf(rawCode);
                        int resMsg = errorCode.resMsg;
                        errorDescription = context.getString(resMsg);

                    } catch (IllegalArgumentException e) {
                        errorDescription = context.getString(R.string.fiche_pas_prise_en_compte);
                    }
                    listener.onSuccess(p, errorDescription);
                }

            });
            request.executePut(body.toString());
        }

        /**
         * The two-argument onSuccess carries the warning for a save that the server accepted only
         * in part.
         */
        public interface GLClientUpdateListener {
            void onSuccess(GLClient glClient);
            void onSuccess(GLClient glClient, String errorMessage);
            void onFieldError(String messageErreur, String descriptionError);
        }

        /**
         * Limits search results to customers of the current enseigne, using its internal reference
         * as the only value in the terms filter.
         */
        private static JSONObject getClientTypeFilter() {

            /*
            "filters": {
                "EnseignePersonne": {
                    "type": "terms",
                    "attributes": [InformationEnseigne]
                }
            }
            */
            JSONObject jsonTypeClient = new JSONObject();
            JSONObject filters = new JSONObject();

            try {
                JSONArray attributes = new JSONArray();
                attributes.put(InformationEnseigne.get().getRefInterne());
                filters.put("attributes", attributes);
                filters.put("type", "terms");
                jsonTypeClient.put("EnseignePersonne", filters);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            return jsonTypeClient;
        }


        /**
         * The text is matched against the Nom and Prenom fields.
         */
        private static JSONObject getJSONforSimpleSearch(String text) {
            JSONObject advancedSearch = new JSONObject();
            try {
                JSONArray fields = new JSONArray();
                fields.put("Nom");
                fields.put("Prenom");
                advancedSearch.put("text", text);
                advancedSearch.put("fields", fields);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            return advancedSearch;
        }

        /**
         * Maps lowercase parameter keys to API field names and leaves out absent keys. If only
         * "cp" is present, putting the null city removes that key in org.json, so only CodePostal
         * is sent.
         */
        private static JSONObject formatForSearch(HashMap<String, String> params) {
            JSONObject body = new JSONObject();

            try {
                if (params.containsKey("nom")) {
                    body.put("Nom", params.get("nom"));
                }
                if (params.containsKey("prenom")) {
                    body.put("Prenom", params.get("prenom"));
                }
                if (params.containsKey("mail")) {
                    body.put("Mail", params.get("mail"));
                }
                if (params.containsKey("tel1")) {
                    body.put("NumTel", params.get("tel1"));
                }

                if (params.containsKey("ville") || params.containsKey("cp")) {
                    JSONObject adresse = new JSONObject();
                    adresse.put("CodePostal", params.get("cp"));
                    adresse.put("Ville", params.get("ville"));
                    body.put("CodePostal", params.get("cp"));
                    body.put("Ville", params.get("ville"));
                }

            } catch (JSONException e) {
                e.printStackTrace();
            }
            return body;
        }

        /**
         * Constant names are matched against the server's output_code; PARTIAL_MAIL and
         * PARTIAL_EMAIL show the same message.
         */
        enum DuplicationErrors {
            Warning(R.string.fiche_personne_partiellement_prise_en_compte),
            PARTIAL_PHONE(R.string.tel_deja_present_autre_fiche),
            PARTIAL_MAIL(R.string.email_deja_present_autre_fiche),
            PARTIAL_EMAIL(R.string.email_deja_present_autre_fiche),
            PARTIAL_MAIL_PHONE(R.string.email_tel_deja_present_autre_fiche);

            /**
             * String resource id of the message shown for this code.
             */
            int resMsg;

            DuplicationErrors(int resId) {
                this.resMsg = resId;
            }
        }
    }

    //// TAX FREE ///

    public static class TaxFreeRequest {

        private static final int ERROR_BVE_INEXISTANT = 404;
        private final static String PREFIX_API = "/ws/taxfreeCreation";

        private final static String API = "/taxfreecreation/ticket";

        private static final String ID_BVE = "idBVE";
        private static final String BVE_ANNULABLE = "bveAnnulable";
        private static final String LIBELLE_STATUT_BVE = "libelleStatutBVE";

        /**
         * Checks the tax-free form linked to a sale, using the sale barcode as the last path
         * segment. On success the form id and status are shown; when it is not cancellable, the
         * text starts with retour_non_possible followed by " / ".
         */
        public static void controle(LMBVente vente, final Accept listener){
            final Context context = CommonsCore.getContext();
            String finalAPI = API + "/" + vente.getCodeBarre();

            GLHttpRequest request = new GLHttpRequest(finalAPI, PREFIX_API, new httpResponseListenerNew() {
                @Override
                public void onSuccess(HttpResponseNew httpResponse) {
                    JSONObject json = httpResponse.body;
                    String bveID = GetterUtil.getString(json, ID_BVE);
                    String statutBVE = GetterUtil.getString(json, LIBELLE_STATUT_BVE);
                    boolean isAnnulable = GetterUtil.getBoolean(json, BVE_ANNULABLE);
                    String errorMessage = context.getString(R.string.bordereau_detaxe_num_statut_, bveID, statutBVE);
                    if (!isAnnulable){
                        errorMessage = context.getString(R.string.retour_non_possible) + " / " + errorMessage;
                    }
                    listener.accept(isAnnulable, errorMessage);
                }

                @Override
                public void onFailed(int errorCode, String message) {
                    // Every failure, a 404 included, allows the return with an empty message.
                    listener.accept(true, "");
                }
            }) {
                @Override
                public ConfigAPK.TimeoutConfig.TimeoutKey getKey() {
                    return ConfigAPK.TimeoutConfig.TimeoutKey.detaxe;
                }

                @Override
                protected JSONObject getJSONObject(String mes) {
                    // Parses the raw answer with fastjson, then puts idBVE back as the string
                    // fastjson returns, so onSuccess reads it as text whatever its JSON type.
                    com.alibaba.fastjson.JSONObject res = JSON.parseObject(mes);
                    String idBve = res.getString(ID_BVE);
                    JSONObject json = GetterUtil.getJson(res.toString());
                    Utils.JSONUtils.put(json, ID_BVE, idBve);
                    return json;
                }
            };
            request.executeGet();
        }

        /**
         * isAnnulable tells the caller whether the return may go ahead; errorMessage is the text
         * to show.
         */
        public interface Accept {
            void accept(boolean isAnnulable, String errorMessage);
        }

    }

}
