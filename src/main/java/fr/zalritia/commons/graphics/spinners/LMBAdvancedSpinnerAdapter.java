/*
 * Concrete LMBAbstractSpinnerAdapter whose base and drop-down layouts can be swapped while the
 * text view ids stay fixed, plus a lookup of a position by item text.
 */
package fr.zalritia.commons.graphics.spinners;

import fr.zalritia.commons.R;

import java.util.List;

public class LMBAdvancedSpinnerAdapter<T> extends LMBAbstractSpinnerAdapter<T> {

    public LMBAdvancedSpinnerAdapter(String mPrompter, String dropdownItemUnselectLabel, List<T> items) {
        super(mPrompter, dropdownItemUnselectLabel, items);
    }

    public LMBAdvancedSpinnerAdapter(String mPrompter, String dropdownItemUnselectLabel, List<T> items, StdSpinnerDataDisplayer<T> spinnerDataDisplayer) {
        super(mPrompter, dropdownItemUnselectLabel, items, spinnerDataDisplayer);
    }

    public LMBAdvancedSpinnerAdapter(List<T> items) {
        super(items);
    }

    public LMBAdvancedSpinnerAdapter(List<T> items, StdSpinnerDataDisplayer<T> spinnerDataDisplayer) {
        super("","", items, spinnerDataDisplayer);
    }


    /**
     * Uses the same text for the base view prompt and for the drop-down's first row.
     */
    public LMBAdvancedSpinnerAdapter(String mPrompter, List<T> items) {
        super(mPrompter, mPrompter, items);
    }


    private int baseLayoutID = R.layout.spinner_base2;

    public void setBaseLayoutID(int baseLayoutID) {
        this.baseLayoutID = baseLayoutID;
    }

    @Override
    protected int getBaseLayoutId() {
        return baseLayoutID;
    }

    @Override
    protected int getBaseLayoutTextViewId() {
        return R.id.spinner_base_text;
    }

    /**
     * A replacement drop-down layout needs a LinearLayout root that holds spinner_dropdown_text,
     * because the base class casts to it.
     */
    private int dropDownLayoutID = R.layout.spinner_dropdown2;

    public void setDropDownLayoutID(int dropDownLayoutID) {
        this.dropDownLayoutID = dropDownLayoutID;
    }

    @Override
    protected int getDropDownLayoutId() {
        return dropDownLayoutID;
    }

    @Override
    protected int getDropDownLayoutTextViewId() {
        return R.id.spinner_dropdown_text;
    }

    /**
     * Compares the toString of every position, prompt included, without regard to case, and
     * returns the first match. No match gives 0, the same as a match on the prompt; e.g. with
     * prompt "Choose" and items [a, B], getPosition("b") is 2.
     */
    public int getPosition(String string) {
        int position = 0;
        for (int a = 0; a < getCount(); a++) {
            if (getItem(a).toString().equalsIgnoreCase(string)) {
                position = a;
                break;
            }
        }
        return position;
    }



}
