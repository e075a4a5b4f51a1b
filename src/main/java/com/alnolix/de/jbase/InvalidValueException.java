/*
 * Exception for a rejected named value, storing the name and value exactly as given. The default
 * hint built by getClassHint mentions only the name, while appendSpecialToInfoStream adds both
 * name and value for toString.
 */
package com.alnolix.de.jbase;

public class InvalidValueException extends JBaseException {

    /**
     * Creates a new instance of InvalidValueException
     */
    public InvalidValueException(final String name_,
                                 final String value_) {
        this.name_ = name_;
        this.value_ = value_;
    }

    public InvalidValueException(final Throwable cause_,
                                 final String name_,
                                 final String value_) {
        super(cause_);
        this.name_ = name_;
        this.value_ = value_;
    }

    public String getName() {
        return name_;
    }

    public String getValue() {
        return value_;
    }

    protected String getClassHint() {
        return new StringBuffer("Invalid value for `")
               .append(getName()).append('\'')
               .toString();
    }

    /**
     * Name "port" with value "-1" yields ": Invalid value `-1' for `port'", which
     * JBaseException.toString places directly after the class name and hint.
     */
    protected String appendSpecialToInfoStream() {
        return new StringBuffer(": Invalid value `")
               .append(getValue()).append("' for `")
               .append(getName()).append('\'')
               .toString();
    }

    /**** DATA MEMBERS ****/
    String name_;
    String value_;
}
