/*
 * Looks up a consumer from a scanned code with a POST to the consumer identification path, and
 * hands the raw response body to a ConsumerListener. The instance is its own HTTP listener, so the
 * listener field set by search is what onSuccess and onFailed report to, and a second search on
 * the same instance replaces it. The static helpers then pull the payment token value and the
 * readable id out of that body.
 */
package fr.zalritia.core.marketPlace.modules.lyfPay;

import fr.zalritia.core.internet.httpRequest.HttpResponseNew;
import fr.zalritia.core.internet.httpRequest.LyfPayHttpRequest;
import fr.zalritia.core.internet.httpRequest.httpResponseListenerNew;
import fr.zalritia.core.marketPlace.modules.ModuleLyfPay;
import fr.zalritia.core.utils.GetterUtil;
import fr.zalritia.tpe.utils.Utils;

import java.util.UUID;

import org.apache.commons.lang3.StringUtils;
import org.json.JSONObject;

public class LyfPayConsumerIdentificationRequest extends LyfPayHttpRequest implements httpResponseListenerNew {

    private static String API_CONSUMER_IDENTIFICATION = "/consumerIdentifications";

    private String uuid;

    public interface ConsumerListener{
        void onFound(JSONObject body);

        void onNotFound();
    }
    private ConsumerListener listener;

    public LyfPayConsumerIdentificationRequest() {
        super(API_CONSUMER_IDENTIFICATION);
    }

    @Override
    protected final void buildRequest() {
        // The uuid segment is optional; search never sets uuid, so its POST goes to the bare
        // collection path.
        if(StringUtils.isNotBlank(uuid)){
            api += "/" + uuid;
            finalUrl += "/" + uuid;
        }
        super.buildRequest();
    }

    public final void search(String codebarre, ConsumerListener pListener) {
        listener = pListener;
        setResponseListener(this);

        JSONObject jsonObject = new JSONObject();

        JSONObject merchant = new JSONObject();
        // The merchant side is identified by point-of-sale id, using the module-wide uuid from
        // ModuleLyfPay.
        Utils.JSONUtils.put(merchant, "identificationType", CreaditorIdentificationType.POS_ID);
        Utils.JSONUtils.put(merchant, "identificationValue", ModuleLyfPay.getUuid());
        Utils.JSONUtils.put(jsonObject, "merchant", merchant);

        JSONObject consumer = new JSONObject();
        // The code has to be one getTypeFromCode recognises, since its result is dereferenced
        // directly; ALIPAY and WECHAT codes go out under the QR-code name.
        Utils.JSONUtils.put(consumer, "identificationType", LyfPayClientIdentification.getTypeFromCode(codebarre).getLyfPayName());
        Utils.JSONUtils.put(consumer, "identificationValue", codebarre);
        Utils.JSONUtils.put(jsonObject, "consumer", consumer);

        JSONObject currency = new JSONObject();
        Utils.JSONUtils.put(currency, "currency", "EUR");
        JSONObject technicalData = new JSONObject();
        Utils.JSONUtils.put(technicalData, "paymentToken", currency);

        Utils.JSONUtils.put(jsonObject, "technicalData", technicalData);
        // A fresh random UUID per call, so two searches for the same code carry different external
        // references.
        Utils.JSONUtils.put(jsonObject, "externalReference", java.util.UUID.randomUUID());

        executePost(jsonObject);
    }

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
        if(listener != null){
            listener.onFound(response.body);
        }
    }


    /**
     * Reads paymentToken from the body, then the value field inside it, turning the result into a
     * string through GetterUtil.
     */
    public static String getPaymentToken(JSONObject body){
        return GetterUtil.getString(Utils.JSONUtils.search(GetterUtil.getJson(Utils.JSONUtils.search(body, "paymentToken")), "value"));
    }

    public static String getReadableId(JSONObject body){
        return GetterUtil.getString(Utils.JSONUtils.search(body, "readableId"));
    }
}
