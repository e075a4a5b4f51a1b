/*
 * Spinner adapter for barcode models that changes only the drop-down rendering: it lets the base
 * adapter build each row, then sets the row's text bold for header entries and normal for the
 * rest. The model carries a code and a type.
 */
package fr.zalritia.commons.activities.article.adapter;

import android.graphics.Typeface;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import fr.zalritia.commons.graphics.spinners.LMBAdvancedSpinnerAdapter;

import java.util.List;

/**
 * Spinner of an article's barcodes for label printing: section headers (type 0, shown bold) and
 * the codes under them (type 1).
 */
public class BarCodeSpinnerAdapter extends LMBAdvancedSpinnerAdapter<BarCodeSpinnerAdapter.BarcodeSpinnerModel> {

    public static final int TYPE_HEADER = 0;
    public static final int TYPE_CODE = 1;

    public BarCodeSpinnerAdapter(List<BarcodeSpinnerModel> items) {
        super(items);
    }

    @Override
    public View getDropDownView(int position, View convertView, ViewGroup parent) {
        // The base adapter builds or recycles the row; only the typeface is adjusted here.
        View view = super.getDropDownView(position, convertView, parent);
        TextView textView = view.findViewById(getDropDownLayoutTextViewId());
        if (textView != null) {
            // NORMAL is set explicitly because a recycled header row would otherwise stay bold;
            // any type other than TYPE_HEADER, not only TYPE_CODE, is drawn normal.
            textView.setTypeface(null, items.get(position).type == TYPE_HEADER ? Typeface.BOLD : Typeface.NORMAL);
        }
        return view;
    }

    public static class BarcodeSpinnerModel {
        public final String code;
        public final int type;

        public BarcodeSpinnerModel(String code, int type) {
            this.code = code;
            this.type = type;
        }

        @Override
        public String toString() {
            // Returns the bare code, so anything showing the model as text shows just the code.
            return code;
        }
    }
}
