/*
 * Gives LMBAbstractSpinnerAdapter the layouts and text view ids for the closed spinner and for its
 * drop-down rows. The constructors only pass their titles, items and optional displayer up to the
 * parent, so all item handling stays there.
 */
package fr.zalritia.commons.graphics.spinners;

import fr.zalritia.commons.R;

import java.util.List;

public class LMBStdSpinnerAdapter<T> extends LMBAbstractSpinnerAdapter<T> {

	public LMBStdSpinnerAdapter(List<T> items) {
        super(items);
    }

	public LMBStdSpinnerAdapter(String mainTitle, String dropDownTitle, List<T> items) {
		super(mainTitle, dropDownTitle, items);
	}

	public LMBStdSpinnerAdapter(String mainTitle, String dropDownTitle, List<T> items, StdSpinnerDataDisplayer<T> displayer) {
		super(mainTitle, dropDownTitle, items, displayer);
	}

	/**
	 * Each returned text view id must exist inside the layout returned by the matching layout
	 * hook, since the two are used as a pair.
	 */
	@Override
	protected int getBaseLayoutId() {
		return R.layout.spinner_base;
	}

	@Override
	protected int getBaseLayoutTextViewId() {
		return R.id.spinner_base_text;
	}

	@Override
	protected int getDropDownLayoutId() {
		return R.layout.spinner_dropdown;
	}

	@Override
	protected int getDropDownLayoutTextViewId() {
		return R.id.spinner_dropdown_text;
	}



}
