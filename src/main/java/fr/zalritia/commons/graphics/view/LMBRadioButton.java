/*
 * AppCompat radio button that holds one CheckListener, set and read from outside, whose callback
 * takes the new checked state.
 */
package fr.zalritia.commons.graphics.view;

import android.content.Context;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatRadioButton;

public class LMBRadioButton extends AppCompatRadioButton {

    /**
     * Null until set; each setOnListener call replaces it.
     */
    private CheckListener listener;

    public LMBRadioButton(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public LMBRadioButton(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void setOnListener(CheckListener listener) {
        this.listener = listener;
    }

    public CheckListener getListener() {
        return listener;
    }

    public interface CheckListener{
        void onCheckChange(boolean checked);
    }
}
