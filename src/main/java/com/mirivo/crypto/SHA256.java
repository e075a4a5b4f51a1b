/*
 * Computes SHA-256 digests through the JDK MessageDigest, for a whole array, an array slice or a
 * ByteBuffer, and checks a given hash against a freshly computed one. Each call builds its own
 * digest object, so calls share no state.
 */
package com.mirivo.crypto;

import java.nio.ByteBuffer;
import java.security.MessageDigest;
import java.util.Arrays;

public final class SHA256
{
    /**
     * Hashes length bytes from offset. Any exception is printed and null is returned instead of
     * being thrown.
     */
    public static byte[] calculate(byte[] data, int offset, int length)
    {
        try
        {
            MessageDigest d = MessageDigest.getInstance("SHA-256");
            d.update(data, offset, length);
            return d.digest();
        }
        catch (Exception e)
        {
            e.printStackTrace();
            return null;
        }
    }

    public static byte[] calculate(byte[] data)
    {
        return SHA256.calculate(data, 0, data.length);
    }

    /**
     * Consumes the buffer from its position to its limit, leaving the position at the limit.
     */
    public static byte[] calculate(ByteBuffer data)
    {
        try
        {
            MessageDigest d = MessageDigest.getInstance("SHA-256");
            d.update(data);
            return d.digest();
        }
        catch (Exception e)
        {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * The one-element Object arrays let deepEquals compare the two digests byte by byte.
     */
    public static boolean verify(byte[] hash, byte[] data, int offset, int length)
    {
        byte[] h = calculate(data, offset, length);

        return Arrays.deepEquals(new Object[] {hash}, new Object[] {h});
    }
}
