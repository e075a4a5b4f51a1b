/*
 * Base for a labelled row that builds its own Android view from an Activity; subclasses may
 * override refresh to update the view later.
 */
package fr.zalritia.commons.graphics.view.lineDisplay;

import android.app.Activity;
import android.view.View;

public abstract class LineDisplay {
    protected String lib;

    public LineDisplay(String lib) {
        this.lib = lib;
    }

    public void refresh(Object... objects){}

    public abstract View generateView(Activity activity);

}
