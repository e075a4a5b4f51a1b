package com.alnolix.de.jcomm;

/**
 * A timeout restorer utility class.
 * The utility object will cache the timeout-values of the given connection
 * object when created, and will restore the values (using the Connection
 * interface) when the {@link #restore} method is invoked.
 *
 */
public class TimeoutRestorer
{
  public TimeoutRestorer(Connection connection)
    throws CommException
  {
    connection_ = connection;
    totalReadTimeout_ = connection_.getTotalReadTimeout();
    byteReadTimeout_ = connection_.getByteReadTimeout();
    totalWriteTimeout_ = connection_.getTotalWriteTimeout();
    byteWriteTimeout_ = connection_.getByteWriteTimeout();
  }

  public void restore()
    throws CommException
  {
    connection_.setReadTimeouts(totalReadTimeout_, byteReadTimeout_);
    connection_.setWriteTimeouts(totalWriteTimeout_, byteWriteTimeout_);
  }

  protected Connection connection_;
  protected long totalReadTimeout_;
  protected long byteReadTimeout_;
  protected long totalWriteTimeout_;
  protected long byteWriteTimeout_;
}
