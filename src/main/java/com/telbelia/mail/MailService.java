package com.telbelia.mail;

import android.os.Looper;
import android.os.RemoteException;

import com.telbelia.helpers.Version;
import com.telbelia.helpers.services.AeviService;
import com.telbelia.helpers.services.AeviServiceConnectionException;
import com.telbelia.mail.internal.InternalMailMessage;

/**
 * Instances come from MailServiceProvider, and the binder proxy is supplied through
 * setInternalService.
 */
@Deprecated
public class MailService implements AeviService {

    private IMailService service;

    public static final Version COMPATIBILITY = new Version(2, 1, 0);

    protected MailService() {
        // Don't construct, use objects from MailServiceProvider
    }

    /**
     * This sends the specified mail to the available email service. The mail service needs to be configured separately.
     * <p>
     * Must be invoked outside the UI thread of your app.
     *
     * @throws MailConfigurationException        when there's something missing/wrong in the configuration of the mail service
     *                                           or when the mail message is not valid
     * @throws MailAuthenticationException       when there's an authentication error with the mail service
     * @throws MailSendException                 when there's another problem sending the message
     * @throws MailSslConnectionException        when no secure connection could be established
     * @throws AeviServiceConnectionException    when there is a connection issue with the service
     * @throws MailOnMainThreadException         when invoked from the UI thread of your app
     */
    public void send(MailMessage mailMessage) {
        try {
            // The thread check runs first, so a main-thread call fails before any message check or
            // remote call.
            validateNonUiThread();
            validateMessage(mailMessage);
            // The connection is validated before every send. Results other than the three error
            // codes, unknown ones included, go on to the send.
            int validationResult = service.validateConnection();
            if (validationResult == InternalMailMessage.MAIL_SERVICE_NOT_CONFIGURED) {
                throw new MailConfigurationException();
            } else if (validationResult == InternalMailMessage.AUTHENTICATION_ERROR_VALIDATION_RESULT) {
                throw new MailAuthenticationException("Authentication with the mail service failed");
            } else if (validationResult == InternalMailMessage.SSL_CONNECTION_ERROR_VALIDATION_RESULT) {
                throw new MailSslConnectionException("Authentication with the mail service failed");
            }
            boolean sendSuccessful = service.send(new InternalMailMessage(mailMessage));
            if (!sendSuccessful) {
                throw new MailSendException();
            }
        } catch (IllegalArgumentException e) {
            throw new MailConfigurationException();
        } catch (RemoteException e) {
            throw new AeviServiceConnectionException("Connection error while trying to send an email", e);
        }
    }

    private void validateNonUiThread() {
        // This compares threads, not loopers, so a background thread with its own Looper still
        // passes.
        if (Looper.getMainLooper().getThread() == Thread.currentThread()) {
            throw new MailOnMainThreadException();
        }
    }

    private void validateMessage(MailMessage m) {
        // CC or BCC recipients alone do not satisfy this check.
        if (m.getRecipientsTo() == null || m.getRecipientsTo().size() == 0) {
            throw new IllegalArgumentException("A mail should at least have one recipient");
        }
    }

    protected void setInternalService(IMailService service) {
        this.service = service;
    }
}
