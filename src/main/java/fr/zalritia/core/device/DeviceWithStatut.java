/*
 * Contract for devices exposing favourite state, usability, identity and persistence.
 */
package fr.zalritia.core.device;

public interface DeviceWithStatut {
    boolean isFavori();
    boolean setUtilisable();
    String getUUID();
    String getName();
    String getIdentificationValue();
    void saveDevice();
}
