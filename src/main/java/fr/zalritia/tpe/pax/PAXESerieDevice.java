/*
 * Built-in E-model terminal reached through a helper's list of connected terminals instead of an
 * activity request. It sets its name and type on construction and adds the device family and
 * protocol letter to its JSON.
 */
package fr.zalritia.tpe.pax;

import android.os.Build;

import com.sylavex.common.client.helper.NepClientHelper;
import com.sylavex.common.client.model.ConnectedTerminal;

import fr.zalritia.tpe.PaymentDeviceType;
import fr.zalritia.tpe.RCTpe;
import fr.zalritia.tpe.sylavex.SylavexDevice;
import fr.zalritia.tpe.utils.Utils;
import fr.zalritia.tpe.utils.logging.Log_Dev;

import java.util.List;

import org.json.JSONObject;

/**
 * Built-in PAX terminal on an E model, reached through the Sylavex client.
 */
public class PAXESerieDevice extends SylavexDevice {

    public PAXESerieDevice() {
        deviceName = "PAX";
        setType(PaymentDeviceType.PAXESerie);
        updateName(deviceName);
    }

    @Override
    public JSONObject toJSON() {
        JSONObject json = super.toJSON();
        Utils.JSONUtils.put(json, "device_type", "PAX");
        Utils.JSONUtils.put(json, "protocole", "E");
        return json;
    }

    @Override
    protected boolean initTerminal() {
        // The first connected terminal is cached in terminal and reused on later calls. An empty
        // list returns false without caching anything, so the next call searches again.
        if (terminal == null) {
            List<ConnectedTerminal> terminals = NepClientHelper.getConnectedTerminalList(RCTpe.getContext());
            if (terminals.size() > 0) {
                terminal = terminals.get(0); // prise du premier
            }
            else {
                return false;
            }
        }
        return true;
    }

    /**
     * Mirrors PAXASerieDevice.check: only models whose name starts with E qualify, it needs
     * PAXHolder.init to have run, and exceptions are logged and swallowed.
     */
    public static void check(){
        try {
            boolean isPax = PAXHolder.getINSTANCE().isPAX();
            String model = Build.MODEL;
            Log_Dev.d(PAXESerieDevice.class, "check", "Appel de setBuiltIn : isPax = "+isPax+" model = "+model);
            if(Build.MODEL.startsWith("E") && isPax){
                PaymentDeviceType.PAXESerie.setBuiltIn(true, isPax);
                Log_Dev.i(PAXESerieDevice.class, "check", "Initialisation du terminal PAX, série Exxx");
            }

        } catch (Exception e) {
            e.printStackTrace();
            String msg = e.getMessage();
            Log_Dev.d(PAXESerieDevice.class, "check", "Erreur lors du check de PAX : "+msg);
        }
    }
}
