/*
 * Exception naming a resource that could not be obtained; the stored name feeds both text hooks,
 * getClassHint for the fallback hint and appendSpecialToInfoStream for the toString detail.
 */
package com.alnolix.de.jbase;

public class ResourceNotAvailableException
extends JBaseException {

    /**
     * Without a message the hint is the class hint alone, e.g. "The resource `printer' is not
     * available".
     */
    public ResourceNotAvailableException(final String resourceName_) {
        this.resourceName_ =
            resourceName_;
    }

    public ResourceNotAvailableException(final Throwable cause_,
                                         final String resourceName_) {
        super(cause_);
        this.resourceName_ =
            resourceName_;
    }

    public String getResourceName() {
        return resourceName_;
    }

    protected String getClassHint() {
        return new StringBuffer("The resource `")
               .append(getResourceName())
               .append("' is not available")
               .toString();
    }

    protected String appendSpecialToInfoStream() {
        return new StringBuffer(": Resource `")
               .append(getResourceName())
               .append("' is not available")
               .toString();
    }

    /**** DATA MEMBERS ****/
    private String resourceName_;
}
