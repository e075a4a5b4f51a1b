/*
 * Builds a dialog that lists option rows and lets the caller close it again. show() inflates a
 * container and adds only the items whose mustBeDisplayed() is true. Each of those items renders
 * its own view, labelled with its description name. The dialog is kept so close() can dismiss it.
 */
package fr.zalritia.commons.activities.phone.popup;

import android.app.Activity;
import android.app.AlertDialog;
import android.view.View;
import android.view.ViewGroup;

import fr.zalritia.commons.R;
import fr.zalritia.commons.activities.panier.OptionLine;
import fr.zalritia.commons.utils.PerformedClickListener;
import fr.zalritia.core.logger.Log_User;

import java.util.List;

public class PhoneListPopup {

    /**
     * Holds only the dialog from the latest show(); calling close() before any show() does
     * nothing.
     */
    private AlertDialog dialog;

    public PhoneListPopup() {
    }

    public void show(Activity baseActivity, List<OptionLine> items){
        ViewGroup dlgViews = (ViewGroup) baseActivity.getLayoutInflater().inflate(R.layout.p_popup_option_container, null, false);
        View cross = dlgViews.findViewById(R.id.close_menu);
        cross.setOnClickListener(new PerformedClickListener(Log_User.Element.POPUP_PHONE_LISTE_CLICK_BACK) {
            @Override
            public void performClick(View view) {
                PhoneListPopup.this.close();
            }
        });
        final ViewGroup container = dlgViews.findViewById(R.id.option_container);
        // Clears whatever the layout brings with it, so only the items added below appear.
        container.removeAllViews();
        for (OptionLine item : items) {
            if(item.mustBeDisplayed()){
                View view = item.getView(baseActivity, container, item.getDescriptionName());
                container.addView(view);
            }
        }

        dialog = new AlertDialog.Builder(baseActivity).create();
        // Zero spacing lets the inflated layout fill the dialog edge to edge.
        dialog.setView(dlgViews, 0, 0, 0, 0);
        dialog.setCancelable(true);
        dialog.setCanceledOnTouchOutside(true);
        dialog.show();
    }

    public void close(){
        if (dialog != null) dialog.dismiss();
    }
}
