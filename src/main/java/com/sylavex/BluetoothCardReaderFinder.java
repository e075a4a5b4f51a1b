package com.sylavex;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.IntentFilter;
import android.os.Looper;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;
import java.util.UUID;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Finds paired or nearby Bluetooth card readers and pairs with them. The instance fields are
 * written by DiscoveryReceiver from broadcast callbacks and polled by discoverAndBond, so one
 * finder serves one discovery at a time.
 */
public final class BluetoothCardReaderFinder
{
	/**
	 * Set by the receiver when a matching device is seen. Reset at the start of each
	 * discoverAndBond so a previous run cannot end the wait early.
	 */
	boolean deviceFound = false;
	boolean discoveryFinished = false;
	/**
	 * The bond flags are reset at the start of each discoverAndBond so a value left from an
	 * earlier bond cannot end the bond wait at once.
	 */
	boolean bondSucceeded = false ;
	boolean bondFailed = false ;
	/**
	 * Cleared by discoverAndBond before discovery starts.
	 */
	BluetoothDevice foundDevice = null;
	/**
	 * When null, discovery matches by name prefix through isCardReaderName. When set, it matches
	 * only this address, ignoring case.
	 */
	String targetAddress =  null ;
	private final BroadcastReceiver receiver;
	private UUID sppUuid;
	
	/**
	 * Constructors
	 */
	public BluetoothCardReaderFinder()
	{
		// The parsed UUID is not kept
		UUID.fromString("00001101-0000-1000-8000-00805F9B34FB");
		// The receiver keeps a reference to this finder and writes its fields directly.
		receiver = new DiscoveryReceiver(this);
	}

	/**
	 * Find the first Bluetooth card reader available.
	 * @param logger
	 * @param btCardReaderName name of the Bluetooth card reader
	 * @return The first Bluetooth card reader device available, null else
	 */
	public static final BluetoothDevice findCardReader(Logger logger, String btCardReaderName) {
		// Stays null unless a bonded device matches, so null means no reader was found or the
		// adapter could not be obtained.
		BluetoothDevice btMateDevice = null ;
		BluetoothAdapter bluetoothAdapter = null;
		
		// Retrieve the Bluetooth adapter
		try {
			// Called off a looper thread, this lookup can throw. The catch below prepares a looper
			// and tries once more.
			bluetoothAdapter = BluetoothAdapter.getDefaultAdapter() ;
		}
		catch (Exception e) {
			// If preparing the looper itself throws, for example because this thread already has
			// one, the method gives up and returns null.
			try {
				if ((logger != null) && (logger.isLoggable(Level.ALL)))
					logger.severe("An exception occurred when trying to retrieve the Bluetooth adapter.");
				// Forcibly prepare the current thread as a looper thread.
				e.printStackTrace();
				// Looper.prepare throws if the thread already has a looper, and the outer catch
				// handles that.
				Looper.prepare();
				try {
					bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
				}
				catch (Exception e1) {
					if ((logger != null) && (logger.isLoggable(Level.ALL)))
						logger.severe("An exception occurred when trying to retrieve the Bluetooth adapter.");
					e1.printStackTrace();
				}
			}
			catch (Exception e2) {
				e2.printStackTrace();
				return null;
			}
		}
		
		// verify the Bluetooth adapter
		try {
			if (bluetoothAdapter != null) {
				// Find the Bluetooth devices already bounded to the handset
				Set<BluetoothDevice> bionddevices = bluetoothAdapter.getBondedDevices();

				// A null name means any device whose name passes isCardReaderName is accepted. A
				// given name must match exactly, ignoring case.
				if (btCardReaderName != null) {
					if ((logger != null) && (logger.isLoggable(Level.ALL)))
						logger.info("Connecting to card reader device " + btCardReaderName);
				}
				else {
					if ((logger != null) && (logger.isLoggable(Level.ALL)))
						logger.info("Searching for bounded card reader devices...");
				}

				if (bionddevices.size() > 0) {
					// The bonded set has no defined order, so with several matching readers, which
					// one comes first is not fixed.
					for (BluetoothDevice bluetoothDevice : bionddevices) {
						if ((logger != null) && (logger.isLoggable(Level.ALL)))
							logger.info("Checking device : " + bluetoothDevice.getName() + " @ " + bluetoothDevice.getAddress());

						if (btCardReaderName == null) {
							// Verify that the bounded device is a card reader
							if (isCardReaderName(bluetoothDevice.getName())) {
								btMateDevice = bluetoothDevice;
								if ((logger != null) && (logger.isLoggable(Level.ALL)))
									logger.info("Card reader device found !");
								break;
							}        	
						}
						else {
							// Verify that the bounded device is the expected bt Mate device
							if (btCardReaderName.equalsIgnoreCase(bluetoothDevice.getName())) {
								btMateDevice = bluetoothDevice;
								if ((logger != null) && (logger.isLoggable(Level.ALL)))
									logger.info("Card reader device found !");
								break;
							}        	
						}
					}
				}
			}
		}
		catch (Exception ex) {
			ex.printStackTrace();
		}
		return btMateDevice ;
	}

	/**
	 * List the names of the bonded Bluetooth card readers.
	 * @param logger
	 * @param bluetoothAdapter
	 * @return List of the Bluetooth card reader available
	 */
	public static final List<String> listCardReaders(Logger logger, BluetoothAdapter bluetoothAdapter) {
		
		// Never null. An empty list means no adapter, no bonded readers, or an exception.
		List<String> listCardReadersFound = new ArrayList<String>() ;
		
		// verify the Bluetooth adapter
		try {
			if (bluetoothAdapter != null) {
				// Find the Bluetooth devices already bounded to the handset
				Set<BluetoothDevice> bionddevices = bluetoothAdapter.getBondedDevices();


				if ((logger != null) && (logger.isLoggable(Level.ALL)))
					logger.info("Searching for bounded card reader devices...");

				if (bionddevices.size() > 0) {
					for (BluetoothDevice bluetoothDevice : bionddevices) {
						if ((logger != null) && (logger.isLoggable(Level.ALL)))
							logger.info("Checking device : " + bluetoothDevice.getName() + " @ " + bluetoothDevice.getAddress());

						// Verify that the bounded device is a card reader
						if (isCardReaderName(bluetoothDevice.getName())) {
							if ((logger != null) && (logger.isLoggable(Level.ALL)))
								logger.info("Eligible card reader device found: " + bluetoothDevice.getName());
							listCardReadersFound.add(bluetoothDevice.getName());
						}        	
					}
				}
			}

		}
		catch (Exception ex) {
			// This catch calls logger without a null check, unlike the rest of this method.
			logger.severe("Exception catched by Acmepay : " + ex.getMessage());
		}
		
		return listCardReadersFound;
		
	}
	
	/**
	 * Un-Pair the terminal from the Bluetooth card reader
	 * @param btMateDevice
	 */
	public static void removeBond(Logger logger, BluetoothDevice btMateDevice) {
		try {
			// The removeBond method is not public on BluetoothDevice, so it is looked up and
			// invoked by reflection. Any failure is only logged.
			Method m1 = btMateDevice.getClass().getMethod("removeBond", (Class[])null);
			m1.invoke(btMateDevice, (Object[])null);
		}
		catch (Exception ex) {
			logger.severe("Exception catched by Acmepay : " + ex.getMessage());
		}     
	}


	/**
	 * Verify the name of the Bluetooth card reader
	 * @param deviceName Name of the Bluetooth card reader
	 * @return true is the Bluetooth card reader has a valid name, false else
	 */
	static final boolean isCardReaderName(String deviceName)
	{
		// Prefix match, case-sensitive. "SPm3" has no dash, so it also matches names such as
		// "SPm30". "SPm20-" is already matched by "SPm3"? No, it needs its own entry because
		// "SPm2-" does not match "SPm20-".
		return ((deviceName != null) && 
				(   deviceName.startsWith("PosMate-") ||
					deviceName.startsWith("SPm2-") ||
					deviceName.startsWith("SPm3") ||
					deviceName.startsWith("SPm20-") ||
					deviceName.startsWith("Lecteur-") ||
					deviceName.startsWith("dilizi") ||
					deviceName.startsWith("NEP-"))) ;
	}





	/**
	 * Discover and pair a Bluetooth device.
	 * @param logger
	 * @param context 
	 * @param targetAddress The Mac address of the device (can be null)
	 * @return The Bluetooth device discovered
	 */
	public final synchronized BluetoothDevice discoverAndBond(Logger logger, Context context, String targetAddress)
	{
		// Clears the discovery and bond flags and foundDevice left from earlier calls.
		this.deviceFound = false ;
		this.discoveryFinished = false ;
		this.bondSucceeded = false ;
		this.bondFailed = false ;
		this.foundDevice = null ;
		this.targetAddress = targetAddress ;
		
		try
		{
			// Register for FOUND, DISCOVERY_FINISHED and BOND_STATE_CHANGED broadcasts
			IntentFilter filter = new IntentFilter(BluetoothDevice.ACTION_FOUND);
			// The same receiver is registered three times, once per action, and removed by a
			// single unregisterReceiver at the end. If an exception happens before that point, it
			// stays registered.
			context.registerReceiver(receiver, filter);

			filter = new IntentFilter(BluetoothAdapter.ACTION_DISCOVERY_FINISHED);
			context.registerReceiver(receiver, filter);

			filter = new IntentFilter(BluetoothDevice.ACTION_BOND_STATE_CHANGED);
			context.registerReceiver(receiver, filter);

			// Retrieve the Bluetooth adapter
			BluetoothAdapter bluetoothAdapter = null ;
			try {
				bluetoothAdapter = BluetoothAdapter.getDefaultAdapter() ;
			}
			catch (Exception e) {
				if ((logger != null) && (logger.isLoggable(Level.ALL)))
					logger.severe("An exception occurred when trying to retrieve the Bluetooth adapter.");
				e.printStackTrace();

				// Forcibly prepare the current thread as a looper thread.
				Looper.prepare();

				try {
					bluetoothAdapter = BluetoothAdapter.getDefaultAdapter() ;
				}
				catch (Exception e1) {
					if ((logger != null) && (logger.isLoggable(Level.ALL)))
						logger.severe("An exception occurred when trying to retrieve the Bluetooth adapter.");
					e1.printStackTrace();
				}
			}
			
			// Cancel any discovery in progress
			if ((bluetoothAdapter != null) && bluetoothAdapter.isDiscovering())
				bluetoothAdapter.cancelDiscovery();

			// Start the discovery
			if ((bluetoothAdapter != null) && bluetoothAdapter.startDiscovery())
			{
				// Polls every 500 ms with no timeout. It relies on ACTION_DISCOVERY_FINISHED
				// arriving to stop. An interrupt is logged and the wait goes on.
				while ((!this.deviceFound) && (!discoveryFinished))
				{
					try
					{
						Thread.sleep(500);
					}
					catch (InterruptedException e)
					{
						e.printStackTrace();
					}
				}

				if (this.deviceFound)
				{
					if ((logger != null) && (logger.isLoggable(Level.ALL)))
						logger.info("New device discovered: " + foundDevice.getName());
				}
				else if (this.discoveryFinished)
				{
					if ((logger != null) && (logger.isLoggable(Level.ALL)))
						logger.info("Discovery finished.");
				}

				// Stop the discovery
				if (bluetoothAdapter.isDiscovering())
					bluetoothAdapter.cancelDiscovery();

				// Now bond the device
				if (foundDevice != null)
				{
					if ((logger != null) && (logger.isLoggable(Level.ALL)))
						logger.info("Bonding discovered device...");

					// createBond returns false if pairing could not be started. In that case
					// foundDevice is cleared and null is returned.
					if (foundDevice.createBond()) 
					{
						// Waits with no timeout until the receiver sees BOND_BONDED or BOND_NONE.
						while ((!bondSucceeded) && (!bondFailed))
						{
							// Wait for device to be bonded
							try {
								Thread.sleep(500);
							} catch (InterruptedException e) {
								e.printStackTrace();
							}
						}
					}
					else
					{
						if ((logger != null) && (logger.isLoggable(Level.ALL)))
							logger.severe("Failed to start the bonding (pairing) process with the device: " + foundDevice);
						foundDevice = null ;
					}
				}

			}
			else
			{
				// Wait some additional time
				Thread.sleep(2000);
			}

			// Reached even when discovery never started. In that branch it waits an extra 2000 ms
			// and returns whatever foundDevice already holds.
			if ((logger != null) && (logger.isLoggable(Level.ALL)))
				logger.info("deviceBonded : " + bondSucceeded + " ; deviceNotBonded: " + bondFailed);

			// Unregister the discovery intent filter
			context.unregisterReceiver(receiver);
		}
		catch (Exception ex) 
		{
			ex.printStackTrace();
		}
		
		// Null if this run found nothing.
		return foundDevice ;
	}

}
