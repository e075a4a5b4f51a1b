package fr.zalritia.core.account;

import fr.zalritia.core.CommonsCore;
import fr.zalritia.core.auth.EncodeUtils;
import fr.zalritia.core.config.variable.instance.RoverCashVariableInstance;
import fr.zalritia.core.internet.api.utils.ApiUtil;
import fr.zalritia.core.internet.httpRequest.HttpRequestNew;
import fr.zalritia.core.internet.httpRequest.HttpResponseNew;
import fr.zalritia.core.internet.httpRequest.RCHttpRequestNew;
import fr.zalritia.core.internet.httpRequest.httpResponseListenerNew;
import fr.zalritia.core.json.parcelable.JSONObjectParcelable;
import fr.zalritia.core.logger.Log_Dev;
import fr.zalritia.core.utils.GetterUtil;

import java.net.HttpURLConnection;

import org.apache.commons.lang3.StringUtils;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Rattache le terminal à un client du serveur de licence : POST /api.php/MatchClient/ signé avec
 * l'email du client et le MD5 de son mot de passe, corps {"email", "id_terminal"}.
 * Réponse 200 {"id_client": n, "lmb": {"url", "code"}} :
 * - id_client absent : accès refusé (onConnectionFailed) ;
 * - pas de clé lmb : client sans back office (onConnectionGranted) ;
 * - lmb sans url ou sans code : back office attendu mais non fourni (onNoLMBProvided) ;
 * - lmb complet : onLMBProvided(url, code).
 * Avec saveClient, un client reconnu voit son email, le MD5 et son id enregistrés.
 * Le serveur non atteint donne onFailNoConnection, une autre erreur onConnectionFailed.
 */
public class LMBMatchClientTask {

    public static final String EMAIL = "email";
    public static final String ID_TERMINAL = "id_terminal";
    public static final String ID_CLIENT = "id_client";
    public static final String LMB = "lmb";
    public static final String LMB_URL = "url";
    public static final String LMB_CODE = "code";

    public interface OnConnectResultListener {
        void onConnectionFailed();

        void onFailNoConnection();

        void onConnectionGranted();

        void onNoLMBProvided();

        void onLMBProvided(String url, String code);
    }

    private final String email;
    private final String md5Password;
    private final boolean saveClient;
    private final OnConnectResultListener listener;

    /**
     * @param password mot de passe saisi, en clair
     */
    public LMBMatchClientTask(String email, String password, boolean saveClient, OnConnectResultListener listener) {
        this.email = email;
        this.md5Password = EncodeUtils.inMD5(password);
        this.saveClient = saveClient;
        this.listener = listener;
    }

    /**
     * Avec les identifiants client déjà enregistrés.
     */
    public LMBMatchClientTask(boolean saveClient, OnConnectResultListener listener) {
        this.email = RoverCashVariableInstance.ROVERCASH_EMAIL_CLIENT.get();
        this.md5Password = RoverCashVariableInstance.ROVERCASH_MD5_MDP_CLIENT.get();
        this.saveClient = saveClient;
        this.listener = listener;
    }

    public void execute() {
        if (!CommonsCore.isNetworkAvailable(CommonsCore.getContext())) {
            listener.onFailNoConnection();
            return;
        }
        if (StringUtils.isAnyBlank(email, md5Password)) {
            listener.onConnectionFailed();
            return;
        }
        JSONObject body = new JSONObjectParcelable();
        try {
            body.put(EMAIL, email);
            body.put(ID_TERMINAL, RoverCashVariableInstance.ID_TERMINAL.get());
        } catch (JSONException e) {
            Log_Dev.api.e(getClass(), "execute", e);
            listener.onConnectionFailed();
            return;
        }
        new RCHttpRequestNew(ApiUtil.APIs.MATCH_CLIENT.toString(), email, md5Password, responseListener)
                .setResponseType(HttpRequestNew.ResponseType.JSON)
                .executePost(body.toString());
    }

    private final httpResponseListenerNew responseListener = new httpResponseListenerNew() {
        @Override
        public void onFailed(int httpStatus, String message) {
            Log_Dev.api.w(LMBMatchClientTask.class, "onFailed", "Client non reconnu : " + httpStatus + " " + message);
            if (LicenceServerErrors.isUnreachable(httpStatus)) {
                listener.onFailNoConnection();
            } else {
                listener.onConnectionFailed();
            }
        }

        @Override
        public void onSuccess(HttpResponseNew response) {
            JSONObject body = response.body != null ? response.body : new JSONObject();
            long idClient = GetterUtil.getLong(body, ID_CLIENT, -1L);
            if (idClient <= 0) {
                listener.onConnectionFailed();
                return;
            }
            if (saveClient) {
                RoverCashVariableInstance.ROVERCASH_EMAIL_CLIENT.set(email);
                RoverCashVariableInstance.ROVERCASH_MD5_MDP_CLIENT.set(md5Password);
                RoverCashVariableInstance.ROVERCASH_ID_CLIENT.set(String.valueOf(idClient));
            }
            if (!body.has(LMB)) {
                listener.onConnectionGranted();
                return;
            }
            JSONObject lmb = body.optJSONObject(LMB);
            String url = lmb != null ? GetterUtil.getString(lmb, LMB_URL, "") : "";
            String code = lmb != null ? GetterUtil.getString(lmb, LMB_CODE, "") : "";
            if (StringUtils.isAnyBlank(url, code)) {
                listener.onNoLMBProvided();
            } else {
                listener.onLMBProvided(url, code);
            }
        }
    };
}
