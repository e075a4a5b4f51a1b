/*
 * Hooks application start-up. After the base profile launch it initialises this device as the
 * master tablet. It supplies a daemon connector manager only for profiles that report
 * isLMBProfile.
 */
package fr.zalritia.rovercash;

import android.content.Context;

import fr.zalritia.core.ApplicationInitializer;
import fr.zalritia.core.clientServeur.devices.TabletDevice;
import fr.zalritia.core.clientServeur.devices.TabletDeviceHolder;
import fr.zalritia.core.connecteurs.ConnecteurManager;
import fr.zalritia.core.connecteurs.esb2.LMBDaemonManager;
import fr.zalritia.core.profile.RoverCashProfile;

public class RCInitialiser extends ApplicationInitializer {
    @Override
    public void onProfileLaunched(Context context, RoverCashProfile profile) {
        super.onProfileLaunched(context, profile);

        // This runs after super.onProfileLaunched, so the device holder is set up once base
        // profile handling has finished.
        TabletDeviceHolder.getInstance().init(context, TabletDevice.DeviceType.master);
    }

    @Override
    public ConnecteurManager getConnecteurManager(RoverCashProfile profileUsed) {
        if(profileUsed.isLMBProfile()){
            return new LMBDaemonManager();
        }
        // Other profiles get null, so callers must cope with having no connector manager.
        return null;
    }

}
