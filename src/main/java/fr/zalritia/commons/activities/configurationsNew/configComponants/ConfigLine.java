/*
 * Base for one row of a configuration screen. It holds a label given directly or as a string
 * resource id, and subclasses build the row view.
 */
package fr.zalritia.commons.activities.configurationsNew.configComponants;

import android.app.Activity;
import android.content.Context;
import android.view.View;

import fr.zalritia.core.CommonsCore;

public abstract class ConfigLine {

	protected String lib;
    protected int libResId = -1;

    public ConfigLine(String lib) {
	    this.lib = lib;
    }
	public ConfigLine(int libResId) {
		this.libResId = libResId;
	}

    /**
     * Resolves the label from libResId on the first call and caches it in lib. If no string was
     * given, libResId keeps its default of -1.
     */
    public String getLib(Context context) {
		if (lib == null) {
			lib = CommonsCore.getResourceString(context, libResId);
		}
		return lib;
	}

	public abstract View createView(Activity activity);

}
