package com.telbelia.led;

/**
 * Used internally to pass back LedService instances.
 */
class InternalLedService extends LedService {

    /**
     * Rejecting null here makes the failure happen at connect time rather than on the first LED
     * call.
     */
    InternalLedService(ILedService internalService) {
        if (internalService == null) {
            throw new IllegalArgumentException("client must not be null");
        }
        setInternalService(internalService);
    }
}
