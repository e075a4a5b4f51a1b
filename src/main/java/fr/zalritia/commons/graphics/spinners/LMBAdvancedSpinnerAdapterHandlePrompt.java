/*
 * Keeps the prompt as a real list entry: the constructor inserts mPrompter at index 0 of the given
 * list, so positions map one-to-one onto items and getCount and getItem drop the base class
 * offset. The base view shows any entry's text, the prompt included. The drop-down draws position
 * 0 from R.layout.empty and every other row as text with a 1dp separator.
 */
package fr.zalritia.commons.graphics.spinners;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import fr.zalritia.commons.R;
import fr.zalritia.core.utils.DisplayUtils;

import java.util.List;

public class LMBAdvancedSpinnerAdapterHandlePrompt<T> extends LMBAbstractSpinnerAdapter {

    public LMBAdvancedSpinnerAdapterHandlePrompt(String mPrompter, List<T> items) {
        super(mPrompter, mPrompter, items);
        // Changes the caller's list in place, so the list must be mutable and afterwards holds the
        // prompt first; the cast to T is unchecked.
        items.add(0, (T) this.mPrompter);
    }

    @Override
    protected int getBaseLayoutId() {
        return R.layout.spinner_base2;
    }

    @Override
    protected int getBaseLayoutTextViewId() {
        return R.id.spinner_base_text;
    }

    @Override
    protected int getDropDownLayoutId() {
        return R.layout.spinner_dropdown2;
    }

    @Override
    protected int getDropDownLayoutTextViewId() {
        return R.id.spinner_dropdown_text;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        LinearLayout view;
        if (convertView instanceof LinearLayout){
            view = (LinearLayout) convertView;
        } else {
            //On inflate avec le layout spinner2 et on l'assigne au spinner.
            if (mInflater == null) {
                mInflater = LayoutInflater.from(parent.getContext());
            }
            view = (LinearLayout) mInflater.inflate(getBaseLayoutId(), parent, false);
        }
        TextView textView = (TextView) view.findViewById(getBaseLayoutTextViewId());
        textView.setText(spinnerDataDisplayer.dataToString(items.get(position)));

        return view;
    }

    @Override
    public View getDropDownView(int position, View convertView, ViewGroup parent) {


        View view;
        if (position == 0){
            // mInflater is set only in getView, so the drop-down relies on getView having inflated
            // a view first.
            view = mInflater.inflate(R.layout.empty, parent, false);
        } else {
            LinearLayout v = (LinearLayout) mInflater.inflate(getDropDownLayoutId(), parent, false);
            TextView textView = (TextView) v.findViewById(getDropDownLayoutTextViewId());
            textView.setText(spinnerDataDisplayer.dataToString(items.get(position)));

            View v4 = new View(v.getContext());
            v4.setLayoutParams(new LinearLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    (int) DisplayUtils.convertDpToPixel(1, v.getContext()))
            );
            // The lighter line marks every row but the last; with the prompt and 3 items, rows 1
            // and 2 get gris_clair_clair and row 3 gets gris_clair.
            if (position < getCount() - 1) {
                v4.setBackgroundResource(R.color.gris_clair_clair);
            } else {
                v4.setBackgroundResource(R.color.gris_clair);
            }
            v.addView(v4);
            view = v;
        }


        return view;
    }



    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Object getItem(int position) {
        return items.get(position);
    }


}
