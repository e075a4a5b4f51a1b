/*
 * Checks a seller's login against the back office and blocks until an answer arrives. executeSync
 * starts an asynchronous GET whose listener stores either an LMBAuthObject or a warning string in
 * a one-slot array and then releases a one-count latch. The caller waits on that latch for up to
 * 30 seconds and tells the two kinds of result apart with instanceof.
 */
package fr.zalritia.core.auth;

import android.content.Context;

import fr.zalritia.core.CommonsCore;
import fr.zalritia.core.R;
import fr.zalritia.core.internet.api.utils.ApiUtil;
import fr.zalritia.core.internet.httpRequest.HttpRequestNew;
import fr.zalritia.core.internet.httpRequest.HttpResponseNew;
import fr.zalritia.core.internet.httpRequest.LMBHttpRequestNew;
import fr.zalritia.core.internet.httpRequest.httpResponseListenerNew;
import fr.zalritia.core.logger.Log_Dev;

import java.net.HttpURLConnection;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.json.JSONObject;

/**
 * Vérifie auprès du back office LMB du profil actif un vendeur dont le mot de passe local a
 * expiré (GET /ws/Account/Check?login=...). À appeler hors du thread principal : l'appel attend la
 * réponse.
 */
public class LMBAuthVendeurTask {

    public static final String LOGIN = "login";
    private static final int TIMEOUT_SECONDS = 30;

    private LMBAuthVendeurTask() {
    }

    /**
     * @return un LMBAuthObject quand le back office a répondu (accordé ou refusé), sinon le texte
     * d'avertissement à montrer (réseau absent, serveur injoignable ou en erreur).
     */
    public static Object executeSync(Context context, String login) {
        if (!CommonsCore.isNetworkAvailable(context)) {
            return CommonsCore.getResourceString(context, R.string.sys_error_need_network);
        }
        // A one-element array lets the anonymous listener, which can only capture effectively
        // final locals, hand back its result.
        final Object[] result = new Object[1];
        final CountDownLatch latch = new CountDownLatch(1);
        httpResponseListenerNew listener = new httpResponseListenerNew() {
            @Override
            public void onFailed(int httpStatus, String message) {
                Log_Dev.vendeur.w(LMBAuthVendeurTask.class, "executeSync", "Vérification refusée ou impossible : " + httpStatus + " " + message);
                // Only 401 and 403 count as an answer that refuses the seller. Any other failure
                // status, such as 500, gives the same warning as a missing network.
                if (httpStatus == HttpURLConnection.HTTP_UNAUTHORIZED || httpStatus == HttpURLConnection.HTTP_FORBIDDEN) {
                    result[0] = LMBAuthObject.refused();
                } else {
                    result[0] = CommonsCore.getResourceString(context, R.string.sys_error_need_network);
                }
                latch.countDown();
            }

            @Override
            public void onSuccess(HttpResponseNew response) {
                // A success with no body is replaced by an empty object, so fromJson always
                // receives a non-null JSONObject.
                JSONObject body = response.body != null ? response.body : new JSONObject();
                result[0] = LMBAuthObject.fromJson(body);
                latch.countDown();
            }
        };
        new LMBHttpRequestNew(ApiUtil.PrefixApi.WS, ApiUtil.APIs.CHECK_LOGIN.toString(), listener)
                .addParams(LOGIN, login)
                .setResponseType(HttpRequestNew.ResponseType.JSON)
                .responseInBackground(true)
                .executeGet();
        try {
            // On a timeout the network warning is returned. A listener that fires later still
            // writes result[0], but nothing reads it.
            if (!latch.await(TIMEOUT_SECONDS, TimeUnit.SECONDS)) {
                return CommonsCore.getResourceString(context, R.string.sys_error_need_network);
            }
        } catch (InterruptedException e) {
            // Restores the interrupt flag so that code further up the stack still sees the
            // interruption.
            Thread.currentThread().interrupt();
            return CommonsCore.getResourceString(context, R.string.sys_error_need_network);
        }
        // Returning from await after the countdown makes the listener's write to result[0] visible
        // on this thread.
        return result[0];
    }
}
