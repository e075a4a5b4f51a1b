/*
 * Phone variant of the TPE configuration window: it points the parent to the phone layout and adds
 * one button whose label comes from resources and whose click is handled by the parent's
 * onClickAddTPE listener.
 */
package fr.zalritia.commons.activities.phone.configuration.windows;

import android.app.Activity;

import fr.zalritia.commons.R;
import fr.zalritia.commons.activities.configurationsNew.ConfigurationWindowManager;
import fr.zalritia.commons.activities.configurationsNew.WindowManagerButton;
import fr.zalritia.commons.activities.configurationsNew.windows.commons.ConfigTPEWindowNew;
import fr.zalritia.core.CommonsCore;

public class PhoneConfigTPEWindow extends ConfigTPEWindowNew {

    @Override
    protected int getResLayoutId() {
        return R.layout.p_config_tpe_window;
    }

    public PhoneConfigTPEWindow(Activity activity, ConfigurationWindowManager configWindowManager, int profileId) {
        super(activity, configWindowManager, profileId);
        addButton(new WindowManagerButton(CommonsCore.getResourceString(activity, R.string.config_tpe_ajout), onClickAddTPE));
    }

}
