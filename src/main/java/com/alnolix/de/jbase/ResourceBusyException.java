/*
 * Special case of ResourceNotAvailableException for a resource that is present but busy; both text
 * hooks are overridden, so the hint reads, for example, "The resource `db' is busy" instead of
 * "not available".
 */
package com.alnolix.de.jbase;

public class ResourceBusyException
extends ResourceNotAvailableException {

    public ResourceBusyException(final String resourceName_) {
        super(resourceName_);
    }

    public ResourceBusyException(final Throwable cause_,
                                 final String resourceName_) {
        super(cause_, resourceName_);
    }

    protected String getClassHint() {
        return new StringBuffer("The resource `")
               .append(getResourceName())
               .append("' is busy")
               .toString();
    }

    protected String appendSpecialToInfoStream() {
        return new StringBuffer(": Resource `")
               .append(getResourceName())
               .append("' is busy")
               .toString();
    }
}
