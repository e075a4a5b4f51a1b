/*
 * Maps spinner positions onto a list and can reserve position 0 for a prompt. With the prompt
 * shown, getCount is the list size plus one, getItem(0) returns mPrompter and position p reads
 * items.get(p - 1). Subclasses supply only layout and text view ids, and the text comes from a
 * StdSpinnerDataDisplayer that defaults to toString. setItems replaces the list and notifies the
 * observers registered through the SpinnerAdapter methods.
 */
package fr.zalritia.commons.graphics.spinners;

import android.database.DataSetObservable;
import android.database.DataSetObserver;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.SpinnerAdapter;
import android.widget.TextView;

import fr.zalritia.commons.R;
import fr.zalritia.core.utils.DisplayUtils;

import java.util.List;

import org.apache.commons.lang3.StringUtils;

/**
 * Base spinner adapter that can show a prompt as first entry.
 * @param <T>
 */
public abstract class LMBAbstractSpinnerAdapter<T> implements SpinnerAdapter {

    protected List<T> items;
    protected String mPrompter;
    protected LayoutInflater mInflater;
    /**
     * Text of row 0 in the drop-down list when the prompt is shown; mPrompter is the text of row 0
     * in the base view.
     */
    protected String dropdownItemUnselectLabel;


    protected StdSpinnerDataDisplayer<T> spinnerDataDisplayer;
    /**
     * When true, positions map directly onto items and there is no prompt row.
     */
    protected boolean hidePromptInList = false;

    private final DataSetObservable dataSetObservable = new DataSetObservable();

    protected abstract int getBaseLayoutId();

    protected abstract int getBaseLayoutTextViewId();

    protected abstract int getDropDownLayoutId();

    protected abstract int getDropDownLayoutTextViewId();

    public LMBAbstractSpinnerAdapter(List<T> items){
        this("", "", items);
    }

    public LMBAbstractSpinnerAdapter(String mPrompter, String dropdownItemUnselectLabel, List<T> items) {
        this(mPrompter, dropdownItemUnselectLabel, items, new StdSpinnerDataDisplayer<T>() {
            @Override
            public String dataToString(T data) {
                return data.toString();
            }
        });
    }
    public LMBAbstractSpinnerAdapter(String mPrompter, String dropdownItemUnselectLabel, List<T> items, StdSpinnerDataDisplayer<T> spinnerDataDisplayer) {
        this.mPrompter = mPrompter;
        this.dropdownItemUnselectLabel = dropdownItemUnselectLabel;
        this.items = items;
        this.spinnerDataDisplayer = spinnerDataDisplayer;
        // A blank prompt hides the prompt row: "" or "  " gives getCount() == items.size(), while
        // "Choose" gives items.size() + 1.
        hidePromptInList = StringUtils.isBlank(mPrompter);
    }

    /**
     * Turns the prompt row off for good, since nothing here sets the flag back, and returns this
     * for chaining.
     */
    public LMBAbstractSpinnerAdapter hidePrompt(){
        hidePromptInList = true;
        return this;
    }

    public void setSpinnerDataDisplayer(StdSpinnerDataDisplayer<T> spinnerDataDisplayer) {
        this.spinnerDataDisplayer = spinnerDataDisplayer;
    }

    /**
     * Registered observers, such as the spinner, are told by setItems when the items change.
     */
    @Override
    public void registerDataSetObserver(DataSetObserver observer) {
        dataSetObservable.registerObserver(observer);
    }

    @Override
    public void unregisterDataSetObserver(DataSetObserver observer) {
        dataSetObservable.unregisterObserver(observer);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        // A convertView is reused only when it is a LinearLayout; anything else, including null,
        // gets a new inflation. A layout without the text view is returned with no text set.
        if (!(convertView instanceof LinearLayout)) {
            mInflater = LayoutInflater.from(parent.getContext());
            convertView = mInflater.inflate(getBaseLayoutId(), parent, false);
        }

        TextView textView = (TextView) convertView.findViewById(getBaseLayoutTextViewId());
        if(textView!=null) {
            if (hidePromptInList){
                textView.setText(spinnerDataDisplayer.dataToStringForBaseView(items.get(position)));
            } else{
                // Position 0 shows the prompt in italics, and later positions shift by one, so
                // with items [a, b] position 2 shows b.
                if (position == 0) {
                    textView.setText(mPrompter);
                    textView.setTypeface(null, Typeface.ITALIC);
                } else {
                    textView.setText(spinnerDataDisplayer.dataToStringForBaseView(items.get(position - 1)));
                }
            }
        }
        return convertView;
    }

    @Override
    public View getDropDownView(int position, View convertView, ViewGroup parent) {

        if (mInflater == null) {
            mInflater = LayoutInflater.from(parent.getContext());
        }

        // Every drop-down row is a new inflation that ignores convertView; the layout root must be
        // a LinearLayout and must contain the text view.
        LinearLayout v = (LinearLayout) mInflater.inflate(getDropDownLayoutId(), parent, false);
        TextView textView = (TextView) v.findViewById(getDropDownLayoutTextViewId());

        if (hidePromptInList){
            textView.setText(spinnerDataDisplayer.dataToString(items.get(position)));
        } else {
            if (position == 0) {
                textView.setText(dropdownItemUnselectLabel);
                textView.setTypeface(null, Typeface.ITALIC);
                // The prompt row returns early, with no separator and no content description.
                return v;
            } else {
                textView.setText(spinnerDataDisplayer.dataToString(items.get(position - 1)));
            }
        }
        addSeparator(v, position);

        v.setContentDescription(DisplayUtils.formatStrToContentDescription("spinner_"+textView.getText()));

        return v;
    }

    /**
     * Appends a 1dp line to the row, lighter for every row but the last. The count includes any
     * prompt row, so with a prompt and 3 items, positions 1 and 2 get gris_clair_clair and
     * position 3 gets gris_clair.
     */
    protected void addSeparator(ViewGroup parent, int position) {
        View v4 = new View(parent.getContext());
        v4.setLayoutParams(new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                (int) DisplayUtils.convertDpToPixel(1, parent.getContext())));
        if (position < getCount() - 1) {
            v4.setBackgroundResource(R.color.gris_clair_clair);
        } else {
            v4.setBackgroundResource(R.color.gris_clair);
        }
        parent.addView(v4);
    }

    @Override
    public int getItemViewType(int position) {
        return 0;
    }

    @Override
    public int getViewTypeCount() {
        return 1;
    }

    @Override
    public int getCount() {
        if(hidePromptInList){
            return items.size();
        }
        return items.size() + 1; //Le premier element est information
    }

    @Override
    public Object getItem(int position) {
        if(hidePromptInList){
            return items.get(position);
        }

        if (position == 0) {
            return mPrompter;
        }
        return items.get(position - 1);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public boolean hasStableIds() {
        return true;
    }

    @Override
    public boolean isEmpty() {
        // Checks the list only, so an adapter that shows just its prompt row still reports empty.
        return items.isEmpty();
    }

    public void setItems(List<T> items) {
        this.items = items;
        dataSetObservable.notifyChanged();
    }

    /**
     * Converts items to text: dataToString for drop-down rows, and dataToStringForBaseView, which
     * defaults to it, for the base view.
     */
    public static abstract class StdSpinnerDataDisplayer<T>{
        public abstract String dataToString(T data);
        public String dataToStringForBaseView(T data){
            return dataToString(data);
        }
        public void dataToLayout(LinearLayout layout, T data){
        }

    }
}
