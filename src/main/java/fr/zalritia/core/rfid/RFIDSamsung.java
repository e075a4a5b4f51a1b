/*
 * A device whose operations are all empty: it never reads, never runs the power callback, is never
 * connected or paired, and equals no device, so RFID.isActive stays false while it is the current
 * device.
 */
package fr.zalritia.core.rfid;

public class RFIDSamsung extends RFIDDevice {

    public RFIDSamsung(Type type, String name, Object params) {
        super(type, name, params);
    }

    @Override
    public void setPower(int power, Runnable onPowerSet) {

    }

    @Override
    public void startRead() {

    }

    @Override
    public void stopRead() {

    }

    @Override
    public boolean isConnected() {
        return false;
    }

    @Override
    public boolean isPaired() {
        return false;
    }

    @Override
    public void setOnReadListener(RFID.OnReadEPC readListener) {

    }

    @Override
    public boolean equals(RFIDDevice otherDevice) {
        return false;
    }
}
