/*
 * Runs an action only when none of the given objects is null. The first null stops the loop, skips
 * the action and logs an error unless silentMode is true; an empty list runs the action.
 */
package fr.zalritia.commons.utils;

import fr.zalritia.core.logger.Log_Dev;

public class NullUtils {
    public static void ifNotNull(Runnable action, boolean silentMode, Object ...objects){
        for (Object object : objects) {
            if(object == null){
                if(!silentMode) Log_Dev.general.e(NullUtils.class, "ifNotNull", "Object passed as null, it could break something, please check. If you don't want to be warn again, turn the silence mode on.");
                return;
            }
        }
        action.run();
    }

    @Deprecated
    public static void ifNotNull(Runnable action, Object ...objects){
        ifNotNull(action, false, objects);
    }
}
