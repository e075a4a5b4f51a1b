package fr.zalritia.commons.graphics.spinners;

import android.content.Context;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatSpinner;

public class SpinnerReselect extends AppCompatSpinner {
	public SpinnerReselect(Context context) {
		super(context);
	}

	public SpinnerReselect(Context context, int mode) {
		super(context, mode);
	}

	public SpinnerReselect(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public SpinnerReselect(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
	}

	public SpinnerReselect(Context context, AttributeSet attrs, int defStyleAttr, int mode) {
		super(context, attrs, defStyleAttr, mode);
	}

	public void setSelection(int position, boolean animate) {
		// This must be read before super.setSelection changes the current position.
		boolean sameSelected = position == getSelectedItemPosition();
		super.setSelection(position, animate);
		if (sameSelected) {
			// Spinner does not call the OnItemSelectedListener if the same item is selected, so do it manually now
			try {
				getOnItemSelectedListener().onItemSelected(this, getSelectedView(), position, getSelectedItemId());
			} catch (NullPointerException e){
				e.printStackTrace();
			}
		}
	}

	/**
	 * Does the same as the two-argument version, so that reselecting the current item still fires
	 * the listener.
	 */
	public void setSelection(int position) {
		boolean sameSelected = position == getSelectedItemPosition();
		super.setSelection(position);
		if (sameSelected) {
			// Spinner does not call the OnItemSelectedListener if the same item is selected, so do it manually now
			try {
				getOnItemSelectedListener().onItemSelected(this, getSelectedView(), position, getSelectedItemId());
			} catch (NullPointerException e){
				e.printStackTrace();
			}
		}
	}
}
