/*
 * Lists upload and archive failures, each with a numeric code, a display-text resource and a
 * support-hint resource. Enum constants are shared, and their code and support hint can be changed
 * at runtime; ArchiveUploader briefly changes ERROR_SERVER's code while notifying a listener.
 */
package fr.zalritia.core.appHealth.archives;

import android.content.Context;

import fr.zalritia.core.R;

public enum UploadArchiveError {
    ALREADY_SAVE_TODAY(5001, R.string.sauvegarde_error_5001, -1),
    ERROR_FILE_UNEXIST(5002, R.string.sauvegarde_error_5002, R.string.sauvegarde_contact_assistance),
    INTERNET_NOT_AVAILABLE(5003, R.string.sauvegarde_error_5003, R.string.sauvegarde_connect_internet),
    ERROR_ZIPPING_DB(5004, R.string.sauvegarde_error_5004, R.string.sauvegarde_contact_assistance),
    ERROR_SET_STATUT_TRANSFERT(5005, R.string.sauvegarde_error_5005, R.string.sauvegarde_contact_assistance),
    ERROR_SET_STATUT_SUCCESS(5006, R.string.sauvegarde_error_5006, R.string.sauvegarde_contact_assistance),
    ERROR_LOGIN_MDP(5007, R.string.sauvegarde_error_5007, R.string.sauvegarde_actualiser),
    ERROR_HTTP(5008, R.string.sauvegarde_error_5008, R.string.sauvegarde_contact_assistance),
    ERROR_SERVER(5009, R.string.sauvegarde_error_5009, R.string.sauvegarde_contact_assistance),
    ERROR_EXCEPTION(5010, R.string.sauvegarde_error_5010, R.string.sauvegarde_contact_assistance);

    /**
     * Mutable on a shared constant, so any change is seen everywhere until it is set back.
     */
    int codeError;
    int displayMessage;
    int supportMessage;

    UploadArchiveError(int codeError, int displayMessage, int supportMessage){
        this.codeError = codeError;
        this.displayMessage = displayMessage;
        this.supportMessage = supportMessage;
    }

    public void setCodeError(int codeError) {
        this.codeError = codeError;
    }

    public int getCodeError() {
        return codeError;
    }

    public String getDisplayMessage(Context context){
        // No -1 guard here, unlike getSupportMessage.
        return context.getResources().getString(displayMessage);
    }

    public void setSupportMessage(int supportMessage) {
        this.supportMessage = supportMessage;
    }

    public String getSupportMessage(Context context){
        // A support resource of -1 yields an empty string; initially only ALREADY_SAVE_TODAY has
        // it.
        return supportMessage == -1 ? "" : context.getString(supportMessage);
    }

    public boolean isConnexion(){
        // True for the three connectivity-related errors: no internet, HTTP failure or server
        // error.
        return this == INTERNET_NOT_AVAILABLE || this == ERROR_HTTP || this == ERROR_SERVER;
    }
}
