/*
 * A text view whose every text is passed through LMBNumberDisplay and formatted to the count of
 * decimals from its nbDecimal attribute, or -1 when that attribute is absent.
 */
package fr.zalritia.commons.graphics.componants;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatTextView;

import fr.zalritia.commons.R;
import fr.zalritia.core.display.LMBNumberDisplay;

public class DecimalTextView extends AppCompatTextView {

    private int nbDecimal;

    public DecimalTextView(Context context, AttributeSet attributeSet) {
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
        // Reformats the current text with the decimal count just read from the attributes.
        this.setText(LMBNumberDisplay.getDisplayableNumber(this.getText().toString(), nbDecimal));
    }

    @Override
    public void setText(CharSequence text, TextView.BufferType type) {
        // The plain setText(CharSequence) delegates to this overload, so callers can pass raw
        // numbers and still get formatted output.
        super.setText(LMBNumberDisplay.getDisplayableNumber(text.toString(), nbDecimal), type);
    }

}
