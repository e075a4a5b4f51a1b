package fr.zalritia.commons.graphics.typeface;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.ViewGroup;
import android.widget.ListView;

/**
 * ListView that grows its height to fit every row, assuming all rows are as tall as the first one.
 */
public class WrapContentListView extends ListView {
    private ViewGroup.LayoutParams params;
    private int oldCount = 0;

    public WrapContentListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // The height is only recomputed when the item count changes; with 5 rows of 40 px each it
        // becomes 5 * 41 = 205.
        if (getCount() != oldCount && getChildCount() > 0) {
            // The extra pixel per row leaves room for the divider. Rows are measured from the first
            // laid out child; with none, the height stays, since a list shrunk to no height is no
            // longer drawn and could never grow again.
            int height = getChildAt(0).getHeight() + 1;
            oldCount = getCount();
            params = getLayoutParams();
            params.height = getCount() * height;

            setLayoutParams(params);
        }
        super.onDraw(canvas);
    }
}
