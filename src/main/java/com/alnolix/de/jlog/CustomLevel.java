package com.alnolix.de.jlog;

import java.util.logging.Level;

/**
 * <p>Custom <b>logging</b> levels definition class extension.</p>
 */
public class CustomLevel extends Level
{
  /**
   * <p>Constant for logging level 'PROGRESS' (-> between INFO and WARNING).</p>
   */
  public static final Level PROGRESS = new CustomLevel("PROGRESS", Level.INFO.intValue() + (Level.WARNING.intValue() - Level.INFO.intValue()) / 2);


  /**
   * <p>The constructor is protected to allow subclassing only.</p>
   * <p>You have to select a value that is not already present in Java standard Level classes!</p>
   *
   * @param name name of the logging-level
   * @param value value for logging-level
   */
  protected CustomLevel(String name, int value)
  {
    // The value must not collide with a standard Level. PROGRESS is INFO 800 + (900-800)/2 = 850.
    super(name,value);
  }

}
