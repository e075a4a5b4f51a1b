/*
 * Shows an amount input beside a currency label and a lock icon, with lock and unlock states. The
 * abstract base inflates a shared layout holding the icon, the label and an empty container, and
 * each nested subclass puts its own input view into that container. The number variant wraps an
 * EditText that clears when it gains focus and reformats its text through LMBPriceDisplay when it
 * loses focus. The spinner variant fills a dropdown from BigDecimal values formatted the same way,
 * so setValue can find an entry by comparing display strings. Base methods for features an input
 * lacks do nothing, so callers can configure either variant through the same calls.
 */
package fr.zalritia.commons.graphics.componants;

import android.content.Context;
import android.text.Editable;
import android.text.InputFilter;
import android.text.Spanned;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import fr.zalritia.commons.R;
import fr.zalritia.commons.RCCommons;
import fr.zalritia.commons.graphics.spinners.LMBAdvancedSpinnerAdapter;
import fr.zalritia.commons.graphics.typeface.ImageViewColored;
import fr.zalritia.commons.graphics.typeface.TypefaceTextView;
import fr.zalritia.core.CommonsCore;
import fr.zalritia.core.display.LMBPriceDisplay;
import fr.zalritia.core.utils.GetterUtil;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Pattern;

public abstract class InputDeviseLockable extends LinearLayout {

	protected ImageViewColored lockView;
	protected TypefaceTextView devise;
	protected ViewGroup container;
	/**
	 * Holds a resolved color value from ContextCompat.getColor, not a resource id, and lock passes
	 * it straight to setColor.
	 */
	protected int lockColorId;
	/**
	 * Only read and written through its accessors; nothing in this class changes it.
	 */
	protected boolean isFirstTimeItemSelected = true;

	public InputDeviseLockable(Context context, AttributeSet attrs) {
		super(context, attrs);

		LayoutInflater mInflater = LayoutInflater.from(context);
		// Attaching to this view makes the layout's children its own, which is why findViewById
		// works on the next lines.
		mInflater.inflate(R.layout.input_devise_lockable, this, true);
		lockView = findViewById(R.id.img_lock);
		devise = findViewById(R.id.devise);
		container = findViewById(R.id.container_input);

		// Resolved once here; setLockColorId replaces it, and the new color shows on the next lock
		// call.
		lockColorId = ContextCompat.getColor(context, RCCommons.getColor());

	}

	public abstract void unlock(boolean canEdit);

	/**
	 * Subclasses call this and then disable their own input; their unlock hides the icon again.
	 */
	public void lock() {
		lockView.setVisibility(VISIBLE);
		lockView.setColor(lockColorId);
	}

	public void setLockColorId(int lockColorId) {
		this.lockColorId = lockColorId;
	}

	/**
	 * No-op by default; only the spinner variant builds its entries here, and only then is the
	 * spinner placed in the container.
	 */
	public void init(List<BigDecimal> values) {
		//do nothing;
	}

	public boolean isFirstTimeItemSelected() {
		return isFirstTimeItemSelected;
	}

	public void setFirstTimeItemSelected(boolean firstTimeItemSelected) {
		isFirstTimeItemSelected = firstTimeItemSelected;
	}

	public abstract void setValue(String value);

	public abstract String getValue();

	public abstract View getInput();

	@Override
	public abstract void setEnabled(boolean enabled);

	public void setFilters(InputFilter[] filters){
		//do nothing if not EditText input;
	}

	public void setInputType(int type){
		//do nothing if not EditText input;
	}

	public void setImeOption(int option){
		//do nothing if not EditText input;
	}

	public void setOnEditorActionListener(TextView.OnEditorActionListener listener) {
		//do nothing if not EditText input;
	}

	@Override
	public void setOnFocusChangeListener(OnFocusChangeListener listener){
		//do nothing if not EditText input;
	}

	public void setOnItemSelectedListener(AdapterView.OnItemSelectedListener listener){
		//do nothing if not Spinner input;
	}

	/**
	 * Null for inputs that keep no raw text; the number variant returns the EditText contents
	 * without the comma-to-dot change.
	 */
	public String getRawValue(){
		return null;
	}

	public void setHint(String hint){
		//do nothing;
	}

	public void setDevise(String devise){
		this.devise.setText(devise);
	}

	/**
	 * Both format helpers end in getDisplayablePrice, which keeps the spinner's stored entries and
	 * setValue's lookup key in the same display format.
	 */
	protected String formatStringToDeviseString(String sUnit) {
		BigDecimal unit = GetterUtil.getBigDecimal(sUnit);
		return LMBPriceDisplay.getDisplayablePrice(unit);
	}

	protected String formatBigDecimalToDeviseString(BigDecimal rateDeg) {
		return LMBPriceDisplay.getDisplayablePrice(rateDeg);
	}

	public static class NumberInputDeviseLockable extends InputDeviseLockable{

		private final EditText editText;
		private boolean firstTime = true;
		private OnFocusChangeListener focusChangeListener;

		public NumberInputDeviseLockable(Context context, AttributeSet attrs) {
			super(context, attrs);

			LayoutInflater mInflater = LayoutInflater.from(context);
			// Inflated without a parent; the next lines replace the container's children with it.
			editText = (EditText) mInflater.inflate(R.layout.edit_text_devise_lockable, null);

			editText.setOnFocusChangeListener(new OnFocusChangeListener() {
				@Override
				public void onFocusChange(View view, boolean hasFocus) {
					// Gaining focus wipes the formatted amount so the user types a fresh value.
					if(hasFocus){
						editText.getText().clear();
					}
					else{
						// setText runs through the installed filters, and the formatted string may
						// hold characters they reject, so filters are cleared for the write and
						// then restored.
						InputFilter[] savedFilter = editText.getFilters();
						editText.setFilters(new InputFilter[]{});

						String unit = formatStringToDeviseString(editText.getText().toString());
						editText.setText(unit);

						editText.setFilters(savedFilter);
					}

					// The outside listener runs after the internal handling, so it sees the
					// cleared text on gain and the formatted text on loss.
					if(focusChangeListener != null){
						focusChangeListener.onFocusChange(view, hasFocus);
					}

				}
			});

			container.removeAllViews();
			container.addView(editText);
		}

		@Override
		public void unlock(boolean canEdit) {
			// Undoes the 0.45 alpha set by lock.
			editText.setAlpha(1);
			editText.setOnClickListener(null);

			// With canEdit false the field stays disabled but becomes focusable again.
			if(canEdit){
				editText.setEnabled(true);
				editText.requestFocus();
			}
			else{
				editText.setEnabled(false);
			}

			editText.setFocusable(true);
			editText.setFocusableInTouchMode(true);
			lockView.setVisibility(INVISIBLE);
		}

		@Override
		public void lock() {
			super.lock();
			editText.setAlpha(0.45f);
			// Only focusable is turned off; enabled state and focusableInTouchMode stay as they
			// were until unlock sets them.
			editText.setFocusable(false);
		}

		@Override
		public void setHint(String hint) {
			// The hint is written as the field's formatted text, not as an EditText hint.
			setValue(hint);
		}

		@Override
		public String getValue() {
			Editable hint = editText.getText();
			// Commas become dots, so "12,50" is returned as "12.50".
			return hint.toString().replaceAll(",", ".");
		}

		@Override
		public View getInput() {
			return editText;
		}

		@Override
		public void setValue(String value) {
			String unit = formatStringToDeviseString(value);
			editText.setText(unit); //affiche
		}

		@Override
		public void setFilters(InputFilter[] filters) {
			editText.setFilters(filters);
		}

		@Override
		public String getRawValue() {
			return editText.getText().toString();
		}

		@Override
		public void setInputType(int type) {
			editText.setInputType(type);
		}

		@Override
		public void setImeOption(int option) {
			editText.setImeOptions(option);
		}

		@Override
		public void setOnEditorActionListener(TextView.OnEditorActionListener listener) {
			editText.setOnEditorActionListener(listener);
		}

		@Override
		public void setOnFocusChangeListener(OnFocusChangeListener listener) {
			// Stored rather than set on the EditText, because its own focus listener is the
			// internal one above, which forwards to this.
			focusChangeListener = listener;
		}

		@Override
		public void setEnabled(boolean enabled) {
			editText.setEnabled(enabled);
		}
	}

	public static class SpinnerInputDeviseLockable extends InputDeviseLockable{

		private final Spinner spinner;
		private final ArrayList<String> values = new ArrayList<>();

		private AdapterView.OnItemSelectedListener onItemSelectedListener;

		public SpinnerInputDeviseLockable(Context context, AttributeSet attrs) {
			super(context, attrs);

			// Not placed in the container until init runs.
			spinner = new Spinner(context, null,0, Spinner.MODE_DROPDOWN);

		}

		@Override
		public void unlock(boolean canEdit) {
			spinner.setEnabled(true);
			spinner.setFocusable(true);
			spinner.setFocusableInTouchMode(true);
			spinner.requestFocus();
			lockView.setVisibility(INVISIBLE);
		}

		@Override
		public void lock() {
			super.lock();
			spinner.setFocusable(false);
			spinner.setEnabled(false);
			spinner.setFocusableInTouchMode(false);
		}

		@Override
		public void init(List<BigDecimal> values) {
			// Entries are appended in input order, so spinner positions follow the order of the
			// given list.
			for(BigDecimal unit : values){
				this.values.add(formatBigDecimalToDeviseString(unit)); //les affiche
			}

			// The adapter is given this.values, the same list setValue searches.
			LMBAdvancedSpinnerAdapter<String> adapter = new LMBAdvancedSpinnerAdapter<String>(null, this.values);
			adapter.setBaseLayoutID(R.layout.spinner_remise_base);
			adapter.setDropDownLayoutID(R.layout.spinner_remise_dropdown);

			spinner.setAdapter(adapter);

			// Right padding is added only outside tab mode.
			if (!CommonsCore.isTabMode()) {
				spinner.setPadding(0,0,20,0);
			}

			container.removeAllViews();
			container.addView(spinner);
		}

		@Override
		public void setHint(String hint) {
			setValue(hint);
		}

		@Override
		public void setValue(String value) {
			// The value is formatted as init formatted the entries. The first equal entry is
			// selected; if none matches, the selection stays as it was.
			value = formatStringToDeviseString(value); //affiche

			for (int i = 0; i < values.size(); i++) {
				String val = values.get(i);
				if(val.equals(value)){
					//désactive le listener du spinner le temps de la sélection
					spinner.setOnItemSelectedListener(null);
					spinner.setSelection(i);
					spinner.setOnItemSelectedListener(onItemSelectedListener);
					break;
				}
			}
		}

		@Override
		public String getValue() {
			Object item = spinner.getSelectedItem();
			// Commas become dots, as in the number variant.
			return ((String) item).replaceAll(",", ".");
		}

		@Override
		public View getInput() {
			return spinner;
		}

		@Override
		public void setOnItemSelectedListener(AdapterView.OnItemSelectedListener listener) {
			// Kept in onItemSelectedListener so setValue can reattach it after a silent selection.
			onItemSelectedListener = listener;
			spinner.setOnItemSelectedListener(listener);
		}

		@Override
		public void setEnabled(boolean enabled) {
			//do nothing;
		}

	}

	public static class DecimalDigitsInputFilter implements InputFilter {
		private static final int DIGITS_BEFORE_ZERO_DEFAULT = 10;
		private Pattern mPattern;

		public DecimalDigitsInputFilter(Integer digitsBeforeZero) {
			// Accepts an optional minus sign, up to the given count of integer digits (10 when
			// null), then optionally a dot with up to the display scale in decimals. The empty
			// string and a lone dot also match. With 10 digits and a scale of 2, "-12.34" matches
			// and "12.345" does not.
			mPattern = Pattern.compile(
					"-?[0-9]{0," + (digitsBeforeZero != null ? digitsBeforeZero : DIGITS_BEFORE_ZERO_DEFAULT) + "}+((\\.[0-9]{0," + LMBPriceDisplay.getScaleIntValue() + "})?)||(\\.)?");
		}

		@Override
		public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {

			// Builds the text as it would read after the edit by splicing the new input between
			// the kept parts of dest.
			String inputText = source.subSequence(start, end).toString();
			String destBeforeText = dest.subSequence(0, dstart).toString();
			String destAfterText = dest.subSequence(dend, dest.length()).toString();
			String result = destBeforeText + inputText + destAfterText;

			// Les champs acceptent les valeurs négatives
			if (mPattern.matcher(result).matches()) {
				// Returning null keeps the edit unchanged.
				return null;
			}

			// An empty source is a deletion; returning the removed slice of dest puts it back,
			// cancelling a deletion that would leave text not matching the pattern.
			if (TextUtils.isEmpty(source)) {
				return dest.subSequence(dstart, dend);
			}

			// Returning an empty string drops the typed input.
			return "";
		}
	}
}
