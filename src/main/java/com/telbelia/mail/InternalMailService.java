/*
 * Wraps a non-null IMailService client as the MailService handed to callers.
 */
package com.telbelia.mail;

class InternalMailService extends MailService {

    InternalMailService(IMailService client) {

        if (client == null) {
            throw new IllegalArgumentException("client must not be null");
        }

        setInternalService(client);
    }
}
