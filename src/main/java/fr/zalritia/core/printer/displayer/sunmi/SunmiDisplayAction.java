/*
 * Pairs a display action with the callback for its result, so both can travel together as one
 * value.
 */
package fr.zalritia.core.printer.displayer.sunmi;

import fr.zalritia.core.printer.displayer.DisplayAction;
import fr.zalritia.core.printer.displayer.LineDisplayerCallback;

public class SunmiDisplayAction {
   DisplayAction action;
   LineDisplayerCallback callback;

   public SunmiDisplayAction(DisplayAction action, LineDisplayerCallback callback){
      this.action = action;
      this.callback = callback;
   }

}
