/*
 * Wraps a single identification string and converts it to and from a JSONObject under the key
 * VALUE; the nested enum lists the identification types that Device stores alongside the value.
 */
package fr.zalritia.core.device;

import fr.zalritia.core.logger.Log_Dev;
import fr.zalritia.core.utils.GetterUtil;

import org.json.JSONException;
import org.json.JSONObject;

public class DeviceIdentification {

    public enum DeviceIdentificationType {
        CODE_BARRE, QR_CODE, NFC, UNKNOWN
    }

    public static DeviceIdentificationType typeFromId(int idType) {
        // Only id 256 maps to QR_CODE; any other id, including zero or a negative one, yields
        // CODE_BARRE, so NFC and UNKNOWN are never returned here.
        if (256 == idType) {
            return DeviceIdentificationType.QR_CODE;
        }
        return DeviceIdentificationType.CODE_BARRE;
    }

    public static final String VALUE = "value";

    private String value;

    public DeviceIdentification(String value) {
        this.value = value;
    }

    public static DeviceIdentification fromJson(JSONObject json) {
        // An empty object and any exception while reading both give null, the latter after logging
        // a warning, so callers must check for null.
        if (json.length() == 0) {
            return null;
        }
        try {
            String value = GetterUtil.getString(json, VALUE);
            return new DeviceIdentification(value);
        } catch (Exception e) {
            Log_Dev.general.w(DeviceIdentification.class, "DeviceIdentification", "Erreur lors de la reception de l'identification " + e.getMessage());
        }
        return null;
    }

    public JSONObject toJson() {
        JSONObject json = new JSONObject();
        try {
            json.put(VALUE, this.value);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return json;
    }

    public String getValue() {
        return value;
    }

    @Override
    public String toString() {
        return value;
    }
}
