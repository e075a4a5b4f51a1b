/*
 * An EditText that lets one OnKeyPreIme callback see key events before the input method handles
 * them. setOnKeyPreIme stores the callback, and onKeyPreIme asks it first. It falls back to the
 * platform handling when no callback is set or when the callback returns false.
 */
package fr.zalritia.commons.graphics.searchComponants;

import android.content.Context;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.widget.EditText;

public class EditTextPreIme extends EditText implements KeyPreImeListener {

    /**
     * Null until setOnKeyPreIme is called; while null, every event goes straight to the platform
     * handler.
     */
    private OnKeyPreIme onKeyPreIme = null;

    public EditTextPreIme(Context context) {
        super(context);
    }

    public EditTextPreIme(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public EditTextPreIme(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public EditTextPreIme(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    @Override
    public void setOnKeyPreIme(OnKeyPreIme listener) {
        this.onKeyPreIme = listener;
    }


    @Override
    public boolean onKeyPreIme(int keyCode, KeyEvent event) {
        if(onKeyPreIme != null){
            if(onKeyPreIme.onKeyPreIme(keyCode, event))
                return true;
        }
        return super.onKeyPreIme(keyCode, event);
    }

}
