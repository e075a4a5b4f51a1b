/*
 * Builds signed HTTP requests to the LyfPay acceptance API, using the sandbox host in debug or
 * staging builds and the production host otherwise. Each instance draws a random nonce once.
 * buildRequest then adds fixed headers and an Authorization header from generateAuthen, which
 * HMAC-SHA512-signs a '+'-joined seal of method, API path, body, nonce and timestamp in seconds
 * with the module's hex shared key. JSON bodies pass through sortJSONObject before sending, and
 * query parameters are sorted the same way when sealed. getError turns an error response into a
 * localized message from the LyfPayErrors table.
 */
package fr.zalritia.core.internet.httpRequest;

import android.content.Context;

import fr.zalritia.core.CommonsCore;
import fr.zalritia.core.R;
import fr.zalritia.core.holder.DebugHolder;
import fr.zalritia.core.internet.api.utils.ApiUtil;
import fr.zalritia.core.marketPlace.modules.ModuleLyfPay;
import fr.zalritia.core.utils.GetterUtil;
import fr.zalritia.core.utils.JsonUtils;
import fr.zalritia.tpe.utils.Utils;

import java.net.HttpURLConnection;
import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Random;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

import org.apache.commons.codec.binary.Hex;
import org.apache.commons.lang3.StringUtils;
import org.json.JSONObject;

/**
 * La requête HTTP utilisée pour communiquer avec l'API de LyfPay.
 * <br>Permet de gérer l'authentification via hash
 */
public class LyfPayHttpRequest extends HttpRequestNew {

    private static final String URL_PROD = "acceptance.lyf.eu";
    private static final String URL_DEV = "sandbox-acceptance.lyf.eu";
    protected static final String MAX = "max";
    protected static final String BILL = "bill";
    protected static final String AMOUNT = "amount";
    protected static final String CURRENCY = "currency";
    protected static final String UUID = "uuid";
    protected static final String CREDITOR = "creditor";
    protected static final String EXTERNAL_ORDER_REFERENCE = "externalOrderReference";
    protected static final String EXTERNAL_REFERENCE = "externalReference";
    protected static final String NAME = "name";
    protected static final String MESSAGE = "message";
    protected static final String DEBTOR = "debtor";

    static class HeaderKeys {
        static final String HOST = "Host";
        static final String AUTHORIZATION = "Authorization";
        static final String USER_AGENT = "User-Agent";
        static final String ACCEPT = "Accept";
        static final String CONTENT_LENGHT = "Content-Length";
        static final String CONTENT_TYPE = "Content-Type";
    }

    protected static final String IDENTIFICATION_TYPE = "identificationType";
    protected static final String IDENTIFICATION_VALUE = "identificationValue";
    protected static final String CREDITOR_STATUS = "creditorStatus";
    protected static final String DEBTOR_STATUS = "debtorStatus";
    protected static final String CREDITOR_PAYMENT_STATE = "creditorPaymentState";
    protected static final String STATUS = "status";
    protected static final String TYPE = "type";
    protected static final String REASON = "reason";
    protected static final String VALUE = "value";
    protected static final String TRANSACTIONUUID = "transactionUuid";
    protected static final String ORDER = "order";
    /**
     * Drawn once in the constructor and reused by both the seal and the Authorization header, so
     * an instance signs every call with the same nonce.
     */
    private String nonce;

    public LyfPayHttpRequest(String api) {
        // The sandbox host is used when the debug/staging check passes, the production host
        // otherwise; the LyfPay API prefix and the given api path go to the parent, and 201 is
        // accepted as a success code besides the parent's own.
        super("https://".concat(DebugHolder.isDebugOrStagingOrStagingTest()?URL_DEV : URL_PROD), ApiUtil.PrefixApi.LYF_PAY.toString(), api);
        addAcceptedSuccessCode(201);
        nonce = generateNonce();
    }

    /**
     * Keys are sorted before serializing, so the string that buildSeal signs as the body has a
     * fixed alphabetical top-level key order, e.g. {b:1,a:2} goes out as {"a":2,"b":1}.
     */
    protected final void executePost(JSONObject jsonObject) {
        executePost(sortJSONObject(jsonObject).toString());
    }

    protected final void executePut(JSONObject jsonObject) {
        executePut(sortJSONObject(jsonObject).toString());
    }

    @Override
    protected void buildRequest() {
        addHeader(HeaderKeys.HOST, URL_PROD);
        addHeader(HeaderKeys.USER_AGENT, "Apache-HttpClient");
        addHeader(HeaderKeys.ACCEPT, "application/vnd.com.fivory+json;version=5");
        if(body != null) {
            // Length is counted in UTF-8 bytes, not characters: the body {"n":"é"} has 9
            // characters but 10 bytes.
            addHeader(HeaderKeys.CONTENT_LENGHT, String.valueOf(body.getBytes(StandardCharsets.UTF_8).length));
            addHeader(HeaderKeys.CONTENT_TYPE, "application/json");
        }
        // Authorization must be added after the body is set, since the seal includes it; the query
        // string appended below is not part of the sealed path, but buildSeal signs the sorted
        // parameters in place of an empty body.
        addHeader(HeaderKeys.AUTHORIZATION, generateAuthen());
        if(jsonParams != null && jsonParams.length() > 0){
            this.finalUrl += fillParams(true);
        }
    }

    /**
     * Six characters, each drawn from 36 symbols, give 36^6 = 2,176,782,336 possible nonces.
     */
    private static final String generateNonce(){
        SecureRandom random = new SecureRandom();
        char[] code = new char[6];
        String alphabet = "abcdefghijklmnopqrstuvwxyz0123456789";
        for(int i = 0; i < code.length; i++){
            code[i] = alphabet.charAt(random.nextInt(alphabet.length()));
        }
        return new String(code);
    }

    private final String generateAuthen(){
        if (StringUtils.isNotBlank(body)) {
            System.err.println("--body\r\n" + body);
        }
        String seal = buildSeal();
        System.err.println("--seal\r\n" +seal);
        String hash = getHashSha512Encoding(seal);
        // Header shape is MAC <hex HMAC>,nonce=<nonce>,timestamp=<seconds>,hash=sha512,id=<module
        // uuid>; nonce and timestamp match the sealed values, e.g. a timestamp of 12345 ms is
        // written as 12 both here and in the seal.
        String mac = "MAC " + StringUtils.join(new String[]{
                hash,
                "nonce=" + nonce,
                "timestamp=" + timestamp / 1000,
                "hash=sha512",
                "id=" + ModuleLyfPay.getUuid()
        }, ",");
        return mac;
    }


    private final String getHashSha512Encoding(String seal) {
        try {
            byte[] data = seal.getBytes();
            // The shared key is stored as hex and decoded to raw key bytes; the 64-byte HMAC
            // becomes 128 lowercase hex characters. Any failure in decoding or signing prints the
            // trace and returns null.
            byte[] hash = Hex.decodeHex(ModuleLyfPay.getSharedKey().toCharArray());
            Mac mac = Mac.getInstance("HmacSHA512");
            mac.init(new SecretKeySpec(hash, "HmacSHA512"));
            byte[] digest = mac.doFinal(data);
            StringBuilder builder = new StringBuilder();
            for (byte b : digest) {
                builder.append(String.format("%02x", b));
            }
            return builder.toString();
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    private final String buildSeal() {
        StringBuilder seal = new StringBuilder();
        // Body precedence is a non-blank request body, else the sorted query parameters, else
        // nothing; this local shadows the body field.
        String body = "";
        if (StringUtils.isNotBlank(this.body)) {
            body = this.body;
        } else if(jsonParams != null && jsonParams.length() > 0){
            body = sortJSONObject(jsonParams).toString();
        }
        // Blank parts are dropped, so a call with no body and no parameters seals four parts, e.g.
        // GET+<prefix><api>+ab12cd+12.
        seal.append(joinNoBlank(
                method.toString(),
                prefixApi + api,
                body,
                nonce,
                String.valueOf(timestamp / 1000)
        ));
        return seal.toString();
    }

    /**
     * Skips null and whitespace-only arguments before joining with '+': ("PUT", "/x", " ", "n",
     * "7") gives PUT+/x+n+7.
     */
    private final String joinNoBlank(String... args){
        List<String> temp = new ArrayList<>();
        for(String arg:args){
            if(StringUtils.isNotBlank(arg)){temp.add(arg);}
        }
        return StringUtils.join(temp, "+");
    }

    /**
     * Each constant name is ERROR_ plus a LyfPay error code and holds the string resource shown
     * for it; getError finds the constant by building that name.
     */
    private enum LyfPayErrors{
        ERROR_000000(R.string.lyfpay_error_00),
        ERROR_000022(R.string.lyfpay_error_22),
        ERROR_000023(R.string.lyfpay_error_23),
        ERROR_000024(R.string.lyfpay_error_24),
        ERROR_000025(R.string.lyfpay_error_25),
        ERROR_000032(R.string.lyfpay_error_32),
        ERROR_000052(R.string.lyfpay_error_52),
        ERROR_000401(R.string.lyfpay_error_401);

        int message;
        LyfPayErrors(int stringId){
            message = stringId;
        }

        public String getMessage(Context context){
            return CommonsCore.getResourceString(context, message);
        }
    }

    /**
     * HTTP 401 takes precedence over any errorCode. Otherwise errorCode 000022 maps to
     * ERROR_000022; an unknown or missing code makes valueOf throw, and the catch returns the
     * generic message followed by the server's message field on a new line.
     */
    protected static String getError(Context context, String content){
        JSONObject json = GetterUtil.getJson(content);
        int httpStatus = GetterUtil.getInt(json, "httpStatus");
        String errorCode = GetterUtil.getString(json, "errorCode");
        try {
            if(httpStatus == HttpURLConnection.HTTP_UNAUTHORIZED){
                return LyfPayErrors.ERROR_000401.getMessage(context);
            }
            LyfPayErrors lyfErrorCode = LyfPayErrors.valueOf("ERROR_"+errorCode);
            return lyfErrorCode.getMessage(context);
        } catch (Exception ex) {
            return LyfPayErrors.ERROR_000000.getMessage(context) +"\n"+GetterUtil.getString(json, "message");
        }
    }

    /**
     * Only top-level keys are reordered, by case-sensitive String order (uppercase before
     * lowercase); nested objects and arrays keep their own order.
     */
    public static JSONObject sortJSONObject(JSONObject jsonObject){
        List<String> keys = JsonUtils.jsonArrayToList(jsonObject.names());
        Collections.sort(keys);
        JSONObject sorted = new JSONObject();
        for(String key : keys){
            Utils.JSONUtils.put(sorted, key, Utils.JSONUtils.get(jsonObject, key));
        }
        return sorted;
    }

    public enum CreaditorIdentificationType{
        POS_ID, SHOP_ID
    }

    public enum Status{
        PENDING, VALIDATED, REFUSED
    }
}
