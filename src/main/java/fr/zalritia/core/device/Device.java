/*
 * Models a device as a name, an active flag, an identification value and type, and a uuid, and
 * converts it to and from a JSONObject under the key constants below. The JSON constructor reads
 * what toJSONObject writes, so a device round-trips through JSON, with a missing or unrecognised
 * type coming back as UNKNOWN. The uuid is the identity that compareTo and equals use, and
 * toJSONObject and save both assign a random one when it is blank, so serialising a device can
 * change its state.
 */
package fr.zalritia.core.device;

import fr.zalritia.core.json.parcelable.JSONObjectParcelable;
import fr.zalritia.core.printer.WithIdentification;
import fr.zalritia.core.utils.GetterUtil;

import java.io.Serializable;

import org.apache.commons.lang3.NotImplementedException;
import org.apache.commons.lang3.StringUtils;
import org.json.JSONException;
import org.json.JSONObject;

public abstract class Device implements Comparable<Device>, Serializable, WithIdentification {
    /**
     * Keys shared by the JSON constructor and toJSONObject; renaming one stops previously written
     * objects from being read back.
     */
    public static final String DEVICE_NAME = "device_name";
    public static final String ACTIVATED = "activated";
    public static final String DEVICE_IDENTIFICATION = "device_identification";
    public static final String DEVICE_IDENTIFICATION_TYPE = "device_identification_type";
    public static final String UUID = "uuid";


    protected String deviceName;
    protected String identification;
    protected DeviceIdentification.DeviceIdentificationType identificationType;
    /**
     * Key for equality and ordering; may stay null or blank until toJSONObject or save fills it.
     */
    protected String uuid;
    protected boolean actif;

    protected Device() {
    }

    public Device(String deviceName) {
        this(deviceName, true, null);
    }

    /**
     * Only the identification value is copied; identificationType stays null, so toJSONObject
     * writes an empty type string for such a device.
     */
    public Device(String deviceName, boolean actif, DeviceIdentification identification) {
        this.deviceName = deviceName;
        this.actif = actif;
        if (identification != null) {
            this.identification = identification.getValue();
        }
    }

    public Device(JSONObject config) {
        this.deviceName = GetterUtil.getString(config, DEVICE_NAME);
        this.actif = GetterUtil.getBoolean(config, ACTIVATED);
        this.identification = GetterUtil.getString(config, DEVICE_IDENTIFICATION);
        try {
            // valueOf throws on null, empty or unknown names, and the catch maps every such case
            // to UNKNOWN; for example the empty string that toJSONObject writes for a null type
            // reads back as UNKNOWN.
            this.identificationType = DeviceIdentification.DeviceIdentificationType.valueOf(GetterUtil.getString(config, DEVICE_IDENTIFICATION_TYPE));
        } catch (Exception e) {
            this.identificationType = DeviceIdentification.DeviceIdentificationType.UNKNOWN;
        }
        this.uuid = GetterUtil.getString(config, UUID);
    }

    public JSONObject toJSONObject() {
        JSONObject json = new JSONObjectParcelable();
        // Filling the uuid before the puts makes the stored field and the JSON value agree, and
        // later calls reuse the same id.
        if (StringUtils.isBlank(uuid)) {
            uuid = java.util.UUID.randomUUID().toString();
        }
        try {
            json.put(DEVICE_NAME, deviceName);
            json.put(ACTIVATED, actif);
            json.put(DEVICE_IDENTIFICATION, this.identification == null ? "" : this.identification);
            json.put(DEVICE_IDENTIFICATION_TYPE, this.identificationType != null ? this.identificationType.toString() : "");
            json.put(UUID, uuid);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return json;
    }

    @Override
    public int compareTo(Device another) {
        // Orders by uuid; a null uuid is compared as an empty string.
        return this.getUuid().compareTo(another.getUuid());
    }

    public void setUuid(String uuid) {
        this.uuid = uuid;
    }

    public String getDeviceName() {
        return deviceName;
    }

    public boolean isActif() {
        return actif;
    }

    @Override
    public DeviceIdentification.DeviceIdentificationType getIdentificationType() {
        return identificationType;
    }

    @Override
    public String getIdentification() {
        return identification;
    }

    @Override
    public String getUuid() {
        return uuid == null ? "" : uuid;
    }

    @Override
    public long getIdObject() {
        throw new NotImplementedException("Methode non implémentée");
    }

    public void setDeviceName(String deviceName) {
        this.deviceName = deviceName;
    }

    public void setActif(boolean actif) {
        this.actif = actif;
    }

    @Override
    public void setIdentification(DeviceIdentification identification) {
        // Stores only the value; the argument must not be null because getValue is called on it
        // unconditionally.
        this.identification = identification.getValue();
    }

    @Override
    public void setIdentificationType(DeviceIdentification.DeviceIdentificationType identificationType) {
        this.identificationType = identificationType;
    }

    @Override
    public String toString() {
        return getDeviceName();
    }

    @Override
    public boolean equals(Object o) {
        // Reads the raw uuid fields rather than getUuid, so two null uuids are equal but a null
        // uuid and an empty one are not.
        if (o instanceof Device) {
            // Compares uuid values as plain strings; null uuids are tolerated. hashCode is not
            // overridden to match.
            return StringUtils.equals(this.uuid, ((Device) o).uuid);
        }
        return false;
    }

    public void save() {
        // Only fills a blank uuid; in this class saving persists nothing else.
        if (StringUtils.isBlank(uuid)) {
            uuid = java.util.UUID.randomUUID().toString();
        }
    }
}
