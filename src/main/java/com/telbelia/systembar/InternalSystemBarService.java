package com.telbelia.systembar;

/**
 * Service instance created on connection; the bound internal service is not used
 *
 * @deprecated This feature is not supported in Android 5.0+
 */
class InternalSystemBarService extends SystemBarService {

    /**
     * The bound interface is ignored; every call goes to the logging SystemBarService methods.
     */
    InternalSystemBarService(ISystemBarService internalService) {
    }
}
