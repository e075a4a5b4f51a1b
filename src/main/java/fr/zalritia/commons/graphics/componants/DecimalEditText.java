/*
 * A numeric input that shows its value formatted to nbDecimal decimals while idle and unformatted
 * while being edited. A focus listener switches between the two forms: gaining focus unformats the
 * text and moves the cursor to the end, and losing focus runs formatTheText. getValue parses
 * whatever text is currently shown.
 */
package fr.zalritia.commons.graphics.componants;

import android.content.Context;
import android.content.res.TypedArray;
import android.text.InputType;
import android.util.AttributeSet;
import android.view.View;

import androidx.appcompat.widget.AppCompatEditText;

import fr.zalritia.commons.R;
import fr.zalritia.core.display.LMBNumberDisplay;

import java.math.BigDecimal;

import org.apache.commons.lang3.StringUtils;

public class DecimalEditText extends AppCompatEditText {

    /**
     * The number of decimal places from the nbDecimal attribute, or -1 when the attribute is
     * absent.
     */
    private int nbDecimal;

    public View.OnFocusChangeListener onFocusChangeListener = new View.OnFocusChangeListener() {
        @Override
        public void onFocusChange(View v, boolean hasFocus) {
            if(hasFocus){
                setText(LMBNumberDisplay.unformat(getText().toString()));
                // Puts the cursor at the end of the unformatted text so that typing appends.
                setSelection(getText().toString().length());
            }else {
                formatTheText();
            }
        }
    };


    public DecimalEditText(Context context, AttributeSet attributeSet) {
        super(context, attributeSet);

        TypedArray a = context.getTheme().obtainStyledAttributes(
                attributeSet,
                R.styleable.DecimalTextView,
                0, 0);

        try {
            nbDecimal = a.getInteger(R.styleable.DecimalTextView_nbDecimal, -1);
        } finally {
            a.recycle();
        }

        init();
    }

    private void init(){
        // Fewer than one decimal, including the -1 default, allows integer input only; otherwise a
        // decimal separator is accepted.
        if (nbDecimal < 1) {
            setInputType(InputType.TYPE_CLASS_NUMBER);
        } else {
            setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL);
        }
        // Formats any text set from XML before the focus listener is attached.
        formatTheText();
        setSelectAllOnFocus(true);
        setOnFocusChangeListener(onFocusChangeListener);
    }

    /**
     * Stops the format switch on focus changes until reloadFocusListener reinstates the same
     * listener.
     */
    public void removeFocusListener(){
        setOnFocusChangeListener(null);
    }

    public void reloadFocusListener(){
        setOnFocusChangeListener(onFocusChangeListener);
    }

    public void setNbDecimal(int nbDecimal){
        this.nbDecimal = nbDecimal;
        if(nbDecimal == 0){
            setInputType(InputType.TYPE_CLASS_NUMBER);
        }else{
            setInputType(InputType.TYPE_CLASS_NUMBER |InputType.TYPE_NUMBER_FLAG_DECIMAL);
        }
        // Reformats the current text straight away with the new count.
        setText(LMBNumberDisplay.getDisplayableNumber(getText().toString(), this.nbDecimal));
    }

    public void setValue(int value) {
        // The int goes through the same formatter as typed text, as its string form.
        setText(LMBNumberDisplay.getDisplayableNumber(value + "", nbDecimal));
    }

    public BigDecimal getValue() {
        return LMBNumberDisplay.getValueOf(getText().toString());
    }

    private void formatTheText(){
        // With a non-blank hint and a value equal to zero, the field is emptied so the hint shows
        // instead of a zero. Otherwise the text is reformatted.
        if(getHint()!=null && !StringUtils.isBlank(getHint().toString()) && getValue().compareTo(BigDecimal.ZERO) == 0){
            this.setText("");
        }else{
            this.setText(LMBNumberDisplay.getDisplayableNumber(getText().toString(), nbDecimal));
        }
    }
}
