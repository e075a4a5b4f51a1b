/*
 * Base for dialogs whose content comes from a subclass's initView. createAlertDialog builds an
 * AlertDialog, sets that view with zero spacing, and applies cancellable to both the back button
 * and outside touches. The no-argument constructor makes the popup cancellable.
 */
package fr.zalritia.commons.popup.abstraction;

import android.app.AlertDialog;
import android.content.Context;
import android.view.View;

import fr.zalritia.commons.popup.communication.IPopup;

public abstract class SoftPopup extends IPopup {

    protected boolean cancellable;

    public SoftPopup() {
        this(true);
    }

    public SoftPopup(boolean cancellable) {
        this.cancellable = cancellable;
    }

    protected abstract View initView(Context context);


    @Override
    public AlertDialog createAlertDialog(Context context) {
        alertDialog = new AlertDialog.Builder(context).create();
        alertDialog.setView(initView(context), 0, 0, 0, 0);
        alertDialog.setCancelable(cancellable);
        alertDialog.setCanceledOnTouchOutside(cancellable);

        return alertDialog;
    }


}
