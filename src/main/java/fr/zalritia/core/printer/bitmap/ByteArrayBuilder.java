/*
 * Collects byte arrays in order and joins them into one array on demand. A running length lets the
 * joined array be allocated in one step, and the joined result is cached until the next append or
 * clear.
 */
package fr.zalritia.core.printer.bitmap;

import java.io.UnsupportedEncodingException;
import java.nio.charset.Charset;
import java.util.ArrayList;

public final class ByteArrayBuilder {

    private ArrayList<byte[]> buffer;
    private int length;
    private byte[] contents;

    public ByteArrayBuilder() {
        super();
        buffer = new ArrayList<byte[]>(10);
    }

    public ByteArrayBuilder(final int capacity) {
        super();
        buffer = new ArrayList<byte[]>(capacity);
    }

    public ByteArrayBuilder(byte[] data) {
        this();
        this.append(data);
    }

    public ByteArrayBuilder(byte[] data, final int capacity) {
        this(capacity);
        this.append(data);
    }

    public int getLength() {
        return length;
    }

    private void resetContents() {
        contents = null;
    }

    public void clear() {
        length = 0;
        resetContents();
        buffer.clear();
    }

    /**
     * Stores the caller's array itself, so later changes to that array show up in the next join; a
     * null array throws when its length is read.
     */
    public final ByteArrayBuilder append(byte[] data) {
        resetContents();
        length += data.length;
        buffer.add(data);
        return this;
    }

    public final ByteArrayBuilder append(String data, Charset charset) throws UnsupportedEncodingException {
        return append(data.getBytes(charset.name()));
    }

    public final ByteArrayBuilder append(StringBuilder data, Charset charset) throws UnsupportedEncodingException {
        return append(data.toString(), charset);
    }

    /**
     * Copies each stored chunk at a running offset: chunks of 3 and 2 bytes land at offsets 0 and
     * 3 of a 5-byte array. The same array object is returned until the cache is reset, so a caller
     * that modifies it changes what later calls return.
     */
    public byte[] getByteArray() {
        if (contents == null) {
            contents = new byte[getLength()];
            int i = 0;
            for (byte[] entry : buffer) {
                System.arraycopy(entry, 0, contents, i, entry.length);
                i += entry.length;
            }
        }
        return contents;
    }
}
