/*
 * Turns the IBinder from a service binding into a MailService through
 * IMailService.Stub.asInterface, so callers get either the local stub or a remote proxy.
 */
package com.telbelia.mail;

import android.os.IBinder;

import com.telbelia.helpers.services.AeviServiceConnection;
import com.telbelia.helpers.services.AeviServiceConnectionCallback;

class MailServiceConnection extends AeviServiceConnection<MailService> {

    public MailServiceConnection(AeviServiceConnectionCallback serviceConnectionCallback) {
        super(serviceConnectionCallback);
    }

    @Override
    protected MailService createService(IBinder iBinder) {
        return new InternalMailService(IMailService.Stub.asInterface(iBinder));
    }
}
