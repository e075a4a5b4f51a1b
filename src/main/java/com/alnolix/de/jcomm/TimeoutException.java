package com.alnolix.de.jcomm;

/**
 * A specialized exception class to signal a timeout event.
 *
 */
public class TimeoutException
  extends CommException
{


/**
 * Constructs a new exception class for a timeout event.
 *
 * @param connName the connection name of the involved connection.
 */
public TimeoutException(String connName)
{
  super(connName);
}

/**
 * Constructs a new exception class for a timeout event.
 *
 * @param other another exception object.
 * @param connName The name of the involved connection.
 */
public TimeoutException(Throwable other, String connName)
{
  super(other, connName);
}

protected String getClassHint()
{
  String ret = "A timeout occured";

  String when = occuredWhen();
  if (when != null)
  {
    ret += " during ";
    ret += when;
  }

  return ret;
}

protected String appendSpecialToInfoStream()
{
  String ret = ": in connection `";

  ret += getConnectionName();
  ret += "': Timeout";

  String when = occuredWhen();
  if (when != null)
  {
    ret += " while ";
    ret += when;
  }

  return ret;
}

/**
 * Gets the task description when the timeout has occured.
 *
 * @return the task description, or null, if not implemented.
 */
protected String occuredWhen()
{
  return null;
}

}
