package com.alnolix.de.jcomm;

/**
 * This exception denotes that a protocol was violated.
 */
public class ProtocolViolatedException
    extends CommException
{

    /**
     * Creates a ProtocolViolatedException.
     *
     * @param connName - the name of the connection
     * @param violationText - Text describing the protocol violation
     */
    public ProtocolViolatedException(String connName, String violationText)
    {
        super(connName);
        // The plain and cause-only constructors differ here: the plain one sets an empty text, but
        // the cause-only one leaves violation_ null.
        violation_ = violationText;
    }

    /**
     * Creates a ProtocolViolatedException.
     * @param connName - the name of the connection
     */
    public ProtocolViolatedException(String connName)
    {
        super(connName);
        violation_ = "";
    }

    /**
     * Creates a ProtocolViolatedException and relates it to
     * a cause.
     * @param cause - the reason why the exception was throw
     * @param connName - the name of the connection
     */
    public ProtocolViolatedException(Throwable cause, String connName)
    {
        // violation_ stays null here, so getViolationText() and the info text will show null.
        super(cause, connName);
    }

    /**
     * Retrieves the detailled information about the protocol
     * violation
     *
     * @return text describing the protocol violation
     */
    public String getViolationText()
    {
        return violation_;
    }

    /**
     * Retrieves a class specific hint
     *
     * @return text string containin a general hint abvout
     * this class of exceptions
     */
    protected String getClassHint()
    {
        return "The protocol was violated";
    }

    /**
     * Extends the general one-line info by specialised
     * output
     *
     * @return information specialized to the classes of exceptions (may be empty)
     */
    protected String appendSpecialToInfoStream()
    {
        StringBuffer str = new StringBuffer();
        str.append(": Protocol in connection `");
        str.append(getConnectionName());
        str.append("' violated: ");
        str.append(getViolationText());

        return str.toString();
    }

    /** The violation description. */
    private String violation_;
}
