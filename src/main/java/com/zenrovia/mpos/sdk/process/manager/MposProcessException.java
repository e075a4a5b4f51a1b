package com.zenrovia.mpos.sdk.process.manager;

/**
 * Error on start and call process thrown by {@link MposProcessManager}
 */
public class MposProcessException extends Throwable {
  /**
   * Extends Throwable, not Exception, so catch (Exception) blocks will not catch it.
   */
  public MposProcessException(final Throwable ex) {
    super(ex);
  }

  public MposProcessException(final String message, final Throwable cause) {
    super(message, cause);
  }
}
