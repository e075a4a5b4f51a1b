/*
 * View helpers: equalizing two views' heights after layout, batch visibility changes that skip
 * null views, screen width, atomic id allocation and a depth-first search by exact class.
 */
package fr.zalritia.core.utils;

import android.content.Context;
import android.graphics.Point;
import android.view.Display;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.WindowManager;
import android.widget.LinearLayout;

import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

public class ViewUtils {

    /**
     * The listener stays registered and runs on every global layout pass. Each pass gives both
     * views the larger of their measured heights.
     */
    public static void setViewSameHeight(LinearLayout parentLayout, final View v1, final View v2) {
        parentLayout.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                int h = Math.max(v1.getMeasuredHeight(), v2.getMeasuredHeight());
                v1.getLayoutParams().height = h;
                v2.getLayoutParams().height = h;
            }
        });
    }


    /**
     * False hides the views with GONE, so they take no layout space.
     */
    public static void setViewsVisibleOnCondition(boolean condition, View... view) {
        int visibility = condition ? View.VISIBLE : View.GONE;
        setViewsVisibility(visibility, view);
    }

    public static void setViewsVisibleOnCondition(boolean condition, int ifTrue, int ifFalse, View... view) {
        setViewsVisibility(condition ? ifTrue : ifFalse, view);
    }

    public static void setViewsVisibility(int visibility, View... view) {
        for (View v : view) {
            if (v != null) {
                v.setVisibility(visibility);
            }
        }
    }

    public static void setViewsVisibility(int visibility, List<View> views) {
        for (View v : views) {
            if (v != null) {
                v.setVisibility(visibility);
            }
        }
    }

    public static int getScreenWidth(Context context) {
        Display display = ((WindowManager) context.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
        Point size = new Point();
        display.getSize(size);
        return size.x;
    }

    /**
     * Shared counter holding the next id to hand out; it starts at 1.
     */
    public static final AtomicInteger sNextGeneratedId = new AtomicInteger(1);

    /**
     * Fonction similaire à View.generateViewId.
     * Alloue un id Integer unique ; au-delà de 0x00FFFFFF le compteur repart à 1.
     *
     * @return l'id alloué.
     */
    public static int LMBGenerateViewId() {
        // The compare-and-set loop retries whenever another thread changed the counter between the
        // get and the set. The caller gets the old value. For example, at 0x00FFFFFF the caller
        // gets that value and the counter becomes 1.
        for (; ; ) {
            final int result = sNextGeneratedId.get();
            // aapt-generated IDs have the high byte nonzero; clamp to the range under that.
            int newValue = result + 1;
            if (newValue > 0x00FFFFFF) newValue = 1;
            if (sNextGeneratedId.compareAndSet(result, newValue)) return result;
        }
    }

    /**
     * Compares the exact runtime class, so subclasses of clazz do not match. The search is
     * pre-order and depth-first, returning the first hit or null.
     */
    public static <T extends View> T getFirstViewInstanceOf(View v, Class clazz, boolean includeInvisible) {
        if (v.getClass() == clazz) {
            return (T) v;
        }
        if (v instanceof ViewGroup) {
            ViewGroup vg = (ViewGroup) v;
            for (int i = 0; i < vg.getChildCount(); i++) {
                View child = vg.getChildAt(i);
                T foundView = getFirstViewInstanceOf(child, clazz, includeInvisible);
                if (foundView != null) {
                    return foundView;
                }
            }
        }
        return null;
    }
}
