/*
 * Watches vertical finger movement and reports at most one swipe up or down per gesture through
 * the public callback, which does nothing until it is replaced. onInterceptTouchEvent records the
 * down point and takes the gesture from the children once the finger is more than 100 pixels away
 * vertically and has moved more vertically than horizontally. onTouchEvent then fires the callback
 * once vertical travel from the down point exceeds 50 pixels.
 */
package fr.zalritia.commons.graphics.specialLayout;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.LinearLayout;

public class SwipeAndTouchLayout extends LinearLayout {

    private float mLastX;
    private float mLastY;
    private float mStartY;
    private boolean mIsBeingDragged;

    private final int DETECT_THRESHOLD = 100;
    /**
     * Set once a swipe callback has fired, so a gesture reports at most one swipe; it is cleared
     * on down, up and cancel.
     */
    boolean isDone;
    private final int SWIPE_DISTANCE_THRESHOLD = 50;
    public OnSwipe callback = new OnSwipe() {
        @Override
        public void onSwipeTop() {

        }

        @Override
        public void onSwipeBottom() {

        }
    };

    public SwipeAndTouchLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {

        final int action = ev.getAction();

        switch (action) {
            case MotionEvent.ACTION_DOWN: {
                mLastX = ev.getX();
                mLastY = mStartY = ev.getY();
                mIsBeingDragged = false;
                isDone = false;
                break;
            }

            case MotionEvent.ACTION_MOVE: {
                if (mIsBeingDragged) {
                    return true;
                }

                float x = ev.getX();
                float y = ev.getY();
                float dx = Math.abs(x - mLastX);
                float dy = Math.abs(y - mLastY);
                float dyReal = y - mStartY;

                // mLastY equals mStartY here, so dy and dyReal both measure from the down point;
                // e.g. down at (100,200) then a move to (130,320) gives dx 30 and dy 120, which
                // passes the 100 threshold and intercepts.
                if (dy > dx && Math.abs(dyReal) > DETECT_THRESHOLD) {
                    // User is scrolling vertically
                    mIsBeingDragged = true;
                    return true;
                }
                break;
            }

            case MotionEvent.ACTION_CANCEL:
            case MotionEvent.ACTION_UP:
                mIsBeingDragged = false;
                isDone = false;
        }

        return false;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        final int action = event.getAction();

        switch (action) {
            case MotionEvent.ACTION_MOVE:
                final float x = event.getX();
                final float y = event.getY();
                final float dx = Math.abs(x - mLastX);
                final float dy = Math.abs(y - mLastY);
                final float dyReal = y - mStartY;

                if (!isDone) {

                    if (Math.abs(dyReal) > SWIPE_DISTANCE_THRESHOLD) {
                        // Only a move that is mostly vertical and downward fires onSwipeBottom;
                        // every other move past 50 pixels, including a mostly horizontal one,
                        // fires onSwipeTop.
                        try {

                            //User is scrolling vertically
                            if (dy > dx && dyReal > 0) {
                                //Swipe down
                                callback.onSwipeBottom();
                            } else {
                                //Swipe up
                                callback.onSwipeTop();
                            }
                            isDone = true;
                            return true;
                        } catch (Exception e) {
                            // An exception from the callback is logged and the move is reported as
                            // unhandled; isDone stays false, so the next move tries again.
                            e.printStackTrace();
                            return false;
                        }
                    }

                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                isDone = false;
                break;
            default:
                break;
        }
        return false;
    }

    public interface OnSwipe {
        void onSwipeTop();

        void onSwipeBottom();
    }
}
