/*
 * Click listener that records the click through Log_User.logClick with its element and parameters,
 * then runs the subclass action. onClick is final, so the log always comes first.
 */
package fr.zalritia.commons.ui;

import android.view.View;

import fr.zalritia.core.logger.Log_User;

public abstract class LMOnClickListener implements View.OnClickListener {

    private Log_User.Element element;
    private Object[] params;

    public LMOnClickListener(Log_User.Element element, Object ... params) {
        this.element = element;
        this.params = params;
    }

    @Override
    public final void onClick(View view) {

        Log_User.logClick(element, params);

        onClickDone(view);
    }

    public abstract void onClickDone(View view);
}
