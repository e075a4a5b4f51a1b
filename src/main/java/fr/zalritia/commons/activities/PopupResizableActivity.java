/*
 * In tablet mode, shows subclass content inside a centered popup frame whose size is set by four
 * constraint guidelines; elsewhere, the content takes the whole window. onCreate inflates the
 * frame and caches the container, guidelines and close button, so every setContentView call must
 * come after it. All three setContentView overloads end in the View overload, which in tablet mode
 * adds the view to the container and raises the close button above it. In any other mode, the view
 * replaces the frame.
 */
package fr.zalritia.commons.activities;

import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import androidx.constraintlayout.widget.Guideline;

import fr.zalritia.commons.R;
import fr.zalritia.core.CommonsCore;

public class PopupResizableActivity extends RCPopupActivity {

    /**
     * Fractions of the parent size: 60% wide and 96% tall.
     */
    private static final float DEFAULT_WIDTH = .6f;
    private static final float DEFAULT_HEIGHT = .96f;

    private RelativeLayout container;
    private Guideline leftGuideLine, rightGuideLine, topGuideLine, bottomGuideLine;

    protected View btnClose;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Calls super directly, because the overrides below would try to add the frame into a
        // container that is still null.
        super.setContentView(View.inflate(this, R.layout.popup_resizable_activity, null));
        container = findViewById(R.id.popup_container);
        leftGuideLine = findViewById(R.id.guideline_left);
        rightGuideLine = findViewById(R.id.guideline_right);
        topGuideLine = findViewById(R.id.guideline_top);
        bottomGuideLine = findViewById(R.id.guideline_bottom);

        btnClose = findViewById(R.id.popup_btn_close);
        btnClose.setOnClickListener(view-> finish());

        if(CommonsCore.isTabMode()){
            setPopupSize(DEFAULT_WIDTH, DEFAULT_HEIGHT);
        }

    }

    public void setPopupSize(float widthPercent, float heightPercent){
        // Centers the box: for width .6 the left edge is (1-.6)/2 = .2 and the right edge is .2+.6
        // = .8. Height .96 gives .02 and .98.
        leftGuideLine.setGuidelinePercent((1 - widthPercent) / 2);
        rightGuideLine.setGuidelinePercent((1 - widthPercent) / 2 + widthPercent);
        topGuideLine.setGuidelinePercent((1 - heightPercent) / 2);
        bottomGuideLine.setGuidelinePercent((1 - heightPercent) / 2 + heightPercent);
    }

    @Override
    public void setContentView(View view) {
        if (CommonsCore.isTabMode()) {
            // Replaces any params set by the two-argument overload, so the content always fills
            // the container.
            view.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
            container.addView(view);
            // Added views would otherwise be drawn over the close button.
            btnClose.bringToFront();
        } else {
            super.setContentView(view);
        }
    }

    @Override
    public void setContentView(int layoutResID) {
        // A null parent gives the inflated view no layout params; the View overload supplies them.
        setContentView(View.inflate(this, layoutResID, null));
    }

    @Override
    public void setContentView(View view, ViewGroup.LayoutParams params) {
        view.setLayoutParams(params);
        setContentView(view);
    }

}
