/*
 * Builds and shows a styled toast: chosen text size, grey text without shadow on a transparent
 * background. It is placed either at an explicit point or near the bottom of the screen. The
 * setters only store options that show reads, so they affect later show calls.
 */
package fr.zalritia.commons.popup.communication;

import android.content.Context;
import android.graphics.Point;
import android.view.Display;
import android.view.Gravity;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import fr.zalritia.commons.R;

public class ToastPopup {

    private Context context;
    private String message = "";
    private DURATION duration = DURATION.SHORT;
    private TEXT_SIZE textSize = TEXT_SIZE.NORMAL;

    /**
     * -1 means no explicit position; show uses the explicit point only when both coordinates are
     * non-negative.
     */
    private int x = -1;
    private int y = -1;

    public ToastPopup(Context context, String message) {
        this.context = context;
        this.message = message;
    }

    public void setToastPosition(int x, int y) {
        this.x = x;
        this.y = y;
    }

    /**
     * Puts the toast's top-left corner, not its center, at the middle of the display, because show
     * applies TOP|START gravity with these offsets.
     */
    public void centerToastPosition(Display display) {
        Point size = new Point();
        display.getSize(size);
        setToastPosition(size.x / 2, size.y / 2);
    }

    public void setDuration(DURATION duration) {
        this.duration = duration;
    }

    public void setTextSize(ToastPopup.TEXT_SIZE textSize) {
        this.textSize = textSize;
    }

    public void show() {
        Toast toast = Toast.makeText(context, message, duration.getMillisec());

        // With no explicit position, a display 1920 pixels high gives BOTTOM|CENTER_HORIZONTAL
        // gravity with a y offset of -192.
        if (x > -1 && y > -1)
            toast.setGravity(Gravity.TOP | Gravity.START, x, y);
        else
            toast.setGravity(Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, -(context.getResources().getDisplayMetrics().heightPixels / 10)); // bas de l'écran

        // Restyling depends on getView returning the standard toast layout that holds the
        // android.R.id.message TextView.
        View view = toast.getView();
        TextView v = (TextView) toast.getView().findViewById(android.R.id.message);
        view.setBackgroundResource(android.R.color.transparent);
        v.setTextColor(context.getResources().getColor(R.color.gris));
        v.setTextSize(this.textSize.getSize());
        v.setShadowLayer(0, 0, 0, 0);
        toast.show();
    }

    /**
     * The stored values 0 and 1 equal Toast.LENGTH_SHORT and Toast.LENGTH_LONG, which makeText
     * takes as its duration argument.
     */
    public enum DURATION {
        SHORT(0),
        LONG(1);

        private final int millisec;

        DURATION(int millisec) {
            this.millisec = millisec;
        }

        public int getMillisec() {
            return millisec;
        }
    }

    /**
     * These values go to TextView.setTextSize, which treats them as scaled pixels.
     */
    public enum TEXT_SIZE {
        SMALL(16f),
        NORMAL(24f),
        BIG(32f);

        private final float size;

        TEXT_SIZE(float size) {
            this.size = size;
        }

        public float getSize() {
            return size;
        }
    }

}
