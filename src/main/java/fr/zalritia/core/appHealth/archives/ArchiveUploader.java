/*
 * Uploads a zipped archive to a server API as a multipart POST and reports the start, progress and
 * outcome to an UploaderListener. sendFile stores the archive, file and type in fields, then calls
 * the subclass hooks getAPI, getFormDatas and getPostJson to build the request, so those hooks are
 * only valid after sendFile has set the fields. Unless the archive is forced, the stored client
 * email and MD5 password are required and used as credentials. On success the zip may be deleted,
 * the subclass hook runs, the archive row is marked ok and the listener is told; failures are
 * mapped to UploadArchiveError values. ArchiveNFUploader records a legislation event on success,
 * while SaveUploader signs the zip and stores the norme name and signature on the sauvegardes row.
 */
package fr.zalritia.core.appHealth.archives;

import android.database.DatabaseUtils;

import fr.zalritia.core.CommonsCore;
import fr.zalritia.core.appHealth.archives.archiveNF.ArchivesNF;
import fr.zalritia.core.appHealth.archives.backup.Sauvegardes;
import fr.zalritia.core.auth.EncodeUtils;
import fr.zalritia.core.config.MappingManager;
import fr.zalritia.core.config.variable.instance.RoverCashVariableInstance;
import fr.zalritia.core.database.QueryExecutor;
import fr.zalritia.core.display.LMBDateFormatters;
import fr.zalritia.core.internet.api.utils.ApiUtil;
import fr.zalritia.core.internet.httpRequest.HttpResponseNew;
import fr.zalritia.core.internet.httpRequest.RCHttpRequestNew;
import fr.zalritia.core.internet.httpRequest.httpResponseListenerNew;
import fr.zalritia.core.json.parcelable.JSONObjectParcelable;
import fr.zalritia.core.logger.Log_Dev;
import fr.zalritia.core.nf525.Legislation;
import fr.zalritia.core.nf525.modele.fr.jet.NFEvenement;
import fr.zalritia.core.nf525.modele.fr.signature.SignatureUtils;
import fr.zalritia.core.sending.CountingRequestBody;

import java.io.File;
import java.net.HttpURLConnection;
import java.util.Date;
import java.util.HashMap;

import org.apache.commons.lang3.StringUtils;
import org.json.JSONException;
import org.json.JSONObject;

public abstract class ArchiveUploader<ARCHIVE extends ArchivesTables> {
    public static final String ID_TERMINAL = "id_terminal";
    public static final String SIGNATURE = "signature";
    public static final String APP_VERSION = "app_version";

    /**
     * Set by each sendFile call and read by the hooks and the success callback, so a second
     * sendFile on the same instance before a response arrives changes what the first response's
     * hooks see.
     */
    protected ARCHIVE archive;
    protected File zipFile;
    protected String type;

    /**
     * Hooks called from sendFile: the JSON body, the endpoint, and extra work on a successful
     * response.
     */
    abstract protected JSONObject getPostJson();
    abstract protected String getAPI();
    abstract protected void onUploadSuccess(HttpResponseNew response);


    public void sendFile(ARCHIVE archive, File file, String type, UploaderListener listener) {
        this.archive = archive;
        this.zipFile = file;
        this.type = type;

        RCHttpRequestNew rchrn;
        httpResponseListenerNew responser = new httpResponseListenerNew() {
            @Override
            public void onFailed(int errorCode, String mssg) {
                Log_Dev.sauvegarde.e(ArchiveUploader.class, "sendFile#onFailed", errorCode + " " + mssg, false);
                // A 401 is reported as a credentials error with its localized display message
                // rather than the request's own message.
                if (errorCode == HttpURLConnection.HTTP_UNAUTHORIZED) {
                    listener.onUploadFail(UploadArchiveError.ERROR_LOGIN_MDP, UploadArchiveError.ERROR_LOGIN_MDP.getDisplayMessage(CommonsCore.getContext()));
                } else if (errorCode == -1 || errorCode == -2) {
                    listener.onUploadFail(UploadArchiveError.ERROR_HTTP, mssg);
                } else {
                    // ERROR_SERVER is a shared enum constant, so its code carries the HTTP status
                    // only while the listener is notified and is then put back: 5009 with 500
                    // gives 5009500.
                    UploadArchiveError ERROR_SERVER = UploadArchiveError.ERROR_SERVER;
                    int baseCode = ERROR_SERVER.getCodeError();
                    ERROR_SERVER.setCodeError(baseCode * 1000 + errorCode);
                    listener.onUploadFail(UploadArchiveError.ERROR_SERVER, mssg);
                    ERROR_SERVER.setCodeError(baseCode);
                }
            }

            @Override
            public void onSuccess(HttpResponseNew hrn) {
                try {
                    // The zip is deleted before the hook and the status update, so if those fail
                    // afterwards the file is already gone.
                    if(listener.mustDeleteAfterSuccess()) {
                        zipFile.delete();
                    }

                    Log_Dev.sauvegarde.i(ArchiveUploader.class, "sendFile#onSuccess","Succès de la sauvegarde " + archive.getClass());
                    onUploadSuccess(hrn);
                    // Uses the archive captured from the sendFile argument; this writes the ok
                    // status to the archive's table.
                    archive.setOnSuccess();
                    listener.onTransfertOk();
                }catch(Exception e){
                    e.printStackTrace();
                    listener.onError(UploadArchiveError.ERROR_SET_STATUT_SUCCESS);
                }
            }
        };

        // Forced archives skip the stored-credentials check; getAPI also picks the force endpoint
        // for them.
        if(!archive.isForce()) {
            String email = RoverCashVariableInstance.ROVERCASH_EMAIL_CLIENT.get();
            String mdp = RoverCashVariableInstance.ROVERCASH_MD5_MDP_CLIENT.get();

            // Returning here means no request is built and the listener gets onUploadFail without
            // ever receiving onStart.
            if (StringUtils.isBlank(email) || StringUtils.isBlank(mdp)) {
                listener.onUploadFail(UploadArchiveError.ERROR_LOGIN_MDP, UploadArchiveError.ERROR_LOGIN_MDP.getDisplayMessage(CommonsCore.getContext()));
                return;
            }

            rchrn = new RCHttpRequestNew(getAPI(),
                    email, mdp,
                    responser
            );
        }else{
            // No stored credentials are read; an empty login and the MD5 of an empty password are
            // passed instead.
            rchrn = new RCHttpRequestNew(getAPI(),
                    "", EncodeUtils.inMD5(""),
                    responser
            );
        }


        // getFormDatas runs before executePost, so in SaveUploader the signature is computed and
        // cached here, before any response can arrive.
        HashMap<String, String> formDatas = getFormDatas();
        for(String key : formDatas.keySet()){
            Log_Dev.sauvegarde.i(ArchiveUploader.class, "sendFile", "addFormDataPart : " + key+" / "+formDatas.get(key));
            rchrn.addFormDataPart(key, formDatas.get(key));
        }
        // The zip goes in the "filedata" part with the zip media type, and byte progress is
        // forwarded unchanged to the listener.
        rchrn.addFile(FILE_DATA, ApiUtil.MediaTypes.ZIP, this.zipFile, new CountingRequestBody.Listener() {
            @Override
            public void onRequestProgress(long bytesWritten, long contentLength) {
                listener.onProgressUpload(bytesWritten, contentLength);
            }
        });

        // onStart fires only once the request is fully built, just before the POST.
        listener.onStart();

        String postBody = getPostJson().toString();
        rchrn.executePost(postBody);
        Log_Dev.sauvegarde.i(ArchiveUploader.class, "sendFile", "Envoi de l'archive : " + rchrn.getFinalUrl() + "\n" + "Body : " + postBody);
    }

    private static final String FILE_DATA = "filedata";
    private static final String NORME = "norme";

    /**
     * Base form fields are the terminal id, the upload type and the app version; subclasses extend
     * them by calling super.
     */
    protected HashMap<String, String> getFormDatas(){
        HashMap<String, String> out = new HashMap<>();
        out.put(ArchiveUploader.ID_TERMINAL, String.valueOf(MappingManager.getInstance().getVariableValue(RoverCashVariableInstance.ID_TERMINAL)));
        out.put("type", ArchiveUploader.this.type);
        out.put(ArchiveUploader.APP_VERSION, MappingManager.getInstance().getVariableValue(RoverCashVariableInstance.ROVERCASH_VERSION));

        return out;
    };



    public static class ArchiveNFUploader extends ArchiveUploader<ArchivesNF> {

        @Override
        protected String getAPI() {
            // The endpoint depends only on the archive's force flag.
            return (archive.isForce() ? ApiUtil.APIs.NF_SAVES_FORCE : ApiUtil.APIs.NF_SAVES).toString();
        }

        @Override
        protected JSONObject getPostJson() {
            // The body carries only the terminal id; a JSONException is printed and the object is
            // returned as built so far.
            JSONObject jo = new JSONObjectParcelable();
            try {
                jo.put(ID_TERMINAL, String.valueOf(MappingManager.getInstance().getVariableValue(RoverCashVariableInstance.ID_TERMINAL)));
            } catch (JSONException e) {
                e.printStackTrace();
            }
            return jo;
        }

        @Override
        protected void onUploadSuccess(HttpResponseNew hrn) {
            // A successful NF archive upload records a SAUVEGARDE event.
            Legislation.getInstance().enregistrerJet(NFEvenement.SAUVEGARDE);
        }
    }


    public static class SaveUploader extends ArchiveUploader<Sauvegardes>{
        /**
         * Written in getFormDatas and read in onUploadSuccess; it may be null when signing returns
         * null.
         */
        private String signatureZip;
        @Override
        protected String getAPI() {
            return (archive.isForce() ?ApiUtil.APIs.SAVES_FORCE:ApiUtil.APIs.SAVES).toString();
        }

        @Override
        protected JSONObject getPostJson() {
            JSONObject jo = new JSONObjectParcelable();
            try {
                jo.put(ID_TERMINAL, String.valueOf(MappingManager.getInstance().getVariableValue(RoverCashVariableInstance.ID_TERMINAL)));
                jo.put("type", type);
                // Only forced saves send a nom_sauvegarde taken from the archive.
                if(archive.isForce()){
                    jo.put("nom_sauvegarde", archive.getNomForce());
                }
                // The date is the zip's last-modified time formatted for requests;
                // File.lastModified gives 0, the epoch, for a missing file.
                jo.put("date", LMBDateFormatters.getFormatterForRequest().format(new Date(zipFile.lastModified())));
            } catch (JSONException e) {
                e.printStackTrace();
            }
            return jo;
        }

        @Override
        protected void onUploadSuccess(HttpResponseNew hrn) {
            // The norme column is updated only when the response has a body.
            if (hrn.body != null) {
                JSONObject normeObject = new JSONObject();
                try {
                    normeObject.put(NORME, Legislation.getInstance().getNormeName());
                    // putOpt skips a null signature, so the stored JSON then holds only the norme
                    // name.
                    normeObject.putOpt(SIGNATURE, signatureZip);
                } catch (JSONException e) {
                    e.printStackTrace();
                }

                // The JSON text is escaped as an SQL string literal and stored on the row matching
                // this archive's id.
                QueryExecutor.rawQuery("UPDATE sauvegardes SET norme = " + DatabaseUtils.sqlEscapeString(normeObject.toString()) + " WHERE id_sauvegarde = " + archive.id);
            }

        }

        @Override
        protected HashMap<String, String> getFormDatas() {
            HashMap<String, String> out = super.getFormDatas();

            // The signature is added as a form field only when signing produced a value.
            String signature = SignatureUtils.signerHashContenu(zipFile);
            signatureZip = signature;
            if(signature != null) {
                out.put(ArchiveUploader.SIGNATURE, signature);
            }


            return out;
        }
    }
}
