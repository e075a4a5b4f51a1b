/*
 * Builds a three-field numeric date entry (day, month and year, separated by slash labels) whose
 * display order comes from a configured format value read when the object is created. getView must
 * run first: it creates the layout and the fields, and until then the public methods return early
 * or return null. Text watchers move focus to the next field as each one fills, and focus loss and
 * editor actions pad short entries. Once all three fields are full, verifDate clamps them to a
 * real date, and the shared flag isNotMeWhoChange lets the watchers tell padding writes from
 * typing.
 */
package fr.zalritia.core.interfaces;

import android.content.Context;
import android.text.InputFilter;
import android.text.InputType;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import fr.zalritia.core.R;
import fr.zalritia.core.config.MappingManager;
import fr.zalritia.core.config.variable.instance.RoverCashVariableInstance;
import fr.zalritia.core.utils.GetterUtil;

import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.util.Calendar;
import java.util.Date;

public class DateFormatter {

	private EditText jour;
	private EditText mois;
	private EditText annee;

	private LinearLayout layout;

	/**
	 * Reused by verifDate only to find the number of days in the entered month and year; its other
	 * fields keep whatever earlier calls left in them.
	 */
	private Calendar cal = Calendar.getInstance();
	/**
	 * Pads to two digits, so 5 becomes "05"; formatterYears pads to four, so 98 becomes "0098".
	 */
	private NumberFormat formatter = new DecimalFormat("00");
	private NumberFormat formatterYears = new DecimalFormat("0000");

	/**
	 * Read once per instance. "french_formatter", "us_formatter" and "uk_formatter" choose the
	 * field order in getView and nextFocus; any other value gets the day/month/year layout from
	 * getView, but nextFocus then moves no focus.
	 */
	private String dateFormatter = MappingManager.getInstance().getVariableValue(RoverCashVariableInstance.DATE_FORMATTER);

	/**
	 * Cleared by verifNiceNumber just before it rewrites a field. Padding "5" to "05" fires the
	 * watcher with two characters, and the false flag makes the watcher reset it instead of moving
	 * focus.
	 */
	private boolean isNotMeWhoChange = true;

	private Context activity;

	SimpleTextWatcher twoDigitWatcher = new SimpleTextWatcher() {
		@Override
		public void onTextChanged(CharSequence s, int start, int before, int count) {
			// Reacts only when the new text is longer than the span it replaced, so rewriting a
			// full field with text of the same length, as verifDate does, does not trigger it
			// again.
			if (s.length() > before) {
				if (s.length() == 2) {
					if (isDateFull()) {
						verifDate();
					} else if (isNotMeWhoChange){
						nextFocus();
					}else{
						isNotMeWhoChange = true;
					}
				}
			}
		}
	};

	SimpleTextWatcher fourDigitWatcher = new SimpleTextWatcher() {
		@Override
		public void onTextChanged(CharSequence s, int start, int before, int count) {
			if (s.length() > before) {
				if (s.length() == 4) {
					if (isDateFull()) {
						verifDate();
					} else if (isNotMeWhoChange){
						nextFocus();
					}else{
						isNotMeWhoChange = true;
					}
				}
			}
		}
	};

	View.OnFocusChangeListener onFocusChangeListener = (v, hasFocus) -> {
		if(!hasFocus){
			verifNiceNumber();
			if(isDateFull()){
				verifDate();
			}
		}
	};

	/**
	 * An incomplete date sends focus back to its first short field. Returning false leaves the
	 * action unconsumed, so the default IME handling still runs afterwards.
	 */
	TextView.OnEditorActionListener onEditorActionListener = (v, actionId, event) -> {
		if(actionId == EditorInfo.IME_ACTION_NEXT ||
				actionId == EditorInfo.IME_ACTION_DONE ||
				(event != null && event.getAction() == KeyEvent.ACTION_DOWN && actionId == KeyEvent.KEYCODE_ENTER)){
			verifNiceNumber();
			if(isDateFull()){
				verifDate();
			}else{
				requestFocus();
			}
		}

		return false;
	};

	public DateFormatter(Context activity){
		this.activity = activity;
	}

	/**
	 * Always joins the fields as day/month/year, whatever the display order; a US layout showing
	 * 03/15/2024 yields "15/03/2024". Nothing is padded or checked here.
	 */
	public String getValue(){
		if(layout == null){
			return null;
		}
		return jour.getText().toString() + "/" +
				mois.getText().toString() + "/" +
				annee.getText().toString();
	}

	/**
	 * Focuses the first incomplete field in day, month, year order, regardless of display order;
	 * when all three are complete, no field keeps focus.
	 */
	public void requestFocus(){
		if(layout == null){
			return;
		}
		int jjLength = jour.getText().toString().length();
		int mmLength = mois.getText().toString().length();
		int aaLength = annee.getText().toString().length();

		jour.clearFocus();
		mois.clearFocus();
		annee.clearFocus();
		if(jjLength == 2){
			if(mmLength == 2){
				if(aaLength == 4){

				}else{
					annee.requestFocus();
				}
			}else{
				mois.requestFocus();
			}
		}else{
			jour.requestFocus();
		}
	}

	/**
	 * Each call builds a new layout and new fields, which replace those the other methods use; all
	 * children share one LayoutParams instance.
	 */
	public View getView(){
		layout = new LinearLayout(activity);
		layout.setOrientation(LinearLayout.HORIZONTAL);
		layout.setPadding(12, 0, 12, 0);
		LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.WRAP_CONTENT,
				LinearLayout.LayoutParams.WRAP_CONTENT);
		layoutParams.setMargins(1, 5, 21, 5);

		TextView slash1 = getSlash(layoutParams);
		TextView slash2 = getSlash(layoutParams);

		switch (dateFormatter){
			case "french_formatter": {
				jour = getEditText("JJ", layoutParams);
				mois = getEditText("MM", layoutParams);
				annee = getEditText("AAAA", layoutParams);
				layout.addView(jour);
				layout.addView(slash1);
				layout.addView(mois);
				layout.addView(slash2);
				layout.addView(annee);
				break;
			}
			case "us_formatter": {
				jour = getEditText("DD", layoutParams);
				mois = getEditText("MM", layoutParams);
				annee = getEditText("YYYY", layoutParams);
				layout.addView(mois);
				layout.addView(slash1);
				layout.addView(jour);
				layout.addView(slash2);
				layout.addView(annee);
				break;
			}
			case "uk_formatter": {
				jour = getEditText("DD", layoutParams);
				mois = getEditText("MM", layoutParams);
				annee = getEditText("YYYY", layoutParams);
				layout.addView(annee);
				layout.addView(slash1);
				layout.addView(mois);
				layout.addView(slash2);
				layout.addView(jour);
				break;
			}
			default: {
				jour = getEditText("JJ", layoutParams);
				mois = getEditText("MM", layoutParams);
				annee = getEditText("AAAA", layoutParams);
				layout.addView(jour);
				layout.addView(slash1);
				layout.addView(mois);
				layout.addView(slash2);
				layout.addView(annee);
				break;
			}
		}

		return layout;
	}

	private TextView getSlash(LinearLayout.LayoutParams layoutParams){
		TextView textView = new TextView(activity);
		textView.setText("/");
		textView.setTextSize(15f);
		textView.setTextColor(activity.getResources().getColor(R.color.black));
		textView.setLayoutParams(layoutParams);
		return textView;
	}

	private EditText getEditText(String hint, LinearLayout.LayoutParams layoutParams){
		EditText editText = new EditText(activity);
		editText.setHint(hint);
		editText.setTextSize(15f);
		editText.setTextColor(activity.getResources().getColor(R.color.black));
		editText.setLayoutParams(layoutParams);
		// The hint's length sets the maximum number of digits (2 for the two-letter hints, 4 for
		// the four-letter ones), and the same length picks the watcher below.
		editText.setFilters(new InputFilter[] {new InputFilter.LengthFilter(hint.length())});
		editText.setMaxLines(1);
		editText.setInputType(InputType.TYPE_CLASS_NUMBER);
		editText.setImeOptions(EditorInfo.IME_ACTION_NEXT);

		editText.setOnEditorActionListener(onEditorActionListener);
		editText.setOnFocusChangeListener(onFocusChangeListener);

		switch (hint.length()){
			case 2: editText.addTextChangedListener(twoDigitWatcher); break;
			case 4: editText.addTextChangedListener(fourDigitWatcher); break;
		}

		return editText;
	}

	/**
	 * Moves focus along the displayed order; when the last displayed field has focus, or no field
	 * does, it goes to the first displayed field.
	 */
	private void nextFocus(){
		switch (dateFormatter){
			case "french_formatter": {
				if(jour.hasFocus()){
					mois.requestFocus();
				}else if(mois.hasFocus()){
					annee.requestFocus();
				}else{
					jour.requestFocus();
				}
				break;
			}
			case "us_formatter": {
				if(mois.hasFocus()){
					jour.requestFocus();
				}else if(jour.hasFocus()){
					annee.requestFocus();
				}else{
					mois.requestFocus();
				}
				break;
			}
			case "uk_formatter": {
				if(annee.hasFocus()){
					mois.requestFocus();
				}else if(mois.hasFocus()){
					jour.requestFocus();
				}else{
					annee.requestFocus();
				}
				break;
			}
		}
	}

	/**
	 * Left-pads a one-digit day or month and a one- to three-digit year, then clears that field's
	 * focus; year "98" becomes "0098", which verifDate later raises to 1900.
	 */
	private void verifNiceNumber(){
		if(jour.getText().toString().length() == 1){
			isNotMeWhoChange = false;
			jour.setText(formatter.format(GetterUtil.getInt(jour.getText().toString()))); jour.clearFocus();
		}
		if(mois.getText().toString().length() == 1){
			isNotMeWhoChange = false;
			mois.setText(formatter.format(GetterUtil.getInt(mois.getText().toString())));mois.clearFocus();
		}
		int annLength = annee.getText().toString().length();
		if( annLength > 0 && annLength < 4 ){
			isNotMeWhoChange = false;
			annee.setText(formatterYears.format(GetterUtil.getInt(annee.getText().toString())));annee.clearFocus();
		}
	}

	private void verifDate(){
		if(layout == null){
			return;
		}
		int nbJours = GetterUtil.getInt(jour.getText().toString());
		int nbMois = GetterUtil.getInt(mois.getText().toString());
		int nbAnnees = GetterUtil.getInt(annee.getText().toString());

		// Clamped to 1..12 before use, because Calendar months count from 0 and MONTH is set to
		// nbMois - 1.
		if(nbMois < 1){ nbMois = 1; }
		else if(nbMois > 12){ nbMois = 12; }

		// The month and year must be set before reading the actual maximum day; the day is reset to
		// 1 first so setting the month cannot roll it over, and the year is set before the
		// maximum is read.
		cal.set(Calendar.DAY_OF_MONTH, 1);
		cal.set(Calendar.MONTH, nbMois - 1);

		if(nbAnnees < 1900){ nbAnnees = 1900; }
		else if(nbAnnees > 2200){ nbAnnees = 2200; }
		cal.set(Calendar.YEAR, nbAnnees);

		// For 31/02/2024, month 2 and year 2024 pass unchanged, February 2024 has 29 days, and the
		// fields end up reading 29/02/2024.
		if(nbJours > cal.getActualMaximum(Calendar.DAY_OF_MONTH)){
			nbJours = cal.getActualMaximum(Calendar.DAY_OF_MONTH);
		}

		jour.setText(formatter.format(nbJours));
		mois.setText(formatter.format(nbMois));
		annee.setText(formatterYears.format(nbAnnees));
	}


	/**
	 * Judged by length alone, so "00/00/0000" counts as full.
	 */
	private boolean isDateFull(){
		int nbJours = jour.getText().toString().length();
		int nbMois = mois.getText().toString().length();
		int nbAnnees = annee.getText().toString().length();
		return (nbJours == 2 && nbMois == 2 && nbAnnees == 4);
	}

	/**
	 * Each setText fires the watchers. When the fields held shorter text, focus may move, and
	 * writing the year completes the date and runs verifDate, so a year of 1850 is shown as 1900.
	 */
	public void setDate(Date date) {
		if(layout == null){
			return;
		}
		Calendar calendar = Calendar.getInstance();
		calendar.setTime(date);
		jour.setText(formatter.format(calendar.get(Calendar.DAY_OF_MONTH)));
		mois.setText(formatter.format(calendar.get(Calendar.MONTH) + 1));
		annee.setText(formatterYears.format(calendar.get(Calendar.YEAR)));
	}
}
