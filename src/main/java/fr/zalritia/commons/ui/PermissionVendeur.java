/*
 * Checks whether the current vendeur holds a permission and, if not, shows a popup naming the
 * missing permission. It returns whether the action may go on.
 */
package fr.zalritia.commons.ui;

import android.content.Context;

import fr.zalritia.commons.R;
import fr.zalritia.commons.popup.communication.MessagePopupNice;
import fr.zalritia.core.CommonsCore;
import fr.zalritia.core.holder.VendeurHolder;
import fr.zalritia.core.model.LMBPermission;

public class PermissionVendeur {

    public static boolean showMessageIfIsNotAllowed(Context context, LMBPermission.Permission permission) {
        // Reads the current vendeur from VendeurHolder at each call.
        if (!VendeurHolder.getInstance().getCurrent().isAllowedTo(permission)) {
            MessagePopupNice.show(context, CommonsCore.getResourceString(context, R.string.vendeur_not_allowed, permission.getLibPermission(context)),
                    CommonsCore.getResourceString(context, R.string.autorisation_requise));
            // false means the caller should stop; the message has already been shown.
            return false;
        }
        return true;
    }

}
