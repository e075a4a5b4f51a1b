/*
 * Posts a system notification for a model item, but only when the ACTIVE_NOTIFICATIONS variable is
 * on, and later sends a tap on that notification to the right screen. addNotification plays a
 * touch sound and builds a PendingIntent that opens RoverCashFirstActivity. For an LMBCommande
 * item, getIntentForCommande adds extras that name DetailDocActivity and carry the document key
 * and type. manageNotificationAction reads that bundle back and starts the class named under
 * CLASS_NAME_TO_START, passing on every extra. The two sides meet only through these extra keys.
 */
package fr.zalritia.rovercash;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;

import androidx.core.app.NotificationCompat;

import fr.zalritia.core.config.MappingManager;
import fr.zalritia.core.config.variable.instance.RoverCashVariableInstance;
import fr.zalritia.core.holder.VendeurHolder;
import fr.zalritia.core.model.LMBMetaModel;
import fr.zalritia.core.model.document.LMBCommande;
import fr.zalritia.core.utils.TouchSoundsUtils;
import fr.zalritia.rovercash.tablet.ui.activity.clickAndCollect.DetailDocActivity;

public class UserNotification {

	/**
	 * Both getIntentForCommande and manageNotificationAction use this key, so changing it on one
	 * side breaks routing.
	 */
	private static final String CLASS_NAME_TO_START = "class_name_to_start";
	private static final String CHANNEL_ID = "user_notifications";

	public static <U extends LMBMetaModel> void addNotification(Context context, String title, String msg, U item) {
		boolean notif_enabled = MappingManager.getInstance().getVariableValue(RoverCashVariableInstance.ACTIVE_NOTIFICATIONS);

		if (notif_enabled) {
			try {
				TouchSoundsUtils.doSound(context);
				// With request code 0 and FLAG_UPDATE_CURRENT, every call reuses one pending
				// intent and replaces its extras. FLAG_IMMUTABLE stops the system from adding to
				// them.
				PendingIntent intent = PendingIntent.getActivity(context, 0, generateIntentFor(context, item), PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
				NotificationCompat.Builder b = new NotificationCompat.Builder(context, CHANNEL_ID)
						.setSmallIcon(R.drawable.rovercash_icon)
						.setTicker(msg)
						.setContentTitle(title)
						.setContentText(msg)
						.setContentIntent(intent).setAutoCancel(true);

				NotificationManager nm = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
				// Channels exist only from Android O. Creating a channel whose id already exists
				// does not replace it, so calling this on every notification is harmless.
				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
					nm.createNotificationChannel(new NotificationChannel(CHANNEL_ID, "Notifications", NotificationManager.IMPORTANCE_DEFAULT));
				}
				// The fixed id 0 makes each notification replace the previous one instead of
				// stacking.
				nm.notify(0, b.build());
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	private static <U extends LMBMetaModel> Intent generateIntentFor(Context c, U item) {
		Intent result = null;
		Class launchClass;
		try {
			launchClass = Class.forName(RoverCashFirstActivity.class.getName());
			result = new Intent(c, launchClass);
			// Other item types get no extras and just open the first activity.
			if (item instanceof LMBCommande) {
				result = getIntentForCommande(result, (LMBCommande) item);
			}

		} catch (ClassNotFoundException e) {
			e.printStackTrace();
		}
		return result;
	}

	private static Intent getIntentForCommande(Intent result, LMBCommande doc) {
		Class launchClass;
		launchClass = DetailDocActivity.class;
		result.putExtra(CLASS_NAME_TO_START, launchClass.getName());
		result.putExtra("selected_doc_id", doc.getKeyValue());
		result.putExtra("selected_doc_type", doc.getDocTypeString());
		return result;
	}


	/**
	 * Returns true only when an activity was actually started from the bundle.
	 */
	public static boolean manageNotificationAction(Context context, Bundle data) {
		// The system seller never triggers routing, and a missing bundle means no notification
		// tap.
		if (data == null || VendeurHolder.getInstance().getCurrent() == VendeurHolder.VENDEUR_SYSTEM) {
			return false;
		}
		String activityName = data.getString(CLASS_NAME_TO_START);
		Class launchClass = null;

		try {
			// Class.forName throws NullPointerException when the bundle has no class name, so a
			// plain launch falls through to false.
			launchClass = Class.forName(activityName);
		} catch (ClassNotFoundException | NullPointerException e) {
			e.printStackTrace();
		} finally {
			// The return sits inside finally, so it runs only when the lookup succeeded.
			if (launchClass != null) {
				Intent intent = new Intent(context, launchClass);
				intent.putExtras(data);
				context.startActivity(intent);
				return true;
			}
		}
		return false;
	}
}
