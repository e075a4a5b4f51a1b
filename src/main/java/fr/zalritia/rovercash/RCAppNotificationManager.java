/*
 * Empty subclass using AppNotificationManager's behaviour unchanged for this app.
 */
package fr.zalritia.rovercash;

import fr.zalritia.core.notifications.AppNotificationManager;

public class RCAppNotificationManager extends AppNotificationManager{

}
