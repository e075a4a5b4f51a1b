/*
 * Fetches a JSON array of records for a model type and turns it into model objects. execute sends
 * a client-authenticated GET tagged with the terminal id. The response listener routes success to
 * manageResponse and failure straight to the caller's listener. The passed element serves only as
 * a template, giving the endpoint, the runtime class to instantiate and the allowed field names.
 */
package fr.zalritia.core.internet.connecteurs.clientRC;

import fr.zalritia.core.config.MappingManager;
import fr.zalritia.core.config.variable.instance.RoverCashVariableInstance;
import fr.zalritia.core.internet.httpRequest.HttpRequestNew;
import fr.zalritia.core.internet.httpRequest.HttpResponseNew;
import fr.zalritia.core.internet.httpRequest.RCHttpRequestNew;
import fr.zalritia.core.internet.httpRequest.httpResponseListenerNew;
import fr.zalritia.core.model.LMBMetaModel;
import fr.zalritia.core.utils.GetterUtil;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class RCGetMessage<T extends LMBMetaModel & GetOnClientRC> {

    private httpResponseListenerNew responseListener = new httpResponseListenerNew() {
        @Override
        public void onFailed(int errorCode, String message) {
            // The error code and message are dropped; the caller only learns that the call failed.
            listener.onFailed();
        }

        @Override
        public void onSuccess(HttpResponseNew response) {
            manageResponse(response.array);
        }
    };

    private getListener listener;
    private T element;

    public RCGetMessage(T element, getListener listener){
        this.element = element;
        this.listener = listener;
    }

    public void execute(){

        new RCHttpRequestNew(element.getApi(), responseListener)
                .setClientRCAuth().setResponseType(HttpRequestNew.ResponseType.JSONARRAY)
                .addParams("id_terminal", GetterUtil.getString(
                        MappingManager.getInstance().getVariableValue(RoverCashVariableInstance.ID_TERMINAL)))
                .executeGet();
    }

    private void manageResponse(JSONArray array){
        List<T> listObject = new ArrayList<>();
        // Only keys listed in the model's DB fields are copied; e.g. with fields [nom], the object
        // {"nom":"x","extra":1} sets nom and skips extra.
        List<String> modelFields = Arrays.asList(element.getDBModel());
        for (int i = 0; i < array.length(); i++){
            try {
                JSONObject jsonObj = array.getJSONObject(i);
                // Each record gets a fresh instance of the element's runtime class, so a subclass
                // of T comes back as itself.
                T obj = (T) LMBMetaModel.instantiate(element.getClass());
                Iterator<String> it = jsonObj.keys();
                while (it.hasNext()){
                    String key = it.next();
                    try {
                        Object val = jsonObj.get(key);
                        if(modelFields.contains(key)){
                            obj.setData(key, val);
                        }

                    } catch (JSONException e) {
                        //ignored
                    }
                }
                // The key is read separately, by the name from getKeyName(), whether or not that
                // name is among the model fields.
                obj.setKeyValue(GetterUtil.getLong(jsonObj, obj.getKeyName()));
                listObject.add(obj);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        // Called even when the array is empty, with an empty list.
        listener.ok(listObject);
    }

    public interface getListener<T extends LMBMetaModel & GetOnClientRC>{
        public void ok(List<T> listSerializable);
        public void onFailed();
    }
}
