/*
 * Static helpers for raw byte buffers: they convert bytes to spaced hex text and back, search for
 * single bytes or byte sequences, compare prefixes and copy ranges, and write byte dumps to
 * external storage. The sequence search builds each candidate window with copyOfRange, and the
 * String variant of saveBinary parses its text with stringToBytes.
 */
package com.fenvilia.util;

import android.os.Environment;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.util.Arrays;

public final class BXLUtility {
	
	/**
	 * Each byte is masked with 0xff so negative values print as two hex digits instead of a
	 * sign-extended int; e.g. {0x0A, (byte)0xFF} gives "0a ff", lowercase and space separated with
	 * no trailing space.
	 */
	public static String toHexString(byte[] data) {
		if (data == null)
			return null;
		StringBuffer content = new StringBuffer();
		String s;
		for (int i=0;i<data.length;i++){
			s = Integer.toHexString(data[i] & 0xff);
			if(s.length() == 1) {
				content.append("0");
			}
			content.append(s);
			if(i < data.length -1) {
				content.append(" ");
			}
		}
		return content.toString();
	}

	public static int linearSearch(byte[] a, int fromIndex, int toIndex, byte key) {
        if (a.length < 0) {
            throw new IllegalArgumentException();
        }
        if ((fromIndex < 0) || (toIndex > a.length)) {
            throw new ArrayIndexOutOfBoundsException();
        }
        for (int i = fromIndex; i < toIndex; i++) {
            if (a[i] == key) {
                return i;
            }
        }
        return -1;
    }

	public static int linearSearch(byte[] a, byte key) {
		return linearSearch(a, 0, a.length, key);
	}
	   
	/**
	 * Used by the sequence search, where the third argument is the array length and endIndex is
	 * that search's exclusive end position.
	 */
	private static void checkBinarySearchBounds(int startIndex, int endIndex, int length) {
        if (startIndex > endIndex) {
            throw new IllegalArgumentException();
        }
        if (startIndex < 0 || endIndex > length) {
            throw new ArrayIndexOutOfBoundsException();
        }
    }
	
	public static int linearSearch(byte[] a, byte[] key) {
		return linearSearch(a, 0, a.length, key);
	}

	/**
	 * Slides a key-sized window from start up to, but not including, the bound passed as length. A
	 * window running past the array is zero-filled by copyOfRange. When nothing matches it returns
	 * the bitwise complement of that bound, e.g. a bound of 10 returns -11.
	 */
	public static int linearSearch(byte[] buff,int start , int length, byte [] key) {
		checkBinarySearchBounds(start, length, buff.length);
		for(int i = start; i < length; i++) {
			byte tmp[] = copyOfRange(buff, i, i + key.length);
			if(Arrays.equals(tmp,key)) {
				return i;
			}
		}
		return ~length;
	}
	/**
	 *   "10 00 00 00"convert byte[]
	 * 
	 */
	public static byte[] stringToBytes(String data) {
		
		ByteBuffer byteBuffer = ByteBuffer.allocate(data.length()/2);
		// Splits on runs of whitespace and parses each token as base-16. For "10 00 00 00" the
		// buffer holds 5 bytes, four are written, and only the four written bytes (position) are
		// returned.
		String[] data_list = data.split("\\s+");
		for(String temp : data_list) {
			byteBuffer.put((byte) Integer.parseInt(temp,16));
		}
		byte[] temp = byteBuffer.array();
		
		return copyOfRange(temp,0,byteBuffer.position());
	}
	/**
	 *   "1000000"convert byte[]
	 * @param :None space string
	 */
	public static byte[] hexStringToByteArray(String s) {
	    // Reads the string two characters at a time as one hex byte, e.g. "1A2B" gives {0x1A,
	    // 0x2B}.
	    int len = s.length();
	    byte[] data = new byte[len / 2];
	    for (int i = 0; i < len; i += 2) {
	        data[i / 2] = (byte) ((Character.digit(s.charAt(i), 16) << 4)
	                             + Character.digit(s.charAt(i+1), 16));
	    }
	    return data;
	}
	
	
	public static void saveBinary(String data) {
		
		// The millisecond timestamp in the name makes most calls create a new file. The append
		// flag only matters when that name already exists.
		File f=new File(Environment.getExternalStorageDirectory().getAbsolutePath()+"/bxl_sdk"+System.currentTimeMillis()+".bin");
    	
		boolean isExist = f.exists();
		FileOutputStream output;
		try {
			output = new FileOutputStream(f, isExist);
			output.write(stringToBytes(data));
			output.close();
		} catch (IOException e) {			
		}
	}
	public static void saveBinary(byte[] data) {
		
		// Fixed file name, so successive calls append to the same dump. An IOException is caught
		// and dropped, and the caller gets no error.
		File f=new File(Environment.getExternalStorageDirectory().getAbsolutePath()+"/bxl_sdk.bin");
    	
		boolean isExist = f.exists();
		FileOutputStream output;
		try {
			output = new FileOutputStream(f, isExist);
			output.write(data);
			output.close();
		} catch (IOException e) {			
		}
	}
	
	public static void saveIPforDebug(byte[] data) {
		
		// Opened without the append flag, so each call replaces the previous contents.
		File f=new File(Environment.getExternalStorageDirectory().getAbsolutePath()+"/bxl_sdk_ip.bin");
		FileOutputStream output;
		try {
			output = new FileOutputStream(f);
			output.write(data);
			output.close();
		} catch (IOException e) {			
		}
	}
	
	public static byte[] copyOfRange(byte[] original, int start, int end) {
		if (start > end) {
		    throw new IllegalArgumentException();
		}
		int originalLength = original.length;
		if (start < 0 || start > originalLength) {
		    throw new ArrayIndexOutOfBoundsException();
		}
		int resultLength = end - start;
		// end may lie beyond the array; the tail is then left zero. E.g. length 4, start 2, end 6
		// gives 4 bytes: two copied, two zero.
		int copyLength = Math.min(resultLength, originalLength - start);
		byte[] result = new byte[resultLength];
		System.arraycopy(original, start, result, 0, copyLength);
		return result;
	}
	/**
	* Return whether two byte arrays is equal to each other.
	*/
	public static boolean equals(byte[] array1, byte[] array2) {
		if (array1 == array2) {
			return true;
		}
		if (array1 == null || array2 == null || array1.length != array2.length) {
			return false;
		}
		for (int i = 0; i < array1.length; i++) {
			if (array1[i] != array2[i]) {
				return false;
			}
		}
		return true;
	}
	
	/**
	 * comparison Front max_len data equals.
	 * @param   array1
	 * @param   array2
	 */
	public static boolean equals(byte[] array1, byte[] array2,int max_len) {
		// The same reference, including two nulls, counts as equal. Otherwise both arrays need at
		// least max_len bytes, and only that prefix is compared.
		if (array1 == array2) {
			return true;
		}
		if (array1 == null || array2 == null || array1.length < max_len || array2.length < max_len) {
			return false;
		}
		for (int i = 0; i < max_len; i++) {
			if (array1[i] != array2[i]) {
				return false;
			}
		}
		return true;
	}
}
