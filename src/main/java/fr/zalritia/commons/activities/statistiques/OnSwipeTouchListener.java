/*
 * Turns raw touches into left and right swipe callbacks: onTouch hands each event to a
 * GestureDetector, whose inner listener measures every fling and calls onSwipeLeft or
 * onSwipeRight, both empty here so that a subclass overrides the ones it needs. The value onDown
 * returns decides whether the rest of the gesture comes to this listener at all.
 */
package fr.zalritia.commons.activities.statistiques;

import android.content.Context;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

/**
 * Touch listener telling horizontal swipes (to browse the previous or next period).
 */
public class OnSwipeTouchListener implements View.OnTouchListener {

    /**
     * Least horizontal travel, in pixels, for a fling to count as a swipe.
     */
    private static final int SWIPE_THRESHOLD = 100;
    /**
     * Least horizontal speed, in pixels per second, for a fling to count as a swipe.
     */
    private static final int SWIPE_VELOCITY_THRESHOLD = 100;

    private final GestureDetector gestureDetector;

    public OnSwipeTouchListener(Context context) {
        gestureDetector = new GestureDetector(context, new GestureListener());
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        // The detector's answer is passed on: true keeps the gesture's later events coming to this
        // listener.
        return gestureDetector.onTouchEvent(event);
    }

    /**
     * Whether the gesture is taken from its first touch; false lets the view under it have it.
     */
    public boolean onDown() {
        return true;
    }

    public void onSwipeLeft() {
    }

    public void onSwipeRight() {
    }

    private final class GestureListener extends GestureDetector.SimpleOnGestureListener {
        @Override
        public boolean onDown(MotionEvent e) {
            return OnSwipeTouchListener.this.onDown();
        }

        @Override
        public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
            // Without both the start and end events there is no distance to measure, so no swipe.
            if (e1 == null || e2 == null) return false;
            float diffX = e2.getX() - e1.getX();
            float diffY = e2.getY() - e1.getY();
            // A fling counts only if it is mostly horizontal and both its distance and speed
            // exceed 100; e.g. 150 px right and 40 px down at 800 px/s is a right swipe, while 150
            // px right and 200 px down is ignored.
            if (Math.abs(diffX) > Math.abs(diffY) && Math.abs(diffX) > SWIPE_THRESHOLD && Math.abs(velocityX) > SWIPE_VELOCITY_THRESHOLD) {
                // A positive diffX means the finger moved right.
                if (diffX > 0) onSwipeRight();
                else onSwipeLeft();
                // True marks the fling as consumed.
                return true;
            }
            return false;
        }
    }
}
