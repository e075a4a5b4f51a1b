/*
 * Holds the parts of one response from C3: the full APDU, a processed buffer, its JSON form, and
 * the merchant and customer ticket texts. Each part has its own getter and setter with no checks,
 * and arrays are stored and returned as the same reference the caller passed in.
 */
package com.alnolix.fr.jc3api;

/**
 * Simple class containing response buffer from C3
 */
public class JC3ApiC3RspnBuffer {
    
    // Attributes
    // Full APDU buffer
    protected byte[] apdu_;
    // Processed buffer
    protected byte[] buffer_;
    // JSON form
    protected String json_;
    protected String merchantTicket_;
    protected String customerTicket_;

    public JC3ApiC3RspnBuffer() {
    }

    /**
     * Sets only the processed buffer; the APDU, JSON and both tickets stay null until their
     * setters are called.
     */
    public JC3ApiC3RspnBuffer(byte[] buffer) {
        setBuffer(buffer);
    }

    public byte[] getBuffer() {
        return buffer_;
    }

    public void setBuffer(byte[] buffer_) {
        this.buffer_ = buffer_;
    }

    public byte[] getApdu() {
        return apdu_;
    }

    public void setApdu(byte[] apdu_) {
        this.apdu_ = apdu_;
    }

    public String getJson() {
        return json_;
    }

    public void setJson(String json_) {
        this.json_ = json_;
    }

    public String getCustomerTicket() {
        return customerTicket_;
    }

    public void setCustomerTicket(String customerTicket_) {
        this.customerTicket_ = customerTicket_;
    }

    public String getMerchantTicket() {
        return merchantTicket_;
    }

    public void setMerchantTicket(String merchantTicket_) {
        this.merchantTicket_ = merchantTicket_;
    }

}
