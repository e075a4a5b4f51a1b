package com.alnolix.fr.jc3api.pclutils;

import com.alnolix.de.jutils.Timer;
import com.alnolix.fr.jc3api.JC3ApiConstants;
import com.alnolix.fr.jc3api.JC3ApiInterface;
import com.alnolix.fr.jc3api.JC3ApiParams;

import org.apache.log4j.Logger;

/**
 * PclUtils API.
 * <p>
 * This API is used to support card-present reader transports : USB, RS-232, BT and IP</br>
 * To interact with a reader, the following steps are done :</br>
 * <li> A) Retrieve the list of available PCL companions for a media</br>
 * <li> B) Use pclUtilsSelectCompanion() method to interactively activate one of the found PCL reader(s) (until timeout)</br>
 * <li> C) Interact with the selected PCL companion reader, according to its type</br>
 */

public abstract class PclUtilsInterface implements JC3ApiConstants
{
	private static final int PCLMEDIA_TYPE_BLUETOOTH = 1;
	private static final int PCLMEDIA_TYPE_IP = 3;
	private static final int PCLMEDIA_TYPE_RS232 = 2;
	private static final int PCLMEDIA_TYPE_UNKNOWN = -1;
	private static final int PCLMEDIA_TYPE_USB = 0;

	// Current activated reader if IP
	protected PclUtilsIpCompanion ipCompanionActivated_;
	protected JC3ApiInterface.JC3ApiCallbacks callbacks_;
	protected JC3ApiParams params_;
	protected Logger logger_;

	public enum PclMediaTypes
	{
		// PCL media type values
		USB (0,"USB"), BLUETOOTH (1,"BT"), RS232 (2,"RS"), IP (3,"IP"), UNKNOWN (-1,"???");

		private PclMediaTypes(int intValue, String strValue)
		{
			pclMediaTypeInt_ = intValue;
			pclMediaTypeStr_ = strValue;
		}

		/**
		 * Renders as "<int> (<str>)", for example "1 (BT)".
		 */
		public String toString()
		{
			return 	  Integer.toString(getPclMediaTypeInt())
					+ " (" + getPclMediaTypeStr() + ")";
		}

		public int getPclMediaTypeInt()
		{
			return pclMediaTypeInt_;
		}

		public String getPclMediaTypeStr()
		{
			return pclMediaTypeStr_;
		}

		/**
		 * Linear search over the enum values. Any value not listed, including -1, maps to UNKNOWN,
		 * because UNKNOWN carries -1.
		 */
		public static PclMediaTypes findPclMediaType (int intValue)
		{
			for (PclMediaTypes tmpMedia : PclMediaTypes.values())
				if (tmpMedia.getPclMediaTypeInt() == intValue)
					return tmpMedia;

			return UNKNOWN;
		}

		/**
		 * String lookup is case-sensitive ("BT" matches, "bt" does not). Unmatched or null input
		 * gives UNKNOWN, since equals(null) is false.
		 */
		public static PclMediaTypes findPclMediaType (String strValue)
		{
			for (PclMediaTypes tmpMedia : PclMediaTypes.values())
				if (tmpMedia.getPclMediaTypeStr().equals(strValue))
					return tmpMedia;

			return UNKNOWN;
		}

		private int pclMediaTypeInt_;
		private String pclMediaTypeStr_;
	}

	/**
	 * Constructor.
	 */
	public PclUtilsInterface (JC3ApiInterface.JC3ApiCallbacks callbacks, JC3ApiParams params, Logger logger)
	{
		callbacks_ = callbacks;
		params_ = params;
		logger_ = logger;

		// No IP companion is recorded until an IP activation or check succeeds.
		ipCompanionActivated_ = null;
	}

	/**
	 * Returns null unless the last IP activation or check succeeded, because every IP lookup
	 * method resets this field first.
	 */
	public PclUtilsIpCompanion pclUtilsGetCurrentIpCompanionActivated() { return ipCompanionActivated_; }

	/**
	 * Method used to get array of PclUtilsBaseCompanion references
	 *
	 * @param media PCL media type we want to populate
	 * @return array of reader references
	 */
	public PclUtilsBaseCompanion[] pclUtilsGetCompanions(PclMediaTypes media)
	{
		PclUtilsBaseCompanion [] companions = null;

		switch(media)
		{
			case USB:
				companions = pclUtilsGetUsbCompanions();
				break;

			case RS232:
				companions = pclUtilsGetRs232Companions();
				break;

			case BLUETOOTH:
				companions = pclUtilsGetBtCompanions();
				break;

			case IP:
				companions = pclUtilsGetIpCompanions();
				break;

			default:
				companions = null;
				break;
		}
		return companions;
	}

	/**
	 * Activate PCL companion. Never to be used directly by the user but from pclUtilsSelectCompanion()
	 * @param media PCL media type we want to use
	 * @param deviceDescriptor PclUtilsBaseCompanion reference
	 * @return true if activation is done with success
	 */
	protected boolean pclUtilsActivateCompanion (
			PclMediaTypes media,
			PclUtilsBaseCompanion deviceDescriptor)
	{
		boolean rc = false;

		switch (media)
		{
			case USB:
				// The cast assumes the descriptor matches the media. A mismatched pair throws
				// ClassCastException, so callers must pass a companion taken from the list for the
				// same media.
				rc = pclUtilsActivateUsbCompanion(((PclUtilsUsbCompanion) deviceDescriptor).getDevicePort());
				break;

			case RS232:
				rc = pclUtilsActivateRs232Companion(((PclUtilsRs232Companion) deviceDescriptor).getDevicePort());
				break;

			case BLUETOOTH:
				rc = pclUtilsActivateBtCompanion(((PclUtilsBtCompanion) deviceDescriptor).getDeviceAddress());
				break;

			case IP:
				// Cleared before the attempt so that a failed activation leaves no stale IP
				// companion recorded. It is set only when rc is true.
				ipCompanionActivated_ = null;
				PclUtilsIpCompanion ipCompanion = (PclUtilsIpCompanion) deviceDescriptor;
				rc = pclUtilsActivateIpCompanion(ipCompanion);
				if (rc)
					ipCompanionActivated_ = ipCompanion;
				break;

			default:
				rc = false;
				break;
		}
		return rc;
	}

	/**
	 * Select device
	 * If multiple devices listed, user can interactively select one
	 * through the callbacks. After 50s without validation, nothing is activated
	 * @param media PCL media type we want to work with
	 * @return true if user selected a PCL companion and it was activated
	 */
	protected boolean pclUtilsSelectCompanion (PclMediaTypes media)
	{
		// Get companion array for requested media
		PclUtilsBaseCompanion [] companionArray = pclUtilsGetCompanions(media);
		// A null or empty list means there is nothing to select, and the index-0 accesses below
		// rely on at least one entry.
		if ((companionArray == null) || (companionArray.length == 0))
			return false;

		// Local variables
		String devDescText;
		Timer timer = null;
		int selectedIdx = 0;
		// Starts at 67, which is neither 18 (valid) nor 65 (cancel), so the wait loop runs until a
		// real key or the timeout. In case A it stays 67, so nothing is activated when callbacks
		// are missing.
		int userKey = 67; // no key yet
		boolean displayNewDevice=true;

		// A)- cannot ask for user device selection
		if (callbacks_ == null)
		{
			logger_.warn("Cannot select companion - callbacks are not provided !");
			selectedIdx = 0;
		}
		// B)- one only companion (from length())
		else if (companionArray.length == 1)
		{
			logger_.info("Only one companion is available - selecting it automatically ...");
			selectedIdx = 0;
			// A single companion is accepted without asking the user. Setting 18 here sends it
			// straight to the activation step below.
			userKey = 18; // valid
		}
		// C)- several companions
		// - Display found device names one by one for 50s
		// until user selects one of them
		else
		{
			logger_.info(companionArray.length + " companions are available - presenting list to user for 50s ...");
			// a)- lunch a timer
			timer = new Timer("User Timer",50000);
			// Wait loop for several companions: shows one description at a time, key 69 advances
			// to the next one, 18 validates the shown one and 65 cancels. The loop also ends when
			// the 50000 ms timer expires, leaving userKey as it was.
			do
			{
				// Right now, use a loop with timer to display
				// device names one by one
				if (displayNewDevice)
				{
					devDescText = companionArray[selectedIdx].getDeviceDescription();
					devDescText += " ?";
					// Only redrawn when the index changes, so the display is not refreshed on
					// every 200 ms poll.
					callbacks_.display(devDescText,135);

					displayNewDevice=false;
				}

				// Wait for key pressed
				if (callbacks_.keyAvailable())
				{
					userKey = callbacks_.getKey();

					// User next
					if (userKey == 69)
					{
						// Wraps back to the first companion after the last, so repeated presses
						// cycle forever. Example with 3 companions: index 2 becomes (2+1)%3 = 0.
						selectedIdx = (selectedIdx + 1) % companionArray.length;
						// Display new device
						displayNewDevice = true;
					}
				}
				else
				{
					// sleep 200ms...
					try { Thread.sleep(200); } catch (InterruptedException e) { }
				}
			}
			// b)- Wait until timeout or cancel (65) or valid (18)
			while ( (!timer.isExpired()) &&
					(userKey != 65) && (userKey != 18));
		}

		// User validate selection
		if (userKey == 18)
		{
			logger_.info("PCL MEDIA " + media.getPclMediaTypeStr() + " : activating PCL companion `" + companionArray[selectedIdx].getDeviceDescription() + "' ...");
			callbacks_.display("ACTIVATION " + companionArray[selectedIdx].getDeviceDescription(),2);
			return pclUtilsActivateCompanion(media,companionArray[selectedIdx]);
		}

		// Cancelled, or timeout occured
		return false;
	}
	// ============================
	// Use only in Bluetooth Pcl Reader

	public boolean pclUtilsSelectBtCompanion()
	{
		return pclUtilsSelectCompanion(PclMediaTypes.BLUETOOTH);
	}

	/**
	 * True as soon as any listed BT companion reports activated. A null list and a list with none
	 * activated both log a warning and return false.
	 */
	public boolean pclUtilsHasOneBtCompanionActivated()
	{
		PclUtilsBtCompanion [] btCompanions = pclUtilsGetBtCompanions();

		if (btCompanions == null)
		{
			if (logger_ != null)
				logger_.warn("No BT companion available !");
			return false;
		}
		else
		{
			for (PclUtilsBtCompanion btCompanion : btCompanions)
			{
				if (btCompanion.isDeviceActivated())
					return true;
			}
		}
		if (logger_ != null)
			logger_.warn("No BT companion activated !");
		return false;
	}

	/**
	 * Matches the address case-insensitively and stops at the first match. Only that entry's
	 * activation state counts, even if later entries share the address.
	 */
	public boolean pclUtilsIsBtCompanionActivated(String deviceAddress)
	{
		boolean companionAlreadyActivated = false;
		PclUtilsBtCompanion [] btCompanions = pclUtilsGetBtCompanions();

		if (btCompanions == null)
			return false;
		else
		{
			for (PclUtilsBtCompanion btCompanion : btCompanions)
			{
				// Each listed companion must return a non-null address, or equalsIgnoreCase throws
				// NullPointerException.
				if (btCompanion.getDeviceAddress().equalsIgnoreCase(deviceAddress))
				{
					if (btCompanion.isDeviceActivated())
						companionAlreadyActivated = true;
					break;
				}
			}
		}
		if ((!companionAlreadyActivated) && (logger_ != null))
			logger_.warn("BT companion address `" + deviceAddress + "' not activated");

		return companionAlreadyActivated;
	}

	/**
	 * An already activated companion counts as success without reactivation. If no address
	 * matches, the result stays false and the warning is logged.
	 */
	public boolean pclUtilsActivateBtCompanionByAddress(String deviceAddress)
	{
		boolean companionToBeActivated = false;
		PclUtilsBtCompanion [] btCompanions = pclUtilsGetBtCompanions();

		if (btCompanions == null)
			return false;
		else
		{
			for (PclUtilsBtCompanion btCompanion : btCompanions)
			{
				if (btCompanion.getDeviceAddress().equalsIgnoreCase(deviceAddress))
				{
					if (btCompanion.isDeviceActivated())
						companionToBeActivated = true;
					else
						companionToBeActivated = pclUtilsActivateBtCompanion(btCompanion.getDeviceAddress());
					break;
				}
			}
		}
		if ((!companionToBeActivated) && (logger_ != null))
			logger_.warn("Failed to select / activate BT companion address `" + deviceAddress + "' ! Is it paired ?");

		return companionToBeActivated;
	}

	/**
	 * Matches on device name, but activates by the matched entry's address, because the BT
	 * activator takes an address.
	 */
	public boolean pclUtilsActivateBtCompanionByName(String deviceName)
	{
		boolean companionToBeActivated = false;
		PclUtilsBtCompanion [] btCompanions = pclUtilsGetBtCompanions();

		if (btCompanions == null)
			return false;
		else
		{
			for (PclUtilsBtCompanion btCompanion : btCompanions)
			{
				if (btCompanion.getDeviceName().equalsIgnoreCase(deviceName))
				{
					if (btCompanion.isDeviceActivated())
						companionToBeActivated = true;
					else
						companionToBeActivated = pclUtilsActivateBtCompanion(btCompanion.getDeviceAddress());
					break;
				}
			}
		}
		if ((!companionToBeActivated) && (logger_ != null))
			logger_.warn("Failed to select / activate BT companion `" + deviceName + "' ! Is it paired ?");

		return companionToBeActivated;
	}


	// ============================
	// Use only in USB Pcl Reader

	public boolean pclUtilsSelectUsbCompanion()
	{
		return pclUtilsSelectCompanion(PclMediaTypes.USB);
	}

	public boolean pclUtilsHasOneUsbCompanionActivated()
	{
		PclUtilsUsbCompanion [] usbCompanions = pclUtilsGetUsbCompanions();

		if (usbCompanions == null)
		{
			if (logger_ != null)
				logger_.warn("No USB companion available !");
			return false;
		}
		else
		{
			for (PclUtilsUsbCompanion usbCompanion : usbCompanions)
			{
				if (usbCompanion.isDeviceActivated())
					return true;
			}
		}
		if (logger_ != null)
			logger_.warn("No USB companion activated !");
		return false;
	}

	public boolean pclUtilsIsUsbCompanionActivated(String devicePort)
	{
		boolean companionAlreadyActivated = false;
		PclUtilsUsbCompanion [] usbCompanions = pclUtilsGetUsbCompanions();

		if (usbCompanions == null)
			return false;
		else
		{
			for (PclUtilsUsbCompanion usbCompanion : usbCompanions)
			{
				if (usbCompanion.getDevicePort().equalsIgnoreCase(devicePort))
				{
					if (usbCompanion.isDeviceActivated())
						companionAlreadyActivated = true;
					break;
				}
			}
		}
		if ((!companionAlreadyActivated) && (logger_ != null))
			logger_.warn("USB companion on port `" + devicePort + "' not activated");

		return companionAlreadyActivated;
	}

	/**
	 * Same rule as the BT lookups. A port that is already active is a success, otherwise the
	 * subclass activator is called with the listed port value.
	 */
	public boolean pclUtilsActivateUsbCompanionByPort(String devicePort)
	{
		boolean companionToBeActivated = false;
		PclUtilsUsbCompanion [] usbCompanions = pclUtilsGetUsbCompanions();

		if (usbCompanions == null)
			return false;
		else
		{
			for (PclUtilsUsbCompanion usbCompanion : usbCompanions)
			{
				if (usbCompanion.getDevicePort().equalsIgnoreCase(devicePort))
				{
					if (usbCompanion.isDeviceActivated())
						companionToBeActivated = true;
					else
						companionToBeActivated = pclUtilsActivateUsbCompanion(usbCompanion.getDevicePort());
					break;
				}
			}
		}
		if ((!companionToBeActivated) && (logger_ != null))
			logger_.warn("Failed to select / activate USB companion on port `" + devicePort + "' ! Is it plugged ?");

		return companionToBeActivated;
	}

	/**
	 * Name lookup, then activation through the matched entry's port, which is what the USB
	 * activator takes.
	 */
	public boolean pclUtilsActivateUsbCompanionByName(String deviceName)
	{
		boolean companionToBeActivated = false;
		PclUtilsUsbCompanion [] usbCompanions = pclUtilsGetUsbCompanions();

		if (usbCompanions == null)
			return false;
		else
		{
			for (PclUtilsUsbCompanion usbCompanion : usbCompanions)
			{
				if (usbCompanion.getDeviceName().equalsIgnoreCase(deviceName))
				{
					if (usbCompanion.isDeviceActivated())
						companionToBeActivated = true;
					else
						companionToBeActivated = pclUtilsActivateUsbCompanion(usbCompanion.getDevicePort());
					break;
				}
			}
		}
		if ((!companionToBeActivated) && (logger_ != null))
			logger_.warn("Failed to select / activate USB companion `" + deviceName + "' ! Is it plugged ?");

		return companionToBeActivated;
	}


	// ============================
	// Use only in RS232 Pcl Reader

	public boolean pclUtilsSelectRs232Companion()
	{
		return pclUtilsSelectCompanion(PclMediaTypes.RS232);
	}

	public boolean pclUtilsHasOneRs232CompanionActivated()
	{
		PclUtilsRs232Companion [] rs232Companions = pclUtilsGetRs232Companions();

		if (rs232Companions == null)
		{
			if (logger_ != null)
				logger_.warn("No RS232 companion available !");
			return false;
		}
		else
		{
			for (PclUtilsRs232Companion rs232Companion : rs232Companions)
			{
				if (rs232Companion.isDeviceActivated())
					return true;
			}
		}
		if (logger_ != null)
			logger_.warn("No RS232 companion activated !");
		return false;
	}

	public boolean pclUtilsIsRs232CompanionActivated(String devicePort)
	{
		boolean companionAlreadyActivated = false;
		PclUtilsRs232Companion [] rs232Companions = pclUtilsGetRs232Companions();

		if (rs232Companions == null)
			return false;
		else
		{
			for (PclUtilsRs232Companion rs232Companion : rs232Companions)
			{
				if (rs232Companion.getDevicePort().equalsIgnoreCase(devicePort))
				{
					if (rs232Companion.isDeviceActivated())
						companionAlreadyActivated = true;
					break;
				}
			}
		}
		if ((!companionAlreadyActivated) && (logger_ != null))
			logger_.warn("RS232 companion on port `" + devicePort + "' not activated");

		return companionAlreadyActivated;
	}

	/**
	 * Same pattern as USB: the first case-insensitive port match decides, and the remaining
	 * entries are not examined.
	 */
	public boolean pclUtilsActivateRs232CompanionByPort(String devicePort)
	{
		boolean companionToBeActivated = false;
		PclUtilsRs232Companion [] rs232Companions = pclUtilsGetRs232Companions();

		if (rs232Companions == null)
			return false;
		else
		{
			for (PclUtilsRs232Companion rs232Companion : rs232Companions)
			{
				if (rs232Companion.getDevicePort().equalsIgnoreCase(devicePort))
				{
					if (rs232Companion.isDeviceActivated())
						companionToBeActivated = true;
					else
						companionToBeActivated = pclUtilsActivateRs232Companion(rs232Companion.getDevicePort());

					break;
				}
			}
		}
		if ((!companionToBeActivated) && (logger_ != null))
			logger_.warn("Failed to select / activate RS232 companion on port `" + devicePort + "' !");

		return companionToBeActivated;
	}

	/**
	 * Name lookup that activates through the matched entry's port.
	 */
	public boolean pclUtilsActivateRs232CompanionByName(String deviceName)
	{
		boolean companionToBeActivated = false;
		PclUtilsRs232Companion [] rs232Companions = pclUtilsGetRs232Companions();

		if (rs232Companions == null)
			return false;
		else
		{
			for (PclUtilsRs232Companion rs232Companion : rs232Companions)
			{
				if (rs232Companion.getDeviceName().equalsIgnoreCase(deviceName))
				{
					if (rs232Companion.isDeviceActivated())
						companionToBeActivated = true;
					else
						companionToBeActivated = pclUtilsActivateRs232Companion(rs232Companion.getDevicePort());

					break;
				}
			}
		}
		if ((!companionToBeActivated) && (logger_ != null))
			logger_.warn("Failed to select / activate RS232 companion `" + deviceName + "' !");

		return companionToBeActivated;
	}


	// ============================
	// Use only in IP Pcl Reader

	public boolean pclUtilsSelectIpCompanion()
	{
		return pclUtilsSelectCompanion(PclMediaTypes.IP);
	}

	/**
	 * Clears the recorded IP companion first, then records the first activated one found. So after
	 * a false return it is always null.
	 */
	public boolean pclUtilsHasOneIpCompanionActivated()
	{
		// Reset
		ipCompanionActivated_ = null;

		PclUtilsIpCompanion [] ipCompanions = pclUtilsGetIpCompanions();

		if (ipCompanions == null)
		{
			if (logger_ != null)
				logger_.warn("No IP companion available !");
			return false;
		}
		else
		{
			for (PclUtilsIpCompanion ipCompanion : ipCompanions)
			{
				if (ipCompanion.isDeviceActivated())
				{
					ipCompanionActivated_ = ipCompanion;
					return true;
				}
			}
		}
		if (logger_ != null)
			logger_.warn("No IP companion activated !");
		return false;
	}

	/**
	 * Also resets the recorded IP companion. It is set only to the list entry that is found
	 * activated, not to the passed descriptor.
	 */
	public boolean pclUtilsIsIpCompanionActivated(PclUtilsIpCompanion deviceDescriptor)
	{
		// Reset
		ipCompanionActivated_ = null;

		boolean companionAlreadyActivated = false;
		PclUtilsIpCompanion [] ipCompanions = pclUtilsGetIpCompanions();

		if (ipCompanions == null)
			return false;
		else
		{
			for (PclUtilsIpCompanion ipCompanion : ipCompanions)
			{
				// a)- check by name
				if ((deviceDescriptor.getDeviceName() != null) && (deviceDescriptor.getDeviceName().length() > 0) &&
						(deviceDescriptor.getDeviceName().equalsIgnoreCase(ipCompanion.getDeviceName())))
				{
					if (ipCompanion.isDeviceActivated()) {
						companionAlreadyActivated = true;
						ipCompanionActivated_ = ipCompanion;
					}
					break;
				}
				// b)- check by MAC address
				else if ((deviceDescriptor.getDeviceMacAddress() != null) && (deviceDescriptor.getDeviceMacAddress().length() > 0) &&
						(deviceDescriptor.getDeviceMacAddress().equalsIgnoreCase(ipCompanion.getDeviceMacAddress())))
				{
					if (ipCompanion.isDeviceActivated()) {
						companionAlreadyActivated = true;
						ipCompanionActivated_ = ipCompanion;
					}
					break;
				}
			}
		}
		if ((!companionAlreadyActivated) && (logger_ != null))
		{
			// Logs by name when the name is non-null, even if it is empty; otherwise by MAC.
			// Nothing is logged when both are null.
			if (deviceDescriptor.getDeviceName() != null)
				logger_.warn("IP companion name `" + deviceDescriptor.getDeviceName() + "' not activated");
			else if (deviceDescriptor.getDeviceMacAddress() != null)
				logger_.warn("IP companion MAC address `" + deviceDescriptor.getDeviceMacAddress() + "' not activated");
		}

		return companionAlreadyActivated;
	}

	/**
	 * Resets the recorded companion, then records the matched entry only when it is or becomes
	 * activated. Any failure leaves it null.
	 */
	public boolean pclUtilsActivateIpCompanionByIpAddress(String deviceIpAddress)
	{
		// Reset
		ipCompanionActivated_ = null;

		boolean companionToBeActivated = false;
		PclUtilsIpCompanion [] ipCompanions = pclUtilsGetIpCompanions();

		if (ipCompanions == null)
			return false;
		else
		{
			for (PclUtilsIpCompanion ipCompanion : ipCompanions)
			{
				// Listed IP companions must return a non-null IP address, or the comparison throws
				// NullPointerException.
				if (ipCompanion.getDeviceIpAddress().equalsIgnoreCase(deviceIpAddress))
				{
					if (ipCompanion.isDeviceActivated())
						companionToBeActivated = true;
					else
						companionToBeActivated = pclUtilsActivateIpCompanion(ipCompanion);

					if (companionToBeActivated)
						ipCompanionActivated_ = ipCompanion;

					break;
				}
			}
		}
		if ((!companionToBeActivated) && (logger_ != null))
			logger_.warn("Failed to select / activate IP companion with IP address `" + deviceIpAddress + "' ! Is it on the network ?");

		return companionToBeActivated;
	}

	/**
	 * Same flow as the IP address lookup, but keyed on the MAC address. Listed entries need a
	 * non-null MAC for the comparison.
	 */
	public boolean pclUtilsActivateIpCompanionByMacAddress(String deviceMacAddress)
	{
		// Reset
		ipCompanionActivated_ = null;

		boolean companionToBeActivated = false;
		PclUtilsIpCompanion [] ipCompanions = pclUtilsGetIpCompanions();

		if (ipCompanions == null)
			return false;
		else
		{
			for (PclUtilsIpCompanion ipCompanion : ipCompanions)
			{
				if (ipCompanion.getDeviceMacAddress().equalsIgnoreCase(deviceMacAddress))
				{
					if (ipCompanion.isDeviceActivated())
						companionToBeActivated = true;
					else
						companionToBeActivated = pclUtilsActivateIpCompanion(ipCompanion);

					if (companionToBeActivated)
						ipCompanionActivated_ = ipCompanion;

					break;
				}
			}
		}
		if ((!companionToBeActivated) && (logger_ != null))
			logger_.warn("Failed to select / activate IP companion with MAC address `" + deviceMacAddress + "' ! Is it on the network ?");

		return companionToBeActivated;
	}

	/**
	 * Same flow, keyed on device name. Listed entries need a non-null name for the comparison.
	 */
	public boolean pclUtilsActivateIpCompanionByName(String deviceName)
	{
		// Reset
		ipCompanionActivated_ = null;

		boolean companionToBeActivated = false;
		PclUtilsIpCompanion [] ipCompanions = pclUtilsGetIpCompanions();

		if (ipCompanions == null)
			return false;
		else
		{
			for (PclUtilsIpCompanion ipCompanion : ipCompanions)
			{
				if (ipCompanion.getDeviceName().equalsIgnoreCase(deviceName))
				{
					if (ipCompanion.isDeviceActivated())
						companionToBeActivated = true;
					else
						companionToBeActivated = pclUtilsActivateIpCompanion(ipCompanion);

					if (companionToBeActivated)
						ipCompanionActivated_ = ipCompanion;

					break;
				}
			}
		}
		if ((!companionToBeActivated) && (logger_ != null))
			logger_.warn("Failed to select / activate IP companion `" + deviceName + "' ! Is it on the network ?");

		return companionToBeActivated;
	}

	// ============================
	// To implement in subclasses

	/**
	 * Retrieve activated companion information for the given media types
	 * @param emailText buffer receiving the companion information
	 * @param media PCL media types to look at
	 * @return true if an activated companion was found
	 */
	public abstract boolean pclUtilsGetActivatedCompanion(StringBuffer emailText, PclMediaTypes [] media);

	/**
	 * Method used to get array of USB PclUtilsUsbCompanion references
	 * @return array of reader references
	 */
	public abstract PclUtilsUsbCompanion[] pclUtilsGetUsbCompanions();

	/**
	 * Activate USB PCL companion by USB port name
	 * @param pclDevicePort USB port name
	 * @return true if PCL companion could be selected
	 */
	public abstract boolean pclUtilsActivateUsbCompanion(String pclDevicePort);

	/**
	 * Method used to get array of RS232 ports
	 * @return array of reader references
	 */
	public abstract PclUtilsRs232Companion[] pclUtilsGetRs232Companions();

	/**
	 * Activate RS232 PCL companion by RS 232 port name
	 * @param pclDevicePort RS232 port name
	 * @return true if PCL companion could be selected
	 */
	public abstract boolean pclUtilsActivateRs232Companion(String pclDevicePort);

	/**
	 * Method used to get array of BT PclUtilsBtCompanion references
	 * @return array of reader references
	 */
	public abstract PclUtilsBtCompanion[] pclUtilsGetBtCompanions();

	/**
	 * Activate BT PCL Companion reader by BT address
	 * @param pclDeviceAddress BT address
	 * @return true if PCL companion could be selected
	 */
	public abstract boolean pclUtilsActivateBtCompanion(String pclDeviceAddress);

	/**
	 * Method used to get array of PclUtilsIpCompanion references
	 * @return array of reader references
	 */
	public abstract PclUtilsIpCompanion[] pclUtilsGetIpCompanions();

	/**
	 * Activate IP PCL Companion reader by IP device
	 * @param pclDevice IP device
	 * @return true if PCL companion could be selected
	 */
	public abstract boolean pclUtilsActivateIpCompanion(PclUtilsIpCompanion pclDevice);

	// ============================
	// IP Utils

	// IP configuration management

	/**
	 * Used for IP
	 * @param pclPwl pcl information string
	 * @return new PclUtilsIpCompanion reference
	 */
	public abstract PclUtilsIpCompanion pclUtilsIpCompanionFromPclFormat(String pclPwl);

	/**
	 * Used for IP
	 * @param ipDevice PclUtilsIpCompanion reference
	 * @return pcl information string
	 */
	public abstract String pclUtilsIpCompanionToPclFormat(PclUtilsIpCompanion ipDevice);
}
