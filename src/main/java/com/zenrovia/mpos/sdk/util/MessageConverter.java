/*
 * Converts bytes to uppercase hex text, and hex text back to characters.
 */
package com.zenrovia.mpos.sdk.util;

public class MessageConverter
{
    final protected static char[] hexArray = "0123456789ABCDEF".toCharArray();

    public static String bytesToHexa (byte[] bytes)
    {
        char[] hexChars = new char[bytes.length * 2];

        for(int j=0; j < bytes.length; j++)
        {
            // Masking with 0xFF makes negative bytes unsigned: byte -1 becomes 255, and its high
            // and low nibbles give 'FF'.
            int aByte = bytes[j] & 0xFF;
            hexChars[j * 2] = hexArray[aByte >>> 4];
            hexChars[j * 2 + 1] = hexArray[aByte & 0x0F];
        }

        return new String(hexChars);
    }

    public static String hexaToAscii (String hexStr)
    {
        StringBuilder output = new StringBuilder();

        // Reads two hex digits per character, so '4142' gives 'AB'; an odd-length string makes the
        // last substring call throw.
        for (int i = 0; i < hexStr.length(); i+=2)
        {
            String str = hexStr.substring(i, i+2);
            output.append((char)Integer.parseInt(str, 16));
        }
        return output.toString();
    }
}
