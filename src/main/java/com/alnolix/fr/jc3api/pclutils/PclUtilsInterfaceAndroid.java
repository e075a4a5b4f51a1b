/*
 * Wraps the PclUtilities library to serve PclUtilsInterface on Android. Each list method asks the
 * shared PclUtilities instance for paired Bluetooth, plugged USB, serial or discovered IP
 * terminals and turns each entry into a PclUtils*Companion value. Each activate method passes an
 * identifier back to the library and counts only a return code of 0 as success. Every library call
 * goes through getPclUtils(), which needs the context's package name and the pairing file from
 * params_ the first time. Logging is skipped whenever logger_ is null.
 */
package com.alnolix.fr.jc3api.pclutils;

import android.content.Context;
import android.hardware.usb.UsbDevice;

import com.alnolix.fr.jc3api.JC3ApiInterface;
import com.alnolix.fr.jc3api.JC3ApiParams;
import com.alnolix.fr.jc3api.JC3ApiUtils;
import com.alnolix.pclutilities.PclUtilities;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

import org.apache.log4j.Logger;

/**
 * PclUtilsInterface implementation for Android platform
 */
public class PclUtilsInterfaceAndroid extends PclUtilsInterface {
	
	/**
	 * Source of the package name needed to build the PclUtilities instance.
	 */
	protected Context context_;
	/**
	 * Stays null until the first getPclUtils() call, then holds the instance reused by every later
	 * call.
	 */
	protected PclUtilities pclUtils_;

	public PclUtilsInterfaceAndroid(final JC3ApiInterface.JC3ApiCallbacks callbacks, JC3ApiParams params, final Logger logger, final Context context) {
		super(callbacks, params, logger);
		context_ = context;
		pclUtils_ = null;
	}

	/**
	 * Builds the library object on first use and caches it. It throws IllegalArgumentException
	 * when the package name or params_.getPclPairingFile() is null, so any public method below can
	 * fail the same way on its first call.
	 */
	protected PclUtilities getPclUtils() {
		
		if (pclUtils_ == null) {
			String pkgName = context_.getPackageName();
			String pairingFile = params_.getPclPairingFile();
			
			// Assertion
			if (pkgName == null || pairingFile == null)
				throw new IllegalArgumentException("Missing package name or pairing file to instantiate PCL utils!");
			
			pclUtils_ = new PclUtilities(context_, pkgName, pairingFile);
		}
		
		return pclUtils_;
	}
	
	
	@Override
	public PclUtilsBtCompanion[] pclUtilsGetBtCompanions() {
		// The array is allocated only inside the loop, so an empty set returns null, the same as a
		// failed query.
		PclUtilsBtCompanion[] companions = null;
		Set<PclUtilities.BluetoothCompanion> companionsSet = getPclUtils().GetPairedCompanions();
		
		if (companionsSet != null) {
			int i = 0;
			for (PclUtilities.BluetoothCompanion cp : companionsSet) {
				if (companions == null)
					companions = new PclUtilsBtCompanion[companionsSet.size()];
				
				// Name and address come from the underlying Bluetooth device. Activated companions
				// are logged at info level and the others at debug level.
				companions[i] = new PclUtilsBtCompanion(cp.getBluetoothDevice().getName(),
															  cp.getBluetoothDevice().getAddress(),
															  cp.isActivated());
				
				if (logger_ != null) {
					if (companions[i].isDeviceActivated())
						logger_.info(companions[i].toString());
					else
						logger_.debug(companions[i].toString());
				}
				
				i++;
			}
		} else {
			if (logger_ != null)
				logger_.warn("Failed to get paired BT companions !");
		}
		
		return companions;
	}
	

	@Override
	public boolean pclUtilsActivateBtCompanion(String deviceMacAddress) {
		boolean res = false;
		
		// Assertion
		if (!JC3ApiUtils.isMAC(deviceMacAddress))
			return res;
		
		// Normalize MAC address to ':'-separator format
		if (deviceMacAddress.indexOf(":") == -1 && deviceMacAddress.length() == 12) {
			StringBuilder adr = new StringBuilder();
			for (int i = 0; i < 6; ++i) {
				if (adr.length() > 0)
					adr.append(":");
				adr.append(deviceMacAddress.substring(2*i, 2*i + 2));
			}
			if (logger_ != null)
				logger_.info("BT Address `" + deviceMacAddress + "' converted to `" + adr.toString() + "'");
			deviceMacAddress = adr.toString();
		}
		if (logger_ != null)
			logger_.info("Activating BT companion on address `" + deviceMacAddress + "' ...");
		// Any non-zero return code leaves res false.
		int ret = getPclUtils().ActivateCompanion(deviceMacAddress);
		if (ret == 0)
			res = true;
		if (logger_ != null)
			logger_.info("BT companion activation " + (res ? "succeeded" : "failed") + " for address `" + deviceMacAddress + "' !");
		return res;
	}
	
	@Override
	public PclUtilsUsbCompanion[] pclUtilsGetUsbCompanions() {
		PclUtilsUsbCompanion[] companions = null;
		if (logger_ != null)
			logger_.info("Looking for plugged USB companions ...");
	
		Set<PclUtilities.UsbCompanion> companionsSet = getPclUtils().getUsbCompanions();
		
		// JC3-API WORKAROUND SUPTEL-13052
		if (companionsSet != null && companionsSet.size() == 1) {
			PclUtilities.UsbCompanion cp = companionsSet.iterator().next();
			if (cp.getName().length() == 0 && cp.isActivated()) {
				if (logger_ != null)
					logger_.warn("PCL returned a list with a single and empty USB device ! Considering no USB device is plugged (workaround SUPTEL-13052)");
				return null;
			}
		}
		
		if (companionsSet != null) {
			int i = 0;
			for (PclUtilities.UsbCompanion cp : companionsSet) {
				if (companions == null)
					companions = new PclUtilsUsbCompanion[companionsSet.size()];
				
				// The Android device's system name is stored as the companion's port.
				companions[i] = new PclUtilsUsbCompanion(cp.getName(), cp.getUsbDevice().getDeviceName(), cp.isActivated());
				
				if (logger_ != null) {
					if (companions[i].isDeviceActivated())
						logger_.info(companions[i].toString());
					else
						logger_.debug(companions[i].toString());
				}
				
				i++;
			}
		} else {
			if (logger_ != null)
				logger_.warn("Failed to get plugged USB companions !");
		}
		
		return companions;
	}
	
	/**
	 * Asks the library to identify one Android UsbDevice. It returns null when the library cannot,
	 * otherwise a companion with the library's name and the device's system name as port.
	 */
	public PclUtilsUsbCompanion pclUtilsToUsbCompanion(UsbDevice device) {
		PclUtilsUsbCompanion companion = null;
		
		if (logger_ != null)
			logger_.info("Converting USB device `" + device.getDeviceName() + "' to USB companion ...");
		
		PclUtilities.UsbCompanion cp = getPclUtils().getUsbCompanion(device);
		if (cp != null) {
			if (logger_ != null)
				logger_.info("USB device converted to USB companion `" + cp.getName() + "'");
			companion = new PclUtilsUsbCompanion(cp.getName(), device.getDeviceName(), cp.isActivated());
		} else {
			if (logger_ != null)
				logger_.warn("Failed to convert USB device to USB companion !");
		}
		
		return companion;
	}
	
	public UsbDevice[] pclUtilsGetUsbDevices() {
		UsbDevice[] usbDevices = null;
		if (logger_ != null)
			logger_.info("Looking for plugged USB devices ...");
		
		Set<UsbDevice> devicesSet = getPclUtils().getUsbDevices();
		
		if (devicesSet != null) {
			// Unlike the companion lists, an empty set gives an empty array here, not null. Null
			// is returned only when the library query fails.
			usbDevices = devicesSet.toArray(new UsbDevice[0]);
		} else {
			if (logger_ != null) {
				logger_.warn("Failed to get plugged USB devices !");
			}
		}
		
		return usbDevices;
	}
	
	/**
	 * Static, so it can be called without a context, a pairing file or a PclUtilities instance.
	 */
	public static boolean pclUtilsIsIngenicoUsbDevice(UsbDevice device) {
		return PclUtilities.isIngenicoUsbDevice(device);
	}
	

	@Override
	public boolean pclUtilsActivateUsbCompanion(String deviceName) {
		boolean res = false;
		
		if (logger_ != null)
			logger_.info("Activating USB companion `" + deviceName + "' ...");
		
		int ret = getPclUtils().activateUsbCompanion(deviceName);
		if (ret == 0)
			res = true;
		if (logger_ != null)
			logger_.info("USB companion activation " + (res ? "succeeded" : "failed") + " for device `" + deviceName + "' !");
		
		return res;
	}
	
	@Override
	public PclUtilsRs232Companion[] pclUtilsGetRs232Companions() {
		// A list is used because devices that fail conversion are skipped, so the final count is
		// not known in advance. The method still returns null when none convert.
		List<PclUtilsRs232Companion> companions = null;
		if (logger_ != null)
			logger_.info("Looking for plugged RS232 companions ...");
	
		Set<String> serialDevices = getPclUtils().getSerialPortDevices();
		
		if (serialDevices != null) {
			for (String devName : serialDevices) {
				// Each serial device is probed separately, and the probe opens and closes the
				// port.
				PclUtilsRs232Companion c = pclUtilsToRs232Companion(devName);
				if (c != null) {
					if (companions == null)
						companions = new ArrayList<PclUtilsRs232Companion>();
					companions.add(c);
					
					if (logger_ != null) {
						if (c.isDeviceActivated())
							logger_.info(c.toString());
						else
							logger_.debug(c.toString());
					}
				}
			}
		} else {
			if (logger_ != null)
				logger_.warn("Failed to get plugged RS232 companions !");
		}
		
		return companions != null ? companions.toArray(new PclUtilsRs232Companion[0]) : null;
	}

	public PclUtilsRs232Companion pclUtilsToRs232Companion(String serialDeviceName) {
		PclUtilsRs232Companion companion = null;
		
		if (logger_ != null)
			logger_.info("Converting RS232 device `" + serialDeviceName + "' to RS232 companion ...");
		
		// Library lookup of the companion behind one serial device; the device name passed in
		// becomes the companion's port.
		PclUtilities.SerialPortCompanion cp = getPclUtils().getSerialPortCompanion(serialDeviceName);
		if (cp != null) {
			if (logger_ != null)
				logger_.info("RS232 device converted to RS232 companion `" + cp.getName() + "'");
			companion = new PclUtilsRs232Companion(cp.getName(), serialDeviceName, cp.isActivated());
			// The serial device opened by the lookup is closed once its name and activation state
			// have been copied into the companion.
			cp.getSerialPortDevice().close();
		} else {
			if (logger_ != null)
				logger_.warn("Failed to convert RS232 device to RS232 companion !");
		}
		
		return companion;
	}
	
	
	@Override
	public boolean pclUtilsActivateRs232Companion(String deviceName) {
		boolean res = false;
		
		if (logger_ != null)
			logger_.info("Activating RS232 companion `" + deviceName + "' ...");
		
		// Enumerates and probes every serial device again. It then matches deviceName against each
		// companion's library-reported name and activates the matching companion's port. When no
		// serial device is found or no name matches, the result stays false.
		PclUtilsRs232Companion[] companions = pclUtilsGetRs232Companions();
		PclUtilsRs232Companion selected = null;
		
		if (companions != null && companions.length > 0) {
			for (PclUtilsRs232Companion c : companions) {
				if (deviceName.equals(c.getDeviceName())) {
					selected = c;
					break;
				}
			}
			
			if (selected != null) {
				int ret = getPclUtils().activateSerialPortCompanion(selected.getDevicePort(), deviceName);
				if (ret == 0)
					res = true;
			}
		}
		
		if (logger_ != null)
			logger_.info("RS232 companion activation " + (res ? "succeeded" : "failed") + " for device `" + deviceName + "' !");
		
		return res;
	}

	
	@Override
	public PclUtilsIpCompanion[] pclUtilsGetIpCompanions() {
		PclUtilsIpCompanion[] companions = null;
		Set<PclUtilities.IpTerminal> terminalsSet = getPclUtils().getIPTerminals();
		
		// An empty set and a null set are logged differently, but both return null.
		if (terminalsSet != null && terminalsSet.size() > 0) {
			int i = 0;
			for (PclUtilities.IpTerminal term : terminalsSet) {
				if (companions == null)
					companions = new PclUtilsIpCompanion[terminalsSet.size()];
				
				// The library's integer SSL flag becomes true only when it equals 1.
				companions[i] = new PclUtilsIpCompanion(term.getName(),
															  term.getIp(),
															  term.getMac(),
															  term.getSsl() == 1,
															  term.isActivated());
				
				if (logger_ != null) {
					if (companions[i].isDeviceActivated())
						logger_.info(companions[i].toString());
					else
						logger_.debug(companions[i].toString());
				}
				
				i++;
			}
		} else if (terminalsSet != null) {
			if (logger_ != null)
				logger_.warn("No IP terminals discovered !");
		} else {
			if (logger_ != null)
				logger_.warn("Failed to get IP terminals !");
		}
		
		return companions;
	}
	

	@Override
	public boolean pclUtilsActivateIpCompanion(PclUtilsIpCompanion companion) {
		boolean res = false;
		
		// At least one of name, MAC or IP must be non-empty, or nothing is sent to the library.
		if ((companion.getDeviceName() == null || companion.getDeviceName().length() == 0)
				&& (companion.getDeviceMacAddress() == null || companion.getDeviceMacAddress().length() == 0)
				&& (companion.getDeviceIpAddress() == null || companion.getDeviceIpAddress().length() == 0)) {
			if (logger_ != null)
				logger_.error("Impossible to activate IP companion (identification missing)");
			return false;
		}
		
		String desc = null;
		// The first non-null identifier is used only to build the log text.
		if (companion.getDeviceName() != null)
			desc = "name `" + companion.getDeviceName() + "'";
		else if (companion.getDeviceMacAddress() != null)
			desc = "MAC address `" + companion.getDeviceMacAddress() + "'";
		else if (companion.getDeviceIpAddress() != null)
			desc = "IP address `" + companion.getDeviceIpAddress() + "'";
		
		if (logger_ != null)
			logger_.info("Activating IP companion with " + desc + " ...");
		
		PclUtilities pclUtils = getPclUtils();
		// IpTerminal is an inner class, so it is created from the same PclUtilities instance that
		// activates it. The SSL boolean is turned back into 1 or 0.
		PclUtilities.IpTerminal term = pclUtils.new IpTerminal(companion.getDeviceName(),
													   		  companion.getDeviceMacAddress(),
													   		  companion.getDeviceIpAddress(),
													   		  companion.isDeviceSsl() ? 1 : 0);
		
		int ret = pclUtils.activateIpTerminal(term);
		if (ret == 0)
			res = true;
		if (logger_ != null)
			logger_.info("IP companion activation " + (res ? "succeeded" : "failed") + " for " + desc + " !");
		
		return res;
	}

	@Override
	public String pclUtilsIpCompanionToPclFormat(PclUtilsIpCompanion companion) {
		String s = "";
		s += companion.getDeviceName();
		s += "_";
		s += companion.getDeviceIpAddress();
		s += "_";
		s += companion.getDeviceMacAddress();
		s += "_";
		s += companion.isDeviceSsl() ? "1" : "0";
		
		return s;
	}

	@Override
	public PclUtilsIpCompanion pclUtilsIpCompanionFromPclFormat(String string) {
		// Reverses the text form: the first four underscore-separated tokens give name, IP, MAC
		// and SSL, and extra tokens are ignored. The result is always marked activated, and fewer
		// than four tokens gives null.
		if (string.contains("_")) {
			String[] tokens = string.split("_");
			if (tokens != null && tokens.length >= 4) {
				return new PclUtilsIpCompanion(tokens[0], tokens[1], tokens[2], tokens[3].equals("1"), true);
			}
		}
		return null;
	}	
	

	@Override
	public boolean pclUtilsGetActivatedCompanion(StringBuffer companionBuffer, PclMediaTypes[] mediaTypeBuffer) {
		// Both out-parameters are reset first, so a failed call leaves an empty buffer and
		// UNKNOWN. mediaTypeBuffer needs at least one slot.
		companionBuffer.setLength(0);
		mediaTypeBuffer[0] = PclMediaTypes.UNKNOWN;
		
		String pclCompanion = getPclUtils().getActivatedCompanion();
		
		if (pclCompanion != null && pclCompanion.length() > 0) {
			companionBuffer.append(pclCompanion);
			
			if (JC3ApiUtils.isMAC(pclCompanion))
				mediaTypeBuffer[0] = PclMediaTypes.BLUETOOTH;
			else {
				if (pclUtilsIpCompanionFromPclFormat(pclCompanion) != null)
					mediaTypeBuffer[0] = PclMediaTypes.IP;
				else	// TODO determine if USB or RS232
					mediaTypeBuffer[0] = PclMediaTypes.USB;
			}
			
			if (logger_ != null)
				logger_.info("Currently activated companion `" + companionBuffer.toString() + "' - PCL Media type " + mediaTypeBuffer[0].toString());
			
			return true;
		} else {
			if (logger_ != null)
				logger_.warn("Failed to get activated companion !");
			return false;
		}
	}
}
