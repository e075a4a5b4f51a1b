/*
 * Asks a supervisor to approve a seller action before an article effect continues, using the
 * permission passed in. A null permission still opens the popup, but with a bad-configuration
 * title, a fixed message and an empty permission list. The popup's answer becomes validate(null)
 * or refuse() on the inherited effect.
 */
package fr.zalritia.commons.process.articleEffet;

import android.os.Handler;
import android.os.Looper;

import fr.zalritia.commons.R;
import fr.zalritia.commons.popup.IdentificationSuperviseurPopup;
import fr.zalritia.core.model.LMBPermission;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class PermissionVendeur extends fr.zalritia.core.process.effetArticle.PermissionVendeur {
    @Override
    protected void askPermission(LMBPermission message) {
        // A null permission becomes an empty label and an empty list, so the popup and string
        // formatting still get non-null values.
        final String permissionLib =  message == null ? "" : message.getLib();
        List<LMBPermission> permissions = message == null ? new ArrayList<>() :Collections.singletonList(message);

        String messageChange = activity.getResources().getString(R.string.demande_permission_vendeur, permissionLib);
        String title = "";
        // A null permission swaps the formatted request for a fixed message and adds the
        // bad-configuration title; otherwise the title stays empty.
        if(message == null ){
            messageChange = activity.getResources().getString(R.string.demande_permission_vendeur_permission_vide);
            title = activity.getResources().getString(R.string.permission_bad_config);
        }

        IdentificationSuperviseurPopup identificationSuperviseurPopup = new IdentificationSuperviseurPopup(
                messageChange,
                title,
                permissions,
                null,
                (isValid, vendeur) -> {
                    if (isValid) {
                        validate(null);
                    } else {
                        refuse();
                    }
                });
        // The popup object is built on the calling thread, but it is popped through the main
        // looper so it is displayed on the UI thread.
        Handler handler = new Handler(Looper.getMainLooper());
        handler.post(() -> identificationSuperviseurPopup.pop(activity));
    }
}
