package fr.zalritia.commons.graphics.slider.Tricks;

import android.content.Context;
import android.util.AttributeSet;

import androidx.viewpager.widget.ViewPager;

/**
 * Pager of the slider views. It pages like the AndroidX ViewPager it extends; the slider classes
 * (InfiniteViewPager, FixedSpeedScroller) build on it.
 */
public class ViewPagerEx extends ViewPager {

    public ViewPagerEx(Context context) {
        super(context);
    }

    public ViewPagerEx(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
