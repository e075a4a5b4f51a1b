/*
 * A stepper whose minus and plus icons are tinted grey when the number is 0, and with
 * RCCommons.getColor() otherwise, each time setNb runs.
 */
package fr.zalritia.commons.graphics.componants;

import android.content.Context;
import android.graphics.PorterDuff;
import android.util.AttributeSet;
import android.widget.ImageView;

import fr.zalritia.commons.R;
import fr.zalritia.commons.RCCommons;

public class LessOrMoreColor extends LessOrMoreCase {

	public LessOrMoreColor(Context context) {
		super(context);
	}

	public LessOrMoreColor(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override public void setNb(int nb) {
		super.setNb(nb);
		if(currentNb == 0){
			setCaseColor(R.color.gris_clair_fonce);
		} else {
			setCaseColor(RCCommons.getColor());
		}
	}

	/**
	 * Takes a color resource id and resolves it through the resources. The tint is applied only
	 * when both buttons are ImageViews; otherwise nothing changes.
	 */
	public void setCaseColor(int color) {
		if(caseLess instanceof ImageView && caseMore instanceof ImageView){
			((ImageView) caseLess).setColorFilter(context.getResources().getColor(color), PorterDuff.Mode.SRC_IN);
			((ImageView) caseMore).setColorFilter(context.getResources().getColor(color), PorterDuff.Mode.SRC_IN);
		}
	}
}
