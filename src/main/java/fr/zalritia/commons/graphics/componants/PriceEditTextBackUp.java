/*
 * An EditText for a price that switches between a formatted display, with optional currency, and
 * the plain editable number on focus changes. Its currency comes from DeviseHolder at construction
 * and falls back to DeviseHolder again whenever it is null. setDevise reformats the text at once.
 * Formatting first parses the text into a number and then formats that number's plain string.
 */
package fr.zalritia.commons.graphics.componants;

import android.content.Context;
import android.content.res.TypedArray;
import android.text.InputType;
import android.util.AttributeSet;
import android.view.View;

import androidx.appcompat.widget.AppCompatEditText;

import fr.zalritia.commons.R;
import fr.zalritia.core.AndroidUtils;
import fr.zalritia.core.display.LMBPriceDisplay;
import fr.zalritia.core.holder.DeviseHolder;
import fr.zalritia.core.model.LMBDevise;

import java.math.BigDecimal;

public class PriceEditTextBackUp extends AppCompatEditText {

    private boolean clearOnFocus = false;
    private boolean showDevise;
    private LMBDevise devise;

    public View.OnFocusChangeListener onFocusChangeListener = new View.OnFocusChangeListener() {
        @Override
        public void onFocusChange(View v, boolean hasFocus) {
            if (hasFocus) {
                if(clearOnFocus) {
                    PriceEditTextBackUp.this.setText("");
                } else {
                    // Unformatting turns the display text back into the plain number for editing,
                    // and the caret is placed after it.
                    PriceEditTextBackUp.this.setText(LMBPriceDisplay.unformat(PriceEditTextBackUp.this.getText().toString()));
                    PriceEditTextBackUp.this.setSelection(PriceEditTextBackUp.this.getText().toString().length());

                }
            } else if (!getText().toString().equals("")){
                formatTheText();
            }
        }
    };

    public PriceEditTextBackUp(Context context, AttributeSet attrs) {
        super(context, attrs);
        devise = DeviseHolder.getInstance().getCurrentDevise();
        TypedArray typedArray = context.getTheme().obtainStyledAttributes(attrs, R.styleable.PriceEditText, 0, 0);
        try {
            showDevise = typedArray.getBoolean(R.styleable.PriceEditText_ShowDevise, true);
        }
        finally {
            typedArray.recycle();

        }
        init();
    }


    private void init() {


        setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL);
        formatTheText();

        setSelectAllOnFocus(true);
        if(!AndroidUtils.isEmulator()){
            setOnFocusChangeListener(onFocusChangeListener);
        }
    }

    public LMBDevise getDevise() {
        return devise;
    }

    public void setDevise(LMBDevise devise) {
        this.devise = devise;
        // Reformats immediately so the displayed currency matches the new one.
        formatTheText();
    }

    // Return a price as a BigDecimal extracted from the EditText's content
    public BigDecimal getPrice(){
        // Parses with this field's currency, while getPriceWithLMBDisplay passes none.
        return LMBPriceDisplay.getPriceValueFrom(getText().toString(), devise);
    }

    public BigDecimal getPriceWithLMBDisplay(){
        return LMBPriceDisplay.getPriceValueFrom(LMBPriceDisplay.getDisplayablePriceFrom(getText().toString(),false));
    }

    private void formatTheText(){
        // A non-empty hint with a zero price empties the field so the hint shows.
        if (getHint() != null && getHint().length() > 0 && getPrice().compareTo(BigDecimal.ZERO) == 0){
            // The view is empty -> We display the hint!
            setText("");
        } else {
            if (devise == null) {
                devise = DeviseHolder.getInstance().getCurrentDevise();
            }
            // The text is parsed to a BigDecimal, and its plain string, such as 1234.5 rather than
            // 1.2345E+3, is what gets formatted.
            setText(LMBPriceDisplay.getDisplayablePriceFrom(getPriceWithLMBDisplay().toPlainString(), showDevise, devise));
        }
    }

    public void setClearedOnFocus() {
        clearOnFocus = true;
    }
}
