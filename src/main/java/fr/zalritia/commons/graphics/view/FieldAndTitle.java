/*
 * Labeled text field: a title read from the title XML attribute above an EditText, inflated from a
 * tablet or phone layout chosen by CommonsCore.isTabMode(). The setters and getter pass straight
 * through to the EditText.
 */
package fr.zalritia.commons.graphics.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.widget.LinearLayoutCompat;

import fr.zalritia.commons.R;
import fr.zalritia.commons.graphics.typeface.TypefaceTextView;
import fr.zalritia.core.CommonsCore;

public class FieldAndTitle extends LinearLayoutCompat {

    private String titleStr;

    private TypefaceTextView titleTv;
    private EditText valueEdt;

    public FieldAndTitle(Context context) {
        super(context);
        init();
    }

    public FieldAndTitle(Context context, AttributeSet attrs) {
        super(context, attrs);

        // Only this two-argument constructor reads the title; the one-argument constructor leaves
        // titleStr null. The finally block recycles the array even if reading fails.
        TypedArray styles = context.getTheme().obtainStyledAttributes(attrs, R.styleable.FieldAndTitle, 0, 0);

        try {
            titleStr = styles.getString(R.styleable.FieldAndTitle_title);
        } finally {
            styles.recycle();
        }

        // init must come after reading the attribute, since it copies titleStr into the title
        // view.
        init();
    }

    public void setText(String text) {
        valueEdt.setText(text);
    }

    public String getText() {
        return valueEdt.getText().toString();
    }

    public void setInputType(int inputType){
        valueEdt.setInputType(inputType);
    }

    public void setImeOptions(int imeOption){
        valueEdt.setImeOptions(imeOption);
    }

    public void setOnEditorActionListener(TextView.OnEditorActionListener onEditorActionListener){
        valueEdt.setOnEditorActionListener(onEditorActionListener);
    }

    private void init(){
        removeAllViews();

        LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Inflated with attachToRoot false so the root's layout parameters come from this view,
        // then added explicitly below.
        View inflatedView = inflater.inflate(CommonsCore.isTabMode() ? R.layout.field_and_title : R.layout.p_field_and_title, this, false);

        titleTv = inflatedView.findViewById(R.id.field_and_title_title);
        valueEdt = inflatedView.findViewById(R.id.field_and_title_value);

        titleTv.setText(titleStr);

        addView(inflatedView);
    }
}
