/*
 * Uploads one file as a multipart POST to the logs API, tagged with the profile's canal id. The
 * outcome is reported to an optional progress listener. execute() builds the request and hands
 * responseListener to LMBHttpRequestNew, which calls it back with success or failure.
 */
package fr.zalritia.core.sending;

import fr.zalritia.core.internet.api.utils.ApiUtil;
import fr.zalritia.core.internet.httpRequest.HttpResponseNew;
import fr.zalritia.core.internet.httpRequest.LMBHttpRequestNew;
import fr.zalritia.core.internet.httpRequest.httpResponseListenerNew;
import fr.zalritia.core.json.parcelable.JSONObjectParcelable;
import fr.zalritia.core.profile.RoverCashProfile;

import java.io.File;

import org.json.JSONException;
import org.json.JSONObject;

@Deprecated
public class LMBSendingDataTask{

    private static final String ID_CANAL = "id_edi_canal";
    private static final String FILE = "filedata";

    private RoverCashProfile profile;
    private File file;

    private LMBSendingDataProcess.OnSendingDataProgress onSendingDataProgress;

    /**
     * This constructor leaves the listener null, so the upload runs but its outcome is never
     * reported.
     */
    public LMBSendingDataTask(RoverCashProfile profile, String filePath) {
        this.profile = profile;
        this.file = new File(filePath);
    }

    public LMBSendingDataTask(RoverCashProfile profile, File file, LMBSendingDataProcess.OnSendingDataProgress onSendingDataProgress) {
        this.profile = profile;
        this.file = file;
        this.onSendingDataProgress = onSendingDataProgress;
    }

    /**
     * Maps the HTTP result onto the two progress callbacks. The failure code and reason are not
     * passed on, and a null listener makes both outcomes silent.
     */
    private httpResponseListenerNew responseListener = new httpResponseListenerNew(){
        @Override
        public void onSuccess(HttpResponseNew response) {
            if(onSendingDataProgress != null){
                onSendingDataProgress.onTaskEnded();
            }
        }

        @Override
        public void onFailed(int code, String reason) {
            if(onSendingDataProgress != null){
                onSendingDataProgress.onTaskFailed();
            }
        }
    };

    public void execute() {
        JSONObject data = new JSONObjectParcelable();
        // If put throws, the exception is only printed and the request is still sent with an empty
        // JSON body.
        try{
            data.put(ID_CANAL, String.valueOf(profile.getIdCanal()));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // The canal id is sent twice, in the JSON body and as a form field, and the file goes
        // under the "filedata" part as text.
        new LMBHttpRequestNew(ApiUtil.APIs.LOGS.toString(), responseListener)
                .addFile(FILE, ApiUtil.MediaTypes.TEXT, file, null)
                .addFormDataPart(ID_CANAL, String.valueOf(profile.getIdCanal()))
                .executePost(data.toString());
    }
}
