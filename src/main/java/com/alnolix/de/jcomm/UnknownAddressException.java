package com.alnolix.de.jcomm;

/**
 * <p>exception class for unknown adresses used in connect.</p>
 **/
@SuppressWarnings("UnusedDeclaration")
public class UnknownAddressException extends CommException
{
  /**
   * <p>constructor sets address field.</p>
   * <include example="appendinfo">
   *
   * @param address offending address.
   */
  public UnknownAddressException(String address)
  {
    /* call base class w/ given address */
    super(address);
  }

    /**
     * Here the address is passed only as the base class string argument, together with the cause.
     */
    public UnknownAddressException(Throwable ex,String address)
    {
        super(ex,address);
    }

    /**
     * This is the fixed hint text for the class, added to the info from the base class.
     */
    protected String getClassHint()
  {
    return "The network address is unknown";
  }
}
