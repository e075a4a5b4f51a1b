package com.alnolix.fr.jc3api.pclapi;

@SuppressWarnings("serial")
public class PclApiException extends Exception {
    /** Constructor where the exception comes from another exception
     *
     * @param thr Caught exception
     */
    public PclApiException(final Throwable thr) {
        super (thr);
    }

    /** Constructor when the exception is specific to PCL Api
     *
     * @param strMessage Description
     */
    public PclApiException(final String strMessage) {
        super (strMessage);
    }
}
