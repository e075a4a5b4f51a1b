/*
 * Shows the "about" content as a configuration screen whose title comes from R.string.about at
 * depth 0. getView inflates the about layout and lets AProposFragment fill and show it inside that
 * view.
 */
package fr.zalritia.commons.activities.configurationsNew.windows.commons;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;

import fr.zalritia.commons.R;
import fr.zalritia.commons.activities.AProposFragment;
import fr.zalritia.commons.activities.configurationsNew.ConfigurationWindowManager;
import fr.zalritia.commons.activities.configurationsNew.windows.ConfigurationWindow;

public class ConfigAProposWindow extends ConfigurationWindow {

    public ConfigAProposWindow(Activity activity, ConfigurationWindowManager windowManager) {
        super(activity, R.string.about, windowManager);
    }

    @Override
    public View getView() {
        // Inflated without a parent, so the caller decides where the returned view is attached.
        ViewGroup view = (ViewGroup) inflater.inflate(R.layout.about_activity, null, false);
        new AProposFragment(activity, view, null).show();
        return view;
    }
}
