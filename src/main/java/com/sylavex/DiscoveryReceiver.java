package com.sylavex;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Receives broadcasts for BluetoothCardReaderFinder.discoverAndBond and writes the finder's flags,
 * which that method polls from its own thread.
 */
final class DiscoveryReceiver extends BroadcastReceiver
{
	private BluetoothCardReaderFinder finder;
	
	DiscoveryReceiver(BluetoothCardReaderFinder finder)
	{
		super();
		this.finder = finder;
	}
	
	@Override
	public final void onReceive(Context context, Intent intent)
	{
		String action = intent.getAction();

		// Handle the different type of Bluetooth actions
		// 1. When discovery finds a device
		if (BluetoothDevice.ACTION_FOUND.equals(action))
		{
			// Retrieve the device object from the intent
			BluetoothDevice device = intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);

			// Test if this is the target device
			if (device != null)
			{
				// A set target address takes priority: the name is not checked, and devices at
				// other addresses are ignored.
				if (this.finder.targetAddress != null) //not null
				{
					if (device.getAddress().equalsIgnoreCase(this.finder.targetAddress))
					{
						// Setting deviceFound ends the discovery wait. A later ACTION_FOUND may
						// still replace foundDevice before the wait notices.
						this.finder.deviceFound = true ;
						this.finder.foundDevice = device ;
					}
				}
				else if (BluetoothCardReaderFinder.isCardReaderName(device.getName()))
				{
					this.finder.deviceFound = true ;
					this.finder.foundDevice = device ;
				}
			}
		}
		// 2. When discovery is finished
		else if (BluetoothAdapter.ACTION_DISCOVERY_FINISHED.equals(action))
		{
			this.finder.discoveryFinished = true ;
		}
		// 3. When the bonding state changed, for example: BOND_BONDED, BOND_BONDING, BOND_NONE
		else if (BluetoothDevice.ACTION_BOND_STATE_CHANGED.equals(action))
		{
			// Retrieve the device object from the intent
			BluetoothDevice device = intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);
			
            // Retrieve the pairing/bonding status of the device
            switch (device.getBondState())
            {
            	// Pairing still in progress, so nothing is set and the finder keeps waiting.
            	case BluetoothDevice.BOND_BONDING :
                        break;
            	
                case BluetoothDevice.BOND_BONDED :
                	this.finder.bondSucceeded = true ;
                    break;
                    
                case BluetoothDevice.BOND_NONE :
                	this.finder.bondFailed = true ;
                    break;
            }
		}
	}
}
