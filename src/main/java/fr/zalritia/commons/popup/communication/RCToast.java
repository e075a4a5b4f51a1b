/*
 * Shows toasts from any thread by posting the work to the main looper, with one static Toast slot
 * shared by the overloads.
 */
package fr.zalritia.commons.popup.communication;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;

import fr.zalritia.commons.R;

public class RCToast {
    static Toast mToast;

    /**
     * Affiche un toast avec rafraichissement
     *
     * @param context   Le context
     * @param pMessage Le message a afficher
     */
    public static void makeText(Context context, String pMessage) {
        makeText(context, pMessage, Toast.LENGTH_LONG);
    }

    /**
     * Affiche un toast avec rafraichissement
     *
     * @param context   Le context
     * @param pMessage Le message a afficher
     */
    public static void makeText(Context context, String pMessage, int duration) {
        Handler handler = new Handler(Looper.getMainLooper());
        handler.post(() -> {
            // Nothing is shown unless the context is an Activity that is not finishing.
            if (!(context instanceof Activity) || (((Activity) context).isFinishing())) {
                return;
            }
            try {
                // If mToast is null or has no view, this line throws and the catch builds a fresh
                // toast; otherwise the existing toast gets the new text.
                mToast.getView().isShown();
                mToast.setText(pMessage);
            } catch (Exception e) {
                mToast = Toast.makeText(context, pMessage, duration);
            }

            mToast.show();
            mToast = null;
        });
    }

    public static void makeText(Context context, String pMessage, int duration, int gravity, int xOffset, int yOffset) {
        Handler handler = new Handler(Looper.getMainLooper());
        handler.post(() -> {
            // Cancels any toast still held in the slot before replacing it. Unlike the other
            // overload, this one does not check the context type.
            if (mToast != null) {
                mToast.cancel();
            }

            mToast = Toast.makeText(context, pMessage, duration);
            mToast.setGravity(gravity, xOffset, yOffset);
            mToast.show();
            mToast = null;
        });
    }

    public static void autorisationRequise(Activity activity) {
        String msg = activity.getResources().getString(R.string.autorisation_requise);
        // Uses the default long duration.
        makeText(activity, msg);
    }

}
