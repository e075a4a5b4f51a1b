package com.alnolix.de.jcomm;

import com.alnolix.de.jlog.LogUtil;
import com.alnolix.de.jutils.ByteBuffer;

import java.text.DecimalFormat;
import java.util.Random;
import java.util.logging.Logger;

/**
 * this is a decorator class for {@link Connection Connection} objects. <br>
 * BitFlipErrorConnection is a faulty communication connection,<br>
 * that randomly turns bits of the written and read data to the opposite state.
 */
public class BitFlipErrorConnection extends ConnectionDecorator {

	/**
	 * a dont-care first byte flip option
	 */
	public final boolean DONT_FLIP_FIRST_BYTE = true;

	/**
	 * a random generator to select which bit will turned
	 */
	protected static Random rand_ = new Random();

	/**
	 * Logging object for this package
	 */

	protected Logger bitFlipLogger_ = Logger
			.getLogger("com.alnolix.de.jcomm.bitflip");

	/**
	 * the given chance that a bit will be flipped
	 */
	private double chancePerBit_;

	/**
	 * signals the active state
	 */
	private boolean active_;

	/**
	 * generates a new BitFlipErrorConnection object attached to a given connection and
	 * giving the chance that bits are flipped
	 * @param connectionToUse the connection decorated
	 * @param chancePerBit chance of error per bit
	 * @throws CommException
	 */
	public BitFlipErrorConnection(Connection connectionToUse,
			double chancePerBit) throws CommException {
		super(connectionToUse);
		// The unclamped value is stored, so a chance above 1 still drives numberOfBits; only the
		// log text sees the clamp below.
		chancePerBit_ = chancePerBit;
		active_ = true;
		if (chancePerBit > 1) {
			chancePerBit = 1;
		}
		String chancePerBitInfo;
		// Name and log show the odds as 1:n, e.g. a chance of 0.001 gives 1000; a zero chance
		// would divide by zero, so it reads "never".
		if (chancePerBit != 0) {
			chancePerBitInfo = new Double(1 / chancePerBit).longValue() + "";
		} else {
			chancePerBitInfo = "never";
		}
		decoratorName_ = "BitFlipErrorConnection (" + getConnectionName()
				+ ", " + chancePerBitInfo + ")";

		bitFlipLogger_.finest("BitFlipErrorConnection: Chance per Bit 1:"
				+ chancePerBitInfo);
	}

	/**
	 * frees allocated resources 
	 * @throws CommException
	 */

	public void destroy() throws CommException {
		super.destroy();
	}

	/**
	 * handles connection specific control, i.e. active / deactivate  the connection
	 */
	protected synchronized void doHandleMessage(String command,
			String subcommand, ByteBuffer request, ByteBuffer response)
			throws CommException {
		// Commands other than "bitflip" are ignored here; an unknown subcommand of "bitflip"
		// throws.
		if (command.compareToIgnoreCase("bitflip") == 0) {
			if (subcommand.compareToIgnoreCase("activate") == 0) {
				active_ = true;
			} else if (subcommand.compareToIgnoreCase("deactivate") == 0) {
				active_ = false;
			} else {
				CommException commException = new CommException(getName());
				commException.appendInfo("handleMessage(\"" + command + "\", \""
						+ subcommand
						+ "\", ...): command is invalid (not supported)");

				throw commException;
			}
		}
	}

	protected int doWrite(byte[] buffer) throws CommException {
		if (!active_) {
			return super.doWrite(buffer);
		}
		byte[] buf;
		buf = new byte[buffer.length];
		// Flips go into a copy so the caller's array keeps the data it asked to send.
		System.arraycopy(buffer, 0, buf, 0, buffer.length);
		flipBits(buf, buffer.length);
		return super.doWrite(buf);
	}

	protected int doRead(byte[] buffer, int len) throws CommException {
		if (!active_) {
			return super.doRead(buffer, len);
		}
		int n;
		n = super.doRead(buffer, len);
		// Only the n bytes actually read are altered, not the whole requested length.
		flipBits(buffer, n);
		return n;
	}

	protected synchronized void flipBits(byte[] buffer, int len) {
		int flip = 0;
		int maxflip = numberOfBits(len);
		while (flip < maxflip) {
			// nextInt requires len greater than zero; numberOfBits returns 0 for len of 1 or less,
			// so the loop never runs then.
			int byteno = rand_.nextInt(len);
			bitFlipLogger_.finer("byte " + byteno + " of " + len);
			// Hitting byte 0 ends all flipping for this buffer, so later flips planned in maxflip
			// are skipped too.
			if ((byteno == 0) && DONT_FLIP_FIRST_BYTE) {
				bitFlipLogger_.finer("wont flip first byte!");
				return;
			}
			int bitno = rand_.nextInt(8);
			bitFlipLogger_.finer("bit " + bitno);
			byte oldVal = buffer[byteno];
			buffer[byteno] ^= (byte) (1 << bitno);
			bitFlipLogger_.info("** BitFlip: [Byte " + byteno + ", Bit "
					+ bitno + "] " + "0x" + LogUtil.getByteToHexStr(oldVal)
					+ " --> " + "0x"
					+ LogUtil.getByteToHexStr(buffer[byteno]) + " [Flip "
					+ ++flip + "/" + maxflip + "]");
		}
	}

	protected synchronized int numberOfBits(int len) {
		double r = rand_.nextDouble();
		// av is the expected flip count, e.g. chance 0.001 over 100 bytes gives 0.8; flips happen
		// only when r is below av, and then floor(r*av)+1 bits.
		double av = chancePerBit_ * (len) * 8;
		int bits = 0;
		if (av > r) {
			bits = (int) (r * av + 1);
		}
		DecimalFormat df = new DecimalFormat("#.00 %");
		DecimalFormat df3 = new DecimalFormat("0.000");
		String s = "Chance " + df.format(chancePerBit_) + ", r=";
		s += df.format(r) + ", av:";
		s += df3.format(av) + ", now:";
		s += df3.format(bits);
		// Buffers of one byte or less are never altered, matching the rule that byte 0 is not
		// flipped.
		if (len <= 1) {
			bits = 0;
		}
		if (bits < 0 || bits > len * 8) {
			bitFlipLogger_
					.warning("Bug in BitFlipErrorConnection, violated: 0 <= "
							+ bits + " <= " + len * 8);
		}
		bitFlipLogger_.finest("BitFlip: " + bits + " Bits [" + s + "]");
		return bits;
	}

	/**
	 * Clearing has no effect here; this decorator holds no buffered data.
	 */
	protected void doClear() throws CommException {
		// DO NOTHING ON CLEAR
	}
}
