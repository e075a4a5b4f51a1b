/*
 * Describes how the app reaches a payment terminal (Bluetooth, network, USB, built-in or direct)
 * and stores it as JSON with its type and address. fromJSON rebuilds the matching subclass from
 * that JSON. isConnected reuses the last probe result for 30 seconds; otherwise it runs the
 * subclass's tryConnect on a worker thread and blocks until that finishes. The USB, built-in and
 * direct subclasses override isConnected and skip that cache.
 */
package fr.zalritia.tpe;

import android.bluetooth.BluetoothDevice;
import android.hardware.usb.UsbDevice;
import android.os.Looper;

import fr.zalritia.tpe.utils.Utils;

import java.net.InetAddress;

import org.json.JSONObject;

public abstract class Connection {

	private static final String TYPE = "type";
	private static final String ADDRESS = "address";

	public enum Type{
		BT,
		NETWORK,
		DIRECT,
		BUILTIN,
		USB
	}

	private Type type;
	protected String address;
	private boolean connected = false;
	/**
	 * Start time of the last probe; at 0 the first isConnected call always probes.
	 */
	private long lastCheck = 0;
	/**
	 * Cache lifetime in milliseconds.
	 */
	private int delay = 30000;
	/**
	 * Set before the worker thread starts and cleared by it; the calling thread polls this flag.
	 */
	private boolean connecting = false;

	protected Connection(Type type, String address) {
		this.type = type;
		this.address = address;
	}

	public final Type getType() {
		return type;
	}

	public boolean isConnected(){
		// In debug builds a call from the main thread throws, because this method blocks while it
		// waits.
		if(Looper.myLooper() == Looper.getMainLooper() && Utils.isDebug()){
			throw new RuntimeException("Pas sur le main thread. VOIR AF");
		}

		long actualTime = System.currentTimeMillis();
		// Example: a probe at t=0 and a call at t=10000 returns the cached value; a call at
		// t=31000 probes again.
		if(actualTime - lastCheck > delay){

			connecting = true;
			Utils.ThreadUtils.createAndStart(getClass(), "isConnected", new Runnable() {
				@Override
				public void run() {
					connected = tryConnect();
					connecting = false;
				}
			});

			// Blocks the caller, checking every 100 ms, until tryConnect has returned.
			while (connecting){
				Utils.sleep(100);
			}
			// The window is counted from when the probe started, not when it ended.
			lastCheck = actualTime;
		}
		return connected;
	}

	protected abstract boolean tryConnect();

	public final String getAddress() {
		// A null address is replaced by "" and stored, so later callers never get null.
		if(address == null){
			address = "";
		}
		return address;
	}

	/**
	 * Marks the link as up and restarts the 30-second window, so isConnected returns true without
	 * probing during that time.
	 */
	public void setConnected() {
		connected = true;
		lastCheck = System.currentTimeMillis();
	}

	public void setAddress(String address) {
		this.address = address;
	}

	public JSONObject toJSON(){
		JSONObject jsonO = new JSONObject();
		Utils.JSONUtils.put(jsonO, TYPE, type.name());
		Utils.JSONUtils.put(jsonO, ADDRESS, address);

		return jsonO;
	}

	@Override
	public String toString() {
		return toJSON().toString();
	}

	public static Connection fromJSON(JSONObject jsonO){
		Connection connection = null;
		// An unrecognised type name makes valueOf throw IllegalArgumentException.
		Connection.Type type = Connection.Type.valueOf(Utils.JSONUtils.getString(jsonO, TYPE));
		String adrs = Utils.JSONUtils.getString(jsonO, ADDRESS);
		if(adrs == null){
			adrs = "";
		}

		switch (type){
			case BT:
				connection = new CheckConnectionBluetooth(adrs);
				break;
			case USB:
				// USB also reads the product name that CheckConnectionUSB.toJSON writes beside the
				// address.
				String deviceName = Utils.JSONUtils.getString(jsonO, CheckConnectionUSB.DEVICE_NAME);
				connection = new CheckConnectionUSB(deviceName, adrs);
				break;
			case NETWORK:
				connection = new CheckConnectionEthernet(adrs);
				break;
			case DIRECT:
				connection = new ConnectionDirect();
				break;
			case BUILTIN:
				connection = new ConnectionIntegre();
				break;
		}
		return connection;
	}

	public static class CheckConnectionUSB extends Connection{

		public static final String DEVICE_NAME = "deviceName";
		private String deviceName;

		public CheckConnectionUSB(UsbDevice device){
			this(device.getProductName(), device.getDeviceName());
		}

		public CheckConnectionUSB(String deviceName, String address) {
			super(Type.USB, address);
			this.deviceName = deviceName;
			// If the device is found now, the stored address is replaced by its current device
			// name.
			UsbDevice find = getDevice();
			if(find != null){
				this.address = find.getDeviceName();
			}
		}

		public UsbDevice getDevice(){
			// A non-blank name takes priority: the address is not tried even when the name lookup
			// finds nothing.
			if(!Utils.isBlank(deviceName)){
				return Utils.USBUtils.getPairedDeviceByName(deviceName);
			}
			if(!Utils.isBlank(address)){
				return Utils.USBUtils.getPairedDeviceByAddress(address);
			}
			return null;
		}

		public String getDeviceName() {
			return deviceName;
		}

		public boolean same(UsbDevice usbDevice) {
			if(usbDevice == null){
				return false;
			}
			if(Utils.isBlank(deviceName)){
				return false;
			}

			try {
				String name = usbDevice.getProductName().toLowerCase();
				// Case-insensitive containment either way, so "Reader" matches "reader xyz" and
				// the reverse; any exception, such as a null product name, gives false.
				if(!Utils.isBlank(name) && (deviceName.toLowerCase().contains(name) || name.contains(deviceName.toLowerCase()))){
					return true;
				}
			} catch (Exception e){
			}
			return false;
		}

		@Override
		public boolean isConnected() {
			// Checks the device list on every call, with no caching and no worker thread.
			return tryConnect();
		}

		@Override
		public boolean tryConnect(){
			return getDevice() != null;
		}

		@Override
		public JSONObject toJSON() {
			JSONObject jsonO = super.toJSON();
			Utils.JSONUtils.put(jsonO, DEVICE_NAME, deviceName);
			return jsonO;
		}
	}

	public static class CheckConnectionBluetooth extends Connection{

		public CheckConnectionBluetooth(BluetoothDevice device){
			super(Type.BT, device.getAddress());
		}

		public CheckConnectionBluetooth(String address){
			super(Type.BT, address);
		}

		@Override
		public boolean tryConnect(){
			// No real probe, so a Bluetooth link always reports connected once its cache expires.
			return true;
		}
	}

	public static class CheckConnectionEthernet extends Connection{

		public CheckConnectionEthernet(String address){
			super(Type.NETWORK, address);
		}

		@Override
		protected boolean tryConnect() {
			try {
				// Resolves the host, then waits up to 500 ms for a reply; an unknown host or any
				// other exception gives false.
				return InetAddress.getByName(address).isReachable(500);
			} catch (Exception ex){
				return false;
			}
		}

	}

	public static class ConnectionIntegre extends Connection{

		public ConnectionIntegre() {
			super(Type.BUILTIN, "");
		}

		@Override
		public boolean isConnected() {
			return true;
		}

		@Override
		protected boolean tryConnect() {
			return true;
		}
	}

	public static class ConnectionDirect extends Connection{

		public ConnectionDirect() {
			super(Connection.Type.DIRECT, "");
		}

		@Override
		public boolean isConnected() {
			return true;
		}

		@Override
		protected boolean tryConnect() {
			return true;
		}
	}
}
