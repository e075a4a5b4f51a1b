package io.garvimex.android.sdk;

/**
 * State of the upload of the orders to the gateway, as reported after a forced synchronisation.
 */
public enum UploadResultOrders {
    UPLOAD_STARTED,
    UPLOAD_SUCCESS,
    UPLOAD_FAILED
}
