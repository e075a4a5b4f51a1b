package fr.zalritia.commons.graphics.animation;

import android.view.View;
import android.view.animation.Animation;
import android.view.animation.Transformation;
import android.widget.LinearLayout;

/**
 * Slides a view in or out on the left by animating its left margin.
 */
public class ExpandAnimationLeft extends Animation {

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
    public ExpandAnimationLeft(View v, int duration) {

        setDuration(duration);
        mAnimatedView = v;
        // The view must sit in a LinearLayout or this cast throws.
        mViewLayoutParams = (LinearLayout.LayoutParams) v.getLayoutParams();

        // decide to show or hide the view
        mIsVisibleAfter = (v.getVisibility() == View.VISIBLE);

        mMarginStart = mViewLayoutParams.leftMargin;
        // A margin of 0 means shown, so it slides left by its full width; any other margin slides
        // back to 0. The width is 0 if the view has not been laid out.
        mMarginEnd = (mMarginStart == 0) ? (0 - v.getWidth()) : 0;

        // Made visible so the slide can be seen either way; it is hidden again at the end if it
        // was visible before.
        v.setVisibility(View.VISIBLE);
    }

    @Override
    protected void applyTransformation(float interpolatedTime, Transformation t) {
        super.applyTransformation(interpolatedTime, t);
        if (interpolatedTime < 1.0f) {

            // Calculating the new left margin, and setting it
            mViewLayoutParams.leftMargin = mMarginStart
                    + (int) ((mMarginEnd - mMarginStart) * interpolatedTime);

            // Invalidating the layout, making us seeing the changes we made
            mAnimatedView.requestLayout();

            // Making sure we didn't run the ending before
        } else if (!mWasEndedAlready) {
            // The final frame can come more than once; the flag keeps the end steps to a single
            // run.
            mViewLayoutParams.leftMargin = mMarginEnd;
            mAnimatedView.requestLayout();

            if (mIsVisibleAfter) {
                mAnimatedView.setVisibility(View.GONE);
            }
            mWasEndedAlready = true;
        }
    }
}
