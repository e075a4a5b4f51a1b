/*
 * Runs a CAP address search for one client. The constructor seeds the current suggestion from the
 * client's stored address, and search sends a GET request carrying the step, the country, the
 * user's text and that suggestion's JSON content. The inner CapSearchListener takes each outcome
 * and relays it to the ProcessListener; every callback except validateField ends with
 * endingSearch. An error result locks the process for the country of the last search and replaces
 * the suggestion with one holding only the error quality.
 */
package fr.zalritia.core.capIntegration;

import android.content.Context;

import fr.zalritia.core.R;
import fr.zalritia.core.config.variable.datas.ConfigAPK;
import fr.zalritia.core.internet.httpRequest.CapHttpRequest;
import fr.zalritia.core.internet.httpRequest.HttpRequestNew;
import fr.zalritia.core.logger.Log_Dev;
import fr.zalritia.core.model.LMBPays;
import fr.zalritia.core.model.clients.GLClient;

import java.util.List;

import org.json.JSONObject;

public class CapAddresseProcess {

    private Context context;
    /**
     * Records the country of the latest search that was actually sent, so that error can lock on
     * its key.
     */
    private LMBPays lastPays = new LMBPays();
    private boolean isLocked=false;
    /**
     * Only read while isLocked is true, because the check in search short-circuits when the
     * process is unlocked.
     */
    private Long idPaysLocked = -123L;
    private CapObjectAddress suggestion;
    private CapQuality capQuality;
    private ProcessListener processListener;

    public CapAddresseProcess(Context context, ProcessListener capView, GLClient client){
        this.context = context;
        this.processListener = capView;
        selectSuggestion(CapObjectAddress.loadForClient(client));
    }

    /**
     * Does nothing while locked for this same country. Searching another country clears the lock
     * before the request is sent.
     */
    public void search(LMBPays pays, CapAddressStep step, String userDatas){
        if(!isLocked || pays.getKeyValue() != idPaysLocked) {
            lastPays = pays;
            isLocked = false;
            processListener.beginSearch();
            Log_Dev.cap.d(getClass(), "doSearch", "Appel de CAP ADDRESSE");
            // Sends the content of the current suggestion, so the request carries whatever state
            // the last selected or errored suggestion held.
            new CapHttpRequest.CapAdresseHttpRequest(step, pays, userDatas, suggestion.getContent(), capAdresseSearchListener)
                    .executeGet();
        }
    }

    public boolean isLocked(){
        return isLocked;
    }

    public CapObjectAddress getSuggestion() {
        return suggestion;
    }

    /**
     * Keeps capQuality in step with the chosen suggestion, so getCodeQualite reports the quality
     * of the latest selection.
     */
    public void selectSuggestion(CapObjectAddress suggestion) {
        this.suggestion = suggestion;
        capQuality = suggestion.getCodeQualite();
    }

    public CapQuality getCodeQualite() {
        return capQuality;
    }

    /**
     * Runs on the request's callbacks and shares isLocked, idPaysLocked, lastPays and suggestion
     * with search.
     */
    private CapHttpRequest.CapSearchListener capAdresseSearchListener = new CapHttpRequest.CapSearchListener() {
        @Override
        public void validate(CapObjectAddress obj) {
            Log_Dev.cap.d(getClass(), "doSearch", "Appel de CAP ADDRESSE : " + "validate " + obj.getContent().toString());
            processListener.endingSearch();
            processListener.validate();
        }

        @Override
        public void askSuggestions(List<CapObjectAddress> obj) {
            processListener.endingSearch();
            processListener.askSuggestions(obj);
        }

        // The message is dropped here; only the end of the search is signalled.
        @Override
        public void displayMessage(String message) {
            processListener.endingSearch();
        }

        @Override
        public void displayLockMessage(String message) {
            processListener.endingSearch();
            processListener.displayLockMessage(message);
        }

        @Override
        public void stop(String reason) {
            processListener.endingSearch();
        }

        // Unlike the other callbacks, it leaves the search open and only sets the state to OK.
        @Override
        public void validateField() {
            processListener.setStateOK();
        }

        @Override
        public void follow() {
            processListener.endingSearch();
        }

        @Override
        public void error(CapQuality capQuality) {
            Log_Dev.cap.d(getClass(), "doSearch", "Appel de CAP ADDRESSE : " + "Erreur " + capQuality.toJson().toString());
            isLocked=true;
            idPaysLocked=lastPays.getKeyValue();
            // Gives the suggestion empty content, so the next search sends an empty JSON object
            // along with the error quality.
            CapObjectAddress obj = new CapObjectAddress(capQuality, new JSONObject());
            selectSuggestion(obj);
            processListener.endingSearch();
        }

        @Override
        public void onFailed(int status, String errorMsg) {
            processListener.endingSearch();
            // A timeout shows the configured cap_adresse timeout in the message; any other failure
            // shows the HTTP status instead.
            if(status == HttpRequestNew.CustomHttpErrorCode.TIMEOUT.errorCode){
                int timeout = ConfigAPK.getTimeout(ConfigAPK.TimeoutConfig.TimeoutKey.cap_adresse);
                processListener.displayLockMessage(context.getString(R.string.cap_address_no_response_timeout_, timeout));
            }else{
                processListener.displayLockMessage(context.getString(R.string.cap_addresse_error, status));
            }
        }
    };

    /**
     * Implemented by the view that shows search progress, results, suggestions and blocking
     * messages.
     */
    public interface ProcessListener {
        void beginSearch();
        void endingSearch();
        void validate();
        void setStateOK();
        void displayLockMessage(String message);
        void askSuggestions(List<CapObjectAddress> obj);
    }
}
