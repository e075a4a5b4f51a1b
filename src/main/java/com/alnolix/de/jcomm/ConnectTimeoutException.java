package com.alnolix.de.jcomm;

/**
 * Thrown when a timeout occurs while connecting.
 */
public class ConnectTimeoutException extends TimeoutException
{
    /**
     * @param info Zusatzangaben
     */
    public ConnectTimeoutException(String info)
    {
        super(info);
    }

    /**
     * @param cause die verursachende (Unter)exception
     * @param info Zusatzangaben
     */
    public ConnectTimeoutException(Throwable cause, String info)
    {
        super(cause, info);
    }

    /**
     * Names the phase shown for this timeout in the exception text.
     */
    protected String occuredWhen()
    {
        return "connecting";
    }
}
