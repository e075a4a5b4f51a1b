/*
 * Long-click listener that logs through Log_User.logLongClick before running the subclass action.
 */
package fr.zalritia.commons.ui;

import android.view.View;

import fr.zalritia.core.logger.Log_User;

public abstract class LMOnLongClickListener implements View.OnLongClickListener {

    private Log_User.Element element;
    private Object[] params;

    public LMOnLongClickListener(Log_User.Element element, Object ... params) {
        this.element = element;
        this.params = params;
    }

    @Override
    public boolean onLongClick(View v) {
        Log_User.logLongClick(element, params);

        // The subclass result decides whether the long click counts as consumed.
        return onLongClickDone(v);
    }

    public abstract boolean onLongClickDone(View v);

}
