/*
 * Shows a short, centered custom toast with a message in the color from RCCommons.getColor. After
 * a delay, 700 unless another value is given, it runs the end callback set through setOnEnd and
 * then cancels the toast. It implements Encaissement.PopupDocValidated, so it can be passed
 * wherever that interface is expected.
 */
package fr.zalritia.commons.popup;

import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.ContextCompat;

import fr.zalritia.commons.R;
import fr.zalritia.commons.RCCommons;
import fr.zalritia.commons.activities.encaissement.displayDatas.Encaissement;
import fr.zalritia.core.logger.Log_Dev;
import fr.zalritia.core.utils.DisplayUtils;

public class ValidationPopup implements Encaissement.PopupDocValidated {

    private Context context;
    private String msg;
    private Runnable callback;
    /**
     * Passed to DisplayUtils.Callback; both constructors set it, and the two-argument one uses
     * 700.
     */
    private int delay = 700;

    public ValidationPopup(Context context, String msg) {
        this(context, msg, 700);
    }

    public ValidationPopup(Context context, String msg, int delay) {
        this.context = context;
        this.msg = msg;
        this.delay = delay;
    }

    @Override
    public void show() {

        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        LinearLayout toast =  (LinearLayout) inflater.inflate(R.layout.doc_validated_toast, null, false);
        TextView txtMsg = (TextView) toast.findViewById(R.id.message);
        txtMsg.setText(msg);
        // RCCommons.getColor supplies a color resource id, resolved here through ContextCompat.
        txtMsg.setTextColor(ContextCompat.getColor(context, RCCommons.getColor()));

        Toast toastMsg = new Toast(context);
        toastMsg.setView(toast);
        toastMsg.setDuration(Toast.LENGTH_SHORT);
        toastMsg.setGravity(Gravity.CENTER, 0, 0);
        toastMsg.show();

        new DisplayUtils.Callback(delay) {
            @Override
            public void call() {
                Log_Dev.general.i(ValidationPopup.class, "show#call", "consume callback : " + (callback != null));

                // The callback is read when the delayed call fires, so setOnEnd still takes effect
                // if it is called after show; with no callback only the toast is cancelled.
                if(callback != null) {
                    callback.run();
                }
                // If the delay ends before the LENGTH_SHORT duration, this cuts the toast short.
                toastMsg.cancel();
            }
        };
    }

    @Override
    public void setOnEnd(Runnable callback) {
        this.callback = callback;
    }
}
