/*
 * A vertical, non-reversed LinearLayoutManager whose smoothScrollToPosition uses a
 * LinearSmoothScroller running at a fixed speed set in this class.
 */
package fr.zalritia.commons.graphics;

import android.content.Context;
import android.graphics.PointF;
import android.util.DisplayMetrics;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.LinearSmoothScroller;
import androidx.recyclerview.widget.RecyclerView;

public class CustomLayoutManager extends LinearLayoutManager {
    private Context mContext;
    /**
     * Time in milliseconds to scroll one inch; a larger value gives a slower scroll.
     */
    private static final float MILLISECONDS_PER_INCH = 50f;

    public CustomLayoutManager(Context context) {
        super(context, LinearLayoutManager.VERTICAL, false);
        mContext = context;
    }

    @Override
    public void smoothScrollToPosition(RecyclerView recyclerView, RecyclerView.State state, int position) {
        LinearSmoothScroller linearSmoothScroller =
                new LinearSmoothScroller(mContext) {

                    @Override
                    public PointF computeScrollVectorForPosition(int targetPosition) {
                        // The direction toward the target comes from the layout manager's own
                        // vector computation.
                        return CustomLayoutManager.this
                                .computeScrollVectorForPosition(targetPosition);
                    }

                    @Override
                    protected float calculateSpeedPerPixel
                            (DisplayMetrics displayMetrics) {
                        // Converts to milliseconds per pixel; at 320 dpi, 50 / 320 is about 0.156
                        // ms per pixel, so 1000 pixels take roughly 156 ms.
                        return MILLISECONDS_PER_INCH / displayMetrics.densityDpi;
                    }
                };
        linearSmoothScroller.setTargetPosition(position);
        startSmoothScroll(linearSmoothScroller);
    }
}
