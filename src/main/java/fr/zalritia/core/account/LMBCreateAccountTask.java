/*
 * Creates a client account on the licence server from the name, first name, email and password
 * given to the constructor. execute checks the network, builds the JSON body with the password
 * hashed by EncodeUtils.inMD5 and the stored terminal id, and posts it. The shared
 * responseListener then turns the HTTP outcome into one of the listener callbacks. On success, the
 * returned client id, the email and the password hash are written into the RoverCash variables,
 * where LMBMatchClientTask's no-argument-credentials constructor reads them back.
 */
package fr.zalritia.core.account;

import android.content.Context;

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

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Crée un compte client gratuit sur le serveur de licence : POST /api.php/Clients/ avec
 * {"nom", "prenom", "email", "password" (MD5), "id_terminal"}. Une réponse 200/201
 * {"id_client": n} enregistre les identifiants du client (email et MD5 du mot de passe) ; 409
 * signale un email déjà pris.
 */
public class LMBCreateAccountTask {

    /**
     * Keys of the request body, plus id_client, which is read from the response.
     */
    public static final String NOM = "nom";
    public static final String PRENOM = "prenom";
    public static final String EMAIL = "email";
    public static final String PASSWORD = "password";
    public static final String ID_TERMINAL = "id_terminal";
    public static final String ID_CLIENT = "id_client";

    /**
     * onFailNoConnection is also used when the body cannot be built, for any HTTP error other than
     * 409, and for a success that carries no positive id_client.
     */
    public interface OnCreateAccountResultListener {
        void onFailNoConnection();

        void onFailEmailExisting();

        void onAccountCreated();
    }

    private final Context context;
    private final String nom;
    private final String prenom;
    private final String email;
    private final String mdp;
    private final OnCreateAccountResultListener listener;

    /**
     * mdp is the password in clear; it is hashed once when the body is built and again when the
     * account is saved.
     */
    public LMBCreateAccountTask(Context context, String nom, String prenom, String email, String mdp, OnCreateAccountResultListener listener) {
        this.context = context;
        this.nom = nom;
        this.prenom = prenom;
        this.email = email;
        this.mdp = mdp;
        this.listener = listener;
    }

    public void execute() {
        // Without network the listener is told at once and no request is sent.
        if (!CommonsCore.isNetworkAvailable(context)) {
            listener.onFailNoConnection();
            return;
        }
        JSONObject body = new JSONObjectParcelable();
        try {
            body.put(NOM, nom);
            body.put(PRENOM, prenom);
            body.put(EMAIL, email);
            // Only the MD5 hash of the password leaves the device, never the clear text.
            body.put(PASSWORD, EncodeUtils.inMD5(mdp));
            body.put(ID_TERMINAL, RoverCashVariableInstance.ID_TERMINAL.get());
        } catch (JSONException e) {
            Log_Dev.api.e(getClass(), "execute", e);
            listener.onFailNoConnection();
            return;
        }
        // A 201 is added as an accepted success code so that it reaches onSuccess instead of
        // onFailed.
        new RCHttpRequestNew(ApiUtil.APIs.API_CLIENTS.toString(), responseListener)
                .addAcceptedSuccessCode(HttpURLConnection.HTTP_CREATED)
                .setResponseType(HttpRequestNew.ResponseType.JSON)
                .executePost(body.toString());
    }

    private final httpResponseListenerNew responseListener = new httpResponseListenerNew() {
        @Override
        public void onFailed(int httpStatus, String message) {
            Log_Dev.api.w(LMBCreateAccountTask.class, "onFailed", "Création du compte impossible : " + httpStatus + " " + message);
            // 409 is the only status mapped to an existing email; a 500, a timeout or any other
            // failure goes to onFailNoConnection.
            if (httpStatus == HttpURLConnection.HTTP_CONFLICT) {
                listener.onFailEmailExisting();
            } else {
                listener.onFailNoConnection();
            }
        }

        @Override
        public void onSuccess(HttpResponseNew response) {
            // A missing body is replaced by an empty object, so the id lookup falls back to -1
            // instead of failing.
            JSONObject body = response.body != null ? response.body : new JSONObject();
            long idClient = GetterUtil.getLong(body, ID_CLIENT, -1L);
            // An id of 0 or less, including the -1 default when id_client is absent, counts as a
            // failure and nothing is saved.
            if (idClient <= 0) {
                listener.onFailNoConnection();
                return;
            }
            // The id, email and hash are stored before onAccountCreated, so the listener already
            // sees the saved client.
            RoverCashVariableInstance.ROVERCASH_ID_CLIENT.set(String.valueOf(idClient));
            RoverCashVariableInstance.ROVERCASH_EMAIL_CLIENT.set(email);
            RoverCashVariableInstance.ROVERCASH_MD5_MDP_CLIENT.set(EncodeUtils.inMD5(mdp));
            listener.onAccountCreated();
        }
    };
}
