/*
 * Wraps a Spinner and a label, inflated from a layout, in one ConstraintLayout, and forwards
 * adapter, selection listener, selection and label text calls straight to those inner views. All
 * three constructors funnel into initComponent, which reads the SpinnerBoxed styled attributes
 * when present and then inflates the views. The setters rely on that inflation having run, since
 * they use the fields it fills.
 */
package fr.zalritia.commons.graphics.componants;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.AdapterView;
import android.widget.Spinner;
import android.widget.SpinnerAdapter;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;

import fr.zalritia.commons.R;

public class SpinnerBoxed extends ConstraintLayout {

    private TextView txtDevise;
    private Spinner spinner;

    public SpinnerBoxed(Context context) {
        super(context);
        initComponent(context, null);
    }

    public SpinnerBoxed(Context context, AttributeSet attrs) {
        super(context, attrs);
        initComponent(context, attrs);
    }

    public SpinnerBoxed(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initComponent(context, attrs);

    }

    private void initComponent(Context context, AttributeSet attrs){
        if(null != attrs) {
            // The TypedArray is recycled in finally, so it is released even if reading attributes
            // throws.
            final TypedArray styledAttributes = context.getTheme().obtainStyledAttributes(attrs, R.styleable.SpinnerBoxed, 0, 0);
            try {



            }finally {
                styledAttributes.recycle();
            }

        }
        initializeViews(context);
    }

    private void initializeViews(Context context) {
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Inflating with this as the root attaches the layout's views directly to this component,
        // which is why findViewById below can find them.
        inflater.inflate(R.layout.layout_spinner_boxed, this);
        txtDevise = findViewById(R.id.txt_spinner);
        spinner = findViewById(R.id.spinner);
    }

    public void setAdapter (SpinnerAdapter adapter){
        spinner.setAdapter(adapter);
    }

    public void setOnItemSelectedListener(AdapterView.OnItemSelectedListener listener){
        spinner.setOnItemSelectedListener(listener);
    }

    public void setSelection(int p){
        spinner.setSelection(p);
    }

    public void setText(String text){
        txtDevise.setText(text);
    }


}
