/*
 * A constraint layout that runs an optional callback when the back key goes down, checked before
 * the input method gets the key event. The event is then passed on to the normal pre-IME dispatch,
 * so setting a callback with setOnBackPressed does not stop the default handling.
 */
package fr.zalritia.commons.ui.launcher;

import android.content.Context;
import android.util.AttributeSet;
import android.view.KeyEvent;

import androidx.constraintlayout.widget.ConstraintLayout;

public class ConnexionLayout extends ConstraintLayout {

    private Runnable onBackPressed;

    public ConnexionLayout(Context context) {
        super(context);
    }

    public ConnexionLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ConnexionLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void setOnBackPressed(Runnable onBackPressed) {
        this.onBackPressed = onBackPressed;
    }

    //Intercepte la touche back avant le clavier soft, qui peut la rendre "invisible" à notre activity.
    @Override
    public boolean dispatchKeyEventPreIme(KeyEvent event) {
        if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
            // Only the down action runs the callback, so one press calls it once rather than on
            // both down and up. A null dispatcher state also skips it.
            if (event.getAction() == KeyEvent.ACTION_DOWN && getKeyDispatcherState() != null) {
                if(onBackPressed != null){
                    onBackPressed.run();
                }
            }
        }
        return super.dispatchKeyEventPreIme(event);
    }
}
