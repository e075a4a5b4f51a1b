package fr.zalritia.commons.graphics.animation;

import android.view.View;
import android.view.animation.Animation;
import android.view.animation.Transformation;
import android.widget.LinearLayout;

/**
 * Slides a view in or out on the right by animating its right margin.
 */
public class ExpandAnimationRight extends Animation {

    private View mAnimatedView;

    private LinearLayout.LayoutParams mViewLayoutParams;

    private int mMarginStart;

    private int mMarginEnd;

    private boolean mIsVisibleAfter = false;

    private boolean mWasEndedAlready = false;

    /**
     * Initialize the animation
     *
     * @param v        The layout we want to animate
     * @param duration The duration of the animation, in ms
     */
    public ExpandAnimationRight(View v, int duration) {

        setDuration(duration);
        mAnimatedView = v;
        // The view must sit in a LinearLayout or this cast throws.
        mViewLayoutParams = (LinearLayout.LayoutParams) v.getLayoutParams();

        // decide to show or hide the view
        mIsVisibleAfter = (v.getVisibility() == View.VISIBLE);

        mMarginStart = mViewLayoutParams.rightMargin;
        // A margin of 0 means shown, so it slides out by its full width; any other margin slides
        // back to 0.
        mMarginEnd = (mMarginStart == 0) ? (0 - v.getWidth()) : 0;

        v.setVisibility(View.VISIBLE);
    }

    @Override
    protected void applyTransformation(float interpolatedTime, Transformation t) {
        super.applyTransformation(interpolatedTime, t);
        if (interpolatedTime < 1.0f) {
            mViewLayoutParams.rightMargin = mMarginStart
                    + (int) ((mMarginEnd - mMarginStart) * interpolatedTime);
            mAnimatedView.requestLayout();
        } else if (!mWasEndedAlready) {
            mViewLayoutParams.rightMargin = mMarginEnd;
            mAnimatedView.requestLayout();

            if (mIsVisibleAfter) {
                mAnimatedView.setVisibility(View.GONE);
            }
            mWasEndedAlready = true;
        }
    }
}
