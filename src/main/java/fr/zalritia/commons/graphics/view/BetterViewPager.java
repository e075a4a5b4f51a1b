/*
 * ViewPager with the two usual constructors; its override of setChildrenDrawingCacheEnabled passes
 * straight to the parent, so it behaves as ViewPager.
 */
package fr.zalritia.commons.graphics.view;

import android.content.Context;
import android.util.AttributeSet;

import androidx.viewpager.widget.ViewPager;

public class BetterViewPager extends ViewPager {


    public BetterViewPager(Context context) {
        super(context);
    }

    public BetterViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }


    @Override
    protected void setChildrenDrawingCacheEnabled(boolean enabled) {
        super.setChildrenDrawingCacheEnabled(enabled);
    }

}
