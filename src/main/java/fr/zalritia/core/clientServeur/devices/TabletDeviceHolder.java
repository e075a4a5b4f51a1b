/*
 * Holds, as a lazily created singleton, the TabletDevice that describes this device itself. Its
 * label, UUID and port are persisted as MappingManager variables. init must run first, because the
 * other accessors dereference the held device. Each setter updates both the in-memory device and
 * the stored variable, so the two stay in step.
 */
package fr.zalritia.core.clientServeur.devices;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import fr.zalritia.core.config.MappingManager;
import fr.zalritia.core.config.variable.instance.RoverCashVariableInstance;
import fr.zalritia.core.internet.utils.NetworkUtils;
import fr.zalritia.core.logger.Log_Dev;

public class TabletDeviceHolder {

    private static TabletDeviceHolder INSTANCE;
    public static TabletDeviceHolder getInstance(){
        if(INSTANCE == null){
            INSTANCE = new TabletDeviceHolder();
        }
        return INSTANCE;
    }

    private TabletDeviceHolder(){}

    private TabletDevice thisDevice;

    public void init(Context context, TabletDevice.DeviceType deviceType){
        // Once a device exists, init only re-saves the current values and ignores the given type.
        if(this.thisDevice != null){
            save();
            return;
        }
        String ip = NetworkUtils.getIpAdress();
        String lib = MappingManager.getInstance().getVariableValue(RoverCashVariableInstance.PAD_SERVICE_LIB);
        String currentDeviceUUID = MappingManager.getInstance().getVariableValue(RoverCashVariableInstance.CURRENT_DEVICE_UUID);
        Log_Dev.pad.i(getClass(), "UUID = ", currentDeviceUUID);
        int port = MappingManager.getInstance().getVariableValue(RoverCashVariableInstance.CLIENT_SERVEUR_PORT);
        // A negative stored port means none is set. The type's default port, for example 6004 for
        // master, is then used and saved at once.
        if(port < 0){
            port = deviceType.defaultPort;
            MappingManager.getInstance().setVariableValue(RoverCashVariableInstance.CLIENT_SERVEUR_PORT, port);
        }

        PackageInfo pInfo = null;
        String version = "";
        // If the package cannot be found, the version stays the empty string.
        try {
            pInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            version = pInfo.versionName;
        } catch (PackageManager.NameNotFoundException e) {
        }

        this.thisDevice = new TabletDevice(deviceType, lib, ip, port, version);
        this.thisDevice.setUuid(currentDeviceUUID);
        save();
        Log_Dev.pad.i(getClass(), "init", thisDevice.getUuid()+"/"+thisDevice.getDeviceName()+"/"+thisDevice.getIp());
    }

    /**
     * This requires init to have run, since it reads the held device directly.
     */
    public void save(){
        Log_Dev.pad.i(getClass(), "SAVE = ", thisDevice.getUuid());
        MappingManager.getInstance().setVariableValue(RoverCashVariableInstance.PAD_SERVICE_LIB, thisDevice.getDeviceName());
        MappingManager.getInstance().setVariableValue(RoverCashVariableInstance.CURRENT_DEVICE_UUID, thisDevice.getUuid());
        MappingManager.getInstance().setVariableValue(RoverCashVariableInstance.CLIENT_SERVEUR_PORT, thisDevice.getPort());
    }

    /**
     * The IP is refreshed on every call, and the result is null before init.
     */
    public TabletDevice getDevice(){
        if(thisDevice != null){
            thisDevice.refreshIP();
        }
        return thisDevice;
    }

    public String getLib(){
        return thisDevice.getDeviceName();
    }

    public void setDeviceLib(String lib) {
        thisDevice.setDeviceName(lib);
        MappingManager.getInstance().setVariableValue(RoverCashVariableInstance.PAD_SERVICE_LIB, lib);
    }

    /**
     * This reads the current address directly rather than the held device's stored IP.
     */
    public String getIP() {
        return NetworkUtils.getIpAdress();
    }

    public int getPort() {
        return thisDevice.getPort();
    }

    public void setPort(int port) {
        thisDevice.setPort(port);
        MappingManager.getInstance().setVariableValue(RoverCashVariableInstance.CLIENT_SERVEUR_PORT, port);
    }

    public void setUuid(String uuid){
        thisDevice.setUuid(uuid);
        MappingManager.getInstance().setVariableValue(RoverCashVariableInstance.CURRENT_DEVICE_UUID, uuid);
    }

    public String getUuuidDevice() {
        return thisDevice.getDeviceUuid();
    }

    public void setUnregistered(boolean unregistered) {
        thisDevice.setUnregistered(unregistered);
    }
    public boolean isUnregistered() {
        return thisDevice.isUnregistered();
    }
}
