package com.sylavex;

/**
 * Type of receipt
 */
public enum ReceiptType {

    /**
     * Default Type
     */
    UNKNOWN(0),

    /**
     * Receipt for the merchant.
     */
    MERCHANT(0x01),

    /**
     * Receipt for the customer.
     */
    CUSTOMER(0x02),

    /**
     * Reprint of the receipt for the merchant.
     */
    MERCHANT_REPRINT(0x03),

    /**
     * Reprint of the receipt for the customer.
     */
    CUSTOMER_REPRINT(0x04),

    /**
     * Handwritten receipt for the customer.
     */
    CUSTOMER_HANDWRITTEN(0x05),

    /**
     * SMS ticket.
     */
    SMS_TICKET(0x06);


    /**
     * Not final and public, so any holder can reassign the code of a constant for the whole
     * program; getCode reads this same field.
     */
    public int code;
    /**
     * Codes are explicit, not ordinals; UNKNOWN is 0 and the others run 0x01 to 0x06.
     */
    ReceiptType(int i) {
            code = i;
    }
    /**
     * See Also {@link Enum#valueOf}.
     */
    private static ReceiptType fromName(String name) {
        // Matches the constant name, not the numeric code; an unknown name throws
        // IllegalArgumentException.
        return valueOf(ReceiptType.class, name);
    }

    private static ReceiptType[] copyValues() {
        return values().clone();
    }

    /**
     * Returns the current field value, which may differ from the declared code if it was
     * reassigned.
     */
    public final int getCode() {
        return code;
    }
}
