/*
 * Slides a view in a LinearLayout by animating its top margin from the current value to either
 * zero or minus its own height. The constructor records the start and end margins and makes the
 * view and its container visible. applyTransformation then interpolates the margin on each frame
 * and applies the final margin and visibility exactly once.
 */
package fr.zalritia.commons.graphics.animation;

import android.view.View;
import android.view.animation.Animation;
import android.view.animation.Transformation;
import android.widget.LinearLayout;

/**
 * Cette classe permet d'ouvrir ou de fermer, de manière animée, une vue.
 */
public class ExpandAnimationTop extends Animation{

	private View mAnimatedView;
	private LinearLayout.LayoutParams mViewLayoutParams;
	private int mMarginStart, mMarginEnd;
	private boolean mIsVisibleAfter = false;
	private boolean mWasEndedAlready = false;
	
	/**
	 * Constructeur.
	 * 
	 * @param mAnimatedView la vue à ouvrir/fermer.
	 * @param duration Durée de cette animation.
	 */
	public ExpandAnimationTop (View mAnimatedView, int duration, View layoutConteneur) {
		setDuration(duration);
		this.mAnimatedView = mAnimatedView;
		this.mViewLayoutParams = (LinearLayout.LayoutParams) mAnimatedView.getLayoutParams();

		mIsVisibleAfter = (mAnimatedView.getVisibility() == View.VISIBLE);
		mMarginStart = mViewLayoutParams.topMargin;
		// A view whose top margin is 0 slides up by its own height; for example, a 120 px view
		// goes from 0 to -120. Any other start margin slides back to 0.
		mMarginEnd = (mMarginStart == 0) ? 0 - mAnimatedView.getHeight() : 0;

		layoutConteneur.setVisibility(View.VISIBLE);
		this.mAnimatedView.setVisibility(View.VISIBLE);
	}

	@Override
	protected void applyTransformation(float interpolatedTime, Transformation transformation) {
		super.applyTransformation(interpolatedTime, transformation);

		if (interpolatedTime < 1f) {
			mViewLayoutParams.topMargin = mMarginStart + (int) ((mMarginEnd - mMarginStart) * interpolatedTime);
			mAnimatedView.requestLayout();
		} else if (!mWasEndedAlready) {
			mViewLayoutParams.topMargin = mMarginEnd;
			mAnimatedView.requestLayout();
			if(mIsVisibleAfter) mAnimatedView.setVisibility(View.GONE);
			mWasEndedAlready = true;
		}
	}
}
