/*
 * Wraps a PriceEditText and a currency label in one boxed view and forwards text, listener,
 * formatting and price calls to the inner field. The label shows the current currency
 * abbreviation, and tapping it moves focus to the field and opens the keyboard. Both child
 * references are resolved in onFinishInflate, so that method must have run before any public
 * method is used.
 */
package fr.zalritia.commons.graphics.componants;

import android.content.Context;
import android.content.res.TypedArray;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;

import fr.zalritia.commons.R;
import fr.zalritia.commons.ui.utils.KeyboardUtils;
import fr.zalritia.core.model.LMBDevise;

import java.math.BigDecimal;

public class PriceEditTextBoxed extends ConstraintLayout {

    private PriceEditText priceEditText;
    private TextView txtDevise;

    public PriceEditTextBoxed(Context context) {
        super(context);
        initComponent(context, null);
        // A view built in code is not inflated from XML, so the framework does not call
        // onFinishInflate; calling it here binds priceEditText and txtDevise, which every delegate
        // method relies on.
        onFinishInflate();
    }

    public PriceEditTextBoxed(Context context, AttributeSet attrs) {
        super(context, attrs);
        initComponent(context, attrs);
    }

    public PriceEditTextBoxed(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initComponent(context, attrs);
    }

    private void initComponent(Context context, AttributeSet attrs) {
        if (attrs != null) {
            TypedArray a = context.getTheme().obtainStyledAttributes(attrs, R.styleable.PriceEditTextBoxed, 0, 0);
            a.recycle();
        }

        initializeViews(context);
    }

    private void initializeViews(Context context) {
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Passing this as the root attaches the inflated views as children, which lets
        // findViewById in onFinishInflate find edt_price and txt_devise_price.
        inflater.inflate(R.layout.layout_price_edit_text_boxed, this);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();

        priceEditText = findViewById(R.id.edt_price);
        // The inner field hides its own currency because txtDevise beside it shows the currency
        // instead.
        priceEditText.setShowDevise(false);
        txtDevise = findViewById(R.id.txt_devise_price);
        // The label starts with the global current currency; setDevise replaces only this label
        // and leaves the inner field's formatting as it is.
        txtDevise.setText(LMBDevise.getCurrentDevise().getAbrev());
        txtDevise.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Focus is requested first so that the keyboard opened next targets the price
                // field.
                priceEditText.requestFocus();
                KeyboardUtils.showKeyboard(getContext(), priceEditText);
            }
        });
    }

    public void removeFocusChangeListener() {
        priceEditText.removeFocusChangeListener();
    }

    public void setText(String value) {
        priceEditText.setText(value);
    }

    public void addTextChangedListener(TextWatcher onTextChanged) {
        priceEditText.addTextChangedListener(onTextChanged);
    }

    public BigDecimal getPrice() {
        return priceEditText.getPrice();
    }

    public void setDevise(LMBDevise deviseToDisplay) {
        txtDevise.setText(deviseToDisplay.getAbrev());
    }

    public void formatText() {
        priceEditText.formatTheText();
    }

    public void setOnEditorActionListener(TextView.OnEditorActionListener onEditorActionListener) {
        priceEditText.setOnEditorActionListener(onEditorActionListener);
    }
}
