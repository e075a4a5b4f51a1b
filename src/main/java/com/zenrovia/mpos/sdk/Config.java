package com.zenrovia.mpos.sdk;

import android.bluetooth.BluetoothDevice;
import android.graphics.Color;

import com.ixleria.mpos.domain.connection.MposCurrency;
import com.ixleria.mpos.domain.payment.CardReader;
import com.zenrovia.mpos.sdk.error.MposException;

/**
 * The SDK's configuration, saved as JSON in the preferences: the merchant's token and acceptor,
 * the device and dongle, the card reader and currencies the server gave, and the theme colours.
 */
public class Config {

    private String token;
    private String acceptorId;
    private String androidDeviceId;
    private String dongleAddress;
    private String remoteId;
    private CardReader cardReader = new CardReader();
    private MposCurrency[] currencies;
    private int mainColor = Color.rgb(0, 122, 204);
    private int pressColor = Color.argb(60, 0, 122, 204);
    private boolean configServerOk = false;
    private boolean changed = false;

    public String getToken() {
        return token;
    }

    public void setToken(String token) {
        this.token = token;
    }

    public String getAcceptorId() {
        return acceptorId;
    }

    /** A different acceptor marks the configuration as changed (the card reader must be redone). */
    public void setAcceptorId(String acceptorId) {
        if (this.acceptorId == null ? acceptorId != null : !this.acceptorId.equals(acceptorId)) {
            changed = true;
        }
        this.acceptorId = acceptorId;
    }

    public String getAndroidDeviceId() {
        return androidDeviceId;
    }

    public void setAndroidDeviceId(String androidDeviceId) {
        this.androidDeviceId = androidDeviceId;
    }

    public String getDongleAddress() {
        return dongleAddress;
    }

    public void setDongleAddressFromDevice(BluetoothDevice device) {
        this.dongleAddress = (device == null) ? null : device.getAddress();
    }

    public String getRemoteId() {
        return remoteId;
    }

    public void setRemoteId(String remoteId) {
        this.remoteId = remoteId;
    }

    public CardReader getCardReader() {
        return cardReader;
    }

    public void setCardReader(CardReader cardReader) {
        this.cardReader = (cardReader == null) ? new CardReader() : cardReader;
    }

    /** Forgets the card reader the server knew, so the next start sets it up again. */
    public void invalidateCardReader() {
        cardReader = new CardReader();
        configServerOk = false;
    }

    public boolean hasEmptyCardReader() {
        return cardReader == null || cardReader.getTerminalId() == null;
    }

    public MposCurrency[] getCurrencies() {
        return currencies;
    }

    public void setCurrencies(MposCurrency[] currencies) {
        this.currencies = currencies;
    }

    public int getMainColor() {
        return mainColor;
    }

    public void setMainColor(int mainColor) {
        this.mainColor = mainColor;
    }

    public int getPressColor() {
        return pressColor;
    }

    public void setPressColor(int pressColor) {
        this.pressColor = pressColor;
    }

    public boolean isConfigServerOk() {
        return configServerOk;
    }

    public void setIsConfigServerOk(boolean configServerOk) {
        this.configServerOk = configServerOk;
    }

    public boolean hasChanged() {
        return changed;
    }

    public void setChanged(boolean changed) {
        this.changed = changed;
    }

    /**
     * Checks that the SDK can talk to the server.
     *
     * @throws MposException MPOS_INVALID_TOKEN without a token, MPOS_INVALID_PARAM without an
     *                       acceptor
     */
    public void assertIsValid() throws MposException {
        if (token == null || token.isEmpty()) {
            throw new MposException("MPOS_INVALID_TOKEN", "No token registered. Call registerToken() first");
        }
        if (acceptorId == null || acceptorId.isEmpty()) {
            throw new MposException("MPOS_INVALID_PARAM", "No acceptor set");
        }
    }
}
