/*
 * Subclass of ViewPagerEx whose two constructors and setAdapter only pass their arguments to the
 * parent, so it adds no behavior of its own.
 */
package fr.zalritia.commons.graphics.slider.Tricks;

import android.content.Context;
import android.util.AttributeSet;

import androidx.viewpager.widget.PagerAdapter;

public class InfiniteViewPager extends ViewPagerEx {

    public InfiniteViewPager(Context context) {
        super(context);
    }

    public InfiniteViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public void setAdapter(final PagerAdapter adapter) {
        super.setAdapter(adapter);
    }

}
