/*
 * Drives a reader over a Comm link using text commands, each sent as one US-ASCII line ending in
 * CRLF: cxrasync start or stop for reading, cxset urPower for power. The listener installed by
 * setOnReadListener parses incoming text and shares the stopping and onPowerSet state with those
 * command methods. The first message after setPower runs the power callback. While stopping,
 * messages are ignored until one contains "cxrasync 0", which stops the link. Devices compare
 * equal by Bluetooth address, USB serial or network IP, and can be rebuilt from the JSON that
 * RFIDDevice.toJSON writes.
 */
package fr.zalritia.core.rfid;

import android.bluetooth.BluetoothDevice;
import android.hardware.usb.UsbDevice;

import fr.zalritia.core.comms.Comm;

import java.io.IOException;

import org.json.JSONObject;

public class RFIDBasicDevice extends RFIDDevice {

    private Comm comm;
    /**
     * True from stopRead until the reader confirms the stop; EPC lines are discarded during that
     * time.
     */
    private boolean stopping = false;
    /**
     * One-shot callback, cleared after it runs once.
     */
    private Runnable onPowerSet = null;

    public RFIDBasicDevice(BluetoothDevice device) {
        super(Type.BLUETOOTH, device.getName(), device.getAddress());
        comm = new Comm(device);
    }
    public RFIDBasicDevice(UsbDevice device) {
        super(Type.USB, device.getDeviceName(), device.getSerialNumber());
        comm = new Comm(device);
    }
    /**
     * params must suit the type, a String for USB or Bluetooth and NetworkParams for network,
     * because the base constructor casts it; for VIRTUAL no Comm is created.
     */
    public RFIDBasicDevice(Type type, String name, Object params){
        super(type, name,params);
        if(type == Type.USB){
            this.comm = new Comm(Comm.Type.USB, params);
        }
        if(type == Type.NETWORK){
            this.comm = new Comm(Comm.Type.NETWORK, params);
        }
        if(type == Type.BLUETOOTH){
            this.comm = new Comm(Comm.Type.BLUETOOTH, params);
        }
    }
    public RFIDBasicDevice(String ip, int port) {
        super(Type.NETWORK, "RFIDDevice", new Comm.NetworkParams(ip, port));
        this.comm = new Comm(ip, port);
    }


    public void startRead() {
        stopping = false;
        send("cxrasync start");
    }
    public void stopRead() {
        stopping = true;
        send("cxrasync stop");
    }

    public void setPower(int power, Runnable onPowerSet){
        this.onPowerSet = onPowerSet;
        send("cxset urPower "+power);
    }


    public void setOnReadListener(final RFID.OnReadEPC readListener) throws IOException {
        comm.read(new Comm.IComm() {
            @Override
            public void onRead(String message) {
                // Any incoming message triggers the callback, not only a power reply, and clearing
                // it afterwards makes it fire once.
                if(onPowerSet != null){
                    onPowerSet.run();
                    onPowerSet = null;
                }
                if(stopping){
                    if(message.contains("cxrasync 0")){
                        comm.stop();
                        stopping = false;
                    }
                }else{
                    // The lookahead split keeps "cx" at the start of each piece, so "cxe a b cxe c
                    // d" becomes "cxe a b " and "cxe c d", one frame each.
                    for (String output : message.split("(?=cx)")) {
                        if (output.startsWith("cxe")) {
                            // The EPC is the third space-separated token, so "cxe 1 ABCD" yields
                            // "ABCD".
                            String epc = output.split(" ")[2];
                            readListener.onReadEPC(epc);
                        }
                    }
                }
            }
        });
    }

    @Override
    public boolean isConnected() {
        return comm.isConnected();
    }

    @Override
    public boolean isPaired() {
        return comm.isPaired();
    }

    private void send(String command){
        try {
            // A write failure is only printed; callers such as startRead are never told.
            byte[] message = (command + "\r\n").getBytes("US-ASCII");
            comm.write(message);
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    @Override
    public boolean equals(RFIDDevice otherDevice) {
        // Devices match on any one shared identifier: Bluetooth address, USB serial number or
        // network IP, with the port ignored.
        if(otherDevice != null && otherDevice instanceof RFIDBasicDevice) {
            RFIDBasicDevice otherBasic = (RFIDBasicDevice) otherDevice;
            if(this.bluetoothAddress != null && this.bluetoothAddress.equals(otherBasic.getBluetoothAddress())){
                return true;
            }
            if(this.usbSerialNumber != null && this.usbSerialNumber.equals(otherBasic.getUsbSerialNumber())){
                return true;
            }
            if(this.networkParams != null && otherBasic.networkParams != null && this.networkParams.ip.equals(otherBasic.networkParams.ip)){
                return true;
            }
        }
        return false;
    }

    /**
     * The keys are checked in order, so when several identifiers are present the last one wins:
     * network over USB over Bluetooth. A missing name or a parse error returns null.
     */
    public static RFIDBasicDevice fromJSON (JSONObject object){
        RFIDBasicDevice device = null;
        try {
            String name = object.getString(NAME);
            if(object.has(BLUETOOTH_ADDRESS)){
                device = new RFIDBasicDevice(Type.BLUETOOTH, name, object.getString(BLUETOOTH_ADDRESS));
            }
            if(object.has(USB_SERIAL_NUMBER)){
                device = new RFIDBasicDevice(Type.USB, name, object.getString(USB_SERIAL_NUMBER));
            }
            if(object.has(NETWORK_PARAMS)){
                device = new RFIDBasicDevice(Type.NETWORK, name, new Comm.NetworkParams(object.getJSONObject(NETWORK_PARAMS)));
            }
        }catch (Exception ignore){}
        return device;
    }

}
