/*
 * Provides a static setup hook taking the Application, whose body performs no action.
 */
package fr.zalritia.commons.maintenance;

import android.app.Application;

public class LeakLoggerService {
    public static void setupLeakCanary(Application application){
    }
}
