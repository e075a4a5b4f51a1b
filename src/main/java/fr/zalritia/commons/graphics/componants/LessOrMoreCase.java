/*
 * Shows a counter with minus and plus buttons around an editable number, kept between min and max.
 * Button clicks and editor actions change currentNb, setNb clamps it, and refresh redraws the text
 * and rewires the buttons. Changes made by the user are reported to an OnValueEditedListener, and
 * attempts to go below min are reported to an OnMinValueReachedListener. The inflated layout comes
 * from the resLayout styled attribute when one is set.
 */
package fr.zalritia.commons.graphics.componants;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.widget.LinearLayoutCompat;

import fr.zalritia.commons.Appium;
import fr.zalritia.commons.R;
import fr.zalritia.core.utils.GetterUtil;

public class LessOrMoreCase extends LinearLayoutCompat {
	protected Context context;
	protected View view, caseLess, caseMore;
	protected EditText nb;
	/**
	 * setNb keeps currentNb between min and max.
	 */
	protected int currentNb = 0, min = 0, max = Integer.MAX_VALUE;

	private OnValueEditedListener valueEditedListener;
	private OnMinValueReachedListener onMinValueReached;

	private OnClickListener lessListener = new OnClickListener() {

		@Override
		public void onClick(View v) {
			// Decrements without clamping; refresh installs this listener only when currentNb
			// differs from min.
			currentNb--;
			refresh();
			onDecremented(currentNb);
		}
	};

	/**
	 * Installed at min in place of lessListener, so a minus click there only reports reaching min.
	 */
	private OnClickListener minValueListener = new OnClickListener() {
		@Override
		public void onClick(View view) {
			if(onMinValueReached != null){
				onMinValueReached.onMinValueReached();
			}
		}
	};

	private View.OnClickListener moreListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			// Goes through setNb, so a step past max is clamped back to max.
			int nb = ++currentNb;
			setNb(nb);
			refresh();
			onIncremented(currentNb);
		}
	};

	private int resLayout;

	public LessOrMoreCase(Context context) {
		super(context);
		this.context = context;
		// resLayout is still 0 here, since field initializers run after super(); the default layout
		// is used.
		resLayout = R.layout.less_or_more_case_layout_new;
		initView(resLayout);
	}

	public LessOrMoreCase(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;
		TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.LessOrMoreCase);

		try {
			// -100 marks an absent attribute, replaced by the default layout below.
			resLayout = a.getResourceId(R.styleable.LessOrMoreCase_resLayout, -100);
		}
		catch (Exception e) {
		}

		if(resLayout == -100) {
			resLayout = R.layout.less_or_more_case_layout_new;
		}

		initView(resLayout);

		a.recycle();
	}

	protected void initView(int resLayout){
		// Inflated unattached and added at the end after removeAllViews, so a new initView call
		// replaces the previous content.
		this.view = ((LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(resLayout, this, false);

		this.nb = view.findViewById(R.id.case_nb);
		this.caseLess = view.findViewById(R.id.case_less);
		this.caseMore = view.findViewById(R.id.case_more);

		// Example with currentNb 3 and max 5: typing 4 reports onIncremented(4), while typing 8
		// clamps to 5 and reports nothing. Without a value listener, no check runs here and setNb
		// clamps alone.
		nb.setOnEditorActionListener(new TextView.OnEditorActionListener() {
			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				String newValue = nb.getText().toString();
				if (newValue.length() > 0) {
					int newNb = GetterUtil.getInt(newValue);
					if(valueEditedListener != null){
						if (newNb > currentNb) {
							if (newNb <= max) {
								valueEditedListener.onIncremented(newNb);
							} else {
								newNb = max;
							}
						}else if(newNb < currentNb){
							if (newNb >= min) {
								valueEditedListener.onDecremented(newNb);
							} else {
								if (onMinValueReached != null) onMinValueReached.onMinValueReached();
								newNb = min;
							}
						}
					}
					setNb(newNb);
				}
				// Returning false leaves the action unconsumed, so default editor handling still
				// runs.
				return false;
			}
		});

		caseLess.setOnClickListener(lessListener);
		caseMore.setOnClickListener(moreListener);

		refresh();

		removeAllViews();
		addView(view);
	}

	public void disableEdition(){
		nb.setEnabled(false);
	}

	public void setOnValueEditedListener(OnValueEditedListener listener){
		this.valueEditedListener = listener;
	}

	public void setOnMinValueReachedListener(OnMinValueReachedListener listener){
		this.onMinValueReached = listener;
	}

	/**
	 * Notifies only the min listener. With min 1 and max 10, setNb(0) fires it and stores 1, while
	 * setNb(15) stores 10 silently.
	 */
	public void setNb(int value){
		int newNb = value;

		if(newNb < min){
			if(onMinValueReached != null) onMinValueReached.onMinValueReached();
			newNb = min;
		}

		currentNb = newNb > max ? max : newNb;

		refresh();
	}

	public int getCurrentNb() {
		return currentNb;
	}

	private void refresh(){

		if(currentNb != min) {
			caseLess.setOnClickListener(lessListener);
		} else {
			caseLess.setOnClickListener(minValueListener);
		}
		// Any refresh resets the plus button's enabled state, overriding enableMax.
		caseMore.setEnabled(currentNb != max);

		// Overwrites whatever the user typed with the stored number.
		nb.setText(String.valueOf(currentNb));
	}

	public int getMin() {
		return min;
	}

	/**
	 * Re-clamps the current value, which may fire the min listener.
	 */
	public void setMin(int min) {
		this.min = min;
		setNb(currentNb);
	}

	public int getMax() {
		return max;
	}

	public void setMax(int max) {
		this.max = max;
		setNb(currentNb);
	}

	public void enableMax(boolean enable){
		caseMore.setEnabled(enable);
	}
	/**
	 * refresh never touches caseLess's enabled state, so this holds until changed again.
	 */
	public void enableMin(boolean enable){
		caseLess.setEnabled(enable);
	}

	/**
	 * Hooks called after button clicks; the default forwards to the value listener.
	 */
	protected void onDecremented(int current){
		if(this.valueEditedListener != null) {
			this.valueEditedListener.onDecremented(current);
		}
	}

	protected void onIncremented(int current){
		if(this.valueEditedListener != null) {
			this.valueEditedListener.onIncremented(current);
		}
	}

	public void setAppiumId(String index){
		Appium.setId(caseLess, Appium.AppiumId.BUTTON_LESS, index);
		Appium.setId(caseMore, Appium.AppiumId.BUTTON_PLUS, index);
	}

	public void setTextSize(int size){
		nb.setTextSize(size);
	}

	public void setTextColor(int color){
		nb.setTextColor(color);
	}

	@Override
	public void setEnabled(boolean enable) {
		super.setEnabled(enable);
		nb.setEnabled(enable);
		nb.setAlpha(enable ? 1.f : 0.4f);
		caseLess.setEnabled(enable);
		caseLess.setAlpha(enable ? 1.f : 0.4f);
		caseMore.setEnabled(enable);
		caseMore.setAlpha(enable ? 1.f : 0.4f);
	}

	public void setInputType(int inputType){
		this.nb.setInputType(inputType);
	}

	public void setBackgroundID(int bg){
		view.setBackgroundResource(bg);
	}

	public interface OnValueEditedListener{
		void onIncremented(int newValue);
		void onDecremented(int newValue);
	}

	public interface OnMinValueReachedListener{
		void onMinValueReached();
	}
}
