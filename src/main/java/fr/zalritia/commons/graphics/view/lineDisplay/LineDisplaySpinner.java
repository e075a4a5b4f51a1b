/*
 * Builds a labelled row holding a spinner over a list of strings. generateView creates the
 * adapter, applies the default selection and attaches the optional selection listener. refresh
 * later moves the selection. It needs generateView to have run first, because that is where
 * spinner is set.
 */
package fr.zalritia.commons.graphics.view.lineDisplay;

import android.app.Activity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Spinner;
import android.widget.TextView;

import fr.zalritia.commons.R;
import fr.zalritia.commons.graphics.spinners.LMBAdvancedSpinnerAdapter;
import fr.zalritia.core.utils.GetterUtil;

import java.util.List;

public class LineDisplaySpinner extends LineDisplay{
    private List<String> values;
    /**
     * This position is applied when the view is built, so setDefaultSelection only has an effect
     * if it is called before generateView.
     */
    private int defaultSelection = 0;
    private AdapterView.OnItemSelectedListener listener;
    private Spinner spinner;

    public LineDisplaySpinner(String lib, List<String> values) {
        super(lib);
        this.values = values;
    }

    public LineDisplaySpinner(String lib, List<String> spinnerValues, AdapterView.OnItemSelectedListener listener){
        super(lib);
        this.values = spinnerValues;
        this.listener = listener;
    }

    public void setDefaultSelection(int defaultSelection) {
        this.defaultSelection = defaultSelection;
    }

    @Override
    public View generateView(Activity activity) {
        View view = activity.getLayoutInflater().inflate(R.layout.line_display_spinner, null, false);
        TextView libTextView = view.findViewById(R.id.line_display_text_lib);
        libTextView.setText(this.lib);

        spinner = view.findViewById(R.id.spinner_display);
        LMBAdvancedSpinnerAdapter<String> spinnerAdapter = new LMBAdvancedSpinnerAdapter<>(values);
        // The adapter uses this item layout for its base rows.
        spinnerAdapter.setBaseLayoutID(R.layout.spinner_base3);
        spinner.setAdapter(spinnerAdapter);

        // The selection is applied before the listener below is attached.
        spinner.setSelection(defaultSelection);
        if(listener != null){
            spinner.setOnItemSelectedListener(listener);
        }

        return view;
    }

    @Override
    public void refresh(Object... objects) {
        // The first argument, converted by GetterUtil.getInt, becomes the new position. For
        // example, refresh(2) selects the third value. At least one argument is required.
        spinner.setSelection(GetterUtil.getInt(objects[0]));
    }

}
