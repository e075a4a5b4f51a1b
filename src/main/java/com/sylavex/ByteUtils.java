package com.sylavex;

import android.content.Context;
import android.util.Base64;

import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.nio.charset.StandardCharsets;

/**
 * Byte, hexadecimal, CRC, timing and settings-file helpers shared by the library.
 * Times are in milliseconds unless the name says otherwise.
 */
public final class ByteUtils {

    private static final char[] HEX_DIGITS = "0123456789ABCDEF".toCharArray();

    /**
     * The last bytes handed to storeBytes (the last referral authorisation code).
     */
    private static byte[] storedBytes;

    private ByteUtils() {
    }

    // ---------------------------------------------------------------- hexadecimal

    /**
     * @return the value of a hexadecimal digit (0-15), -1 when the character is not one
     */
    public static int charToNibble(char c) {
        if (c >= '0' && c <= '9') return c - '0';
        if (c >= 'A' && c <= 'F') return c - 'A' + 10;
        if (c >= 'a' && c <= 'f') return c - 'a' + 10;
        return -1;
    }

    /**
     * @return the upper-case hexadecimal digit of the low four bits of the value
     */
    public static char nibbleToChar(int nibble) {
        return HEX_DIGITS[nibble & 0x0F];
    }

    /**
     * @return the bytes as upper-case hexadecimal, two characters a byte; null for null
     */
    public static String toHex(byte[] bytes) {
        if (bytes == null) {
            return null;
        }
        return toHex(bytes, 0, bytes.length);
    }

    public static String toHex(byte[] bytes, int offset, int length) {
        StringBuilder builder = new StringBuilder(length * 2);
        for (int i = offset; i < offset + length && i < bytes.length; i++) {
            builder.append(HEX_DIGITS[(bytes[i] >> 4) & 0x0F]).append(HEX_DIGITS[bytes[i] & 0x0F]);
        }
        return builder.toString();
    }

    public static String bytesToHex(byte[] bytes) {
        return toHex(bytes);
    }

    public static String toHexString(byte[] bytes) {
        return toHex(bytes);
    }

    /**
     * @return the bytes written in hexadecimal (an odd last digit is dropped); null for null or
     * when the text holds a non-hexadecimal character
     */
    public static byte[] hexToBytes(String hex) {
        if (hex == null) {
            return null;
        }
        byte[] bytes = new byte[hex.length() / 2];
        int count = hexToBytes(bytes, 0, hex, 0, bytes.length);
        return count == bytes.length ? bytes : null;
    }

    /**
     * Decodes count bytes from the hexadecimal text, starting at character srcOffset, into dest
     * from destOffset.
     *
     * @return the number of bytes decoded: it stops at the first pair that is not hexadecimal or
     * at the end of the text
     */
    public static int hexToBytes(byte[] dest, int destOffset, String src, int srcOffset, int count) {
        int done = 0;
        while (done < count && destOffset + done < dest.length && srcOffset + 2 * done + 1 < src.length()) {
            int high = charToNibble(src.charAt(srcOffset + 2 * done));
            int low = charToNibble(src.charAt(srcOffset + 2 * done + 1));
            if (high < 0 || low < 0) {
                break;
            }
            dest[destOffset + done] = (byte) ((high << 4) | low);
            done++;
        }
        return done;
    }

    public static String toBase64(byte[] bytes) {
        return bytes == null ? null : Base64.encodeToString(bytes, Base64.NO_WRAP);
    }

    /**
     * @return the bytes as text where printable ASCII is kept and any other byte is shown as &lt;XX&gt;
     */
    public static String toReadableString(byte[] bytes) {
        if (bytes == null) {
            return "null";
        }
        StringBuilder builder = new StringBuilder();
        for (byte b : bytes) {
            int v = b & 0xFF;
            if (v >= 0x20 && v < 0x7F) {
                builder.append((char) v);
            } else {
                builder.append('<').append(HEX_DIGITS[v >> 4]).append(HEX_DIGITS[v & 0x0F]).append('>');
            }
        }
        return builder.toString();
    }

    /**
     * Formats a frame for the trace: direction (0 received, 1 sent), length and hexadecimal bytes.
     */
    public static String formatTrace(int direction, byte[] buffer, int offset, int length) {
        return (direction == 0 ? "<< RECV " : ">> SEND ") + "(" + length + ") " + toHex(buffer, offset, length);
    }

    // ---------------------------------------------------------------- CRC (CRC-16/CCITT, 0x1021)

    public static int updateCrc(byte[] buffer, int length, int crc) {
        for (int i = 0; i < length; i++) {
            crc ^= (buffer[i] & 0xFF) << 8;
            for (int bit = 0; bit < 8; bit++) {
                if ((crc & 0x8000) != 0) {
                    crc = (crc << 1) ^ 0x1021;
                } else {
                    crc <<= 1;
                }
            }
            crc &= 0xFFFF;
        }
        return crc;
    }

    /**
     * @return the CRC of the first length bytes, starting from 0xFFFF
     */
    public static int computeCrc(byte[] buffer, int length) {
        return updateCrc(buffer, length, 0xFFFF);
    }

    public static boolean checkCrc(byte[] buffer, int length, int crc) {
        return computeCrc(buffer, length) == crc;
    }

    // ---------------------------------------------------------------- time

    /**
     * Sleeps for the given milliseconds; an interruption ends the sleep early.
     */
    public static void sleep(long millis) {
        try {
            Thread.sleep(millis);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
    }

    public static void pause(long millis) {
        sleep(millis);
    }

    /**
     * @return true once timeout milliseconds have passed since start (a System.currentTimeMillis value)
     */
    public static boolean isElapsed(long start, long timeout) {
        return System.currentTimeMillis() - start >= timeout;
    }

    public static boolean isTimeout(long start, long timeout) {
        return isElapsed(start, timeout);
    }

    public static boolean hasTimedOut(long start, long timeout) {
        return isElapsed(start, timeout);
    }

    public static boolean hasExpired(long start, long timeout) {
        return isElapsed(start, timeout);
    }

    public static boolean isTimeElapsed(long start, long timeout) {
        return isElapsed(start, timeout);
    }

    /**
     * Same test as isElapsed: callers loop while it answers false.
     */
    public static boolean isTimeLeft(long start, long timeout) {
        return isElapsed(start, timeout);
    }

    /**
     * @return true once timeoutSecs seconds have passed since start
     */
    public static boolean isTimeoutElapsed(long start, long timeoutSecs) {
        return isElapsed(start, timeoutSecs * 1000L);
    }

    // ---------------------------------------------------------------- files and stored data

    /**
     * @return the content of the application's private file, null when it cannot be read
     */
    public static String readFile(Context context, String fileName) {
        if (context == null) {
            return null;
        }
        try (FileInputStream in = context.openFileInput(fileName)) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[1024];
            int read;
            while ((read = in.read(buffer)) > 0) {
                out.write(buffer, 0, read);
            }
            return new String(out.toByteArray(), StandardCharsets.UTF_8);
        } catch (Exception e) {
            return null;
        }
    }

    public static String readSettings(Context context, String fileName) {
        return readFile(context, fileName);
    }

    public static String readString(Context context, String fileName) {
        return readFile(context, fileName);
    }

    /**
     * Replaces the application's private file with the text.
     */
    public static boolean writeFile(Context context, String fileName, String content) {
        if (context == null) {
            return false;
        }
        try (FileOutputStream out = context.openFileOutput(fileName, Context.MODE_PRIVATE)) {
            out.write(content.getBytes(StandardCharsets.UTF_8));
            return true;
        } catch (Exception e) {
            return false;
        }
    }

    public static void storeBytes(byte[] bytes) {
        storedBytes = bytes == null ? null : bytes.clone();
    }

    public static byte[] getStoredBytes() {
        return storedBytes == null ? null : storedBytes.clone();
    }
}
