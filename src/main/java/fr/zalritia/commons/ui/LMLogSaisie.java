/*
 * Focus listener for a text field that logs the typed value through Log_User.logSaisie when the
 * field loses focus with non-blank text, passing the extra parameters only if any were given. It
 * then forwards every focus change to an optional wrapped listener, so existing focus behaviour is
 * kept.
 */
package fr.zalritia.commons.ui;

import android.view.View;
import android.widget.TextView;

import fr.zalritia.core.logger.Log_User;

import org.apache.commons.lang3.StringUtils;

public class LMLogSaisie implements View.OnFocusChangeListener {

    private TextView editText;
    private View.OnFocusChangeListener onFocusChangeListener;
    private Log_User.Element element;
    private Object[] params;

    public LMLogSaisie(TextView editText, Log_User.Element element, Object ... params) {
        this(editText, null, element, params);
    }

    public LMLogSaisie(TextView editText, View.OnFocusChangeListener onFocusChangeListener,  Log_User.Element element, Object ... params) {
        // Registering here replaces any focus listener already set on the field. Pass that
        // listener as onFocusChangeListener to keep it running.
        editText.setOnFocusChangeListener(this);
        this.onFocusChangeListener = onFocusChangeListener;
        this.editText = editText;
        this.element = element;
        this.params = params;
    }

    @Override
    public final void onFocusChange(View view, boolean hasFocus) {
        String value = editText.getText().toString();

        if(!hasFocus) {
            // Blank or whitespace-only input is not logged.
            if (StringUtils.isNotBlank(value)) {
                if (params != null && params.length > 0) {
                    Log_User.logSaisie(element, value, params);
                } else {
                    Log_User.logSaisie(element, value);
                }
            }
        }

        // Runs for both gaining and losing focus, after the logging.
        if(onFocusChangeListener != null)
            onFocusChangeListener.onFocusChange(view, hasFocus);
    }
}
