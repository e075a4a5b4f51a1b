package com.alnolix.de.jlog;

import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * <p>Loglevel Restorer objects.</p>
 * <p>This util can be used to conveniently save the logging level at a specific loggers class/instance scope. </p>
 * <p>Typical usage: instantiate it (or a subclass) as a local member object inside a synchronized method.</p>
 * <include example="levelrestorer">
 *
 **/
public class LevelRestorer
{
  protected Logger logger_;
  protected Level level_;

  /**
   * <p>Sole constructor, that saves the current level setting of the given logger.</p>
   *
   * @param logger that is affected.
   */
  public LevelRestorer(Logger logger)
  {
    logger_ = logger;
    // This may be null when the logger inherits its level; restore then sets null again, which
    // resumes inheritance.
    level_ = logger_.getLevel();
  }


  /**
   * <p>Use this method to explicitly restore the original level setting.</p>
   */
  public void restore()
  {
    // Nothing restores the level automatically; the caller must call this method, for example in a
    // finally block.
    logger_.setLevel(level_);
  }

}
