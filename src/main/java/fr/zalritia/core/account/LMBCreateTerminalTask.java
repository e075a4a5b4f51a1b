/*
 * Registers the device with the licence server and keeps the terminal id it returns. execute
 * checks the network and fills the body with the device name, the version without build number and
 * the form factor. It then posts the body, and responseListener maps the result onto the three
 * callbacks. The stored ID_TERMINAL is what LMBGetLicenceTask and Ping read: until it is positive,
 * the first reports failure and the second skips its request.
 */
package fr.zalritia.core.account;

import android.content.Context;

import fr.zalritia.core.CommonsCore;
import fr.zalritia.core.internet.api.utils.ApiUtil;
import fr.zalritia.core.internet.httpRequest.HttpRequestNew;
import fr.zalritia.core.internet.httpRequest.HttpResponseNew;
import fr.zalritia.core.internet.httpRequest.RCHttpRequestNew;
import fr.zalritia.core.internet.httpRequest.httpResponseListenerNew;
import fr.zalritia.core.config.variable.instance.RoverCashVariableInstance;
import fr.zalritia.core.json.parcelable.JSONObjectParcelable;
import fr.zalritia.core.logger.Log_Dev;
import fr.zalritia.core.utils.GetterUtil;

import java.net.HttpURLConnection;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Enregistre l'appareil auprès du serveur de licence : POST /api.php/Terminaux/ avec
 * {"infos_terminal", "code_version", "device_type"} ; la réponse {"id_terminal": n} donne l'id
 * gardé dans la variable ID_TERMINAL.
 */
public class LMBCreateTerminalTask {

    public static final String ID_TERMINAL = "id_terminal";
    public static final String INFOS_TERMINAL = "infos_terminal";
    public static final String CODE_VERSION = "code_version";
    public static final String DEVICE_TYPE = "device_type";

    /**
     * onFailNoConnection covers both missing network before sending and a server that was not
     * reached.
     */
    public interface CreateTerminalListener {
        void onFailNoConnection();

        void onTerminalCreated();

        void onFailed();
    }

    private final Context context;
    private final CreateTerminalListener listener;

    public LMBCreateTerminalTask(Context context, CreateTerminalListener listener) {
        this.context = context;
        this.listener = listener;
    }

    public void execute() {
        if (!CommonsCore.isNetworkAvailable(context)) {
            listener.onFailNoConnection();
            return;
        }
        JSONObject body = new JSONObjectParcelable();
        try {
            body.put(INFOS_TERMINAL, CommonsCore.getDeviceName());
            body.put(CODE_VERSION, CommonsCore.getRoverCashVersionWithoutBuildNumber());
            // The form factor is "TAB" in tablet mode and "TEL" otherwise.
            body.put(DEVICE_TYPE, CommonsCore.isTabMode() ? "TAB" : "TEL");
        } catch (JSONException e) {
            Log_Dev.api.e(getClass(), "execute", e);
            listener.onFailed();
            return;
        }
        // A 201 is accepted as success, like in account creation.
        new RCHttpRequestNew(ApiUtil.APIs.TERMINAUX.toString(), responseListener)
                .addAcceptedSuccessCode(HttpURLConnection.HTTP_CREATED)
                .setResponseType(HttpRequestNew.ResponseType.JSON)
                .executePost(body.toString());
    }

    private final httpResponseListenerNew responseListener = new httpResponseListenerNew() {
        @Override
        public void onFailed(int httpStatus, String message) {
            Log_Dev.api.w(LMBCreateTerminalTask.class, "onFailed", "Création du terminal impossible : " + httpStatus + " " + message);
            // isUnreachable is true for a status below 100 or for the custom offline, timeout and
            // unknown-error codes; a 500, for example, goes to onFailed.
            if (LicenceServerErrors.isUnreachable(httpStatus)) {
                listener.onFailNoConnection();
            } else {
                listener.onFailed();
            }
        }

        @Override
        public void onSuccess(HttpResponseNew response) {
            // A missing body and a missing key both give -1, so either one ends in onFailed.
            long idTerminal = response.body != null ? GetterUtil.getLong(response.body, ID_TERMINAL, -1L) : -1L;
            if (idTerminal > 0) {
                // Stored as a long; an id of 0 or below is never stored.
                RoverCashVariableInstance.ID_TERMINAL.set(idTerminal);
                listener.onTerminalCreated();
            } else {
                listener.onFailed();
            }
        }
    };
}
