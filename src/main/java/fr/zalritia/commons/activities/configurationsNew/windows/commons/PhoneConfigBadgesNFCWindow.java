/*
 * Phone variant of the NFC badge configuration window: getView inflates config_badges_nfc and
 * hands it to a ConfigBadgesNFC helper that fills it.
 */
package fr.zalritia.commons.activities.configurationsNew.windows.commons;

import android.app.Activity;
import android.view.View;

import fr.zalritia.commons.R;
import fr.zalritia.commons.activities.configurationsNew.ConfigurationWindowManager;
import fr.zalritia.commons.activities.configurationsNew.windows.ConfigurationWindow;

public class PhoneConfigBadgesNFCWindow extends ConfigurationWindow {

    /**
     * One helper lasts for the window's life, so each getView call reinitialises it on a new view.
     */
    private ConfigBadgesNFCWindow.ConfigBadgesNFC configBadgesNFC = new ConfigBadgesNFCWindow.ConfigBadgesNFC();

    public PhoneConfigBadgesNFCWindow(Activity activity, ConfigurationWindowManager manager) {
        super(activity, R.string.header_config_badges_titre, manager);
    }

    @Override
    public View getView() {
        View v = inflater.inflate(R.layout.config_badges_nfc, null);

        configBadgesNFC.initContent(activity, v);

        return v;
    }
}
