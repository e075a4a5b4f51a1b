/*
 * Scroll view whose touch scrolling can be switched off with setStopped. While stopped, it neither
 * intercepts touch events from its children nor handles them itself.
 */
package fr.zalritia.commons.graphics.componants;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ScrollView;

public class StopableScrollView extends ScrollView {

    private boolean isStopped = false;

    public StopableScrollView(Context context) {
        super(context);
    }

    public StopableScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public StopableScrollView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public boolean isStopped() {
        return isStopped;
    }

    public void setStopped(boolean stopped) {
        isStopped = stopped;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // Short-circuits so the ScrollView logic does not run while stopped; when not stopped, the
        // result is exactly the ScrollView one.
        return !isStopped && super.onInterceptTouchEvent(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        return !isStopped && super.onTouchEvent(ev);
    }
}
