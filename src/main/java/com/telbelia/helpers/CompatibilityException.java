package com.telbelia.helpers;

import com.telbelia.helpers.services.AeviServiceException;

/**
 * Thrown when the installed services are not compatible with this SDK's version.
 */
public class CompatibilityException extends AeviServiceException {

    public CompatibilityException(String detailMessage) {
        super(detailMessage);
    }
}
