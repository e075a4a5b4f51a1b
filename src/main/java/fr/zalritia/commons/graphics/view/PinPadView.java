/*
 * Turns key presses from an inflated numeric keyboard into an editable string and reports each new
 * value to a listener. init inflates the keyboard layout chosen by an attribute or by tab mode,
 * adds it as the only child, then wraps this view in a PinPad whose click callback edits
 * editionValue. Each accepted key press ends with listener.newValue receiving the whole current
 * string. The cMode set through setModeC decides whether the minus key deletes one character or
 * clears everything.
 */
package fr.zalritia.commons.graphics.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;

import androidx.appcompat.widget.LinearLayoutCompat;

import fr.zalritia.commons.R;
import fr.zalritia.core.CommonsCore;
import fr.zalritia.core.utils.GetterUtil;
import fr.zalritia.tpe.ui.PinPad;

import java.math.BigDecimal;

public class PinPadView extends LinearLayoutCompat {

    /**
     * CORRECT makes the minus key delete the last character; RESET makes it clear the whole value.
     */
    public enum CMode{CORRECT, RESET}

    private PinPad pinpad;
    /**
     * Text typed so far; starts empty and is changed only by the click callback and by reset().
     */
    private String editionValue = "";
    private PinPadValueListener listener;
    private CMode cMode = CMode.CORRECT;

    public interface PinPadValueListener{
        void newValue(String value);
    }

    public PinPadView(Context context) {
        super(context);
        // A no-op listener is installed so key presses before setOnListener can call newValue
        // without a null check.
        listener = new PinPadValueListener() {
            @Override
            public void newValue(String value) {

            }
        };
        init(null);
    }

    public PinPadView(Context context, AttributeSet attrs) {
        super(context, attrs);
        listener = new PinPadValueListener() {
            @Override
            public void newValue(String value) {

            }
        };
        init(attrs);
    }

    public PinPadView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        listener = new PinPadValueListener() {
            @Override
            public void newValue(String value) {

            }
        };
        init(attrs);
    }

    private void init(AttributeSet attrs) {
        TypedArray a = getContext().getTheme().obtainStyledAttributes(
                attrs, R.styleable.PinPadView, 0, 0);
        int pinPadRessource;
        try {
            // Uses the pinPadRes attribute when set; otherwise, or if reading it throws, falls
            // back to the tablet or phone keyboard layout depending on CommonsCore.isTabMode().
            pinPadRessource = a.getResourceId(R.styleable.PinPadView_pinPadRes, CommonsCore.isTabMode()?R.layout.numeric_keyboard:R.layout.p_numeric_keyboard);
        } catch (Exception e){
            pinPadRessource = CommonsCore.isTabMode()?R.layout.numeric_keyboard:R.layout.p_numeric_keyboard;
        }
        // Clears any children first so the inflated keyboard is the only child.
        removeAllViews();
        View pinPadView = ((LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(pinPadRessource, null, false);
        addView(pinPadView);

        // The PinPad is built after the keyboard is added, so it receives this view already
        // holding the inflated layout.
        pinpad = new PinPad(this, new PinPad.OnClickValue() {
            @Override
            public void onClick(PinPad.Value value) {

                if(value == PinPad.Value.MINUS){
                    if(cMode == CMode.CORRECT) {
                        // In CORRECT mode "12" becomes "1", and an empty value stays empty.
                        if (editionValue.length() > 0) {
                            editionValue = editionValue.substring(0, editionValue.length() - 1);
                        }
                    } else {
                        editionValue = "";
                    }
                } else {

                    if (value == PinPad.Value.COMMA) {
                        // A second decimal separator is refused; returning here also skips the
                        // listener call, so a refused key reports nothing.
                        if (editionValue.contains(".") || editionValue.contains(",")) {
                            return;
                        }
                    }
                    // A value that is zero is dropped before appending, except for "0" and values
                    // holding a decimal separator, so that decimals like "0.05" can still be typed.
                    if (GetterUtil.getBigDecimal(editionValue).compareTo(BigDecimal.ZERO) == 0) {
                        if (!editionValue.equals("0") && !editionValue.contains(".") && !editionValue.contains(",")) {
                            editionValue = "";
                        }
                    }

                    // A comma in the key text is stored as a dot, so text added here uses "." as
                    // its separator.
                    editionValue += value.str.replace(",", ".");
                }

                listener.newValue(editionValue);
            }
        });

    }

    public void setMinusText(String text){
        pinpad.setMinusText(text);
    }

    public void setOnListener(PinPadValueListener listener){
        this.listener = listener;
    }

    /**
     * Clears the text without calling the listener; the next key press starts from an empty value.
     */
    public void reset(){
        editionValue = "";
    }

    /**
     * Takes effect on the next minus key press.
     */
    public void setModeC(CMode mode) {
        cMode = mode;
    }

}
