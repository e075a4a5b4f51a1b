/*
 * Asks the licence server for this terminal's licence and applies it to the app. The constructor
 * calls start, so the request goes out as soon as the object is built and no other call is needed.
 * start requires network and a positive stored terminal id, signs the request with client
 * credentials only when a client email is stored, and sends a GET for that terminal. The response
 * listener parses the licence name into RoverCashLicense.Licences, stores the optional client and
 * formula ids, and calls applyLicence. Every outcome ends in succeeded or failed, which the
 * answered flag reduces to a single callback.
 */
package fr.zalritia.core.account;

import fr.zalritia.core.CommonsCore;
import fr.zalritia.core.RoverCashLicense;
import fr.zalritia.core.config.MappingManager;
import fr.zalritia.core.config.variable.instance.RoverCashVariableInstance;
import fr.zalritia.core.database.DatabaseMaster;
import fr.zalritia.core.internet.api.utils.ApiUtil;
import fr.zalritia.core.internet.httpRequest.HttpRequestNew;
import fr.zalritia.core.internet.httpRequest.HttpResponseNew;
import fr.zalritia.core.internet.httpRequest.RCHttpRequestNew;
import fr.zalritia.core.internet.httpRequest.httpResponseListenerNew;
import fr.zalritia.core.logger.Log_Dev;
import fr.zalritia.core.model.licencesFonctionnalites.Fonctionnalites;
import fr.zalritia.core.model.licencesFonctionnalites.UtilsLicencesFonctionnalites;
import fr.zalritia.core.profile.ProfileHolder;
import fr.zalritia.core.utils.GetterUtil;

import java.net.HttpURLConnection;
import java.util.concurrent.atomic.AtomicBoolean;

import org.apache.commons.lang3.StringUtils;
import org.json.JSONObject;

/**
 * Demande au serveur de licence (R.string.serveur_licence) la licence du terminal :
 * GET /api.php/Terminaux/{id_terminal}/, réponse {"licence": "rc_standard", "id_client_licence": ..,
 * "id_licence_formule": ..}.
 * La tâche part d'elle-même dès sa construction et répond toujours une seule fois au listener :
 * onSuccess quand le serveur a donné une licence connue, qui devient la licence courante ;
 * onFailed sinon. Un refus explicite du serveur (401, 403, 404) ramène la licence à découverte ;
 * un serveur injoignable laisse la licence enregistrée telle quelle.
 */
public class LMBGetLicenceTask {

    public static final String LICENCE = "licence";
    public static final String ID_CLIENT_LICENCE = "id_client_licence";
    public static final String ID_LICENCE_FORMULE = "id_licence_formule";

    public interface GetLicenceListener {
        void onSuccess();

        void onFailed();
    }

    private final GetLicenceListener listener;
    /**
     * The first succeeded or failed call flips this with compareAndSet, so any later call is
     * dropped even if it comes from another thread.
     */
    private final AtomicBoolean answered = new AtomicBoolean(false);

    /**
     * Field initialisers, including answered and responseListener, run before this body, so start
     * can already use them; listener is assigned first so that a failure inside start still
     * reaches it.
     */
    public LMBGetLicenceTask(GetLicenceListener listener) {
        this.listener = listener;
        start();
    }

    private void start() {
        if (!CommonsCore.isNetworkAvailable(CommonsCore.getContext())) {
            Log_Dev.api.i(getClass(), "start", "Pas de réseau, licence non vérifiée");
            failed();
            return;
        }
        // A null or non-positive id means the terminal was never registered, so no request is made
        // and the stored licence is left as is.
        Long idTerminal = MappingManager.getInstance().getVariableValue(RoverCashVariableInstance.ID_TERMINAL);
        if (idTerminal == null || idTerminal <= 0) {
            Log_Dev.api.i(getClass(), "start", "Terminal non enregistré, licence non vérifiée");
            failed();
            return;
        }
        try {
            RCHttpRequestNew request = new RCHttpRequestNew(ApiUtil.APIs.TERMINAUX.toString(), responseListener);
            // Without a stored client email the request is sent unsigned.
            if (StringUtils.isNotBlank(RoverCashVariableInstance.ROVERCASH_EMAIL_CLIENT.get())) {
                request.setClientRCAuth();
            }
            request.setResponseType(HttpRequestNew.ResponseType.JSON);
            // The terminal id, for example 42, is passed as the path argument of the GET.
            request.executeGet(String.valueOf(idTerminal));
        } catch (Exception e) {
            Log_Dev.api.e(getClass(), "start", e);
            failed();
        }
    }

    private final httpResponseListenerNew responseListener = new httpResponseListenerNew() {
        @Override
        public void onFailed(int httpStatus, String message) {
            Log_Dev.api.w(LMBGetLicenceTask.class, "onFailed", "Licence refusée ou serveur injoignable : " + httpStatus + " " + message);
            // Only these three statuses downgrade the licence; a 500 or a timeout reaches failed
            // without calling applyLicence.
            if (httpStatus == HttpURLConnection.HTTP_UNAUTHORIZED
                    || httpStatus == HttpURLConnection.HTTP_FORBIDDEN
                    || httpStatus == HttpURLConnection.HTTP_NOT_FOUND) {
                applyLicence(RoverCashLicense.Licences.decouverte);
            }
            failed();
        }

        @Override
        public void onSuccess(HttpResponseNew response) {
            JSONObject body = response.body != null ? response.body : new JSONObject();
            // A missing key gives "", and a blank name skips the enum lookup.
            String name = GetterUtil.getString(body, LICENCE, "");
            RoverCashLicense.Licences licence = null;
            if (StringUtils.isNotBlank(name)) {
                try {
                    // valueOf needs an exact, case-sensitive constant name; an unknown name is
                    // logged and leaves licence null, which leads to failed.
                    licence = RoverCashLicense.Licences.valueOf(name);
                } catch (IllegalArgumentException e) {
                    Log_Dev.api.w(LMBGetLicenceTask.class, "onSuccess", "Licence inconnue : " + name);
                }
            }
            if (licence == null) {
                failed();
                return;
            }
            // Each id is written only when its key is present; an absent key keeps the previously
            // stored value.
            if (body.has(ID_CLIENT_LICENCE)) {
                RoverCashVariableInstance.ROVERCASH_ID_CLIENT_LICENCE.set(GetterUtil.getString(body, ID_CLIENT_LICENCE, ""));
            }
            if (body.has(ID_LICENCE_FORMULE)) {
                RoverCashVariableInstance.ROVERCASH_ID_LICENCE_FORMULE.set(GetterUtil.getString(body, ID_LICENCE_FORMULE, ""));
            }
            // The licence is applied before succeeded so that the listener already sees it as
            // current.
            applyLicence(licence);
            succeeded();
        }
    };

    /**
     * Enregistre la licence et, sur la base du profil ouvert (hors démo), ouvre les
     * fonctionnalités qu'elle comprend.
     */
    private static void applyLicence(RoverCashLicense.Licences licence) {
        RoverCashLicense.getInstance().setCurrentLicense(licence);
        // Features are only recomputed with an open database and an active profile that is not a
        // demo; otherwise only the licence is recorded.
        if (DatabaseMaster.getInstance().getDatabase() != null && ProfileHolder.getActive() != null && !ProfileHolder.isActiveProfileDemo()) {
            try {
                // An error here is logged and swallowed, so the licence stays set and the cache
                // below is still cleared.
                UtilsLicencesFonctionnalites.setFoncionnalitesDependingOnLicence(false);
            } catch (Exception e) {
                Log_Dev.api.e(LMBGetLicenceTask.class, "applyLicence", e);
            }
        }
        // Runs on every path through this method, whether or not features were recomputed.
        Fonctionnalites.clearAll();
    }

    private void succeeded() {
        // A null listener is allowed, and answered is still set, so no later callback can fire.
        if (answered.compareAndSet(false, true) && listener != null) {
            listener.onSuccess();
        }
    }

    private void failed() {
        if (answered.compareAndSet(false, true) && listener != null) {
            listener.onFailed();
        }
    }
}
