/*
 * Counts as always connected and paired, so RFID treats a session on it as active, yet it never
 * delivers an EPC. Setting power simply runs the callback at once.
 */
package fr.zalritia.core.rfid;

/**
 * Device virtuel qui ne fait rien
 */
public class RFIDVirtual extends RFIDDevice {

    public RFIDVirtual() {
        // Passing null params means the constructor stores no identifier, and toJSON writes only
        // the name and type.
        super(Type.VIRTUAL, "VirtualDevice", null);
    }

    @Override
    public void setPower(int power, Runnable onPowerSet) {
        // The callback runs synchronously, so RFID.setDevicePower stops the session before
        // returning.
        onPowerSet.run();
    }

    @Override
    public void startRead() {

    }

    @Override
    public void stopRead() {

    }

    @Override
    public boolean isConnected() {
        return true;
    }

    @Override
    public boolean isPaired() {
        return true;
    }

    @Override
    public void setOnReadListener(RFID.OnReadEPC readListener) {

    }

    @Override
    public boolean equals(RFIDDevice otherDevice) {
        // Equality is by name only, and every instance is named "VirtualDevice", so any two
        // virtual devices compare equal.
        return name.equals(otherDevice.getName());
    }
}
