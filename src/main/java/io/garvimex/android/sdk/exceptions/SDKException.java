package io.garvimex.android.sdk.exceptions;

/**
 * Error raised by the SDK service or by the NFC helpers. It is unchecked, as the service proxy
 * rethrows it from calls that declare nothing.
 */
public class SDKException extends RuntimeException {

    /**
     * Error codes: 1xx relate to NFC and the tag, 2xx to authentication, 3xx to the SDK API version.
     */
    public enum ErrorCode {
        UNKNOWN(0),
        NFC_NOT_SUPPORTED(100),
        NFC_DISABLED(101),
        UNABLE_TO_READ(102),
        RETRY_NEEDED(103),
        TAG_BANNED(104),
        AUTHENTICATION_KEY_FAILED(105),
        EXPIRED_CONTRACT(106),
        MAX_CARD_BALANCE(107),
        AUTHENTICATION_KEY_NOT_FOUND(108),
        CONTRACT_NOT_CONFIGURED(109),
        DEVICE_OFFLINE(110),
        RETRY_TAG_DOES_NOT_MATCH(111),
        AUTH_FAILED(200),
        MISSING_TOKEN(201),
        INVALID_TOKEN(202),
        UNAUTHORIZED(203),
        OUTDATED_MAJOR_SDK_API(300);

        private final int code;

        ErrorCode(int code) {
            this.code = code;
        }

        public int getCode() {
            return code;
        }
    }

    private final ErrorCode errorCode;

    public SDKException(ErrorCode errorCode) {
        super(errorCode != null ? errorCode.name() + " (" + errorCode.getCode() + ")" : null);
        this.errorCode = errorCode;
    }

    public ErrorCode getErrorCode() {
        return errorCode;
    }

    /**
     * @return the numeric code of the error, 0 when unknown.
     */
    public int getError() {
        return errorCode != null ? errorCode.getCode() : ErrorCode.UNKNOWN.getCode();
    }
}
