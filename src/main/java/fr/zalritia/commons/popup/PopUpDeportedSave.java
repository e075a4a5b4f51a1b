/*
 * Shows a message popup about a deported save. Building one, through either open method or the
 * constructor, inserts a save row in SaveManager with sending mode FORCE before the popup is
 * displayed.
 */
package fr.zalritia.commons.popup;

import android.app.Activity;

import fr.zalritia.commons.R;
import fr.zalritia.commons.popup.communication.MessagePopupNice;
import fr.zalritia.core.CommonsCore;
import fr.zalritia.core.appHealth.archives.AppArchiveManager;
import fr.zalritia.core.appHealth.archives.backup.SaveManager;

public class PopUpDeportedSave extends MessagePopupNice {

    public static PopUpDeportedSave open(Activity activity) {
        return new PopUpDeportedSave(activity, CommonsCore.getResourceString(activity, R.string.deported_save_will_start_at_restart));
    }

    public static PopUpDeportedSave open(Activity activity, String message) {
        return new PopUpDeportedSave(activity, message);
    }

    public PopUpDeportedSave(final Activity activity, String message) {
        super(message, CommonsCore.getResourceString(activity, R.string.deported_saves_save));
        // The row is inserted in the constructor, so each popup created inserts one more row, even
        // when the user takes no action.
        SaveManager.getInstance().insertRow(AppArchiveManager.SendingMode.FORCE);
        show(activity);
    }
}
