/*
 * Shows a BigDecimal value in an EditText between a minus view and a plus view, and keeps it
 * within min and max. Button clicks move the value by step. Pressing Enter in the field parses the
 * typed text, clamps it and applies it. Both paths go through setValue, which clamps the value and
 * then calls refresh to redraw the text and set the buttons' enabled state. Only those two user
 * paths call onEdited, so setValue, setMin and setMax change the value without notifying anyone.
 */
package fr.zalritia.commons.graphics.componants;

import android.content.Context;
import android.content.res.TypedArray;
import android.text.InputType;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.annotation.ColorInt;
import androidx.appcompat.widget.LinearLayoutCompat;

import fr.zalritia.commons.Appium;
import fr.zalritia.commons.R;
import fr.zalritia.commons.ui.utils.KeyboardUtils;

import java.math.BigDecimal;
import java.math.RoundingMode;

/**
 * Composant d'édition d'une valeur <strong>BigDecimal</strong> via des boutons</br>
 * - - -</br>
 * Pour ce composant, on peut spécifier :</br>
 * - Un pas</br>
 * - Une valeur minimale (value=0 si cette valeur n'est pas précisée)</br>
 * - Une valeur maximale (value=MAX si cette valeur n'est pas précisée)</br>
 */
public class LessOrMoreCaseBigDecimal extends LinearLayoutCompat {

    /**
     * Receives the new value from the button listeners and from the Enter handler.
     */
    public interface OnValueEditedListener {
        void onEdited(BigDecimal nb);
    }

    /**
     * The value is kept at full precision and only the displayed text is rounded to nbDecimales.
     * With nbDecimales 1, a value of 1.25 shows as 1.3 while getValue still returns 1.25.
     */
    protected BigDecimal currentValue = BigDecimal.ZERO;
    protected BigDecimal min = BigDecimal.ZERO;
    protected BigDecimal max = new BigDecimal(Integer.MAX_VALUE);
    protected BigDecimal step = BigDecimal.ONE;
    /**
     * This scale is used only for display in refresh and to choose the keyboard input type in
     * setNbDecimales.
     */
    protected int nbDecimales = 0;

    private OnValueEditedListener valueEditedListener;
    private int resLayout;

    protected View view;

    protected View caseLess, caseMore;
    protected EditText nb;
    protected Context context;

    public LessOrMoreCaseBigDecimal(Context context) {
        super(context);
        this.context = context;
        // sans attributs, on utilise le layout par défaut
        resLayout = R.layout.less_or_more_case_layout_new;
        initView(resLayout);
    }

    public LessOrMoreCaseBigDecimal(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        // When the attribute is absent, -100 acts as a sentinel and the default layout is used
        // instead.
        final TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.LessOrMoreCase);
        try {
            resLayout = a.getResourceId(R.styleable.LessOrMoreCase_resLayout, -100);
        } catch (Exception ignored) {}
        if (resLayout == -100) {
            resLayout = R.layout.less_or_more_case_layout_new;
        }
        initView(resLayout);
        a.recycle();
    }

    protected void initView(int resLayout) {
        // The layout is inflated without attaching, then added after removeAllViews below, so this
        // component ends up with exactly one child, the inflated layout.
        view = ((LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(resLayout, this, false);
        nb = view.findViewById(R.id.case_nb);
        caseLess = view.findViewById(R.id.case_less);
        caseMore = view.findViewById(R.id.case_more);


        nb.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // On Enter, the typed text is parsed and clamped: with min 0, max 10 and input
                // 12.5, the result is 10. The value is applied and the listener notified only when
                // it differs by compareTo, so 2.0 and 2.00 count as equal. Unparsable text is
                // dropped silently, leaving the field as typed and the value unchanged.
                if (KeyboardUtils.pressedEnter(actionId, event)) {
                    nb.clearFocus();
                    KeyboardUtils.hideKeyboard(context, nb);

                    try {
                        BigDecimal tempNb = new BigDecimal(nb.getText().toString());
                        // si la nouvelle valeur est trop petite alors on met bien value=min
                        if (tempNb.compareTo(min) < 0) {
                            tempNb = min;
                        }
                        // si la nouvelle valeur est trop grande alors on met bien value=max
                        if (tempNb.compareTo(max) > 0) {
                            tempNb = max;
                        }
                        if (tempNb.compareTo(getValue()) != 0) {
                            setValue(tempNb);
                            onEdited(tempNb);
                        }
                    } catch (Exception ignored) {
                    }
                }
                // Returning false leaves the event unconsumed, so the default editor action
                // handling still runs.
                return false;
            }
        });


        caseLess.setOnClickListener(lessListener);
        caseMore.setOnClickListener(moreListener);
        refresh();

        removeAllViews();
        addView(view);
    }

    public void setOnValueEditedListener(OnValueEditedListener listener) {
        this.valueEditedListener = listener;
    }

    public void setValue(BigDecimal n) {
        // value ne peut pas être inférieure à min et sup à max
        if (n.compareTo(min)<0) {
            n = min;
        }
        if (n.compareTo(max)>0) {
            n = max;
        }
        currentValue = n;
        refresh();
    }

    public BigDecimal getValue() {
        return currentValue;
    }

    public void refreshCurrentValue() {
        // Reads back the displayed text as it is, without clamping or refresh. Because the text is
        // rounded to nbDecimales, a value of 1.25 shown as 1.3 becomes 1.3. Non-numeric text makes
        // the BigDecimal constructor throw NumberFormatException.
        currentValue = new BigDecimal(nb.getText().toString());
    }

    private void refresh() {
        // on désactive les boutons qui ne permettent pas de dépasser les limites min et max
        caseLess.setEnabled(currentValue.compareTo(min) != 0);
        caseMore.setEnabled(currentValue.compareTo(max) != 0);
        nb.setText(currentValue.setScale(nbDecimales, RoundingMode.HALF_UP).toPlainString());
    }

    public BigDecimal getMin() {
        return min;
    }

    public void setStep(BigDecimal step) {
        // The new step takes effect on the next button click; the displayed value is not touched.
        this.step = step;
    }
    public void setMin(BigDecimal min) {
        this.min = min;
        // Re-applying the current value clamps it to the new bound and refreshes the buttons,
        // without notifying the listener.
        setValue(currentValue);
    }

    public BigDecimal getMax() {
        return max;
    }

    public void setMax(BigDecimal max) {
        this.max = max;
        setValue(currentValue);
    }

    // désactiver le bouton Plus
    public void enableMax(boolean value) {
        // This state lasts only until the next refresh, which recomputes it from the bounds.
        caseMore.setEnabled(value);
    }
    // désactiver le bouton Moins
    public void enableMin(boolean value) {
        caseLess.setEnabled(value);
    }

    private OnClickListener lessListener = new OnClickListener() {
        @Override
        public void onClick(View v) {
            // setValue clamps the new value, so a value of 0.5 with step 1 and min 0 ends at 0
            // rather than -0.5. The listener then receives the clamped value.
            setValue(currentValue.subtract(step));
            refresh();
            onEdited(currentValue);
        }
    };

    private OnClickListener moreListener = new OnClickListener() {
        @Override
        public void onClick(View v) {
            setValue(currentValue.add(step));
            refresh();
            onEdited(currentValue);
        }
    };

    protected void onEdited(BigDecimal value) {
        if (valueEditedListener != null) {
            valueEditedListener.onEdited(value);
        }
    }

    public void setAppiumId(String idAppium) {
        Appium.setId(caseLess, Appium.AppiumId.BUTTON_LESS, idAppium);
        Appium.setId(caseMore, Appium.AppiumId.BUTTON_PLUS, idAppium);
    }

    public void setTextSize(int sp) {
        nb.setTextSize(sp);
    }

    public void setTextColor(@ColorInt int color) {
        nb.setTextColor(color);
    }

    @Override
    public void setEnabled(boolean enabled) {
        // Enabling turns both buttons on even at a bound, until the next refresh. Disabled parts
        // are dimmed to 40% opacity.
        super.setEnabled(enabled);
        nb.setEnabled(enabled);
        nb.setAlpha(
                enabled ? 1f : 0.4f
        );
        caseLess.setEnabled(enabled);
        caseLess.setAlpha(
                enabled ? 1f : 0.4f
        );
        caseMore.setEnabled(enabled);
        caseMore.setAlpha(
                !enabled ? 0.4f : 1f
        );
    }

    public void setBackgroundID(int idRessourceLayer) {
        view.setBackgroundResource(idRessourceLayer);
    }


    public void setNbDecimales(int nb) {
        this.nbDecimales = nb;
        // The decimal flag is added to the input type only when decimals are shown, and refresh
        // redisplays the value at the new scale.
        this.nb.setInputType(nbDecimales > 0 ? InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL : InputType.TYPE_CLASS_NUMBER);
        refresh();
    }
}
