/*
 * A ViewPager whose swiping can be switched off. When it is disabled, both touch handling and
 * interception return false, so drags neither change the page nor are taken from child views.
 */
package fr.zalritia.commons.activities.phone.adapter;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;

import androidx.viewpager.widget.ViewPager;

public class UnswipableViewPager extends ViewPager {
    private boolean enabledSwipe = true;

    public UnswipableViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        return enabledSwipe ? super.onTouchEvent(ev) : false;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        return enabledSwipe ? super.onInterceptTouchEvent(ev) : false;
    }

    /**
     * Takes effect from the next touch event. Swiping is enabled by default.
     */
    public void setEnabledSwipe(boolean enabledSwipe) {
        this.enabledSwipe = enabledSwipe;
    }
}
