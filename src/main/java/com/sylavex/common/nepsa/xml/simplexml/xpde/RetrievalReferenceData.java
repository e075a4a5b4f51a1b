package com.sylavex.common.nepsa.xml.simplexml.xpde;

import org.simpleframework.xml.Attribute;

/**
 * This class defines the content of a retrievalReferenceData.
 *
 */

@SuppressWarnings(value = { "unused" })
public class RetrievalReferenceData {

    // reservationReference is required, so parsing fails when this attribute is absent. The
    // optional status may remain null.
    @Attribute(required = true)
    public String reservationReference;

    @Attribute(required = false)
    private String status;

    /**
     * Empty constructor
     */
    public RetrievalReferenceData() {
    }

    private String getStatus() {
        return status;
    }

    private void setStatus(String status) {
        this.status = status;
    }

    /**
     * returns reservationReference
     * @return the reservationReference
     */
    public final String getReservationReference() {
        // This may be null on an instance built in code rather than by parsing.
        return this.reservationReference;
    }

    /**
     * @param reservationReference the reservationReference to set
     */
    public final void setReservationReference(String reservationReference) {
        this.reservationReference = reservationReference;
    }

}
