/*
 * Guards clicks against rapid repeats. A click on any view other than an EditText disables the
 * view, re-enables it after millis milliseconds (600 by default) through a Handler on the current
 * thread's looper, and then calls performClick. EditText views skip the disabling and go straight
 * to performClick.
 */
package fr.zalritia.commons.utils;

import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;

import fr.zalritia.commons.ui.LMOnClickListener;
import fr.zalritia.core.logger.Log_User;

public abstract class PerformedClickListener extends LMOnClickListener {

    private int millis;


    public PerformedClickListener(Log_User.Element elementSelected, Object... params) {
        this(600, elementSelected, params);
    }

    public PerformedClickListener(int millis, Log_User.Element elementSelected, Object... params) {
        super(elementSelected, params);
        this.millis = millis;
    }

    @Override
    public final void onClickDone(View v) {
        if (v instanceof EditText) {
            performClick(v);
        } else {
            v.setEnabled(false);
            new Handler(Looper.myLooper()).postDelayed(new Runnable() {
                @Override
                public void run() {
                    v.setEnabled(true);
                }
            }, millis);

            performClick(v);
        }
    }

    public abstract void performClick(View v);

    /**
     * Passes a null Log_User.Element to the parent listener.
     */
    public static abstract class TodoPerformedClick extends PerformedClickListener{
        public TodoPerformedClick() {
            super(getElement());
        }
        private static Log_User.Element getElement(){
            return null;
        }
    }
}
