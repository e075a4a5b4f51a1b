package teltato.printer.property;

/**
 * The printer property definition and parse methods.
 *
 */
public final class PropertyManager {

	/**
	 * Get print speed from byte array acquired from printer MCU.
	 * 
	 * @param mcuData
	 * @return print speed value
	 */
	public static int getSpeed(byte[] mcuData) {
		// Reads bytes 6 and 7 as ASCII digits: "00" gives 2, "01" gives 1, "10" gives 0. Null, a
		// length other than 8, or any other pair gives 2.
		if (mcuData != null && mcuData.length == 8) {
			if ((mcuData[6] == 0x30) && (mcuData[7] == 0x30)) {
				return 2;
			}
			else if ((mcuData[6] == 0x30) && (mcuData[7] == 0x31)) {
				return 1;
			}
			else if ((mcuData[6] == 0x31) && (mcuData[7] == 0x30)) {
				return 0;
			}
		}

		return 2;
	}

	/**
	 * Get print density from byte array acquired from printer MCU.
	 * 
	 * @param mcuData
	 * @return print density value
	 */
	public static int getDensity(byte[] mcuData) {
		// Bytes 1 and 2 as ASCII digits: "00" gives 0, "01" gives 1, "10" gives 2; anything else
		// gives 1.
		if (mcuData != null && mcuData.length == 8) {
			if ((mcuData[1] == 0x30) && (mcuData[2] == 0x30)) {
				return 0;
			}
			else if ((mcuData[1] == 0x30) && (mcuData[2] == 0x31)) {
				return 1;
			}
			else if ((mcuData[1] == 0x31) && (mcuData[2] == 0x30)) {
				return 2;
			}
		}

		return 1;
	}

	/**
	 * Get memory switch command.
	 * 
	 * @param property only 1 sets any switch; other values give the default bytes
	 * @return bytes for the memory switch command.
	 */
	public static byte[] getMemorySwitch(int property, int offLineMode, int speedLevel) {
		// Byte 0 is a 0x00/0x01 flag; bytes 1 to 8 are ASCII '0'/'1' switches. For example,
		// property 1, offLineMode 0, speedLevel 2 gives 01 30 31 30 30 30 30 31 30.
		final byte[] memSwitch = new byte[] {0x00, 0x30, 0x30, 0x30, 0x30, 0x30, 0x30, 0x30, 0x30};

		if (property == 1) {
			memSwitch[0] = 0x01;
		}
		else {
			// Any property other than 1 returns flag 0x00 with all switches '0', ignoring the
			// other arguments.
			return (memSwitch);
		}

		switch (offLineMode) {
		case 0:
			memSwitch[7] = 0x31;
			break;
		case 1:
			memSwitch[8] = 0x31;
			break;
		default:
			break;
		}
		// Level 0, or any other value, leaves both speed switches at '0'.
		switch (speedLevel) {
		case 1:
			memSwitch[3] = 0x31;
			break;
		case 2:
			memSwitch[2] = 0x31;
			break;
		default:
			break;
		}

		return (memSwitch);
	}

}
