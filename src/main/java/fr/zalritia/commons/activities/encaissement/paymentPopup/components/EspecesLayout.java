/*
 * A ConstraintLayout that runs a settable Runnable when the back key goes down, seeing the key
 * before the input method does, then lets the event carry on through normal pre-IME dispatch.
 */
package fr.zalritia.commons.activities.encaissement.paymentPopup.components;

import android.content.Context;
import android.util.AttributeSet;
import android.view.KeyEvent;

import androidx.constraintlayout.widget.ConstraintLayout;

public class EspecesLayout extends ConstraintLayout {


    /**
     * Null until setOnBackPressed is called; while it is null the back key gets no extra handling.
     */
    private Runnable onBackPressed;

    public EspecesLayout(Context context) {
        super(context);
    }

    public EspecesLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public EspecesLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void setOnBackPressed(Runnable onBackPressed) {
        this.onBackPressed = onBackPressed;
    }

    // Catches the back key before the soft keyboard consumes it
    @Override
    public boolean dispatchKeyEventPreIme(KeyEvent event) {
        // Only the down action triggers the callback, so one press runs it once; the result always
        // comes from super, so the event is never marked handled here.
        if (event.getKeyCode() == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN && getKeyDispatcherState() != null) {
            if (onBackPressed != null) {
                onBackPressed.run();
            }
        }
        return super.dispatchKeyEventPreIme(event);
    }
}
