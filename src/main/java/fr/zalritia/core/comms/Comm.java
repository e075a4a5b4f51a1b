/*
 * Wraps one link to a device, over USB bulk transfer, a Bluetooth RFCOMM socket or a TCP socket,
 * behind a single Comm object whose constructor picks the matching AbstractComm implementation.
 * Callers send bytes with write and receive text with read, which starts a ReadThread that loops
 * on the transport and hands each chunk to an IComm callback. Both read and write connect first
 * when the link is down. stop flags the reader and closes the transport, and the reader also
 * closes the transport itself when it ends. SerialComm applies the same AbstractComm contract to a
 * serial port, and NetworkParams carries an IP and port to and from JSON.
 */
package fr.zalritia.core.comms;

import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;
import android.hardware.usb.UsbConstants;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbDeviceConnection;
import android.hardware.usb.UsbEndpoint;
import android.hardware.usb.UsbInterface;
import android.hardware.usb.UsbManager;

import fr.zalritia.core.AndroidUtils;
import fr.zalritia.core.bluetooth.BluetoothUtils;
import fr.zalritia.core.comms.serial.SerialPort;
import fr.zalritia.core.rfid.RFID;
import fr.zalritia.core.utils.UsbUtils;

import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.util.UUID;

import org.json.JSONObject;

public class Comm
{
	/**
	 * Display labels; NETWORK is shown as "Ethernet" while its transport is a plain TCP socket.
	 */
	public enum Type
	{
		BLUETOOTH("Bluetooth"),
		NETWORK("Ethernet"),
		USB("Usb");

		public String label;

		Type(String label)
		{
			this.label = label;
		}
	}

	private Type type;
	private AbstractComm comm;
	private ReadThread readThread;

	public Comm(UsbDevice device)
	{
		type = Type.USB;
		comm = new UsbComm(device);
	}

	public Comm(BluetoothDevice device)
	{
		type = Type.BLUETOOTH;
		comm = new BluetoothComm(device);
	}

	public Comm(String ip, int port)
	{
		type = Type.NETWORK;
		comm = new NetworkComm(ip, port);
	}

	/**
	 * Rebuilds a link from a stored key: o must be the serial number String for USB, the Bluetooth
	 * address String for BLUETOOTH, or a NetworkParams for NETWORK, and any other object type
	 * fails with ClassCastException.
	 */
	public Comm(Type type, Object o)
	{
		this.type = type;
		if (type == Type.USB)
			comm = new UsbComm((String) o);
		if (type == Type.BLUETOOTH)
			comm = new BluetoothComm((String) o);
		if (type == Type.NETWORK)
			comm = new NetworkComm((NetworkParams) o);
	}

	public Type getType()
	{
		return type;
	}

	/**
	 * Transport failures arrive as an IOException from comm.connect rather than as a false result.
	 */
	public boolean connect() throws IOException
	{
		comm.connect();
		return isConnected();
	}

	/**
	 * Each call starts a new ReadThread and stores it in readThread, and onRead is then called on
	 * that background thread, not the caller's. Errors thrown by comm.connect propagate as they
	 * are; the "Not connected" branch covers a connect that returned without linking, and it
	 * closes first so the next attempt starts clean.
	 */
	public void read(final IComm icomm) throws IOException
	{
		RFID.log("Comm :: read");
		if (!isConnected())
			comm.connect();
		if (!isConnected())
		{
			comm.close();
			throw new IOException("Not connected");
		}
		else
		{
			readThread = new ReadThread(icomm);
			readThread.start();
		}
	}

	public void write(byte[] bytes) throws IOException
	{
		RFID.log("Comm :: write : "+new String(bytes));
		if (!isConnected())
			comm.connect();
		if (!isConnected())
		{
			comm.close();
			throw new IOException("Not connected");
		}
		else
		{
			comm.write(bytes);
		}
	}

	/**
	 * Clearing the flag alone would leave the thread blocked in read; closing a socket transport
	 * makes that read fail or return -1, so the loop ends.
	 */
	public void stop()
	{
		RFID.log("Comm :: stop");
		if (readThread != null)
			readThread.running = false;
		comm.close();
	}

	public boolean isPaired()
	{
		return comm.isPaired();
	}

	public boolean isConnected()
	{
		return comm.isConnected();
	}

	/**
	 * These test the implementation class, which matches getType for each constructor here.
	 */
	public boolean isBluetooth()
	{
		return comm instanceof BluetoothComm;
	}

	public boolean isUSB()
	{
		return comm instanceof UsbComm;
	}

	public boolean isEthernet()
	{
		return comm instanceof NetworkComm;
	}

	public interface IComm
	{
		void onRead(String read);
	}

	/**
	 * Contract shared by Comm and ReadThread: ReadThread treats read's result as the byte count
	 * received and stops on a negative value.
	 */
	private abstract static class AbstractComm
	{
		protected abstract void connect() throws IOException;

		protected abstract void write(byte[] bytes) throws IOException;

		protected abstract int read(byte[] buffer) throws IOException;

		protected abstract void close();

		protected abstract boolean isPaired();
		protected abstract boolean isConnected();
	}

	private static class UsbComm extends AbstractComm
	{
		private UsbDevice device;
		private UsbDeviceConnection connection;
		private UsbEndpoint endPointIn;
		private UsbEndpoint endPointOut;
		private int maxLength;

		private String serial;

		private UsbComm(UsbDevice device)
		{
			this.device = device;
			this.serial = device.getSerialNumber();
		}
		private UsbComm(String serial)
		{
			this.serial = serial;
			getDevice();
		}

		/**
		 * Looks the device up only while it is still null, so a device attached after construction
		 * is found on a later connect or isPaired call.
		 */
		private void getDevice()
		{
			if (device == null)
				device = UsbUtils.getPairedDeviceBySerialNumber(serial);
		}

		/**
		 * Steps run in order: device, manager, first interface, bulk IN endpoint, bulk OUT
		 * endpoint, open connection, then claim with force true. Endpoints and connection are
		 * stored before their null checks, so a failure partway leaves the earlier fields set.
		 */
		@Override
		protected void connect() throws IOException
		{
			RFID.log("UsbComm :: connect");
			getDevice();
			if (device == null)
				throw new IOException("No USB Device");

			UsbManager manager = UsbUtils.getManager();
			if (manager == null)
				throw new IOException("No USB Manager");

			UsbInterface usbInterface = findInterface();
 			if (usbInterface == null)
				throw new IOException("No USB Interface");

			UsbEndpoint endPointIn = findEndPoint(usbInterface, UsbConstants.USB_DIR_IN);
			this.endPointIn = endPointIn;
			if (endPointIn == null)
				throw new IOException("No USB EndPoint IN");
			// Each read asks for at most one packet of the IN endpoint's size, whatever the buffer
			// length.
			this.maxLength = endPointIn.getMaxPacketSize();

			UsbEndpoint endPointOut = findEndPoint(usbInterface, UsbConstants.USB_DIR_OUT);
			this.endPointOut = endPointOut;
			if (endPointOut == null)
				throw new IOException("No USB EndPoint IN");

			UsbDeviceConnection connection = manager.openDevice(device);
			this.connection = connection;
			if (connection == null)
				throw new IOException("No USB Connection");

			if (!connection.claimInterface(usbInterface, true))
				throw new IOException("USB ClaimInterface false");
		}

		@Override
		protected void write(byte[] buffer)
		{
			RFID.log("UsbComm :: write : "+ new String(buffer));
			// A timeout of 0 makes the transfer wait without limit.
			connection.bulkTransfer(endPointOut, buffer, buffer.length, 0);
		}

		@Override
		protected int read(byte[] buffer)
		{
			// Returns the bytes received or a negative value on failure, which makes ReadThread
			// stop; with timeout 0 it blocks until data arrives.
			return connection.bulkTransfer(endPointIn, buffer, maxLength, 0);
		}

		@Override
		protected void close()
		{
			RFID.log("UsbComm :: close");
			if (connection != null)
				connection.close();
			connection = null;
		}

		@Override
		protected boolean isPaired()
		{
			getDevice();
			return device != null;
		}

		@Override
		protected boolean isConnected()
		{
			// Counts as connected once a connection was opened, even if the interface claim then
			// failed; close() resets the field, so this turns false after close.
			return connection != null;
		}

		/**
		 * Only interface 0 is used; its class, subclass and protocol are logged to help identify
		 * the device.
		 */
		private UsbInterface findInterface()
		{
			if (device == null)
				return null;
			if (device.getInterfaceCount() > 0)
			{
				UsbInterface intf = device.getInterface(0);
				RFID.log("UsbComm :: found interface 1 : " + intf.getInterfaceClass() + " - " + intf.getInterfaceSubclass() + " - " + intf.getInterfaceProtocol());
				return intf;
			}
			return null;
		}

		/**
		 * Picks the first bulk endpoint whose direction matches, for example USB_DIR_IN. Interrupt
		 * and isochronous endpoints are skipped, and null means none matched.
		 */
		private UsbEndpoint findEndPoint(UsbInterface usbInterface, int direction)
		{
			UsbEndpoint endPointOut = null;
			for (int i = 0; i < usbInterface.getEndpointCount(); ++i)
			{
				UsbEndpoint endPoint = usbInterface.getEndpoint(i);
				if (endPoint.getType() == UsbConstants.USB_ENDPOINT_XFER_BULK && endPoint.getDirection() == direction)
				{
					endPointOut = endPoint;
					break;
				}
			}
			return endPointOut;
		}
	}

	private static class BluetoothComm extends AbstractComm
	{
		private BluetoothDevice device;
		private String address;
		private BluetoothSocket socket;

		private BluetoothComm(BluetoothDevice device)
		{
			this.device = device;
			this.address = device.getAddress();
		}

		/**
		 * Looks up a paired device by address; if none is found, device stays null until a later
		 * getDevice call succeeds.
		 */
		private BluetoothComm(String address)
		{
			this.address = address;
			getDevice();
		}

		private void getDevice()
		{
			if (device == null)
				device = BluetoothUtils.getPairedDeviceByAddress(address);
		}

		@Override
		protected void connect() throws IOException
		{
			getDevice();
			if (device == null)
				throw new IOException("No Bluetooth Device");
			RFID.log("BluetoothComm :: connect to "+device.getName());

			// The socket is reused across connect calls; a failed connect drops it through
			// close(), so the next call builds a new one.
			if (socket == null)
				socket = device.createInsecureRfcommSocketToServiceRecord(UUID.fromString("00001101-0000-1000-8000-00805F9B34FB"));
			// An already connected socket is left as is, so the repeated connect calls from read
			// and write don't reopen it.
			if (!socket.isConnected())
			{
				try
				{
					// Blocks until the RFCOMM link is made or fails.
					socket.connect();
				}
				catch (IOException e)
				{
					close();
					throw e;
				}
				RFID.log("BluetoothComm :: connected to "+device.getName()+":"+device.getAddress());
			}
			else
			{
				RFID.log("BluetoothComm :: socket already connected to "+device.getName()+":"+device.getAddress());
			}
		}

		@Override
		protected void write(byte[] buffer) throws IOException
		{
			socket.getOutputStream().write(buffer);
		}

		@Override
		protected int read(byte[] buffer) throws IOException
		{
			return socket.getInputStream().read(buffer);
		}

		/**
		 * Input, output and socket are closed in separate try blocks so one failure doesn't skip
		 * the rest. With a null socket each step throws and is swallowed, so close also works
		 * before any connect.
		 */
		@Override
		protected void close()
		{
			RFID.log("BluetoothComm :: close");
			try
			{
				socket.getInputStream().close();
				RFID.log("BluetoothComm :: close input OK");
			}
			catch (Exception ignored) {}

			try
			{
				socket.getOutputStream().close();
				RFID.log("BluetoothComm :: close output OK");
			}
			catch (Exception ignored) {}

			try
			{
				socket.close();
				RFID.log("BluetoothComm :: close socket OK");
			}
			catch (Exception ignored) {}
			socket = null;
		}

		@Override
		protected boolean isPaired()
		{
			getDevice();
			return device != null;
		}

		@Override
		protected boolean isConnected()
		{
			return socket != null && socket.isConnected();
		}
	}

	private static class NetworkComm extends AbstractComm
	{
		private Socket socket;
		private String ip;
		private int port;

		private NetworkComm(String ip, int port)
		{
			this.ip = ip;
			this.port = port;
		}

		private NetworkComm(NetworkParams param)
		{
			this.ip = param.ip;
			this.port = param.port;
		}

		@Override
		protected void connect() throws IOException
		{
			RFID.log("NetworkComm :: connect : "+this.ip+":"+this.port);
			// Resolves ip with InetAddress.getByName, so a host name also works. A lookup failure
			// is an IOException and takes the same close-and-rethrow path, and the connect waits
			// at most 2000 ms.
			if (socket == null)
				socket = new Socket();
			if (!socket.isConnected())
			{
				try
				{
					socket.connect(new InetSocketAddress(InetAddress.getByName(this.ip), this.port), 2000);
				}
				catch (IOException e)
				{
					close();
					throw e;
				}
				RFID.log("NetworkComm :: connected");
			}
			else
			{
				RFID.log("NetworkComm :: socket already connected");
			}
		}

		@Override
		protected void write(byte[] buffer) throws IOException
		{
			socket.getOutputStream().write(buffer);
		}

		@Override
		protected int read(byte[] buffer) throws IOException
		{
			return socket.getInputStream().read(buffer);
		}

		/**
		 * Same three-step close as BluetoothComm; nulling the socket makes the next connect build
		 * a fresh Socket.
		 */
		@Override
		protected void close()
		{
			RFID.log("NetworkComm :: close");
			try
			{
				socket.getInputStream().close();
				RFID.log("NetworkComm :: close input OK");
			}
			catch (Exception ignored) {}

			try
			{
				socket.getOutputStream().close();
				RFID.log("NetworkComm :: close output OK");
			}
			catch (Exception ignored) {}

			try
			{
				socket.close();
				RFID.log("NetworkComm :: close socket OK");
			}
			catch (Exception ignored) {}
			socket = null;
		}

		@Override
		protected boolean isPaired()
		{
			// TCP has no pairing step, so a network link reports paired.
			return true;
		}

		@Override
		protected boolean isConnected()
		{
			return socket != null && socket.isConnected();
		}
	}

	/**
	 * Inner class, so it reads the enclosing Comm's comm and readThread fields.
	 */
	private class ReadThread extends Thread
	{
		private boolean running = true;
		private IComm icomm = null;

		private ReadThread(IComm icomm)
		{
			this.icomm = icomm;
		}

		@Override
		public void run()
		{
			// Each read fills up to 512 bytes and becomes one onRead call, so a message split
			// across two reads arrives as two strings. The bytes are decoded with the platform
			// default charset.
			byte[] buffer = new byte[512];
			int read;
			while (running)
			{
				try
				{
					read = comm.read(buffer);
					if (read > 0)
					{
						String barcode = new String(buffer, 0, read);
						RFID.log("Comm :: read : "+barcode);
						icomm.onRead(barcode);
					}
					// A negative count means end of stream on a socket or a failed USB transfer;
					// zero simply loops again.
					if (read < 0)
						running = false;
				}
				catch (Exception e)
				{
					// Any exception, including one thrown by the onRead callback, ends the loop.
					running = false;
				}
				// The 100 ms pause follows every read, the last one included, so a stop takes up
				// to that long to finish.
				AndroidUtils.sleep(100);
			}
			RFID.log("Comm :: end read");
			// The reading thread closes the link itself once it stops, unless a newer reader has
			// taken over, so any later write must reconnect.
			if (readThread == this)
				comm.close();
		}
	}

	public static class SerialComm extends AbstractComm
	{
		private abstract static class AbstractSerial
		{
			protected abstract boolean isConnected();
			protected abstract int read(byte[] buffer) throws IOException;
			protected abstract void write(byte[] buffer) throws IOException;

			private static class FazeSerial extends AbstractSerial
			{
				private fr.zalritia.core.comms.serial.SerialPort serial;

				/**
				 * Opens the port here rather than in connect, at 9600 baud with 8 data bits and 1
				 * stop bit.
				 */
				private FazeSerial(String port)
				{
					serial = fr.zalritia.core.comms.serial.SerialPort.getCommPort(port);
					serial.openPort();
					serial.setBaudRate(9600);
					serial.setNumDataBits(8);
					serial.setNumStopBits(1);
					serial.setParity(0);
				}

				@Override
				protected boolean isConnected()
				{
					return serial != null && serial.isOpen();
				}

				@Override
				protected int read(byte[] buffer) throws SerialPort.SerialPortIOException, SerialPort.SerialPortTimeoutException
				{
					return serial.getInputStream().read(buffer);
				}

				@Override
				protected void write(byte[] buffer) throws SerialPort.SerialPortIOException, SerialPort.SerialPortTimeoutException
				{
					serial.getOutputStream().write(buffer);
				}
			}
		}
		private AbstractSerial serial;

		/**
		 * A failure while opening the port is printed and swallowed, leaving serial null; connect
		 * then reports it as "Serial null".
		 */
		public SerialComm(String port)
		{
			try
			{
				this.serial = new AbstractSerial.FazeSerial(port);
			}
			catch (Exception e)
			{
				e.printStackTrace();
			}
		}

		/**
		 * Opens nothing; it only checks that the constructor produced a port, which is why read
		 * and write call it first.
		 */
		@Override
		protected void connect() throws IOException
		{
			if (serial == null)
				throw new IOException("Serial null");
		}

		@Override
		public void write(byte[] buffer) throws IOException
		{
			connect();
			serial.write(buffer);
		}

		@Override
		protected int read(byte[] buffer) throws IOException
		{
			connect();
			return serial.read(buffer);
		}

		/**
		 * Does nothing, so the port opened by the constructor is not closed through this class.
		 */
		@Override
		protected void close()
		{

		}

		/**
		 * With no pairing step, paired means the port is open.
		 */
		@Override
		protected boolean isPaired()
		{
			return isConnected();
		}

		@Override
		protected boolean isConnected()
		{
			return serial != null && serial.isConnected();
		}
	}

	/**
	 * Connection target for NetworkComm, stored as JSON keys "ip" and "port". The JSON constructor
	 * throws if either key is missing or port is not a number.
	 */
	public static class NetworkParams
	{
		private static final String IP = "ip";
		private static final String PORT = "port";

		public String ip;
		public int port;

		public NetworkParams(String ip, int port)
		{
			this.ip = ip;
			this.port = port;
		}

		public NetworkParams(JSONObject jobj) throws Exception
		{
			this(jobj.getString(IP), jobj.getInt(PORT));
		}

		public JSONObject toJSON() throws Exception
		{
			JSONObject jobj = new JSONObject();
			jobj.put(IP, ip);
			jobj.put(PORT, port);
			return jobj;
		}
	}
}
