/*
 * Base for a reader that holds its type, its name and one identifier chosen by type, and declares
 * the operations each device kind implements. The constructor stores params in the field for the
 * type: a String USB serial or Bluetooth address, or Comm.NetworkParams for network; VIRTUAL
 * stores none. toJSON writes the name, the type name and whichever identifiers are set. fromJSON
 * reads them back, delegating every non-VIRTUAL type to RFIDBasicDevice.
 */
package fr.zalritia.core.rfid;

import fr.zalritia.core.comms.Comm;

import java.io.IOException;

import org.json.JSONObject;

public abstract class RFIDDevice {

    /**
     * Private, so RFIDBasicDevice.fromJSON cannot read it and infers the type from which
     * identifier key is present.
     */
    private static final String TYPE = "type";
    protected static final String BLUETOOTH_ADDRESS = "bluetooth_address";
    protected static final String USB_SERIAL_NUMBER = "usb_serial_number";
    protected static final String NETWORK_PARAMS = "network_params";
    protected static final String NAME = "name";

    public enum Type {
        VIRTUAL("Virtual"),
        BLUETOOTH("Bluetooth"),
        NETWORK("Ethernet"),
        USB("Usb");

        /**
         * Display text, separate from the constant name that toJSON stores; NETWORK shows as
         * "Ethernet".
         */
        public String label;
        Type(String label){
            this.label = label;
        }
    }

    protected Type type;
    protected String name;
    protected String bluetoothAddress;
    protected String usbSerialNumber;
    protected Comm.NetworkParams networkParams;

    /**
     * Méthodes abstraites
     */
    public abstract void setPower(int power, Runnable onPowerSet);
    public abstract void startRead();
    public abstract void stopRead();
    public abstract boolean isConnected();
    public abstract boolean isPaired();
    public abstract void setOnReadListener(final RFID.OnReadEPC readListener) throws IOException;
    /**
     * This is an overload, not an override of Object.equals, so collections and other code calling
     * equals(Object) do not use it.
     */
    public abstract boolean equals(RFIDDevice otherDevice);


    public RFIDDevice(Type type, String name, Object params) {
        this.type = type;
        this.name = name;
        if(type == Type.USB) {
            // A params value of the wrong class throws ClassCastException here.
            this.usbSerialNumber = (String)params;
        }
        if(type == Type.NETWORK) {
            this.networkParams = (Comm.NetworkParams) params;
        }
        if(type == Type.BLUETOOTH) {
            this.bluetoothAddress = (String)params;
        }
    }

    public Type getType(){
        return type;
    }
    public boolean isUSB(){
        return type == Type.USB;
    }
    public boolean isBluetooth(){
        return type == Type.BLUETOOTH;
    }
    public boolean isNetwork() {
        return type == Type.NETWORK;
    }

    public String getName(){
        return name;
    }
    public String getBluetoothAddress(){
        return bluetoothAddress;
    }
    public String getUsbSerialNumber(){
        return usbSerialNumber;
    }

    public JSONObject toJSON() {
        JSONObject json = new JSONObject();
        try {
            json.put(NAME, name);
            // Stores the constant name, for example "NETWORK", which fromJSON passes back to
            // Type.valueOf.
            json.put(TYPE, type.name());
            if (bluetoothAddress != null) {
                json.put(BLUETOOTH_ADDRESS, bluetoothAddress);
            }
            if (usbSerialNumber != null) {
                json.put(USB_SERIAL_NUMBER, usbSerialNumber);
            }
            if( networkParams != null) {
                json.put(NETWORK_PARAMS, networkParams.toJSON());
            }
            return json;
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Null is returned when any put fails.
        return null;
    }

    public static RFIDDevice fromJSON (JSONObject object){
        try {
            // Fails when the name is missing
            object.getString(NAME);
            if(object.has(TYPE)){
                // An unknown type string makes valueOf throw, which is caught and gives null;
                // VIRTUAL breaks out of the switch and also returns null.
                Type type = Type.valueOf(object.getString(TYPE));
                switch (type){
                    case VIRTUAL:
                        break;
                    default:
                        return RFIDBasicDevice.fromJSON(object);
                }
            }else{
                // Entries without a type key are handled by RFIDBasicDevice as well.
                return RFIDBasicDevice.fromJSON(object);
            }
        }catch (Exception ignore){}
        return null;
    }




}
