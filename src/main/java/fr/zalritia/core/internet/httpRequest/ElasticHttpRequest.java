/*
 * Sends authenticated requests to a log search server whose host, port, user and password come
 * from the ELK_Datas singleton. Static helpers each build one request and run it at once. Each
 * helper wraps the caller's listener in an anonymous response handler that turns HTTP outcomes
 * into that listener's few callbacks. Index helpers use the index name as the path, while bulk
 * posts newline-terminated lines to the bulk endpoint and inspects the per-item results.
 */
package fr.zalritia.core.internet.httpRequest;

import fr.zalritia.core.logger.ELK_Datas;
import fr.zalritia.core.logger.Log_Dev;
import fr.zalritia.core.logger.Log_Interne;
import fr.zalritia.core.utils.GetterUtil;

import java.io.File;
import java.net.HttpURLConnection;

import org.json.JSONArray;
import org.json.JSONObject;

import qz.Base64;

/**
 * Classe de requet pour ElasticSearch
 *
 *
 * Permet de gérer les index et d'envoyer des logs en bulk.
 *
 */
public class ElasticHttpRequest extends HttpRequestNew {

    /**
     * Callbacks from bulk: done(true) when the response reports no errors, doneWithError when its
     * errors flag is true, illegalFormat on HTTP 400, 403 or 500, and done(false) on any other
     * failure code.
     */
    public interface BulkListener{
        void done(boolean ok);
        void illegalFormat();
        void doneWithError();
    }

    private ElasticHttpRequest(String finalUrl, httpResponseListenerNew httpResponseListener){
        super(ELK_Datas.getInstance().getUrl()+":"+ ELK_Datas.getInstance().getPort(),"", finalUrl, httpResponseListener);
        addAcceptedSuccessCode(HttpURLConnection.HTTP_CREATED);

        int timeout = 120;
        setTimeouts(timeout, timeout, timeout);
    }

    @Override
    protected void buildRequest() {
        // Credentials are read from ELK_Datas on every build, joined as user:password and
        // Base64-encoded for HTTP Basic auth; getBytes uses the platform default charset.
        addHeader("Authorization", "Basic "+ Base64.encodeBytes((ELK_Datas.getInstance().getUser() + ":" + ELK_Datas.getInstance().getPassword()).getBytes()));
    }

    public static void get(httpResponseListenerNew responseListener){
        ElasticHttpRequest THIS = new ElasticHttpRequest("", responseListener);
        THIS.executeGet();
    }

    /**
     * Creates an index with an empty-body PUT on the index path; success passes on the
     * acknowledged flag from the body, and any failure code calls error() without details.
     */
    public static void createIndex(String indexName, CreateIndexListener listener){
        ElasticHttpRequest THIS = new ElasticHttpRequest(File.separator + indexName, new httpResponseListenerNew() {
            @Override
            public void onFailed(int code, String message) {
                listener.error();
            }

            @Override
            public void onSuccess(HttpResponseNew response) {
                JSONObject json = response.body;
                boolean acknowledge = GetterUtil.getBoolean(json, ELK_Keys.ACKNOWLEDGE);
                listener.created(acknowledge);
            }
        });

        THIS.executePut("");
    }

    public interface CreateIndexListener{
        void created(boolean created);
        void error();
    }

    /**
     * Probes an index with a GET: success means it exists, a 404 failure means found(false), and
     * any other failure code goes to error(), so callers can tell a missing index from an
     * unreachable server.
     */
    public static void checkIndex(String index, CheckIndexListener listener){

        ElasticHttpRequest THIS = new ElasticHttpRequest(File.separator + index, new httpResponseListenerNew() {
            @Override
            public void onFailed(int code, String message) {
                Log_Dev.request.i(getClass(), "checkIndex", "Failed "+code+": "+message);
                if(code == HttpURLConnection.HTTP_NOT_FOUND){
                    listener.found(false);
                }else{
                    listener.error();
                }
            }

            @Override
            public void onSuccess(HttpResponseNew response) {
                Log_Dev.request.i(getClass(), "checkIndex", "Success: index exist: "+index);
                listener.found(true);
            }
        });

        THIS.executeGet();
    }

    public interface CheckIndexListener{
        void found(boolean found);
        void error();
    }


    public static void bulk(String data, BulkListener listener){
        // The bulk format needs the body to end with a newline; data lacking one gets a space and
        // newline appended, e.g. "{...}" becomes "{...} \n", while text already ending in \n is
        // sent unchanged.
        String fData = data.endsWith("\n") ? data: data + " \n";

        ElasticHttpRequest THIS = new ElasticHttpRequest(ELK_API.BULK, new httpResponseListenerNew() {
            @Override
            public void onFailed(int code, String message) {
                Log_Interne.log.d(ElasticHttpRequest.class, "bulk", "OnFailed : " +code+": "+message);
                if(code == HttpURLConnection.HTTP_BAD_REQUEST ||  code == HttpURLConnection.HTTP_FORBIDDEN || code == HttpURLConnection.HTTP_INTERNAL_ERROR){
                    listener.illegalFormat();
                }else{
                    listener.done(false);
                }
            }

            @Override
            public void onSuccess(HttpResponseNew response) {
                JSONObject json = response.body;
                //Si errors = true, il faut venir lire le contenu de item

                boolean errors = GetterUtil.getBoolean(json, "errors", false);
                if(errors){
                    logError(json);
                }
                if(errors){
                    listener.doneWithError();
                }else{
                    listener.done(true);
                }
            }

            // Walks items in order and logs only the first entry whose index status is not 201,
            // then stops, so later failures go unlogged. A missing items array, or an item keyed
            // other than index, makes org.json throw, which is caught and printed.
            private void logError(JSONObject json) {
                try {
                    JSONArray jArray = json.getJSONArray("items");
                    for (int i = 0; i < jArray.length(); i++) {
                        JSONObject item = jArray.getJSONObject(i);
                        JSONObject index = item.getJSONObject("index");
                        int status = GetterUtil.getInt(index, "status");
                        if(status != HttpURLConnection.HTTP_CREATED){
                            JSONObject error = GetterUtil.getJson(index, "error");
                            String indexName = GetterUtil.getString(index, "_index");
                            Log_Interne.log.d(getClass(), "bulk",
                                    "Erreur lors de l'envois d'un log d'index " + indexName + " : " + error.toString());
                            return;
                        }
                    }
                }catch (Exception e){
                    e.printStackTrace();
                }
            }
        });

        THIS.executePost(fData);
    }

    public interface DeleteListener{
        void deleted(boolean acknowledge);
        void error();
    }
    public static void deleteIndex(String index, DeleteListener listener){

        ElasticHttpRequest THIS = new ElasticHttpRequest(File.separator + index, new httpResponseListenerNew() {
            @Override
            public void onFailed(int code, String message) {
                Log_Dev.request.d(getClass(), "", "");
                listener.error();
            }

            @Override
            public void onSuccess(HttpResponseNew response) {
                JSONObject json = response.body;
                boolean acknowledge = GetterUtil.getBoolean(json, ELK_Keys.ACKNOWLEDGE);
                listener.deleted(acknowledge);
            }
        });

        THIS.executeDelete();
    }

    static class ELK_Keys{
        static final String ACKNOWLEDGE = "acknowledged";
    }

    static class ELK_API{
        static final String BULK = "/_bulk";
    }
}
