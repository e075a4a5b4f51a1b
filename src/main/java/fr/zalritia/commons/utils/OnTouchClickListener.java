/*
 * Turns raw touch events into a click: down presses the view, a move keeps it pressed only while
 * inside the view's bounds, and up fires the click only if it is still pressed.
 */
package fr.zalritia.commons.utils;

import android.view.MotionEvent;
import android.view.View;

/**
 * Touch listener turning a touch released inside the view, without having moved away, into a
 * click given to the click listener.
 */
public class OnTouchClickListener implements View.OnTouchListener {

    private final View.OnClickListener onClickListener;

    public OnTouchClickListener(View.OnClickListener onClickListener) {
        this.onClickListener = onClickListener;
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                v.setPressed(true);
                return true;
            case MotionEvent.ACTION_MOVE:
                // Coordinates are relative to the view, so dragging outside the 0..width by
                // 0..height box unpresses it and cancels the coming click.
                boolean inside = event.getX() >= 0 && event.getY() >= 0 && event.getX() <= v.getWidth() && event.getY() <= v.getHeight();
                v.setPressed(inside);
                return true;
            case MotionEvent.ACTION_UP:
                boolean wasPressed = v.isPressed();
                v.setPressed(false);
                if (wasPressed && onClickListener != null) onClickListener.onClick(v);
                return true;
            case MotionEvent.ACTION_CANCEL:
                v.setPressed(false);
                return true;
            default:
                // Other actions, such as extra pointers, are not consumed.
                return false;
        }
    }
}
