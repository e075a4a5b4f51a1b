/*
 * Shows a title-less dialog that cannot be cancelled, dismisses it by itself after 1.5 seconds and
 * then runs an optional end callback. show() builds the dialog and hands off to
 * showForALittleWhile(), which posts the delayed dismissal. setOnEnd() may be called before show()
 * or shortly after it, because the callback field is read only when the delay fires.
 */
package fr.zalritia.commons.activities.phone.popup;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Handler;
import android.view.Window;
import android.widget.TextView;

import fr.zalritia.commons.R;
import fr.zalritia.commons.activities.encaissement.displayDatas.Encaissement;

public class FinishVentePopup implements Encaissement.PopupDocValidated {


    private Activity activity;
    private String msg;
    private Dialog alertDialog;

    private Runnable callback;

    /**
     * Falls back to the vente_ended string resource as the message.
     */
    public FinishVentePopup(Activity activity) {
        this(activity, activity.getString(R.string.vente_ended));
    }

    public FinishVentePopup(Activity activity, String msg) {
        this.activity = activity;
        this.msg = msg;
    }

    @Override
    public void show() {
        alertDialog = new Dialog(activity);
        Window window = alertDialog.getWindow();
        alertDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        alertDialog.setContentView(R.layout.finish_vente_popup);
        window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        alertDialog.setCancelable(false);
        alertDialog.setCanceledOnTouchOutside(false);
        ((TextView) alertDialog.findViewById(R.id.message)).setText(msg);
        showForALittleWhile();
    }

    @Override
    public void setOnEnd(Runnable callback) {
        this.callback = callback;
    }

    private void showForALittleWhile(){
        // When the activity is null or finishing, nothing is shown and the end callback never
        // runs.
        if(activity != null && !activity.isFinishing()) {
            alertDialog.show();

            // A Handler built with no arguments binds to the calling thread's Looper, so show()
            // must run on a thread that has one, such as the main thread.
            final Handler handler = new Handler();
            final Runnable runnable = () -> {
                // Dismissal can throw if the window is already gone; the error is swallowed so the
                // callback below still runs.
                try{
                    if(activity != null && !activity.isFinishing() && alertDialog.isShowing()){
                        alertDialog.dismiss();
                    }
                }catch (Exception ignored){}
                if(callback != null){
                    callback.run();
                }
            };
            // If the dialog is dismissed some other way before the delay ends, the pending
            // runnable is removed and the end callback is skipped. When the runnable itself
            // dismisses, it is already running, so the callback still fires.
            alertDialog.setOnDismissListener(dialogInterface -> {
                handler.removeCallbacks(runnable);
            });
            handler.postDelayed(runnable, 1500);
        }
    }

}
