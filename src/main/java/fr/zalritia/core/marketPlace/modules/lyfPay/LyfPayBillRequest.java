/*
 * Fetches one bill by its uuid with a GET on the bills path and reports the bill object or a
 * not-found outcome through BillListener; put sends a PUT with a small nested payload to the same
 * path. Both entry points store the uuid in the shared field first, because buildRequest appends
 * it to the URL when the request is built.
 */
package fr.zalritia.core.marketPlace.modules.lyfPay;

import fr.zalritia.core.internet.httpRequest.HttpResponseNew;
import fr.zalritia.core.internet.httpRequest.LyfPayHttpRequest;
import fr.zalritia.core.internet.httpRequest.httpResponseListenerNew;
import fr.zalritia.tpe.utils.Utils;

import org.json.JSONObject;

public class LyfPayBillRequest extends LyfPayHttpRequest {

    public static final String TEST = "22bd449b-223e-456c-9248-230d211e548a";

    private static String API_BILLS = "/bills";
    private String uuid;

    public LyfPayBillRequest() {
        super(API_BILLS);
    }

    public interface BillListener {
        void onFound(JSONObject body);

        void onNotFound();
    }

    /**
     * The listener is captured by a new callback on each call rather than kept in a field; a null
     * listener only silences the outcome, and the GET is still sent.
     */
    public final void get(String pUuid, BillListener listener) {
        uuid = pUuid;
        setResponseListener(new httpResponseListenerNew() {
            @Override
            public void onFailed(int code, String message) {
                System.err.println("onFailed : [" + code + "] [" + message + "]");
                if(listener != null){
                    listener.onNotFound();
                }
            }

            @Override
            public void onSuccess(HttpResponseNew response) {
                System.err.println("onSuccess : [" + response.body + "]");
                JSONObject bill = null;
                // A body without a bill object, or any exception while reading it, is routed
                // through onFailed(0, ""), so the caller sees onNotFound rather than a null bill.
                try{
                    bill = response.body.getJSONObject("bill");
                }catch (Exception e){
                    onFailed(0, "");
                    return;
                }

                if(listener != null){
                    listener.onFound(bill);
                }
            }
        });
        executeGet();
    }


    public final void put(String pUuid) {
        uuid = pUuid;
        JSONObject test = new JSONObject();
        Utils.JSONUtils.put(test, "TEST", 123);

        JSONObject jsonObject = new JSONObject();
        Utils.JSONUtils.put(jsonObject, "addionalData", test);

        executePut(jsonObject);
    }

    @Override
    protected final void buildRequest() {
        // Both the endpoint and the full URL get the uuid as an extra segment, so /bills becomes
        // /bills/<uuid> before the parent assembles the request.
        api+= "/"+uuid;
        finalUrl+="/"+uuid;
        super.buildRequest();
    }

}
