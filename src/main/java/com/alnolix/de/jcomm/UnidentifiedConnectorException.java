package com.alnolix.de.jcomm;

/**
 * <p>exception class for unidentified connectors.</p>
 **/
public class UnidentifiedConnectorException extends CommException
{
  /**
   * <p>constructor calls base-class with string argument.</p>
   * <include example="appendinfo">
   *
   * @param name the unidentified connection name
   */
  public UnidentifiedConnectorException(String name)
  {
    /* call base class constructor with offending string argument */
    super("Unidentified `" + name + "\'");
  }

    /**
     * <p>secondary constructor with a causing throwable.</p>
     *
     * @param ex
     * @param name
     */
    public UnidentifiedConnectorException(Throwable ex, String name)
    {
      // The message takes the form "Unidentified `name'" for both constructors.
      super(ex,"Unidentified `" + name + "\'" );
    }

    /**
   * <p>return information string regarding class state.</p>
   *
   * @return name of the unidentified connection.
   */
  protected String appendSpecialToInfoStream()
  {
    // This uses the base class connection name, which may differ from the name passed in the
    // message.
    return ": Unidentified connector `" + getConnectionName() + "\'.";
  }


  /**
   * <p>return exception type specific string.</p>
   *
   * @return generic hint that connectin cannot be identified.
   */
  protected String getClassHint() { return "The connector could not be identified"; }
}
