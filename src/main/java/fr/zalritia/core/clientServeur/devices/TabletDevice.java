/*
 * Represents a tablet or pad on the network: its type, IP, port, app version and wifi name, plus
 * live tracking of the link to it. Each delay measurement passed to setLastDelay stamps the time
 * of the last message, marks communication as working, and pushes a quality level derived from the
 * delay to the registered listener. isConnected treats the device as connected while its last
 * message is under six seconds old. On a change from connected to disconnected it asks
 * PadMasterService to save the pads. toJSONObject and the JSON constructor serialize the type, IP,
 * wifi, port and version on top of the base Device fields.
 */
package fr.zalritia.core.clientServeur.devices;

import fr.zalritia.core.clientServeur.ClientServeurUtils;
import fr.zalritia.core.clientServeur.services.PadMasterService;
import fr.zalritia.core.device.Device;
import fr.zalritia.core.holder.DebugHolder;
import fr.zalritia.core.internet.utils.NetworkUtils;
import fr.zalritia.core.logger.Log_Dev;
import fr.zalritia.core.utils.GetterUtil;

import java.util.Date;

import org.json.JSONException;
import org.json.JSONObject;

public class TabletDevice extends Device implements WifiDevice {

    private static final String DEVICE_TYPE = "device_type";
    private static final String IP = "ip";
    private static final String WIFI = "wifi";
    private static final String PORT = "port";
    private static final String VERSION = "version";

    /**
     * This sentinel stands for "no delay measured yet". Being negative, it fails the HIGH test,
     * and getConnexionLevel reports GOOD for it.
     */
    private static final long LONG_NULL = -100000;

    // PROPRIETE DE LA TABLETTE

    /**
     * Indicateurs permettant de savoir si on est toujours connecté à la tablette et si on peut communiquer
     */
    private Date date;
    /**
     * This is true from the first delay received until setCommunicationKO. Each switch between the
     * two states stamps date.
     */
    private boolean communicationOk;
    private boolean connected;
    /**
     * This holds the previous result of isConnected and is used to detect the change to
     * disconnected.
     */
    private boolean wasConnected;

    /**
     * This is the time in milliseconds of the last setLastDelay call, and isConnected measures the
     * six-second window from it.
     */
    private long lastMessage;

    /**
     * Indicateur ajouté pour indiquer si la tablette à supprimé ou pas son PAD.
     */
    private boolean unregistered;

    /**
     * Dernier delais d'envoi par Paquet.
     */
    private long lastDelay;

    private String wifi = null;

    private DeviceType deviceType;
    private String ip;
    private int port;
    private String version;

    public TabletDevice(){
        super();
        this.wifi = null;
        this.unregistered = false;

        this.lastDelay = LONG_NULL;
        this.communicationOk = false;
        this.wasConnected = false;
    }

    public TabletDevice(DeviceType deviceType, String name, String ip, int port, String version){
        super(name);

        this.deviceType = deviceType;
        this.ip = ip;
        this.port = port;
        this.version = version;

        this.wifi = null;
        this.unregistered = false;

        this.lastDelay = LONG_NULL;
        this.communicationOk = false;
        this.wasConnected = false;
    }

    /**
     * Unlike the other constructors, this one also restores the wifi name from the JSON.
     */
    public TabletDevice(JSONObject json){
        super(json);

        try {
            // An unknown or missing device type leaves deviceType null.
            this.deviceType = DeviceType.valueOf(GetterUtil.getString(json, DEVICE_TYPE));
        } catch (IllegalArgumentException | NullPointerException e){
            this.deviceType = null;
        }
        this.ip = GetterUtil.getString(json, IP);
        this.wifi = GetterUtil.getString(json, WIFI);
        this.port = GetterUtil.getInt(json, PORT);
        this.version = GetterUtil.getString(json, VERSION);

        this.unregistered = false;

        this.lastDelay = LONG_NULL;
        this.communicationOk = false;
        this.wasConnected = false;
    }

    public TabletDevice(DeviceType deviceType, String label, String ip, int port, String version, String currentDeviceUUID) {
        this(deviceType, label, ip, port, version);
        this.setUuid(currentDeviceUUID);
    }

    //Getters / Setters ==============================================

    public void refreshIP(){
        // This overwrites the stored IP with the current local address.
        this.ip = NetworkUtils.getIpAdress();
    }


    /**
     * The listener receives a new quality each time setLastDelay records a delay.
     */
    public interface TabletConnexionListener{
        public abstract void newConnexionState(CONNEXION_QUALITY quality);
    }

    private TabletConnexionListener tabletConnexionListener;
    public void setTabletConnexionListener(TabletConnexionListener padConnexionListener) {
        this.tabletConnexionListener = padConnexionListener;
    }
    public void removeListener() {
        this.tabletConnexionListener = null;
    }


    @Override
    public JSONObject toJSONObject(){
        JSONObject json = super.toJSONObject();
        try {
            // A null type is left out of the JSON, and the JSON constructor turns a missing type
            // back into null.
            if (deviceType != null) {
                json.put(DEVICE_TYPE, deviceType.name());
            }
            json.put(IP, ip);
            json.put(WIFI, wifi);
            json.put(PORT, port);
            json.put(VERSION, version);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return json;
    }

    @Override
    public String getDeviceUuid() {
        return getUuid();
    }

    @Override
    public String toString(){
        // This gives the form "type:ip/name", with an empty type part when the type is unknown.
        return (deviceType == null ? "" : deviceType.name())+":"+ip+"/"+deviceName;
    }

    @Override
    public String getLabel() {
        return this.toString();
    }

    public String getVersion(){
        return this.version;
    }

    /**
     * This is true when this device's version is at least its type's minimum version. Without a
     * known type, only debug or staging builds are allowed.
     */
    public boolean isVersionEnable(){
        if (getDeviceType() == null) {
            return DebugHolder.isDebugOrStaging();
        }
        return getDeviceType().isLowerThan(this.version);
    }

    public DeviceType getDeviceType() {
        return deviceType;
    }

    public boolean isMaster() {
        return deviceType == DeviceType.master;
    }

    @Override
    public String getIp() {
        return ip;
    }

    @Override
    public int getPort(){
        return this.port;
    }

    public String getWifi(){
        return this.wifi;
    }

    public void setDeviceType(DeviceType deviceType) {
        this.deviceType = deviceType;
    }

    public void setIp(String ip) {
        this.ip = ip;
    }

    public void setPort(int port) {
        this.port = port;
    }

    public void setWifi(String wifi){
        this.wifi = wifi;
    }

    public enum CONNEXION_QUALITY{
        NOT_CONNECTED(0),
        CRITICS(1),
        LOW(2),
        MEDIUM(3),
        GOOD(4),
        HIGH(5);

        public int level;

        CONNEXION_QUALITY(int level){
            this.level = level;
        }
    }

    public Long getLastDelay(){
        return this.lastDelay;
    }

    /**
     * The first delay after communication was off records in date when it resumed. A listener that
     * throws is dropped, so it is not called again.
     */
    public void setLastDelay(Long lastDelay){
        if(!this.communicationOk){
            this.date = new Date();
            communicationOk = true;
        }
        lastMessage = System.currentTimeMillis();

        this.lastDelay = lastDelay;
        if(this.tabletConnexionListener != null){
            try {
                this.tabletConnexionListener.newConnexionState(getConnexionLevel());
            } catch (Exception e){
                Log_Dev.pad.e(getClass(), "setLastDelay", "on arrache le listener de force et ça ne crash pas");
                this.tabletConnexionListener = null;
            }
        }
        Log_Dev.pad.d(getClass(), "setLastDelay", "Last = "+lastDelay);
    }

    /**
     * The ranges are: 0 to 200 ms gives HIGH, up to 400 gives GOOD, and up to 1000 gives MEDIUM,
     * with anything above that CRITICS. For example, 750 gives MEDIUM. Negative values fall
     * through to GOOD.
     */
    public CONNEXION_QUALITY getConnexionLevel(){
        long pings = this.lastDelay;
        if(0 <= pings && pings <= 200){
            return CONNEXION_QUALITY.HIGH;
        }
        else if(pings <= 400){
            return CONNEXION_QUALITY.GOOD;
        }
        else if(pings <= 600){
            return CONNEXION_QUALITY.MEDIUM;
        }
        else if(pings <= 1000){
            return CONNEXION_QUALITY.MEDIUM;
        }
        else{
            return CONNEXION_QUALITY.CRITICS;
        }
    }

    public boolean communicationOK(){
        return this.communicationOk;
    }

    public Date getDate(){
        return this.date;
    }

    public boolean isConnected(){
        // This getter has side effects. For example, with a last message 7000 ms ago after a
        // previous connected result, it returns false and triggers savePads once.
        connected = (System.currentTimeMillis() - lastMessage) <=  1000 * 6;
        if(wasConnected && !connected){
            PadMasterService.getInstance().savePads();
        }
        wasConnected = connected;
        return this.connected;
    }

    /**
     * The date is stamped only on a real change from working to not working, so repeated calls
     * keep the first time.
     */
    public void setCommunicationKO(){
        if(communicationOk) {
            communicationOk = false;
            date = new Date();
        }
    }

    public void setDisconnected() {
        // Integer.MIN_VALUE makes the elapsed time huge, so the next isConnected returns false.
        // Because wasConnected is left unchanged, that call still sees the change and saves the
        // pads.
        lastMessage = Integer.MIN_VALUE;
        connected = false;
    }

    public boolean isUnregistered() {
        return unregistered;
    }

    public void setUnregistered(boolean unregistered) {
        this.unregistered = unregistered;
    }

    /**
     * Each type carries a display label, a default listening port, and the minimum app version it
     * accepts.
     */
    public enum DeviceType{
        pad("Pad serveur", 6005, "3.0.0"),
        cuisine("Pad cuisine", 6006, "3.0.0"),
        master("Tablette", 6004, "3.0.0");

        public String libelle;
        public int defaultPort;
        String minVersion;

        DeviceType(String libelle, int defaultPort, String minVersion){
            this.libelle = libelle;
            this.defaultPort = defaultPort;
            this.minVersion = minVersion;
        }

        public String getLibelle(){
            return libelle;
        }

        /**
         * This returns true when the target version is at least minVersion. For example, "3.1.0"
         * compares as 1 and gives true, while "2.9" gives false, and a null target compares as -1
         * and gives false. A non-numeric part throws, and the result then depends on the debug or
         * staging build.
         */
        public boolean isLowerThan(String targetVersion){
            try {
                int compare = ClientServeurUtils.versionCompare(targetVersion, this.minVersion);
                return compare >= 0;
            } catch (Exception e){
                return DebugHolder.isDebugOrStaging();
            }
        }
    }
}
