/*
 * RecyclerView that ignores touch input, so it cannot be scrolled or dragged by the user.
 */
package fr.zalritia.commons.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;

import androidx.recyclerview.widget.RecyclerView;

/**
 * RecyclerView sur lequel on ne peut pas interagir
 */
public class UntouchableRecyclerView extends RecyclerView {
    public UntouchableRecyclerView(Context context) {
        super(context);
    }

    public UntouchableRecyclerView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public UntouchableRecyclerView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    public boolean onTouchEvent(MotionEvent e) {
        // Returning false means the event is not consumed, so it goes back to the parent view.
        return false;
    }
}
