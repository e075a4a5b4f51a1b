// Stand-in for qz.ByteArrayBuilder of QZ Tray's Java classes (not served by any registry): a growing byte buffer.
package qz;

import java.io.ByteArrayOutputStream;

public class ByteArrayBuilder {
    private final ByteArrayOutputStream buffer = new ByteArrayOutputStream();

    public ByteArrayBuilder() {
    }

    public ByteArrayBuilder append(byte[] bytes) {
        buffer.write(bytes, 0, bytes.length);
        return this;
    }

    public byte[] getByteArray() {
        return buffer.toByteArray();
    }
}
