package com.ixleria.mpos.domain.payment;

import com.ixleria.mpos.domain.DongleMessage;

/**
 * A dongle message that comes with texts to show the user (the steps of the payment).
 */
public class NotificationMessage extends DongleMessage {

	private String[] notification;

	public NotificationMessage() {
		super();
	}

	public NotificationMessage(byte[] message, String[] notification) {
		super(message);
		this.notification = notification;
	}

	public String[] getNotification() {
		return notification;
	}

	public void setNotification(String[] notification) {
		this.notification = notification;
	}
}
