package com.zenrovia.mpos.sdk.util;

import android.util.Base64;

import java.util.ArrayList;
import java.util.List;

/**
 * Byte helpers for the dongle frames.
 */
public class Bytes {

    public static String toBase64(byte[] data) {
        return (data == null) ? "null" : Base64.encodeToString(data, Base64.NO_WRAP);
    }

    public static List<Byte> toList(byte[] data) {
        List<Byte> list = new ArrayList<Byte>(data.length);
        for (byte b : data) {
            list.add(b);
        }
        return list;
    }

    public static byte[] toArray(List<Byte> list) {
        byte[] data = new byte[list.size()];
        for (int i = 0; i < data.length; i++) {
            data[i] = list.get(i);
        }
        return data;
    }

    public static byte[] toArray(Byte b) {
        return new byte[]{b};
    }

    /** The low byte of each char (chars read from the dongle stream hold one byte each). */
    public static byte[] asBytes(char[] chars) {
        byte[] data = new byte[chars.length];
        for (int i = 0; i < chars.length; i++) {
            data[i] = (byte) chars[i];
        }
        return data;
    }
}
