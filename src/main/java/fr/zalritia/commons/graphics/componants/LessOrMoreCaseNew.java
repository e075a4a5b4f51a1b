/*
 * Keeps the parent's integer stepper but replaces the Enter handling in the text field, so that a
 * typed change is reported as either an increment or a decrement.
 */
package fr.zalritia.commons.graphics.componants;

import android.content.Context;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.widget.TextView;

import fr.zalritia.commons.ui.utils.KeyboardUtils;

public class LessOrMoreCaseNew extends LessOrMoreCase {
    public LessOrMoreCaseNew(Context context) {
        super(context);
    }

    public LessOrMoreCaseNew(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void initView(int resLayout) {
        super.initView(resLayout);

        // Replaces any editor action listener set by the parent's initView. The parsed integer is
        // clamped to min and max, so 15 with max 10 becomes 10. If the result differs from the
        // current number, setNb applies it and onIncremented or onDecremented is called, depending
        // on whether it rose or fell. Parse errors are ignored.
        nb.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                if (KeyboardUtils.pressedEnter(actionId, event)) {
                    nb.clearFocus();
                    KeyboardUtils.hideKeyboard(context, nb);
                    try {
                        int tempNb = Math.min(Math.max(Integer.parseInt(nb.getText().toString()), min), max);
                        if (tempNb != getCurrentNb()) {
                            int oldNb = currentNb;
                            setNb(tempNb);
                            if (tempNb > oldNb) {
                                onIncremented(tempNb);
                            } else {
                                onDecremented(tempNb);
                            }
                        }
                    } catch (Exception ignored) {
                    }
                }
                return false;
            }
        });
    }
}
