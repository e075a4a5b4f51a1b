/*
 * Supplies the intent and the connection that AeviServiceProvider uses to bind the mail service;
 * the connection then turns the bound binder into a MailService.
 */
package com.telbelia.mail;

import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;

import com.telbelia.helpers.services.AeviServiceConnectionCallback;
import com.telbelia.helpers.services.AeviServiceProvider;

/**
 * Class to obtain a {@link MailService}.
 */
@Deprecated
public class MailServiceProvider extends AeviServiceProvider<MailService> {

    public MailServiceProvider(Context context) {
        super(context);
    }

    @Override
    protected Intent createIntent() {
        // The intent is built from the MailService class by the base class's getServiceIntent
        // helper.
        return getServiceIntent(context, MailService.class);
    }

    @Override
    protected ServiceConnection createConnection(AeviServiceConnectionCallback<MailService> serviceConnectionCallback) {
        return new MailServiceConnection(serviceConnectionCallback);
    }

}
