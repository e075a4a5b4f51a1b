/*
 * Bundles a notification with the intents its system notification opens: a main intent used on
 * tap, and an optional action button whose label and intent are set together through
 * setActionIntent(). Title, message and id are delegated to the wrapped notification, and the
 * intent getters build a fresh Intent from the NotificationIntent factory on each call.
 */
package fr.zalritia.core.notifications;

import android.content.Context;
import android.content.Intent;

public class NotificationHeaderIntents {

    private AppNotification notif;
    private NotificationIntent mainIntent, secondIntent;
    private String libAction;

    public NotificationHeaderIntents(AppNotification notif, NotificationIntent mainIntent) {
        this.notif = notif;
        this.mainIntent = mainIntent;
    }

    /**
     * Label and intent are replaced together; passing a null intent makes getSecondIntent() return
     * null, so post() adds no action button.
     */
    public void setActionIntent(String libAction, NotificationIntent intent) {
        this.libAction = libAction;
        this.secondIntent = intent;
    }

    public String getLib() {
        return notif.getLib();
    }

    public AppNotification getNotif() {
        return notif;
    }

    public String getMessage() {
        return notif.getMessage();
    }

    public Long getId() {
        return notif.getId();
    }

    public Intent getMainIntent(Context context) {
        return mainIntent.create(context);
    }

    public String getLibAction() {
        return libAction;
    }

    public Intent getSecondIntent(Context context) {
        // No action intent set: no second intent
        if (secondIntent == null) {
            return null;
        }
        return secondIntent.create(context);
    }
}
