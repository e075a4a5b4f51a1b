package com.sylavex;

/**
 * Each constant carries a (category, subCode) pair; categories run 1 to 13 and subCodes 1 to 8,
 * listed from subCode 8 downward within a category. Not every subCode is used in every category,
 * e.g. category 4 has no 5, 4 or 1. The declaration order is the ordinal order, so inserting a
 * constant mid-list shifts ordinals and reorders values().
 */
public enum RejectionCode {


    /**
     * Foreign currency not allowed
     */
    FOREIGN_CURRENCY(1, 8),

    /**
     * Transaction not allowed
     */
    TRANSACTION_NOT_ALLOWED(1, 7),

    /**
     * Unknown card service code
     */
    UNKNOWN_SERVICE_CODE(1, 6),

    /**
     * Wrong card entry mode
     */
    WRONG_ENTRY_MODE(1, 5),

    /**
     * Invalid PAN length
     */
    PAN_LENGTH_INVALID(1, 4),

    /**
     * Card has expired
     */
    CARD_EXPIRED(1, 3),

    /**
     * Card is not yet valid
     */
    CARD_NOT_YET_VALID(1, 2),

    /**
     * Invalid Key Luhn
     */
    LUHN_KEY_INVALID(1, 1),

    /**
     * Amount below minimum allowed
     */
    AMOUNT_TOO_LOW(2, 8),

    /**
     * Amount above max allowed
     */
    AMOUNT_TOO_HIGH(2, 7),

    /**
     * Amount Above Floor Limit
     */
    AMOUNT_ABOVE_FLOOR_LIMIT(2, 6),

    /**
     * Cumulated amount above floor limit
     */
    CUMULATED_AMOUNT_ABOVE_FLOOR_LIMIT(2, 5),

    /**
     * Alea call
     */
    ALEA_CALL(2, 4),

    /**
     * Bank Identification Number (BIN) unknown
     */
    BIN_UNKNOWN(2, 3),

    /**
     * Online: card issuer service code
     */
    ONLINE_CARD_ISSUER_SERVICE_CODE(2, 2),

    /**
     * Bank Identification Number (BIN) watched
     */
    BIN_WATCHED(3, 8),

    /**
     * Bank Identification Number (BIN) refused
     */
    BIN_REFUSED(3, 7),

    /**
     * Bank Identification Number (BIN) forbidden
     */
    BIN_FORBIDDEN(3, 6),

    /**
     * Card watched
     */
    CARD_WATCHED(3, 5),

    /**
     * Card refused
     */
    CARD_REFUSED(3, 4),

    /**
     * Card forbidden
     */
    CARD_FORBIDDEN(3, 3),

    /**
     * Card refused but online
     */
    ONLINE_CARD_REFUSED(3, 2),

    /**
     * Online card forbidden
     */
    ONLINE_CARD_FORBIDDEN(3, 1),

    /**
     * Online Terminal
     */
    ONLINE_TEMINAL(4, 8),

    /**
     * ARQC Card.
     */
    ARQC_CARD(4, 7),

    /**
     * Forced online (By Merchant).
     */
    FORCED_ONLINE_MERCHANT(4, 6),

    /**
     * Authorization incident
     */
    AUTHORIZATION_INCIDENT(4, 3),

    /**
     * Referral refused
     */
    REFERRAL_REFUSED(4, 2),

    /**
     * Unknown currency.
     */
    UNKNOWN_CURRENCY(5, 8),

    /**
     * Transaction not found
     */
    TRANSACTION_NOT_FOUND(5, 5),

    /**
     * Forced before call
     */
    FORCED_BEFORE_CALL(5, 4),

    /**
     * Forced after call
     */
    FORCED_AFTER_CALL(5, 3),

    /**
     * Différé
     */
    DIFFERED(5, 2),

    /**
     * 2nd high auth amount reached
     */
    DOUBLE_AUTHENTIFICATION_AMOUNT_REACHED(5, 1),

    /**
     * Processing error
     */
    PROCESSING_ERROR(6, 7),

    /**
     * Card removed
     */
    CARD_REMOVED(6, 6),

    /**
     * User abort
     */
    USER_ABORT(6, 5),

    /**
     * Merchant abort
     */
    MERCHANT_ABORT(6, 4),

    /**
     * Authorization referral
     */
    AUTHORIZATION_REFERRAL(6, 3),

    /**
     * Authorization refused
     */
    AUTHORIZATION_REFUSED(6, 2),

    /**
     * Authorization forbidden
     */
    AUTHORIZATION_FORBIDDEN(6, 1),

    /**
     * Test card
     */
    TEST_CARD(7, 8),

    /**
     * Chip must be used
     */
    CHIP_MUST_BE_USED(7, 7),

    /**
     * Already voided
     */
    ALREADY_VOIDED(7, 6),

    /**
     * Referral done
     */
    REFERRAL_DONE(7, 5),

    /**
     * Parameterization needed
     */
    PARAMETERIZATION_NEEDED(7, 4),

    /**
     * Mac error
     */
    MAC_ERROR(7, 3),

    /**
     * Authentication failed
     */
    AUTHENTICATION_FAILED(7, 2),

    /**
     * Pin online needed
     */
    PIN_ONLINE(7, 1),

    /**
     * Preauth
     */
    PRE_AUTO(8, 8),

    /**
     * Exchange rate made
     */
    EXCHANGE_RATE_DONE(8, 7),

    /**
     * Exchange rate refused
     */
    EXCHANGE_RATE_REFUSED(8, 6),

    /**
     * Exchange rate incident
     */
    EXCHANGE_RATE_INCIDENT(8, 5),

    /**
     * Duplicate TRS
     */
    DUPLICATE_TRS(8, 4),

    /**
     * Pin online requested
     */
    PIN_ONLINE_REQUIRED(8, 3),

    /**
     * Already closed
     */
    ALREADY_CLOSED(8, 2),

    /**
     * CVV invalid
     */
    CVV_INVALID(8, 1),

    /**
     * Amount above consultation limit
     */
    AMOUNT_ABOVE_CONSULTATION_LIMIT(9, 8),

    /**
     * Amount above warranty limit
     */
    AMOUNT_ABOVE_GUARANTEE_LIMIT(9, 7),

    /**
     * Offline order
     */
    OFFLINE_TRS(9, 6),

    /**
     * CTCL magstripe
     */
    CTCL_MAGSTRIPE(9, 5),

    /**
     * Terminal in maintenance
     */
    TERMINAL_IN_MAINTENANCE(9, 4),

    /**
     * AAC on first GAC
     */
    AAC_FIRST_GAC(9, 3),

    /**
     * ARQC response
     */
    ARQC_RESPONSE(9, 2),

    /**
     * Invalid certificate
     */
    INVALID_CERTIFICATE(9, 1),

    /**
     * Card authentication error
     */
    CARD_AUTHENTICATION_FAILED(10, 8),

    /**
     * CVM missing
     */
    CVM_MISSING(10, 7),

    /**
     * CVM error
     */
    CVM_ERROR(10, 6),

    /**
     * Mandatory data missing
     */
    MANDATORY_DATA_MISSING(10, 5),

    /**
     * Redundant data
     */
    REDUNDANT_DATA(10, 4),

    /**
     * DCC order
     */
    DCC_TRS(10, 3),

    /**
     * No card AID selected, or use magstripe
     */
    NO_AID_SELECTED_OR_USE_MAGSTRIPE(10, 2),

    /**
     * Card does not respond
     */
    MUTE_CARD(10, 1),

    /**
     * Partial authorization
     */
    PARTIAL_AUTHORIZATION(11, 8),

    /**
     * Authorized amount invalid
     */
    AUTHORIZED_AMOUNT_INVALID(11, 7),

    /**
     * Eligible for adjustment
     */
    ELIGIBLE_FOR_ADJUSTMENT(11, 6),

    /**
     * Partial authorization accepted
     */
    PARTIAL_AUTHORIZATION_ACCEPTED(11, 5),
    /**
     * Partial authorization refused
     */
    PARTIAL_AUTHORIZATION_REFUSED(11, 4),

    /**
     * Missing EMV data
     */
    MISSING_EMV_DATA(11, 3),

    /**
     * Pin entry aborted.
     */
    PIN_ABORTED(11, 2),

    /**
     * Expiration date missing
     */
    EXPIRATION_DATE_MISSING(11, 1),

    /**
     * Phone authentication
     */
    PHONE_AUTHENTICATION(12, 8),

    /**
     * Unrecognised CVM
     */
    UNRECOGNISED_CVM(12, 7),

    /**
     * Data format error
     */
    DATA_FORMAT_ERROR(12, 6),

    /**
     * Pin time out
     */
    PIN_TIME_OUT(12, 5),

    /**
     * AAC on 2nd GAC
     */
    AAC_SECOND_GAC(12, 4),

    /**
     * Pin error
     */
    PIN_ERROR(12, 3),

    /**
     * Try another interface
     */
    TRY_ANOTHER_INTERFACE(12, 2),

    /**
     * PIN online retry
     */
    PIN_ONLINE_RETRY(12, 1),

    /**
     * PIN online last try
     */
    PIN_ONLINE_LAST_TRY(13, 8),

    /**
     * PIN bypass
     */
    PIN_BYPASS(13, 7),

    /**
     * Online refund
     */
    ONLINE_REFUND(13, 6);






    /**
     * Both fields are final and public; the pair (category, subCode) is unique across constants,
     * so the pair, not the ordinal, is what identifies a code. Keep it unique when adding entries.
     */
    public final int category, subCode;

    /**
     * Plain assignment with no range check, so any int pair is accepted here; only the constants
     * above fix the values actually in use.
     */
    RejectionCode(int category, int subCode) {
        this.category    = category;
        this.subCode = subCode;
    }

    /**
     * Delegates to Enum.valueOf, which throws IllegalArgumentException for an unknown name and
     * NullPointerException for null; it never returns null. Private, so only callers inside this
     * enum can reach it.
     */
    private static RejectionCode fromName(String name) {
        return valueOf(RejectionCode.class, name);
    }

    /**
     * values() already returns a new array on each call; the extra clone means a caller holding
     * the result can modify it without affecting any other array handed out.
     */
    public static RejectionCode[] copyValues() {
        return values().clone();
    }


}
