/*
 * Holds how a customer was identified at the till, a type plus the raw scanned value, and infers
 * that type from a scanned code by its prefix and length. Each enum constant carries the name sent
 * to LyfPay, which is its own name except for ALIPAY and WECHAT, both sent as CONSUMER_QR_CODE.
 */
package fr.zalritia.core.marketPlace.modules.lyfPay;

import fr.zalritia.core.utils.StringsUtils;

import org.apache.commons.lang3.StringUtils;

public class LyfPayClientIdentification {

    private static final String LYFPAY_PREFIX_QRCODE = "FIVQRC";
    private static final String LYFPAY_PREFIX_CODEBARRE = "FB";
    public static final String PAYMENT_TOKEN = "lyfpay_payment_token";

    public enum ClientIdentificationType{

        CONSUMER_PHONE,
        CONSUMER_PHONE_NUMBER,
        CONSUMER_QR_CODE,
        CONSUMER_BARCODE,
        PAYMENT_TOKEN,

        ALIPAY("CONSUMER_QR_CODE"),
        WECHAT("CONSUMER_QR_CODE");

        String lyfPayName;

        ClientIdentificationType() {
            lyfPayName = name();
        }

        ClientIdentificationType(String custom) {
            lyfPayName = custom;
        }

        public String getLyfPayName() {
            return lyfPayName;
        }
    }

    private ClientIdentificationType clientIdentificationType = null;
    private String value = "";

    public LyfPayClientIdentification(ClientIdentificationType type, String value) {
        this.clientIdentificationType = type;
        this.value = value;
    }

    public ClientIdentificationType getType() {
        return clientIdentificationType;
    }

    public String getValue() {
        return value;
    }

    /**
     * Checks run in order and the first match wins; blank input and any unmatched code give null,
     * so callers must cope with a null type. Example: an 18-character code starting with 28 gives
     * ALIPAY, a 20-character code starting with 12 gives WECHAT, and a 19-character code starting
     * with 12 matches nothing.
     */
    public static ClientIdentificationType getTypeFromCode(String value){
        ClientIdentificationType ret = null;
        if(StringUtils.isBlank(value)){
            //Pas d'identification
        } else if(value.startsWith(LYFPAY_PREFIX_QRCODE)){
            ret = ClientIdentificationType.CONSUMER_QR_CODE;
        } else if(value.startsWith(LYFPAY_PREFIX_CODEBARRE)) {
            ret = ClientIdentificationType.CONSUMER_BARCODE;
        } else if(value.length() >= 16 && StringsUtils.startsWith(value, "25", "26", "27", "28","29","30")) {
            ret = ClientIdentificationType.ALIPAY;
        } else if(value.length() == 20 && StringsUtils.startsWith(value, "10", "11", "12", "13","14","15")) {
            ret = ClientIdentificationType.WECHAT;
        }
        return ret;
    }
}
