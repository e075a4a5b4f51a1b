/*
 * Sends requests to the back-office API, signed with HMAC by the base class, and groups the static
 * helpers that use them. These helpers cover loyalty-card lookup, coupon and promo-code checks,
 * coupon burning and creation, article creation and order updates. Each constructor resolves the
 * URL, login and password, from the active profile or from explicit values, and hashes the
 * password with MD5 before the parent keeps it. RequestBuilder sets up a request from an
 * ApiUtil.APIs entry and an HTTP method. CachedRequest shares one in-flight request and its result
 * among several listeners for ten seconds. Coupon checks read the local database, while the other
 * helpers reply through listener callbacks.
 */
package fr.zalritia.core.internet.httpRequest;

import android.app.Activity;
import android.database.DatabaseUtils;

import fr.zalritia.core.R;
import fr.zalritia.core.auth.EncodeUtils;
import fr.zalritia.core.config.variable.datas.ConfigAPK;
import fr.zalritia.core.connecteurs.esb2.factory.catalogue.LMBArticleFactory;
import fr.zalritia.core.database.QueryExecutor;
import fr.zalritia.core.holder.DocHolder;
import fr.zalritia.core.internet.api.utils.ApiUtil;
import fr.zalritia.core.internet.api.utils.HttpMethods;
import fr.zalritia.core.logger.Log_Dev;
import fr.zalritia.core.model.animationMarketing.AMDocLine;
import fr.zalritia.core.model.articles.LMBArticle;
import fr.zalritia.core.model.clients.Client;
import fr.zalritia.core.model.clients.GLClient;
import fr.zalritia.core.model.document.LMBCommande;
import fr.zalritia.core.model.document.LMDocument;
import fr.zalritia.core.profile.ProfileHolder;
import fr.zalritia.core.profile.RoverCashProfile;
import fr.zalritia.core.utils.GetterUtil;
import fr.zalritia.tpe.utils.Utils;

import java.net.HttpURLConnection;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.apache.commons.lang3.StringUtils;
import org.json.JSONException;
import org.json.JSONObject;

public class LMBHttpRequestNew extends LMSigninHttpRequest {


    /**
     * Error kinds for article creation. Nothing shown here uses them.
     */
    private enum CREATE_ARTICLE_ERRORS {
        MISSING_REQUIRED_PARAMETERS,
        INVALID_DATA_FORMAT
    }

    public LMBHttpRequestNew(ApiUtil.PrefixApi prefixApi, String action_name) {
        this(ProfileHolder.getInstance().getActiveProfile(), prefixApi, action_name, null);
    }

    public LMBHttpRequestNew(String action_name, httpResponseListenerNew listener) {
        this(ProfileHolder.getInstance().getActiveProfile(), action_name, listener);
    }

    public LMBHttpRequestNew(ApiUtil.PrefixApi prefixApi, String action_name,  httpResponseListenerNew listener) {
        this(ProfileHolder.getInstance().getActiveProfile(), prefixApi, action_name, listener);
    }

    /**
     * With no prefix given, the API prefix is the default.
     */
    public LMBHttpRequestNew(RoverCashProfile profile, String action_name, httpResponseListenerNew listener) {
        this(profile, ApiUtil.PrefixApi.API, action_name, listener);
    }

    public LMBHttpRequestNew(RoverCashProfile profile, ApiUtil.PrefixApi prefixApi, String action_name, httpResponseListenerNew listener) {
        // The password reaches the parent only as its MD5 hash, which becomes the HMAC key for the
        // signature.
        super(profile.getAppUrl(),prefixApi.toString(), action_name, profile.getAppLogin(), EncodeUtils.inMD5(profile.getAppPwd()), listener);
    }

    public LMBHttpRequestNew(String URL, String login, String mdp, ApiUtil.PrefixApi prefixApi, String action_name, httpResponseListenerNew listener) {
        super(URL,prefixApi.toString(), action_name, login, EncodeUtils.inMD5(mdp), listener);
    }

    @Override
    protected boolean needSlash() {
        // No slash is put before the query string, so the URL ends as ...action?body=....
        return false;
    }

    @Override
    protected String generateRequestForSignAPI(String body_params, long timestamp, String user) {
        String prepURI = method.toString() + ":" + getRefSign();
        if (api.endsWith("/")) {
            Log_Dev.request.d(getClass(), "generateRequestForSignAPI", "Invalide signature ? Api finit par / est peut être le pb");
        }

        return prepURI
                + "?body=" + method.md5Body(body_params)
                + "&timestamp=" + timestamp
                + "&user=" + user;
    }

    @Override
    protected boolean activeAPIlogs() {
        return ConfigAPK.Logs.isApiLmbActive();
    }

    /**
     * Looks up a loyalty or HR card on the web service. A 404 reports not found. Any other failure
     * hands back a placeholder client built from the card number, tagged Origine.erreur, so the
     * sale can go on.
     */
    public static void searchGLClient(String numCard, SearchClientListener listener) {
        LMBHttpRequestNew lmbHttpRequestNew = new LMBHttpRequestNew(ApiUtil.PrefixApi.WS, ApiUtil.APIs.SEARCH_GL_CLIENT_RH.toString(), new httpResponseListenerNew() {
            @Override
            public void onFailed(int errorCode, String errorMessage) {
                if(errorCode == HttpURLConnection.HTTP_NOT_FOUND){
                    listener.onNotFound("");
                }else{
                    GLClient couponClient = new GLClient();
                    couponClient.setNum_fidelite(numCard);
                    couponClient.setNom(numCard);
                    listener.onDummyClient(couponClient, Origine.erreur);
                }
            }

            @Override
            public void onSuccess(HttpResponseNew httpResponse) {
                // Any 2xx answer other than 200 reaches onSuccess but calls no listener method.
                if(httpResponse.code == HttpURLConnection.HTTP_OK){
                    JSONObject body_response = httpResponse.body;
                    String code = GetterUtil.getString(body_response, "card_code");
                    String typeClient = GetterUtil.getString(body_response, "type_client");
                    GLClient couponClient = new GLClient();
                    couponClient.setTypeClient(typeClient);
                    String nom;
                    // The card code is masked before it is used as the display name. For a
                    // 16-character code "1234567890123456", the HR branch gives 9 stars + "012345"
                    // + "*" = "*********012345*". The other branch gives "123456" + 6 stars +
                    // "3456". Both keep the length, and new char[n] turned to "*" yields n stars.
                    if(couponClient.isClientRH()){
                        nom = new String(new char[code.length()-7]).replace("\0", "*")+ code.substring(code.length()-7, code.length()-1)+"*";
                    }else{
                        nom = code.substring(0,6) + new String(new char[code.length()-10]).replace("\0", "*") + code.substring(code.length()-4);
                    }
                    couponClient.setNom(nom);
                    couponClient.setNom_complet(nom);
                    // The full, unmasked code is kept in ref_interne, while nom and nom_complet
                    // hold only the masked form.
                    couponClient.setRef_interne(code);
                    couponClient.setActif(true);
                    couponClient.setData("actif",true);
                    listener.onClientFound(couponClient);
                }
            }
        });
        lmbHttpRequestNew.addParams("card_code", numCard);
        lmbHttpRequestNew.executeGet();
    }

    /**
     * Checks a scanned code against the local marketing tables, first as a coupon and then as a
     * promo code. On a match with a positive campaign id, it stores the code on the current
     * document through DocHolder and passes that id to listener.ok. The check runs on the calling
     * thread.
     */
    public static void getCouponsStatus(Activity activity, String couponRef, getCouponsStatusListener listener){
        couponRef = couponRef.trim();
        // A code already on the document is refused before any query runs, so the same coupon
        // cannot be applied twice.
        if(DocHolder.getInstance().containCoupon(couponRef)){
            listener.onError(activity.getResources().getString(R.string.coupon_invalide));
            return;
        }
        //Coupon
        final String REQ_BASE_COUPON = "" +
                "SELECT " +
                "CASE WHEN amctc.code IS NOT NULL THEN am.id_am ELSE -1 END AS idAm " +
                "FROM am_conditions_types_coupons amctc " +
                " JOIN am_conditions amc ON amc.id_am_condition = amctc.id_am_condition" +
                " JOIN am_conditions_groupes amcg ON amcg.id_am_condition_groupe = amc.id_am_condition_groupe" +
                " JOIN animations_marketing am ON amcg.id_am = am.id_am AND am.actif = 1";

        // sqlEscapeString quotes the code as an SQL literal. COLLATE NOCASE makes "abc12" match a
        // stored "ABC12".
        List<HashMap<String, Object>> couponTemp = QueryExecutor.rawSelect(REQ_BASE_COUPON + " WHERE amctc.code = " + DatabaseUtils.sqlEscapeString(couponRef) + " COLLATE NOCASE");

        //Code Promo
        final String REQ_BASE_CODEPROMO = "" +
                "SELECT " +
                "CASE WHEN amctc.nb_utilisations < amctc.limite THEN am.id_am ELSE -1 END AS idAm " +
                "FROM am_conditions_types_codes amctc " +
                "JOIN am_conditions amc ON amc.id_am_condition = amctc.id_am_condition" +
                " JOIN am_conditions_groupes amcg ON amcg.id_am_condition_groupe = amc.id_am_condition_groupe" +
                " JOIN animations_marketing am ON amcg.id_am = am.id_am AND am.actif = 1";

        List<HashMap<String, Object>> codePromoTemp = QueryExecutor.rawSelect(REQ_BASE_CODEPROMO + " WHERE amctc.code_promo = " + DatabaseUtils.sqlEscapeString(couponRef) + " COLLATE NOCASE");

        if(couponTemp.isEmpty() && codePromoTemp.isEmpty()){
            listener.onError(activity.getResources().getString(R.string.coupon_invalide));
        }else if(!couponTemp.isEmpty()) {
            Long idAm = GetterUtil.getLong(couponTemp.get(0), "idAm");
            // When idAm is -1 (inactive or exhausted), the code is reported as invalid.
            if(idAm > 0){
                Log_Dev.am.d(LMBHttpRequestNew.class, "onBarcodeScanned", "Coupon "+couponRef+" ajouté au document");
                DocHolder.getInstance().setCoupon(couponRef);
                listener.ok(idAm);
            }else{
                listener.onError(activity.getResources().getString(R.string.coupon_invalide));
            }
        }else{
            Long idAm = GetterUtil.getLong(codePromoTemp.get(0), "idAm");
            if(idAm > 0){
                Log_Dev.am.d(LMBHttpRequestNew.class, "onBarcodeScanned", "Code promo "+couponRef+" ajouté au document");
                DocHolder.getInstance().setCodePromo(couponRef);
                listener.ok(idAm);
            }else{
                listener.onError(activity.getResources().getString(R.string.coupon_invalide));
            }
        }
    }

    public interface getCouponsStatusListener{
        void ok(Long idAm);
        void onError(String message);
    }

    public interface SearchClientListener{
        void onClientFound(Client client);
        void onDummyClient(Client client, Origine origine);
        void onNotFound(String message);
        void onAfficheMessage(String message);
    }

    public enum Origine{
        erreur, mauvaise_enseigne
    }

    /**
     * Records a COUPON_BURN action on the document before sending the request, so the action
     * exists even if the call never completes. With no network it is marked degraded on the
     * document, and onNoInternet is called instead of onError.
     */
    public static void burnCoupon(final LMDocument document, String code, burnCouponListener listener) {
        JSONObject params = new JSONObject();
        try {
            params.put("code", code);
        } catch (JSONException ignored) {

        }

        LMDocument.ActionLMB action = new LMDocument.ActionLMB(LMDocument.ActionLMB.Type.COUPON_BURN);
        action.addParam("url", ApiUtil.PrefixApi.WS + ApiUtil.APIs.BURN_COUPON.toString());
        action.addParams(params);
        document.addActionLMB(action);

        final LMDocument.ActionLMB finalAction = action;
        LMBHttpRequestNew request = new LMBHttpRequestNew(ApiUtil.PrefixApi.WS, ApiUtil.APIs.BURN_COUPON.toString(), new httpResponseListenerNew() {
            @Override
            public void onFailed(int errorCode, String errorMessage) {
                if( errorCode == HttpRequestNew.CustomHttpErrorCode.NETWORK_OFFLINE.getErrorCode()){
                    document.setActionDegrade(finalAction);
                    listener.onNoInternet();
                }else{
                    listener.onError(errorMessage);
                }
            }

            @Override
            public void onSuccess(HttpResponseNew httpResponse) {
                listener.onBurned();
            }
        });
        // false is passed as the acceptUtf8 flag, the same parameter RequestBuilder.execute
        // forwards.
        request.executePost(params.toString(), false);
    }

    /**
     * Asks the server to create a coupon for a marketing campaign. Like burnCoupon, it records a
     * COUPON_CREATE action on the document first and marks it degraded when offline.
     */
    public static void generateAMCoupon(final LMDocument document,Long id_am, createCouponListener listener) {
        JSONObject params = new JSONObject();
        try {
            params.put("id_am", id_am);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        LMDocument.ActionLMB action = new LMDocument.ActionLMB(LMDocument.ActionLMB.Type.COUPON_CREATE);
        action.addParam("url", ApiUtil.PrefixApi.WS + ApiUtil.APIs.CREATE_COUPON.toString());
        action.addParams(params);
        document.addActionLMB(action);

        final LMDocument.ActionLMB finalAction = action;
        LMBHttpRequestNew request = new LMBHttpRequestNew(ApiUtil.PrefixApi.WS, ApiUtil.APIs.CREATE_COUPON.toString(), new httpResponseListenerNew() {
            @Override
            public void onFailed(int errorCode, String errorMessage) {
                if( errorCode == HttpRequestNew.CustomHttpErrorCode.NETWORK_OFFLINE.getErrorCode()){
                    document.setActionDegrade(finalAction);
                    listener.onNoInternet();
                }else{
                    listener.onError(errorMessage);
                }
            }

            @Override
            public void onSuccess(HttpResponseNew httpResponse) {
                JSONObject response = httpResponse.body;
                // The status is compared with matches(), a regex test. Since the pattern is the
                // plain enum name "created", it acts as an exact match on the whole string.
                if(GetterUtil.getString(response, "statut").matches(AMDocLine.Coupon.CouponStatut.created.name())){
                    listener.onSuccess(GetterUtil.getString(response, "code"));
                }else{
                    listener.onError(GetterUtil.getString(response, "error"));
                }

            }
        });
        request.executePost(params.toString(), false);
    }

    // ***********************************************//
    // ****************** ARTICLES *******************//
    // ***********************************************//
    public interface ArticleSaveListener<ARTICLE extends LMBArticle>{
        void onSuccess(ARTICLE article);
        void onError(String message);
    }

    /**
     * Creates an article on the server. A new LM uuid is set first, so each call sends a fresh
     * identity. The server's reply, not the given object, is parsed, saved locally with
     * insert-or-replace, and passed to onSuccess.
     */
    public static <ARTICLE extends LMBArticle> void createArticle(ARTICLE article, ArticleSaveListener listener){
        article.recreateUuidLm();
        JSONObject jsonObject = new JSONObject(article.getParams());
        if(Log_Dev.article.d()) Log_Dev.article.d(LMBHttpRequestNew.class, "createArticle", jsonObject.toString());
        LMBHttpRequestNew request = new LMBHttpRequestNew(ApiUtil.PrefixApi.WS, ApiUtil.APIs.ROVERCASH_ARTICLE.toString(), new httpResponseListenerNew() {
            @Override
            public void onFailed(int errorCode, String errorMessage) {
                Log_Dev.article.i(LMBHttpRequestNew.class, "createArticle#onFailed", "Echec de la création de l'article: " + errorCode + " : " + errorMessage);
                listener.onError(errorMessage);
            }

            @Override
            public void onSuccess(HttpResponseNew httpResponse) {
                JSONObject body = httpResponse.body;
                LMBArticle responseArticle = (LMBArticle) new LMBArticleFactory().update(body).getModel();
                QueryExecutor.insertOrReplace(responseArticle);
                listener.onSuccess(responseArticle);
            }
        });
        // The creation endpoint may answer 201 Created, which must count as success here.
        request.addAcceptedSuccessCode(201);
        request.executePost(jsonObject.toString(), false);
    }

    public enum UpdateCommandeWhat{
        ALL,
        STATUT,
        ADRESS
    }

    public interface CommnandeListener{
        void onSuccess();
        void onFailed();
    }

    /**
     * Sends the changed part of an order as a PUT to the orders API at "/" + uuid. An order with
     * no uuid yet was never sent, so it is saved and sent whole through saveAndSend. In that
     * branch the listener is never called.
     */
    public static void updateCommande(LMBCommande newCommande, UpdateCommandeWhat what, CommnandeListener listener) {
        String UUID = newCommande.getLmUuid();
        if(StringUtils.isBlank(UUID)){
            newCommande.saveAndSend();
            return;
        }

        JSONObject params = formatWithWhat(newCommande, what);
        LMBHttpRequestNew httpRequestNew = new LMBHttpRequestNew(ApiUtil.PrefixApi.WS, ApiUtil.APIs.API_COMMANDES.toString(), new httpResponseListenerNew() {
            @Override
            public void onFailed(int errorCode, String errorMessage) {
                listener.onFailed();
            }

            @Override
            public void onSuccess(HttpResponseNew responseParam) {
                listener.onSuccess();
            }
        });
        // The same JSON goes both to setParams and, below, as the PUT body.
        httpRequestNew.setParams(params);

        httpRequestNew.executePut(params.toString(),"/"+UUID,false);
    }

    /**
     * Picks the fields to send: every parameter for ALL, only commande_statut for STATUT, and the
     * seven delivery fields for ADRESS. Each value is read as a string through getDataAsString.
     */
    private static JSONObject formatWithWhat(LMBCommande newCommande, UpdateCommandeWhat what){
        switch (what){
            case ALL: return new JSONObject(newCommande.getParams());
            case STATUT: {
                JSONObject result = new JSONObject();
                try {
                    result.put("commande_statut", newCommande.getDataAsString("commande_statut"));
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                return result;
            }
            case ADRESS:
           {
                JSONObject result = new JSONObject();
                try {
                    result.put("livraison_adresse", newCommande.getDataAsString("livraison_adresse"));
                    result.put("livraison_cp", newCommande.getDataAsString("livraison_cp"));
                    result.put("livraison_id_etat", newCommande.getDataAsString("livraison_id_etat"));
                    result.put("livraison_id_pays", newCommande.getDataAsString("livraison_id_pays"));
                    result.put("livraison_id_stock", newCommande.getDataAsString("livraison_id_stock"));
                    result.put("id_livraison_mode", newCommande.getDataAsString("id_livraison_mode"));
                    result.put("livraison_note", newCommande.getDataAsString("livraison_note"));
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                return result;
            }
            default:
                return null;
        }
    }

    public interface createCouponListener{
        void onSuccess(String code);
        void onNoInternet();
        void onError(String message);
    }

    public interface burnCouponListener{
        void onBurned();
        void onNoInternet();
        void onError(String message);
    }

    /**
     * A RequestBuilder that shares one request among callers. Listeners queue up, one network call
     * runs at a time, and a successful result is kept for duration milliseconds, 10 s by default.
     * Listeners added within that window get the cached response at once.
     */
    public static class CachedRequest extends RequestBuilder{

        public static class Result{
            public boolean success;
            public int code;
            public String message;
            public HttpResponseNew response;
        }

        protected Result result;
        /**
         * Pending callers, guarded by synchronizing on the list itself. Each delivery empties it,
         * so every listener is called at most once per result.
         */
        private List<httpResponseListenerNew> listeners = new ArrayList<>();
        private long duration = 10 * 1000;
        /**
         * Time in epoch milliseconds until which the cached success is served. Starting at 0, the
         * first execute always goes to the network.
         */
        private long expiration = 0;
        private boolean loading = false;

        public CachedRequest( HttpMethods.OkMethod okMethod, ApiUtil.APIs api){
            super(okMethod, api);
        }

        public static CachedRequest createGet(ApiUtil.APIs api){ return new CachedRequest(HttpMethods.GET, api);}

        @Override
        public void setListener(httpResponseListenerNew listener) {
            synchronized (listeners) {
                listeners.add(listener);
            }
        }

        @Override
        public void execute() {
            // Three cases: cache expired and idle starts a request; cache expired with a request
            // in flight just leaves the new listener queued; cache fresh delivers the stored
            // result right away.
            if (expiration < System.currentTimeMillis()) {
                if (!loading) {
                    loading = true;
                    super.setListener(new httpResponseListenerNew() {
                        @Override
                        public void onSuccess(HttpResponseNew httpResponse) {
                            onHttpSuccess(httpResponse);
                        }

                        @Override
                        public void onFailed(int errorCode, String errorMessage) {
                            onHttpFailed(errorCode, errorMessage);
                        }
                    });
                    super.execute();
                }
            }else{
                sendResult();
            }
        }

        protected void onHttpFailed(int errorCode, String errorMessage) {
            result = new Result();
            result.success = false;
            result.code = errorCode;
            result.message = errorMessage;
            // A failure clears the expiry, so the next execute retries at once instead of serving
            // the error. The listeners waiting now still receive it.
            expiration = 0;
            loading = false;

            sendResult();
        }

        protected void onHttpSuccess(HttpResponseNew httpResponse) {
            result = new Result();
            result.success = true;
            result.response = httpResponse;

            // For example, a success at t = 1 000 000 ms is served from cache until t = 1 010 000
            // ms.
            expiration = System.currentTimeMillis() + duration;
            loading = false;
            sendResult();
        }

        private void sendResult(){
            synchronized (listeners) {
                // Cleared before delivery under the same lock, so a listener added during delivery
                // is kept for the next result and not called twice.
                List<httpResponseListenerNew> pending = new ArrayList<>(listeners);
                listeners.clear();
                for (httpResponseListenerNew listener : pending) {
                    if(result.success){
                        listener.onSuccess(result.response);
                    }else {
                        listener.onFailed(result.code, result.message);
                    }
                }
            }
        }
    }

    /**
     * Describes a request by its API entry, HTTP method, body and listener, then builds and sends
     * a signed LMBHttpRequestNew on execute. The prefix and action both come from the APIs entry,
     * and 201 counts as success.
     */
    public static class RequestBuilder{

        private HttpMethods.OkMethod okMethod;
        private ApiUtil.APIs api;
        private httpResponseListenerNew listener;
        private boolean acceptUtf8 = false;
        /**
         * Starts as an empty object, so a request with no added parameters sends "{}" as its body,
         * or no query parameters for GET.
         */
        private JSONObject body = new JSONObject();

        private RequestBuilder(HttpMethods.OkMethod okMethod, ApiUtil.APIs api){
            this.okMethod = okMethod;
            this.api = api;
        }

        public static RequestBuilder createGet(ApiUtil.APIs api){ return new RequestBuilder(HttpMethods.GET, api);}
        public static RequestBuilder createPut(ApiUtil.APIs api){ return new RequestBuilder(HttpMethods.PUT, api);}
        public static RequestBuilder createPost(ApiUtil.APIs api){ return new RequestBuilder(HttpMethods.POST, api);}

        public void setListener(httpResponseListenerNew listener){
            this.listener = listener;
        }

        public void addBodyParam(String key, Object value){
            Utils.JSONUtils.put(body, key, value);
        }

        public JSONObject getBodyParams(){
            return body;
        }

        public void setAcceptUtf8(boolean acceptUtf8) {
            this.acceptUtf8 = acceptUtf8;
        }

        public String getURL() {
            return api.getPrefix() + api.toString();
        }

        protected LMBHttpRequestNew buildRequest() {
            // The forwarder reads RequestBuilder.this.listener only when a response arrives. A
            // listener set after execute is therefore still called, and a null one is skipped.
            LMBHttpRequestNew request = new LMBHttpRequestNew(api.getPrefix(), api.toString(), new httpResponseListenerNew() {
                @Override
                public void onFailed(int errorCode, String errorMessage) {
                    if (RequestBuilder.this.listener != null) RequestBuilder.this.listener.onFailed(errorCode, errorMessage);
                }

                @Override
                public void onSuccess(HttpResponseNew httpResponse) {
                    if (RequestBuilder.this.listener != null) RequestBuilder.this.listener.onSuccess(httpResponse);
                }
            });
            request.addAcceptedSuccessCode(201);
            return request;
        }

        public void execute() {
            LMBHttpRequestNew request = buildRequest();

            // At most one branch runs. Any other method is built but never sent.
            if(okMethod == HttpMethods.POST)
                request.executePost(body.toString(), acceptUtf8);

            if(okMethod == HttpMethods.PUT)
                request.executePut(body.toString(),"", acceptUtf8);

            if(okMethod == HttpMethods.GET) {
                // A GET carries no body, so the collected parameters go into the query string
                // instead.
                request.setParams(body);
                request.executeGet();
            }
        }
    }
}
