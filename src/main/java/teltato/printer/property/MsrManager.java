/*
 * Reads magnetic stripe reader replies from the printer MCU and keeps up to three track buffers as
 * instance state. handleMsrData checks the frame and reads its type byte to tell which tracks it
 * holds. It then fills the matching fields through copyTrackData, chaining the returned offsets
 * from one track to the next, and sets the fields of absent tracks to null. getTrackDatas exposes
 * those fields, so it reflects the last accepted frame. getMsrMode separately turns a 4-byte ASCII
 * setting into a mode number.
 */
package teltato.printer.property;

import java.util.Arrays;

import teltato.printer.utility.Utility;

public final class MsrManager {

	/**
	 * Track buffers have these fixed sizes. Longer data is cut off, and shorter data leaves zero
	 * bytes at the end.
	 */
	private static final int TRACK1_MAX_DATA_LENGTH = 76;
	private static final int TRACK2_MAX_DATA_LENGTH = 37;	
	private static final int TRACK3_MAX_DATA_LENGTH = 104;

	/**
	 * Each byte is an ASCII digit flag, '1' or '0', as the trailing comments spell out.
	 */
	private static final byte[] TRACK123_COMMAND = new byte[] {0x31, 0x30, 0x30, 0x30}; // 1000

	private static final byte[] TRACK1_AUTO_TRIGGER = new byte[] {0x30, 0x31, 0x30, 0x30}; // 0100
	private static final byte[] TRACK2_AUTO_TRIGGER = new byte[] {0x31, 0x31, 0x30, 0x30}; // 1100
	private static final byte[] TRACK3_AUTO_TRIGGER = new byte[] {0x30, 0x30, 0x31, 0x30}; // 0010
	private static final byte[] TRACK12_AUTO_TRIGGER = new byte[] {0x31, 0x30, 0x31, 0x30}; // 1010
	private static final byte[] TRACK23_AUTO_TRIGGER = new byte[] {0x30, 0x31, 0x31, 0x30}; // 0110
	private static final byte[] TRACK123_AUTO_TRIGGER = new byte[] {0x31, 0x31, 0x31, 0x30}; // 1110

	private byte[] mTrack1Data;
	private byte[] mTrack2Data;
	private byte[] mTrack3Data;

	/**
	 * Get Msr mode according current MSR settings.
	 * 
	 * @return MSR mode, 65 to 71, or 72 for an unknown setting.
	 */
	public int getMsrMode(byte[] msrCommand) {
		// The first equal pattern wins. A null array, or one of any other length, falls through to
		// 72.
		int msrMode;
		if (Arrays.equals(msrCommand, TRACK123_COMMAND)) {
			// Command mode
			msrMode = 65;
		}
		else if (Arrays.equals(msrCommand, TRACK1_AUTO_TRIGGER)) {
			// Track1 for auto-trigger
			msrMode = 66;
		}
		else if (Arrays.equals(msrCommand, TRACK2_AUTO_TRIGGER)) {
			// Track2 for auto-trigger
			msrMode = 67;
		}
		else if (Arrays.equals(msrCommand, TRACK3_AUTO_TRIGGER)) {
			// Track3 for auto-trigger
			msrMode = 68;
		}
		else if (Arrays.equals(msrCommand, TRACK12_AUTO_TRIGGER)) {
			// Track12 for auto-trigger
			msrMode = 69;
		}
		else if (Arrays.equals(msrCommand, TRACK23_AUTO_TRIGGER)) {
			// Track23 for auto-trigger
			msrMode = 70;
		}
		else if (Arrays.equals(msrCommand, TRACK123_AUTO_TRIGGER)) {
			// Track123 for auto-trigger
			msrMode = 71;
		}
		else {
			// Unknown mode
			msrMode = 72;
		}

		return (msrMode);
	}

	/**
	 * Copies bytes from mcuData starting at offset until trackData is full, the input ends, or a
	 * terminator appears. It returns where the next track should start.
	 */
	private int copyTrackData(byte[] trackData, byte[] mcuData, int offset, boolean useSeparator) {
		int i;
		// With a separator, the scan stops at 0x1C (field separator) and returns the index just
		// past it, so the following track starts on its first data byte.
		if (useSeparator == true) {
			for (i = offset; i - offset < trackData.length && i < mcuData.length; i++) {
				if (mcuData[i] == 0x1C) {
					return (i + 1);
				}
				else {
					trackData[i - offset] = mcuData[i];
				}
			}
			// When the buffer fills or the input ends without a 0x1C, one position is still
			// skipped. For example, with offset 6 and 76 bytes copied, i is 82 and 83 is returned.
			return (i + 1);
		}
		else {
			// Without a separator, the scan stops before the 0x03 0x0D 0x0A trailer and returns
			// that trailer's index, which callers ignore.
			for (i = offset; i - offset < trackData.length && i < mcuData.length; i++) {
				if ((i + 2 < mcuData.length)
						&& (mcuData[i] == 0x03) && (mcuData[i + 1] == 0x0D)
						&& (mcuData[i + 2] == 0x0A)) {
					return (i);
				}
				else {
					trackData[i - offset] = mcuData[i];
				}
			}
			return (i);
		}
	}

	/**
	 * Parse raw byte array to obtain Msr track data and
	 * put into instant variables correctly, to support track combination.
	 */
	public boolean handleMsrData(byte[] mcuData) {
		// A frame passes if it is well formed: longer than 8 bytes, starting 0x02, a type byte 'A'
		// to 'F', then '1','1' and 0x1C, and ending 0x03 0x0D 0x0A. It also passes if
		// Utility.linearSearch reports a positive result for that trailer. A null mcuData throws
		// here.
		if (!((mcuData.length > 8)
				&& mcuData[0] == 0x02
				&& (mcuData[1] >= 0x41 && mcuData[1] <= 0x46)
				&& mcuData[2] == 0x31
				&& mcuData[3] == 0x31
				&& mcuData[4] == 0x1C
				&& mcuData[mcuData.length - 3] == 0x03
				&& mcuData[mcuData.length - 2] == 0x0D
				&& mcuData[mcuData.length - 1] == 0x0A)
			&& !(Utility.linearSearch(mcuData, new byte[] {0x03, 0x0D, 0x0A}) > 0)) {
			return (false);
		}

		// The type byte picks the tracks: 'A' is track 1, 'B' track 2, 'C' tracks 1 and 2, 'D'
		// track 3, 'E' tracks 2 and 3, 'F' all three. Single-track frames start copying at index
		// 5. Combined frames start at 6, and each track but the last ends at a 0x1C.
		switch (mcuData[1]) {
		case 0x41:
			mTrack1Data = new byte[TRACK1_MAX_DATA_LENGTH];
			mTrack2Data = null;
			mTrack3Data = null;
			copyTrackData(mTrack1Data, mcuData, 5, false);
			break;
		case 0x42:
			mTrack1Data = null;
			mTrack2Data = new byte[TRACK2_MAX_DATA_LENGTH];
			mTrack3Data = null;
			copyTrackData(mTrack2Data, mcuData, 5, false);
			break;
		case 0x43:
			mTrack1Data = new byte[TRACK1_MAX_DATA_LENGTH];
			mTrack2Data = new byte[TRACK2_MAX_DATA_LENGTH];
			mTrack3Data = null;
			int track1EndOffset = copyTrackData(mTrack1Data, mcuData, 6, true);
			copyTrackData(mTrack2Data, mcuData, track1EndOffset, false);
			break;
		case 0x44:
			mTrack1Data = null;
			mTrack2Data = null;
			mTrack3Data = new byte[TRACK3_MAX_DATA_LENGTH];
			copyTrackData(mTrack3Data, mcuData, 5, false);
			break;
		case 0x45:
			mTrack1Data = null;
			mTrack2Data = new byte[TRACK2_MAX_DATA_LENGTH];
			mTrack3Data = new byte[TRACK3_MAX_DATA_LENGTH];
			int track2EndOffset = copyTrackData(mTrack2Data, mcuData, 6, true);
			copyTrackData(mTrack3Data, mcuData, track2EndOffset, false);
			break;
		case 0x46:
			mTrack1Data = new byte[TRACK1_MAX_DATA_LENGTH];
			mTrack2Data = new byte[TRACK2_MAX_DATA_LENGTH];
			mTrack3Data = new byte[TRACK3_MAX_DATA_LENGTH];
			int track1EndOffset1 = copyTrackData(mTrack1Data, mcuData, 6, true);
			int track2EndOffset1 = copyTrackData(mTrack2Data, mcuData, track1EndOffset1, true);
			copyTrackData(mTrack3Data, mcuData, track2EndOffset1, false);
			break;
		// Any other type byte leaves the previous track fields unchanged and still returns true.
		default:			
			break;
		}

		return (true);
	}

	/**
	 * Get track data, each track has a byte array.
	 * 
	 * @return an array including three byte arrays for track1,track2 and track3.
	 */
	public byte[][] getTrackDatas() {
		// Returns the live field arrays, with null for tracks missing from the last frame. Changes
		// by the caller show through until the next handleMsrData.
		byte[][] arr = {mTrack1Data, mTrack2Data, mTrack3Data};

		return (arr);
	}

}
