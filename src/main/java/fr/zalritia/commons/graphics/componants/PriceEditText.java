/*
 * An EditText for a price that shows formatted text, with an optional currency, while unfocused
 * and the plain number while focused. The focus listener switches between the two forms through
 * LMBPriceDisplay. After formatting on focus loss, it runs an optional callback. init installs the
 * listener except on emulators, and it can be removed and restored later.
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

public class PriceEditText extends AppCompatEditText{

    private boolean clearOnFocus = false;
    /**
     * Read from the ShowDevise attribute; true when the attribute is absent.
     */
    protected boolean showDevise;
    private LMBDevise devise;

    private Runnable onLoseFocusListener;

    public View.OnFocusChangeListener onFocusChangeListener = new View.OnFocusChangeListener() {
        @Override
        public void onFocusChange(View v, boolean hasFocus) {
            if (hasFocus) {
                if(clearOnFocus) {
                    // With clearOnFocus set, focusing empties the field so the user types a new
                    // price.
                    PriceEditText.this.setText("");
                } else {
                    PriceEditText.this.setText(LMBPriceDisplay.unformat(PriceEditText.this.getText().toString()));
                    // Unformatting strips the display form so the user edits the plain number, and
                    // the caret is placed after it.
                    PriceEditText.this.setSelection(PriceEditText.this.getText().toString().length());
                }
            } else if (!getText().toString().equals("")){
                formatTheText();
                if (onLoseFocusListener != null){
                    onLoseFocusListener.run();
                }
            }
        }
    };

    public PriceEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
        // devise must be set before init, because init formats the initial text with it.
        devise = LMBDevise.getCurrentDevise();
        TypedArray typedArray = context.getTheme().obtainStyledAttributes(attrs, R.styleable.PriceEditText, 0, 0);
        try {
            showDevise = typedArray.getBoolean(R.styleable.PriceEditText_ShowDevise, true);
        }
        finally {
            typedArray.recycle();
        }
        init();
    }

    public void setDevise(LMBDevise devise) {
        this.devise = devise;
    }

    public void setShowDevise(boolean showDevise) {
        this.showDevise = showDevise;
    }

    protected void init() {
        setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL);
        formatTheText();
        setSelectAllOnFocus(true);
        if(!AndroidUtils.isEmulator()){
            setOnFocusChangeListener(onFocusChangeListener);
        }
    }

    // Return a price as a BigDecimal extracted from the EditText's content
    public BigDecimal getPrice(){
        // Parses with the holder's current currency, not the devise field set by setDevise.
        return getPrice(DeviseHolder.getInstance().getCurrentDevise());
    }

    public BigDecimal getPrice(LMBDevise d){
        return LMBPriceDisplay.getPriceValueFrom(getText().toString(), d);
    }

    public BigDecimal getPriceWithLMBDisplay(){
        return LMBPriceDisplay.getPriceValueFrom(LMBPriceDisplay.getDisplayablePriceFrom(getText().toString(),false));
    }

    public void formatTheText(){
        // A non-empty hint with a zero price empties the field so the hint shows; without a hint,
        // zero is displayed formatted.
        if (getHint() != null && getHint().length() > 0 && getPrice().compareTo(BigDecimal.ZERO) == 0){
            // The view is empty -> We display the hint!
            setText("");
        } else {
            setText(LMBPriceDisplay.getDisplayablePriceFrom(getText().toString(), showDevise, devise));
        }
    }

    public void setClearedOnFocus() {
        clearOnFocus = true;
    }

    public void resetFocusChangeListener() {
        setOnFocusChangeListener(onFocusChangeListener);
    }

    public void removeFocusChangeListener() {
        setOnFocusChangeListener(null);
    }

    public void setOnLoseFocusListener(Runnable onLoseFocusListener) {
        this.onLoseFocusListener = onLoseFocusListener;
    }
}
