/*
 * Declares a device that exposes a numeric id, label, UUID and identification. Its identification
 * and identification type can be read and set.
 */
package fr.zalritia.core.printer;

import fr.zalritia.core.device.DeviceIdentification;

public interface WithIdentification {
    long getIdObject();
    String getLabel();
    String getUuid();
    DeviceIdentification.DeviceIdentificationType getIdentificationType();
    void setIdentificationType(DeviceIdentification.DeviceIdentificationType v);
    String getIdentification();
    void setIdentification(DeviceIdentification v);
}
