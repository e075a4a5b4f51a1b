/*
 * A plain bean with no logic: each setter stores its value unchanged, without validation or
 * copying, and each getter returns it. The Date returned is therefore the same object that was
 * set, and a caller altering it changes the bean. Every field starts as null until set.
 */
package com.zenrovia.mpos.sdk.util;

import java.util.Date;

/**
 * The card reader as the SDK's API shows it.
 */
public class MCardReader {

    private String terminalId;
    private String terminalVersion;
    private String serialNumber;
    private String manufacturerId;
    private String model;
    private Date lastUpdateDate;
    /**
     * Boxed so that an unset value stays null instead of reading as 0.
     */
    private Integer nlpa;

    public String getTerminalId() {
        return terminalId;
    }

    public void setTerminalId(String terminalId) {
        this.terminalId = terminalId;
    }

    public String getTerminalVersion() {
        return terminalVersion;
    }

    public void setTerminalVersion(String terminalVersion) {
        this.terminalVersion = terminalVersion;
    }

    public String getSerialNumber() {
        return serialNumber;
    }

    public void setSerialNumber(String serialNumber) {
        this.serialNumber = serialNumber;
    }

    public String getManufacturerId() {
        return manufacturerId;
    }

    public void setManufacturerId(String manufacturerId) {
        this.manufacturerId = manufacturerId;
    }

    public String getModel() {
        return model;
    }

    public void setModel(String model) {
        this.model = model;
    }

    public Date getLastUpdateDate() {
        return lastUpdateDate;
    }

    public void setLastUpdateDate(Date lastUpdateDate) {
        this.lastUpdateDate = lastUpdateDate;
    }

    public Integer getNlpa() {
        return nlpa;
    }

    public void setNlpa(Integer nlpa) {
        this.nlpa = nlpa;
    }
}
