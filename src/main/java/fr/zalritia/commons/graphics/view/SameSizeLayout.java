/*
 * Makes all direct children equally sized along the layout's orientation, once, after the first
 * global layout pass. The listener removes itself, then resizes every child to the largest
 * measured size found.
 */
package fr.zalritia.commons.graphics.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewTreeObserver;

import androidx.appcompat.widget.LinearLayoutCompat;

import java.util.ArrayList;
import java.util.List;

public class SameSizeLayout extends LinearLayoutCompat {


    private int cpt;

    public SameSizeLayout(Context context) {
        super(context);
        initListener();
    }

    public SameSizeLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        initListener();
    }

    private void initListener() {
        getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                // Removed first so the requestLayout calls below do not trigger another pass and
                // resize again.
                getViewTreeObserver().removeOnGlobalLayoutListener(this);
                initListenerForChildren();
            }
        });
    }

    private void initListenerForChildren(){
        cpt = getAllViewIn().size();
        redrawForSameSize();
    }

    private void redrawForSameSize() {
        float maxW = 0;
        // Horizontal orientation equalises widths, vertical equalises heights.
        boolean isLandscape = getOrientation() == LinearLayoutCompat.HORIZONTAL;
        List<View> vues = getAllViewIn();
        cpt = vues.size();
        for (View vue : vues) {
            if(isLandscape){
                // Example: children measured 100 and 80 wide with 10 padding on each side give
                // maxW 120, so both widths become 120.
                maxW = Math.max(maxW, vue.getMeasuredWidth() + vue.getPaddingLeft() + vue.getPaddingRight());
            } else {
                maxW = Math.max(maxW, vue.getMeasuredHeight() + vue.getPaddingBottom() + vue.getPaddingTop());
            }
        }
        for (View vue : vues) {
            if(isLandscape){
                vue.getLayoutParams().width = (int)maxW;
            } else {
                vue.getLayoutParams().height = (int)maxW;
            }
            // Each child and then the layout request a new layout so the new sizes are measured.
            vue.requestLayout();
        }
        requestLayout();
    }

    private List<View> getAllViewIn(){
        List<View> tmp = new ArrayList<>();

        for (int i = 0; i < getChildCount(); i++) {
            tmp.add(getChildAt(i));
        }

        return tmp;
    }
}
