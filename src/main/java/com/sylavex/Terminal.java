package com.sylavex;

import java.util.Date;

/**
 * The terminal the library runs on (see AndroidTerminal): its state (the active flag is raised
 * when the transaction is cancelled), its identity and its preferences.
 */
public interface Terminal {

    boolean isActive();

    void stop();

    int getPrinterStatus();

    boolean hasPrinter();

    boolean isConnected();

    int getPaperStatus();

    int getVolume();

    boolean isSupported();

    Date getLastUpdate();

    String getSoftwareVersion();

    int getTimeout();

    String getPreference(String key, String defaultValue);

    void setActive(boolean active);

    void setPreference(String key, String value);

    boolean isEnabled();

    boolean isReady();

    boolean isDebug();

    byte[] getSignature();

    String getManufacturer();

    int getMaxAmount();

    int getMinAmount();

    int getTransactionCount();

    int getBatchNumber();

    int getReceiptCount();

    int getLineCount();

    int getFontSize();

    boolean isTestMode();

    int getErrorCode();

    int getPrintDensity();

    String getTerminalId();

    int getSlot();

    void release();

    void clearSession();

    String getSerialNumber();

    String getMerchantId();

    String getAccountId();

    String getKeyId();

    String getOperatorId();

    String getModel();
}
