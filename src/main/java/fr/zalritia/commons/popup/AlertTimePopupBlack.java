/*
 * Shows a centred custom toast with an image, a title and a message, then after the delay given at
 * construction calls a closing listener and cancels the toast. The constructors only store the
 * content. show() inflates the view, fills it, displays the toast and sets up the delayed close.
 */
package fr.zalritia.commons.popup;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import fr.zalritia.commons.R;
import fr.zalritia.core.utils.DisplayUtils;

public class AlertTimePopupBlack {

    /**
     * Callback run when the delayed close fires, just before the toast is cancelled.
     */
    public interface ClosingListener{
        void onClose();
    }

    private Context context;
    private int time;
    private Drawable drawableId;
    private String title;
    private String message;

    /**
     * No-op default so show() can call onClose() when no listener was set.
     */
    private ClosingListener listener = new ClosingListener() {
        @Override
        public void onClose() {

        }
    };

    public AlertTimePopupBlack(Context context, Drawable drawableId, String title, String message, int time){
        this.context = context;
        this.drawableId = drawableId;
        this.title = title;
        this.message = message;
        this.time = time;
    }

    /**
     * Uses a default delay of 700 for callers that don't pass one.
     */
    public AlertTimePopupBlack(Context context, Drawable drawableId, String title, String message){
        this(context,drawableId,title,message, 700);
    }

    public void setCloseListener(ClosingListener closeListener){
        this.listener = closeListener;
    }

    public void show(){
        LayoutInflater layoutInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        LinearLayout loading_view = (LinearLayout) layoutInflater.inflate(R.layout.alert_time_popup_black, null, false);
        ImageView imageView = (ImageView) loading_view.findViewById(R.id.image);
        TextView titleView = (TextView) loading_view.findViewById(R.id.title);
        TextView messageView = (TextView) loading_view.findViewById(R.id.message);

        imageView.setImageDrawable(drawableId);
        titleView.setText(title);
        messageView.setText(message);

        final Toast toast = new Toast(context);
        toast.setView(loading_view);
        // LENGTH_SHORT limits how long the system keeps the toast up, and the delayed callback
        // below cancels it, so the toast disappears at whichever of the two comes first.
        toast.setDuration(Toast.LENGTH_SHORT);
        toast.setGravity(Gravity.CENTER, 0,0);
        toast.show();

        // Callback built with the stored delay. Its call() notifies the listener first and then
        // cancels the toast, which is final so this anonymous class can capture it.
        new DisplayUtils.Callback(time){
            @Override
            public void call() {
                listener.onClose();
                toast.cancel();
            }
        };
    }
}
