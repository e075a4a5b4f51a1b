/*
 * Handles payment from a customer account held on the server for a contact. It provides a
 * Reglement subtype plus static helpers that create the account, debit or credit it, read its
 * balance, list its account ids and list its movements. Each helper builds a URL under the contact
 * API and usually a JSON body, then hands them to executeHttp through executePost, executePut or
 * executeGet. Results arrive later through the helper's listener interface. creation and
 * transaction also add an ActionLMB to the document before sending, and mark it degraded when the
 * failure is the network-offline code. Every failure is wrapped in Error, which maps HTTP codes to
 * a Type that yields the message shown to the user.
 */
package fr.zalritia.core.model.payment.reglements;

import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;

import fr.zalritia.core.CommonsCore;
import fr.zalritia.core.R;
import fr.zalritia.core.config.variable.instance.RoverCashVariableInstance;
import fr.zalritia.core.display.LMBPriceDisplay;
import fr.zalritia.core.internet.api.utils.ApiUtil;
import fr.zalritia.core.internet.api.utils.HttpMethods;
import fr.zalritia.core.internet.httpRequest.HttpRequestNew;
import fr.zalritia.core.internet.httpRequest.HttpResponseNew;
import fr.zalritia.core.internet.httpRequest.LMBHttpRequestNew;
import fr.zalritia.core.internet.httpRequest.httpResponseListenerNew;
import fr.zalritia.core.logger.Log_Dev;
import fr.zalritia.core.model.LMBDevise;
import fr.zalritia.core.model.clients.Client;
import fr.zalritia.core.model.document.LMDocument;
import fr.zalritia.core.model.payment.ReglementMode;
import fr.zalritia.core.profile.ProfileHolder;
import fr.zalritia.core.utils.GetterUtil;
import fr.zalritia.tpe.utils.Utils;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class ReglementCompteClient extends Reglement {

    /**
     * Parcelable factory that rebuilds instances through the protected Parcel constructor, so this
     * subtype survives being passed through a Parcel.
     */
    public static final Parcelable.Creator<ReglementCompteClient> CREATOR
            = new Parcelable.Creator<ReglementCompteClient>() {
        @Override
        public ReglementCompteClient createFromParcel(Parcel in) {
            return new ReglementCompteClient(in);
        }

        @Override
        public ReglementCompteClient[] newArray(int size) {
            return new ReglementCompteClient[size];
        }
    };

    public ReglementCompteClient(ReglementMode mode, JSONObject jo) {
        super(mode, jo);
    }

    public ReglementCompteClient(final ReglementMode mode, final BigDecimal amount) {
        super(mode, amount);
    }

    protected ReglementCompteClient(Parcel in) {
        super(in);
    }

    /**
     * Fixed identifier for this payment type; the cash subtype returns "1000" in the same method.
     */
    @Override
    public String getReglementIdGL() {
        return "2000";
    }

    /**
     * Shared callback for creation and transaction; both answer on the HTTP listener's callbacks,
     * not before the method returns.
     */
    public interface TransactionListener {
        void onSuccess();
        void onError(Error error);
    }

    /**
     * Sends a POST to the contact's comptes_clients endpoint with the amount and transaction id.
     * Unlike the read helpers, it does not run Error.check first, and client is dereferenced right
     * after logging, so it must not be null even though clientToString accepts null.
     */
    public static void creation(LMDocument document, String uuidTransaction, Client client, BigDecimal prixCreditUtilise, TransactionListener listener){
        Log_Dev.reglement.i(ReglementCompteClient.class, "creation", "["+clientToString(client)+", "+prixCreditUtilise+"]");
        String uuidClient = client.getLmUuid();

        final String url = ApiUtil.APIs.CONTACT + "/" + uuidClient + "/comptes_clients";

        JSONObject json = new JSONObject();
        // The sign is dropped, so -15.50 and 15.50 both send "15.50"; toPlainString keeps values
        // like 1E+2 as "100" rather than exponent notation.
        Utils.JSONUtils.put(json, "montant", prixCreditUtilise.abs().toPlainString());
        Utils.JSONUtils.put(json, "uuid_transaction", uuidTransaction);

        // The action gets the same URL and body as the request and is added to the document before
        // sending, so it is already there when onFailed marks it degraded.
        LMDocument.ActionLMB creation = new LMDocument.ActionLMB(LMDocument.ActionLMB.Type.PORTE_MONNAIE_ACTIVATION);
        creation.addParam("url", url);
        creation.addParams(json);
        document.addActionLMB(creation);

        executePost(url, json, new httpResponseListenerNew() {
            @Override
            public void onFailed(int httpErrorCode, String errMess) {
                // Only the network-offline code marks the action degraded; any other failure
                // leaves it on the document unchanged.
                if(httpErrorCode == HttpRequestNew.CustomHttpErrorCode.NETWORK_OFFLINE.getErrorCode()){
                    document.setActionDegrade(creation);
                }
                Log_Dev.api.w(ReglementCompteClient.class, "creation.onFailed : ", httpErrorCode+" : "+errMess+"\nUrl : "+url+"\nJson : "+json.toString());
                // The error's isDegrade flag follows the same offline test, so callers can tell an
                // offline failure from a server refusal.
                listener.onError(new Error(httpErrorCode, errMess, httpErrorCode == HttpRequestNew.CustomHttpErrorCode.NETWORK_OFFLINE.getErrorCode()));
            }

            @Override
            public void onSuccess(HttpResponseNew response) {
                Log_Dev.api.i(ReglementCompteClient.class, "creation.onSuccess", response.body.toString());
                listener.onSuccess();
            }
        });
    }

    /**
     * Debits or credits the account: isDebit alone chooses the "debiter" or "crediter" endpoint,
     * because the amount is always sent as an absolute value. The body also carries the document's
     * uuid, linking the movement to that document.
     */
    public static void transaction(LMDocument document, String uuidTransaction, String uuidClient, boolean isDebit, BigDecimal montant, TransactionListener listener){
        Log_Dev.reglement.i(ReglementCompteClient.class, "transaction", "["+uuidClient+", "+(isDebit ? "debit":"credit")+", "+montant+"]");
        final String url = ApiUtil.APIs.CONTACT + "/" + uuidClient + "/comptes_clients/" + (isDebit ? "debiter":"crediter");

        JSONObject json = new JSONObject();
        Utils.JSONUtils.put(json, "contact_uuid_lm", uuidClient);
        Utils.JSONUtils.put(json, "montant", montant.abs().toPlainString());
        Utils.JSONUtils.put(json, "uuid_transaction", uuidTransaction);
        Utils.JSONUtils.put(json, "uuid_document", document.getLmUuid());

        // Recorded on the document before the PUT, as in creation, so an offline failure can mark
        // it degraded.
        LMDocument.ActionLMB transaction = new LMDocument.ActionLMB(LMDocument.ActionLMB.Type.PORTE_MONNAIE_TRANSACTION);
        transaction.addParam("url", url);
        transaction.addParams(json);
        document.addActionLMB(transaction);

        executePut(url, json, new httpResponseListenerNew() {
            @Override
            public void onFailed(int httpErrorCode, String errMess) {
                if(httpErrorCode == HttpRequestNew.CustomHttpErrorCode.NETWORK_OFFLINE.getErrorCode()){
                    document.setActionDegrade(transaction);
                }
                Log_Dev.api.w(ReglementCompteClient.class, "transaction.onFailed : ", httpErrorCode+" : "+errMess+"\nUrl : "+url+"\nJson : "+json.toString());
                // The error message is parsed as JSON to read a ref_error code from the server's
                // reply.
                JSONObject j = GetterUtil.getJson(errMess);
                String refError = GetterUtil.getString(j, "ref_error");
                // A duplicate refusal is reported as success, so resending a transaction that the
                // server rejects as a duplicate does not reach the caller as an error.
                if(refError.equals("DUPLICATE_ELEMENT_FORBIDDEN")){
                    listener.onSuccess();
                } else {
                    listener.onError(new Error(httpErrorCode, errMess, httpErrorCode == HttpRequestNew.CustomHttpErrorCode.NETWORK_OFFLINE.getErrorCode()));
                }
            }

            @Override
            public void onSuccess(HttpResponseNew response) {
                Log_Dev.api.i(ReglementCompteClient.class, "transaction.onSuccess", response.body.toString());
                listener.onSuccess();
            }
        });
    }

    public interface SoldeListener {
        void onResult(BigDecimal solde);
        void onError(Error error);
    }

    /**
     * Two-step balance lookup: search returns the contact's account ids, then the balance of the
     * first id is fetched through the three-argument compte.
     */
    public static void compte(String uuidClient, final SoldeListener listener){
        Log_Dev.reglement.i(ReglementCompteClient.class, "compte", "["+uuidClient+"]");
        Error errorCheckClient = Error.check(uuidClient);
        if(errorCheckClient != null){
            listener.onError(errorCheckClient);
            return;
        }
        search(uuidClient, new SearchListener() {
            @Override
            public void onResult(List<String> clientComptesClients) {
                // An empty search result becomes a NO_ACCOUNT error with isDegrade false, and no
                // balance request is made.
                if(!clientComptesClients.isEmpty()) {
                    // When the contact has several accounts, only the first id in the response
                    // order is used.
                    String uuidCompteClient = clientComptesClients.get(0);
                    compte(uuidClient, uuidCompteClient, listener);
                }else{
                    listener.onError(new Error(Error.Type.NO_ACCOUNT, false));
                }
            }

            @Override
            public void onError(Error error) {
                listener.onError(error);
            }
        });
    }

    /**
     * Reads the balance with a GET on the account's own URL. Only uuidClient and the active
     * profile are checked; uuidCompteClient is placed in the URL as given.
     */
    public static void compte(String uuidClient, String uuidCompteClient, final SoldeListener listener){
        Log_Dev.reglement.i(ReglementCompteClient.class, "compte", "["+uuidClient+"]");
        Error errorCheckClient = Error.check(uuidClient);
        if(errorCheckClient != null){
            listener.onError(errorCheckClient);
            return;
        }

        final String url = ApiUtil.APIs.CONTACT + "/" + uuidClient + "/comptes_clients/" + uuidCompteClient;
        executeGet(url, new httpResponseListenerNew() {
            @Override
            public void onFailed(int httpErrorCode, String errMess) {
                Log_Dev.api.w(ReglementCompteClient.class, "compte.onFailed : ", httpErrorCode+" : "+errMess);
                listener.onError(new Error(httpErrorCode, errMess, httpErrorCode == HttpRequestNew.CustomHttpErrorCode.NETWORK_OFFLINE.getErrorCode()));
            }

            @Override
            public void onSuccess(HttpResponseNew response) {
                Log_Dev.api.i(ReglementCompteClient.class, "compte.onSuccess", response.body.toString());
                // A reply without "solde" yields zero, so a missing field and an empty account
                // look the same to the listener.
                BigDecimal result = GetterUtil.getBigDecimal(response.body, "solde", BigDecimal.ZERO);
                listener.onResult(result);
            }
        });
    }

    public interface SearchListener {
        void onResult(List<String> clientComptesClients);
        void onError(Error error);
    }

    /**
     * Lists the contact's account ids through a POST to the search endpoint, with the contact uuid
     * repeated in the body.
     */
    public static void search(String uuidClient, final SearchListener listener){
        Log_Dev.reglement.i(ReglementCompteClient.class, "search", "["+uuidClient+"]");
        Error errorCheckClient = Error.check(uuidClient);
        if(errorCheckClient != null){
            listener.onError(errorCheckClient);
            return;
        }
        final String url = ApiUtil.APIs.CONTACT + "/" + uuidClient + "/comptes_clients/search";
        JSONObject json = new JSONObject();
        Utils.JSONUtils.put(json, "contact_uuid_lm", uuidClient);

        executePost(url, json, new httpResponseListenerNew() {
            @Override
            public void onFailed(int httpErrorCode, String errMess) {
                Log_Dev.api.w(ReglementCompteClient.class, "search.onFailed : ", httpErrorCode+" : "+errMess);
                listener.onError(new Error(httpErrorCode, errMess, httpErrorCode == HttpRequestNew.CustomHttpErrorCode.NETWORK_OFFLINE.getErrorCode()));
            }

            @Override
            public void onSuccess(HttpResponseNew response) {
                Log_Dev.api.i(ReglementCompteClient.class, "search.onSuccess", response.body.toString());
                // Collects the "uuid_lm" of each entry in "comptes_clients", keeping the server's
                // order; compte relies on that order when it picks the first id.
                JSONArray jj = Utils.JSONUtils.getJSONArray(response.body, "comptes_clients");
                List<String> result = new ArrayList<>();
                for(int i = 0; i < jj.length(); i++){
                    JSONObject j = Utils.JSONUtils.getJSONObject(jj, i);
                    String idCompteClient = Utils.JSONUtils.getString(j, "uuid_lm");
                    result.add(idCompteClient);
                }
                listener.onResult(result);
            }
        });
    }

    public interface MouvementsListener {
        void onResult(List<JSONObject> mouvements);
        void onError(Error error);
    }

    /**
     * Lists an account's movements. The body asks for the montant, date and code_barre_document
     * fields, sorted by date descending.
     */
    public static void mouvements(String uuidClient, String uuidCompteClient, final MouvementsListener listener){
        Log_Dev.reglement.i(ReglementCompteClient.class, "mouvements", "["+uuidClient+"]");
        Error errorCheckClient = Error.check(uuidClient);
        if(errorCheckClient != null){
            listener.onError(errorCheckClient);
            return;
        }

        final String url = ApiUtil.APIs.CONTACT + "/" + uuidClient + "/comptes_clients/" + uuidCompteClient + "/transactions";
        JSONObject json = new JSONObject();
        Utils.JSONUtils.put(json, "contact_uuid_lm", uuidClient);
        Utils.JSONUtils.put(json, "compte_uuid_lm", uuidCompteClient);
        JSONArray champs = new JSONArray();
        Utils.JSONUtils.put(champs, "montant");
        Utils.JSONUtils.put(champs, "date");
        Utils.JSONUtils.put(champs, "code_barre_document");
        Utils.JSONUtils.put(json, "champs", champs);
        JSONObject tri = new JSONObject();
        Utils.JSONUtils.put(tri, "date", "desc");
        Utils.JSONUtils.put(json, "tri", tri);
        executePost(url, json, new httpResponseListenerNew() {
            @Override
            public void onFailed(int httpErrorCode, String errMess) {
                Log_Dev.api.w(ReglementCompteClient.class, "mouvements.onFailed : ", httpErrorCode+" : "+errMess);
                listener.onError(new Error(httpErrorCode, errMess, httpErrorCode == HttpRequestNew.CustomHttpErrorCode.NETWORK_OFFLINE.getErrorCode()));
            }

            @Override
            public void onSuccess(HttpResponseNew response) {
                Log_Dev.api.i(ReglementCompteClient.class, "mouvements.onSuccess", response.body.toString());
                JSONArray jj = Utils.JSONUtils.getJSONArray(response.body, "transactions");
                List<JSONObject> result = new ArrayList<>();
                // Each movement is passed on as its raw JSONObject; callers read the requested
                // fields themselves.
                for(int i = 0; i < jj.length(); i++){
                    JSONObject j = Utils.JSONUtils.getJSONObject(jj, i);
                    result.add(j);
                }
                listener.onResult(result);
            }
        });
    }

    private static void executePost(String url, JSONObject content, httpResponseListenerNew listener) {
        Log_Dev.api.i(ReglementCompteClient.class, "executePost :: url : ", url);
        executeHttp(HttpMethods.POST, url, content, listener);
    }

    private static void executePut(String url, JSONObject content, httpResponseListenerNew listener) {
        Log_Dev.api.i(ReglementCompteClient.class, "executePost :: url : ", url);
        executeHttp(HttpMethods.PUT, url, content, listener);
    }

    private static void executeGet(String url, httpResponseListenerNew listener) {
        Log_Dev.api.i(ReglementCompteClient.class, "executePost :: url : ", url);
        executeHttp(HttpMethods.GET, url, null, listener);
    }

    /**
     * Single request path for every account call. A null body becomes an empty object, 201 is
     * added as an accepted success code, and all calls share the same signing reference. Only one
     * branch matches the method; GET sends no body, and a method other than POST, PUT or GET sends
     * nothing.
     */
    private static void executeHttp(HttpMethods.OkMethod type, String url, JSONObject content, httpResponseListenerNew listener) {
        if(content == null){
            content = new JSONObject();
        }
        LMBHttpRequestNew curl = new LMBHttpRequestNew(ApiUtil.PrefixApi.WS, url, listener);
        curl.addAcceptedSuccessCode(201);
        curl.setRefSign("/contact/comptes_clients");
        if(type == HttpMethods.POST){
            curl.executePost(content.toString(), false);
        }
        if(type == HttpMethods.PUT){
            curl.executePut(content.toString(), "", false);
        }
        if(type == HttpMethods.GET){
            curl.executeGet();
        }
    }


    /**
     * Used only for logging, so a null client prints "null" instead of throwing here.
     */
    private static String clientToString(Client client) {
        if(client == null) return "null";
        return client.getNom_complet();
    }

    /**
     * Failure returned to every listener in this class. It is built either directly from a Type by
     * local checks, or from an HTTP code that is looked up among the Type values.
     */
    public static class Error{

        /**
         * Codes 1 and 2 come from local checks in check; the others are HTTP status codes matched
         * against the server's reply.
         */
        public enum Type {
            NO_LMB(1),
            NO_CLIENT(2),
            NOT_AUTHORIZED(401),
            NO_ACCOUNT(404),
            ACCOUNT_ALREADY_EXISTS(409),
            DEPASSEMENT_MONTANT_MAXIMUM_CREDIT(453),
            DEPASSEMENT_MONTANT_MAXIMUM_DEBIT(454),
            DEPASSEMENT_SEUIL_SUPERIEUR_COMPTE_CREDIT(455),
            DEPASSEMENT_SEUIL_INFERIEUR_COMPTE_DEBIT(456);

            private int codeHttp;
            Type(int codeHttp) {
                this.codeHttp = codeHttp;
            }

            /**
             * Starts from the generic error string. NOT_AUTHORIZED has no case, so it keeps that
             * default. Codes 453 to 455 return early with the configured limit, formatted in the
             * current currency, inserted into the message. NO_LMB, NO_CLIENT, NO_ACCOUNT,
             * ACCOUNT_ALREADY_EXISTS and 456 only pick a plain string.
             */
            public String getLibelle(Context context) {
                int rr = R.string.error_occur;
                switch (this){
                    case NO_LMB:
                        rr = R.string.no_lmb;
                        break;
                    case NO_CLIENT:
                        rr = R.string.no_client;
                        break;
                    case NO_ACCOUNT:
                        rr = R.string.no_account;
                        break;
                    case ACCOUNT_ALREADY_EXISTS:
                        rr = R.string.already_account_exists;
                        break;
                    case DEPASSEMENT_MONTANT_MAXIMUM_CREDIT:
                        String prettyPriceMaxCredit = LMBPriceDisplay.getDisplayablePriceWithDevise(RoverCashVariableInstance.PORTE_MONNAIE_MONTANT_MAXIMUM_TRANSACTION_CREDIT.get(), LMBDevise.getCurrentDevise());
                        return CommonsCore.getResourceString(context, R.string.error_api_453, prettyPriceMaxCredit);
                    case DEPASSEMENT_MONTANT_MAXIMUM_DEBIT:
                        String prettyPriceMaxDebit = LMBPriceDisplay.getDisplayablePriceWithDevise(RoverCashVariableInstance.PORTE_MONNAIE_MONTANT_MAXIMUM_TRANSACTION_DEBIT.get(), LMBDevise.getCurrentDevise());
                        return CommonsCore.getResourceString(context, R.string.error_api_454, prettyPriceMaxDebit);
                    case DEPASSEMENT_SEUIL_SUPERIEUR_COMPTE_CREDIT:
                        String prettyPriceSeuilSuperieur = LMBPriceDisplay.getDisplayablePriceWithDevise(RoverCashVariableInstance.PORTE_MONNAIE_SOLDE_MAXIMUM.get(), LMBDevise.getCurrentDevise());
                        return CommonsCore.getResourceString(context, R.string.error_api_455, prettyPriceSeuilSuperieur);
                    case DEPASSEMENT_SEUIL_INFERIEUR_COMPTE_DEBIT:
                        rr = R.string.error_api_456;
                        break;
                }
                return CommonsCore.getResourceString(context, rr);
            }
        }

        private Type type;
        private String messageHttp;
        private boolean isDegrade;

        private Error(Type type, boolean isDegrade) {
            this.type = type;
            this.isDegrade = isDegrade;
        }

        /**
         * Linear search over the Type values. A code that matches none of them, such as 500,
         * leaves type null, and getLibelle then falls back to the generic message.
         */
        private Error(int httpCode, String messageHttp, boolean isDegrade) {
            this.isDegrade = isDegrade;
            this.messageHttp = messageHttp;
            for(Type t : Type.values()){
                if(t.codeHttp == httpCode){
                    this.type = t;
                    break;
                }
            }
        }

        public String getLibelle(Context context){
            if (type != null) {
                return type.getLibelle(context);
            } else {
                return CommonsCore.getResourceString(context, R.string.error_occur);
            }
        }

        public Type getType() {
            return type;
        }
        public boolean isDegrade() {
            return isDegrade;
        }

        /**
         * Returns null when the call may proceed. The active profile is tested before the uuid, so
         * with no active profile the error is NO_LMB even if the uuid is also blank.
         */
        public static Error check(String uuidClient){
            boolean isLMBActif = ProfileHolder.isActiveProfileLMB();
            if(!isLMBActif){
                return new Error(Type.NO_LMB, false);
            }
            if(Utils.isBlank(uuidClient)){
                return new Error(Type.NO_CLIENT, false);
            }
            return null;
        }
    }
}
