/*
 * Turns an app notification into a system notification. A subclass is registered with init() and
 * fetched with getInstance(). Callers get a NotificationHeaderIntents from generateIntent(), which
 * only handles NewCommande through the generateNewCommandeIntent() hook, then pass it to post().
 * post() plays a touch sound, builds the PendingIntents and the notification, and posts it under
 * the notification's id. Every exception inside post() is caught and logged, so a failure never
 * reaches the caller.
 */
package fr.zalritia.core.notifications;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

import androidx.core.app.NotificationCompat;
import androidx.core.app.NotificationManagerCompat;

import fr.zalritia.core.R;
import fr.zalritia.core.logger.Log_Dev;
import fr.zalritia.core.utils.TouchSoundsUtils;

public abstract class AppNotificationManager {

    /**
     * Holds the instance last passed to init(); getInstance() returns null until init() has been
     * called.
     */
    private static AppNotificationManager INSTANCE;

    public final void post(Context context, NotificationHeaderIntents notificationHeaderIntents) {

        try {
            // The sound plays before the null check, so it plays even when no notification ends up
            // shown.
            TouchSoundsUtils.doSound(context);

            if (notificationHeaderIntents != null) {

                Intent mainIntent = notificationHeaderIntents.getMainIntent(context);
                // Request codes derive from the notification id, so each notification keeps its
                // own PendingIntent and FLAG_UPDATE_CURRENT only refreshes that one.
                PendingIntent mainPendingIntent = PendingIntent.getActivity(context, notificationHeaderIntents.getId().intValue() * 2, mainIntent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
                // On API 26 and later the channel is created on every post; creating an existing
                // channel id again does not fail.
                String idChannel = "channel_id";
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                    ((NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE)).createNotificationChannel(new NotificationChannel(idChannel, "Notifications", NotificationManager.IMPORTANCE_DEFAULT));
                }

                NotificationCompat.Builder notif = new NotificationCompat.Builder(context, idChannel)
                        .setSmallIcon(R.drawable.rovercash_icon)
                        .setContentText(notificationHeaderIntents.getMessage())
                        .setContentTitle(notificationHeaderIntents.getLib())
                        .setContentIntent(mainPendingIntent)
                        .setAutoCancel(true);

                Intent secondIntent = notificationHeaderIntents.getSecondIntent(context);
                if (secondIntent != null) {
                    // The odd request code keeps the action apart from the main intent: id 7 gives
                    // 14 for the main intent and 15 for the action.
                    PendingIntent pendingSecondIntent = PendingIntent.getActivity(context, notificationHeaderIntents.getId().intValue() * 2 + 1, secondIntent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
                    notif.addAction(R.drawable.rovercash_icon, notificationHeaderIntents.getLibAction(), pendingSecondIntent);
                }

                // Posting again with the same id replaces the notification already shown for it.
                NotificationManagerCompat.from(context).notify(notificationHeaderIntents.getId().intValue(), notif.build());

            } else {
                Log_Dev.general.e(AppNotificationManager.class, "post", "Notification non gérée: " + notificationHeaderIntents.getNotif().getClass().getSimpleName());
            }

        } catch (Exception e) {
            e.printStackTrace();
            Log_Dev.general.e(AppNotificationManager.class, "post", e);
        }
    }

    /**
     * Any type other than NewCommande yields null, and post() then shows nothing for it.
     */
    public NotificationHeaderIntents generateIntent(Context context, AppNotification notif) {
        if (notif instanceof AppNotification.NewCommande) {
            return generateNewCommandeIntent(context, (AppNotification.NewCommande) notif);
        }
        return null;
    }

    /**
     * Subclass hook; this base version returns null, so new orders produce no notification unless
     * it is overridden.
     */
    protected NotificationHeaderIntents generateNewCommandeIntent(Context context, AppNotification.NewCommande notif) {
        return null;
    }

    public static void init(AppNotificationManager instance) {
        INSTANCE = instance;
    }

    public static AppNotificationManager getInstance() {
        return INSTANCE;
    }
}
