package com.alnolix.de.jcomm;

/**
 * <p>exception class for write timeouts.</p>
 **/
public class WriteTimeoutException extends TimeoutException
{
  /**
   * <p>simply extend base-class constructors.</p>
   * <include example="appendinfo">
   */
  public WriteTimeoutException(String name) { super(name); }

    /**
     * This keeps the cause chain; occuredWhen fixes the phase as "writing".
     */
    public WriteTimeoutException(Throwable ex, String name) { super(ex,name); }

    /**
   * <p>generic return string which gives a killed readwrite phase.</p>
   *
   * @return string denoting usual fault context, that is <i>writing</i>.
   */
  protected java.lang.String occuredWhen() { return "writing"; }
}
