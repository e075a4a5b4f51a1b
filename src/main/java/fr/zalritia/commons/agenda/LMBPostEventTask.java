/*
 * Creates, updates or deletes one agenda event through the web service. The static helpers map
 * each action to POST, PUT or DELETE and go through postEvent, which reports onFailNoConnection
 * when offline. Otherwise postEvent serialises the event with evenement.toJSON for that method and
 * runs a new task. execute builds the request with that JSON as parameters and sends it with the
 * chosen verb, and the response listener turns the outcome into onTaskAccomplished or
 * onFailRequest.
 */
package fr.zalritia.commons.agenda;

import android.content.Context;

import fr.zalritia.core.LMBLog;
import fr.zalritia.core.RCCore;
import fr.zalritia.core.internet.api.utils.ApiUtil;
import fr.zalritia.core.internet.api.utils.HttpMethods;
import fr.zalritia.core.internet.httpRequest.HttpRequestNew;
import fr.zalritia.core.internet.httpRequest.HttpResponseNew;
import fr.zalritia.core.internet.httpRequest.LMBHttpRequestNew;
import fr.zalritia.core.internet.httpRequest.httpResponseListenerNew;
import fr.zalritia.core.internet.utils.HttpUtils;
import fr.zalritia.core.model.agenda.LMBEvenement;

import java.io.File;
import java.net.HttpURLConnection;

import org.json.JSONObject;

public class LMBPostEventTask {

    private static final String TAG = LMBPostEventTask.class.getSimpleName();

    // API
    private static final String API_EVENEMENT = File.separator + RCCore.getAppKeyName() + File.separator + "Agenda/Event";
    private static final String DATA = "data";
    private static final String REF_ERROR = "ref_error";

    private JSONObject params;
    private HttpMethods.OkMethod method;
    private OnPostEventResultListener onPostEventResultListener;


    private LMBPostEventTask(JSONObject params, HttpMethods.OkMethod method,
                             OnPostEventResultListener onPostEventResultListener) {
        this.params = params;
        this.method = method;
        this.onPostEventResultListener = onPostEventResultListener;
    }

    public void execute() {
        LMBLog.d(getClass().getSimpleName(), "Lancement de la tâche");
        try {
            // 201 and 204 also count as success; the JSON is attached as parameters and, for POST
            // and PUT, also sent as the body.
            HttpRequestNew requete = new LMBHttpRequestNew(ApiUtil.PrefixApi.WS, API_EVENEMENT, responseListener)
                    .addAcceptedSuccessCode(HttpURLConnection.HTTP_CREATED, HttpURLConnection.HTTP_NO_CONTENT)
                    .setParams(params);
            // Methods are compared by reference with the HttpMethods constants; the static helpers
            // only ever pass POST, PUT or DELETE.
            if (method == HttpMethods.POST) {
                requete.executePost(params.toString(), false);
            } else if (method == HttpMethods.PUT) {
                requete.executePut(params.toString());
            } else if (method == HttpMethods.DELETE) {
                requete.executeDelete();
            }
        } catch (Exception e) {
            if (onPostEventResultListener != null) {
                onPostEventResultListener.onFailRequest();
            }
            LMBLog.exception(getClass().getSimpleName(), e.getMessage(), e);
        }
    }

    /**
     * Created with each task instance, so each request answers to the listener given to that task.
     */
    private httpResponseListenerNew responseListener = new httpResponseListenerNew() {
        @Override
        public void onFailed(int i, String s) {
            if (onPostEventResultListener != null) {
                onPostEventResultListener.onFailRequest();
            }
        }

        @Override
        public void onSuccess(HttpResponseNew httpResponse) {
            LMBLog.d(getClass().getSimpleName(), "L'évènement a été créé");

            if (onPostEventResultListener != null) {
                onPostEventResultListener.onTaskAccomplished();
            }
        }
    };


    /**
     * The no-connection path calls the listener without a null check, so callers must pass a
     * non-null listener.
     */
    private static void postEvent(HttpMethods.OkMethod method, LMBEvenement evenement, final OnPostEventResultListener onPostEventResultListener) {
        if (!HttpUtils.isConnected()) {
            onPostEventResultListener.onFailNoConnection();
            return;
        }

        // A new task is made per call, so requests never share parameters or listeners.
        new LMBPostEventTask(evenement.toJSON(method),
                method,
                onPostEventResultListener).execute();
    }

    // Methodes utilitaires, statiques

    public static void createEvent(Context context, LMBEvenement evenement, OnPostEventResultListener onPostEventResultListener) {
        // createEvent, editEvent and deleteEvent differ only in the verb passed on: POST, PUT and
        // DELETE.
        postEvent(HttpMethods.POST, evenement, onPostEventResultListener);
    }

    public static void editEvent(Context context, LMBEvenement evenement, OnPostEventResultListener onPostEventResultListener) {
        postEvent(HttpMethods.PUT, evenement, onPostEventResultListener);
    }

    public static void deleteEvent(Context context, LMBEvenement evenement, OnPostEventResultListener onPostEventResultListener) {
        postEvent(HttpMethods.DELETE, evenement, onPostEventResultListener);
    }


    // Interface
    public interface OnPostEventResultListener {
        void onTaskAccomplished();

        void onFailRequest();

        void onFailNoConnection();
    }
}
