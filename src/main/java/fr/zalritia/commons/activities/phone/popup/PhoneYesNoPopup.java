/*
 * Asks a yes/no question in a dialog and reports the answer through a listener. The message is
 * fixed at construction. setCancelable() and the listener setters must be called before show(),
 * which reads them while building the dialog. Yes and no each call onPopupValidated with true or
 * false and then dismiss; the cross, when enabled, only dismisses.
 */
package fr.zalritia.commons.activities.phone.popup;

import android.app.AlertDialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import fr.zalritia.commons.R;

public class PhoneYesNoPopup {

    private String message;
    private Context context;
    private boolean isCancelable;

    /**
     * A default no-op listener lets show() call it without a null check when the caller never sets
     * one.
     */
    private OnPopupValidatedListener onPopupValidated = new OnPopupValidatedListener() {
        @Override
        public void onPopupValidated(boolean yes) {
        }
    };

    private OnPopupCancelledListener onPopupCancelled = new OnPopupCancelledListener() {
        @Override
        public void onPopupCancelled() {
        }
    };

    public PhoneYesNoPopup(Context context, String message) {
        this.context = context;
        this.message = message;
        // New popups are cancelable by default, which keeps the close cross active.
        this.setCancelable(Boolean.TRUE);
    }

    public interface OnPopupCancelledListener {
        void onPopupCancelled();
    }

    public void setOnCloseListener(OnPopupCancelledListener listener) {
        this.onPopupCancelled = listener;
    }

    public interface OnPopupValidatedListener {
        void onPopupValidated(boolean yes);
    }

    public void setOnValidateListener(OnPopupValidatedListener listener) {
        this.onPopupValidated = listener;
    }

    public void show() {
        LayoutInflater li = (LayoutInflater) context.getSystemService(
                Context.LAYOUT_INFLATER_SERVICE);
        LinearLayout layout = (LinearLayout) li.inflate(R.layout.p_yes_no_popup, null, false);

        final AlertDialog alertDialog = new AlertDialog.Builder(context).create();
        alertDialog.setView(layout, 0, 0, 0, 0);

        TextView title = (TextView) layout.findViewById(R.id.p_popup_title);
        final TextView no = (TextView) layout.findViewById(R.id.p_popup_no);
        final TextView yes = (TextView) layout.findViewById(R.id.p_popup_yes);
        View cross = layout.findViewById(R.id.p_popup_cross);

        title.setText(message);

        // isCancelable controls only the cross. Because of the settings below, the dialog ignores
        // back presses and outside touches in every case.
        if (isCancelable) {
            cross.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    alertDialog.dismiss();
                }
            });
        } else {
            cross.setVisibility(View.GONE);
        }

        no.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The listener is called before the dialog is dismissed, with false for the no
                // button.
                onPopupValidated.onPopupValidated(Boolean.FALSE);
                alertDialog.dismiss();
            }
        });

        yes.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onPopupValidated.onPopupValidated(Boolean.TRUE);
                alertDialog.dismiss();
            }
        });

        // With cancelling disabled, yes, no and the cross (when shown) are the only ways to close
        // the dialog.
        alertDialog.setCancelable(false);
        alertDialog.setCanceledOnTouchOutside(false);
        alertDialog.show();
    }

    public boolean isCancelable() {
        return isCancelable;
    }

    public void setCancelable(boolean cancelable) {
        isCancelable = cancelable;
    }
}
