/*
 * Listener contract: a dongle device calls messageFromDongle with each decoded message and
 * errorFromDongle with each failure.
 */
package com.zenrovia.mpos.sdk.device.spire;

import com.ixleria.mpos.domain.Message;
import com.zenrovia.mpos.sdk.device.error.DongleDeviceException;

/**
 * Dongle Message Listener
 */
public interface DongleMessageReceived {

    void messageFromDongle(Message message);

    void errorFromDongle(DongleDeviceException exception);
}
