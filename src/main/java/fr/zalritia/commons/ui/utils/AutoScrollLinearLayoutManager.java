/*
 * A linear layout manager whose smooth scrolls run at a fixed, slower pace. smoothScrollToPosition
 * builds a smooth scroller that asks this manager for the scroll direction and derives its
 * per-pixel speed from screen density. It then starts the scroller toward the target position.
 */
package fr.zalritia.commons.ui.utils;

import android.content.Context;
import android.graphics.PointF;
import android.util.AttributeSet;
import android.util.DisplayMetrics;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.LinearSmoothScroller;
import androidx.recyclerview.widget.RecyclerView;

public class AutoScrollLinearLayoutManager extends LinearLayoutManager {

    public AutoScrollLinearLayoutManager(Context context) {
        super(context);
    }

    public AutoScrollLinearLayoutManager(Context context, int orientation, boolean reverseLayout) {
        super(context, orientation, reverseLayout);
    }

    public AutoScrollLinearLayoutManager(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    @Override
    public void smoothScrollToPosition(RecyclerView recyclerView, RecyclerView.State state, int position) {


        LinearSmoothScroller linearSmoothScroller =
                new LinearSmoothScroller(recyclerView.getContext()) {


                    // Time to scroll one inch of screen. Dividing it by density gives milliseconds
                    // per pixel, e.g. 200 / 320 dpi = 0.625 ms per pixel.
                    private static final float MILLISECONDS_PER_INCH = 200f;

                    @Override
                    public PointF computeScrollVectorForPosition(int targetPosition) {
                        // Direction comes from the enclosing layout manager, which accounts for
                        // orientation and reverse layout.
                        return AutoScrollLinearLayoutManager.this
                                .computeScrollVectorForPosition(targetPosition);
                    }


    @Override
    protected float calculateSpeedPerPixel(DisplayMetrics displayMetrics) {
        return MILLISECONDS_PER_INCH / displayMetrics.densityDpi;
    }
                };


        linearSmoothScroller.setTargetPosition(position);
        startSmoothScroll(linearSmoothScroller);
    }
}
