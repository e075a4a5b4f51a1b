package com.alnolix.de.jutils;

/**
 * String utilities that do not exist in java, but are too good to loose.
 */
public class StringUtil
{
	protected StringUtil() {}

	public static String hexAsString(int i,boolean sep_colon)
	{
		// Takes true, so it never throws.
		assert_(true);
		// construct bytestream in big-endian order
		byte [] data = new byte[4];
		// Big-endian order puts the most significant byte first, e.g. 0x01020304 gives the bytes
		// 01 02 03 04.
		data[0]=(byte)(i>>24);
		data[1]=(byte)(i>>16);
		data[2]=(byte)(i>> 8);
		data[3]=(byte)(i    );
		return hexdump(data,sep_colon);
	}

	public static String hexAsString(short int16,boolean sep_colon)
	{
		assert_(true);
		// construct bytestream in big-endian order
		byte [] data = new byte[2];
		data[0]=(byte)(int16>>8);
		data[1]=(byte)(int16   );
		return hexdump(data,sep_colon);
	}

	public static String hexAsString(byte int8,boolean sep_colon)
	{
		assert_(true);
		byte [] data = new byte[1];
		data[0]=(byte)(int8);
		return hexdump(data,sep_colon);
	}

	/**
	 * An ISO-Helper to generate hexdumps.
	 * @param in_data Reference to bytearray to convert. Note: Byte order is not respected here!
	 */
	public static String hexdump(byte [] in_data,boolean seperator_colon)
	{
		StringBuffer sb = new StringBuffer();

		char [] ahex=com.alnolix.de.jlog.LogUtil.getBinaryToHex(in_data,0,in_data.length);
		if(ahex!=null)
		{
			sb.append(ahex);
		}

		// return value will be blank in case of error.
		return sb.toString();
	}

	/** Throws if the given condition is false. */
	protected static void assert_(boolean ok)
	{
		if(!ok)
			throw new RuntimeException("Assertion failed, probably bug");
	}

	/**
	 * Always returns false.
	 */
	private static boolean stringToLong(String s,long l)
	{
		boolean retval=false;

		return retval;
	}
}
