package com.sylavex;

/**
 * Growable byte buffer holding the encoded TLV data of a TagList: data[0..length) is in use.
 */
final class TlvBuffer {

    byte[] data;
    int length;

    TlvBuffer() {
        data = new byte[64];
        length = 0;
    }

    /**
     * Makes room for count more bytes after the ones in use.
     */
    void ensureCapacity(int count) {
        if (length + count > data.length) {
            byte[] bigger = new byte[Math.max(data.length * 2, length + count)];
            System.arraycopy(data, 0, bigger, 0, length);
            data = bigger;
        }
    }

    void append(byte b) {
        ensureCapacity(1);
        data[length++] = b;
    }

    void append(byte[] bytes) {
        if (bytes != null) {
            append(bytes, 0, bytes.length);
        }
    }

    void append(byte[] bytes, int offset, int count) {
        ensureCapacity(count);
        System.arraycopy(bytes, offset, data, length, count);
        length += count;
    }
}
