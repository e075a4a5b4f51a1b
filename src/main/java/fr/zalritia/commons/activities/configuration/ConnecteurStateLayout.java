package fr.zalritia.commons.activities.configuration;

import android.content.Context;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.widget.FrameLayout;

public class ConnecteurStateLayout extends FrameLayout {
    public Runnable onBackPressed;

    public ConnecteurStateLayout(Context context) {
        super(context);
    }

    public ConnecteurStateLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ConnecteurStateLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public ConnecteurStateLayout(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }


    /**
     * Runs the callback once when the Back key is released, before the IME handles it.
     * The event is then still passed on normally.
     */
    @Override
    public boolean dispatchKeyEventPreIme(KeyEvent event) {
        if(onBackPressed != null && event.getKeyCode() == KeyEvent.KEYCODE_BACK
                && event.getAction() == KeyEvent.ACTION_UP){
            onBackPressed.run();
        }
        return super.dispatchKeyEventPreIme(event);
    }
}
